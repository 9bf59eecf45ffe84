/*
 * Stand-in for the watch's step counter, a device (see README). A run records steps here; they
 * count only while the step type is subscribed through RecordingApi. reset() forgets the
 * subscription and the steps, so that each run starts from a fresh watch.
 */
package com.google.android.gms.fitness;

public class StepCounter {
    static boolean subscribed;
    static int steps;

    public static synchronized void record(int newSteps) {
        if (subscribed) {
            steps += newSteps;
        }
    }

    public static synchronized void reset() {
        subscribed = false;
        steps = 0;
    }
}
