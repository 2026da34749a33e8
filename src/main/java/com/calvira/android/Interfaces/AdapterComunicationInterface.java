package com.calvira.android.Interfaces;

public interface AdapterComunicationInterface {
    /**
     * Called when a page request ends. The flags describe that page's outcome.
     */
    public void onPageCompleted(String sender, Object o, boolean fromLocalCache, boolean firstRequest, boolean isEmpty, boolean hasError, boolean hasMore, boolean resetPagination,  String nextUrl, boolean clearBeforeAdd, long timeInMillis, int position, int finalPosition, boolean clearList);
}
