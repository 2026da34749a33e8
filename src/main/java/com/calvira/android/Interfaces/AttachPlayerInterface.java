/*
 * Single-method contract that lets a caller cancel an attached player.
 */
package com.calvira.android.Interfaces;

public interface AttachPlayerInterface {
    void cancel();
}
