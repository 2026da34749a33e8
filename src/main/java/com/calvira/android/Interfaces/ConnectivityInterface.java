/*
 * Single callback that reports whether a connection is available.
 */
package com.calvira.android.Interfaces;

public interface ConnectivityInterface {
    public void isConnected(boolean isConnected);
}
