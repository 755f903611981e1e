/*
 * Stand-in for Play services' ConnectionResult (the real library can't be had here): the
 * availability codes.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
