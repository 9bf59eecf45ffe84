/*
 * Stand-in for Google Play services (see README). A success code, so zero or below.
 */
package com.google.android.gms.fitness;

public class FitnessStatusCodes {
    public static final int SUCCESS_ALREADY_SUBSCRIBED = -5001;
}
