/*
 * Stand-in for Google Play services (see README): names an API that a client asks for. Every API of the stand-in
 * lives in this process, so there is nothing to set up for one.
 */
package com.google.android.gms.common.api;

/**
 * Neither generic nor holding anything here, unlike the Play services Api.
 */
public final class Api {
}
