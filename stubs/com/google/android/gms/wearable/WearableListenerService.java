/*
 * Stand-in for Google Play services (see README): the service that Play services hands the phone's messages to.
 * Here whoever plays the phone (the example or a test) calls onMessageReceived itself.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binds nothing here, unlike the library's service.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
