/*
 * Stand-in for Google Play services (see README): one stored data item, with its own copy of the map put there.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap = new DataMap();

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap.putAll(dataMap);
    }

    public Uri getUri() {
        return uri;
    }
}
