/*
 * Stand-in for the AppBrain ad SDK. Ads are not served here, so init does nothing.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {
    /**
     * Does nothing here, unlike the SDK's init.
     */
    public static void init(Context context) {
    }
}
