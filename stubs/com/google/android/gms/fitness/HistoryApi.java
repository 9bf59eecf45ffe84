/*
 * Stand-in for Google Play services (see README): the day's total is one data point with the steps recorded while
 * subscribed, and no data point when none were.
 */
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryApi {
    /**
     * The client and the data type are ignored here, so every type is answered with the step
     * total.
     */
    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        List<DataPoint> points = new ArrayList<>();
        synchronized (StepCounter.class) {
            if (StepCounter.steps > 0) {
                points.add(new DataPoint(Field.FIELD_STEPS, new Value(StepCounter.steps)));
            }
        }
        return new PendingResult<>(new DailyTotalResult(new Status(0, null), new DataSet(points)));
    }

    /** An intent that asks a fitness app to show the data of one type over a time span. */
    public static class ViewIntentBuilder {
        private final Intent intent = new Intent("vnd.google.fitness.VIEW");

        public ViewIntentBuilder(Context context, DataType dataType) {
            intent.setType("vnd.google.fitness.data_type/" + dataType.getName());
        }

        public ViewIntentBuilder setTimeInterval(long start, long end, TimeUnit timeUnit) {
            intent.putExtra("vnd.google.fitness.start_time", timeUnit.toMillis(start));
            intent.putExtra("vnd.google.fitness.end_time", timeUnit.toMillis(end));
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
