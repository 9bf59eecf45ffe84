/*
 * Stand-in for Google Play services (see README): a message from the phone, as handed to a WearableListenerService.
 */
package com.google.android.gms.wearable;

/**
 * Holds only the data here.
 */
public class MessageEvent {
    private final byte[] data;

    public MessageEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
