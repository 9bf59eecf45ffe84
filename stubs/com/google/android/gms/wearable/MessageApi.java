/*
 * Stand-in for Google Play services (see README): a message reaches a connected node, which keeps it; sending to a
 * node that is not connected fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public static class SendMessageResult {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path,
            byte[] data) {
        // The data is dropped, and only the path reaches the phone.
        Status status = PairedPhone.receive(nodeId, path)
                ? new Status(0, null)
                : new Status(TARGET_NODE_NOT_CONNECTED, "Target node not connected: " + nodeId);
        return new PendingResult<>(new SendMessageResult(status));
    }
}
