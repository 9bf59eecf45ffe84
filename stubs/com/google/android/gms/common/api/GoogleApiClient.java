/*
 * Stand-in for Google Play services (see README): a client of the in-memory data layer, nodes, messages and
 * fitness records of the stand-in. connect() connects at once and calls onConnected(null) on the
 * callbacks; disconnect() ends the connection, so that the next connect() calls them again.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Every API is in this process and open to every client. */
        public Builder addApi(Api api) {
            return this;
        }

        /** There are no accounts to choose from. */
        public Builder useDefaultAccount() {
            return this;
        }

        public GoogleApiClient build() {
            // Builds even when no API was added, where the library's build throws.
            return new GoogleApiClient(new ArrayList<>(callbacks));
        }
    }

    /**
     * Connects and calls onConnected on the calling thread before returning, where Play services
     * connects asynchronously and calls back later on the main thread.
     */
    public void connect() {
        synchronized (this) {
            if (connected) {
                return;
            }
            connected = true;
        }
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }
}
