/*
 * Single callback that passes the current search query text.
 */
package com.calvira.android.Interfaces;

public interface SearchAttachInterface {
    public void onType(String query);
}
