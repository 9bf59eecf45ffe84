/*
 * Stand-in for Google Play services (see README): subscribing keeps the step counter recording.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public class RecordingApi {
    /**
     * Any data type subscribes the one step counter here, and the client is ignored.
     */
    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        synchronized (StepCounter.class) {
            if (StepCounter.subscribed) {
                return new PendingResult<>(new Status(FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED, null));
            }
            StepCounter.subscribed = true;
            return new PendingResult<>(new Status(0, null));
        }
    }
}
