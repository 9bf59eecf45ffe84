/*
 * Stand-in for Google Play services (see README): the outcome of a failed connection. Connecting to the in-memory
 * Play services of the stand-in never fails, so none is ever made.
 */
package com.google.android.gms.common;

/**
 * Holds no error code here, unlike the Play services class.
 */
public class ConnectionResult {
}
