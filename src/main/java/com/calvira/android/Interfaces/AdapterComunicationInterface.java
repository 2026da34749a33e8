/*
 * Callback that receives a finished page load: the response, success and error text, reload and
 * direction flags, and the top and bottom paging bounds.
 */
package com.calvira.android.Interfaces;

public interface AdapterComunicationInterface {
    public void onPageCompleted(String pageId, Object response, boolean isSuccess, boolean reloadAll, boolean newer, boolean canLoadMoreTop, boolean canLoadMoreBottom, boolean isPageDamaged,  String errorMessage, boolean wasDownloaded, long timeMillis, int itemOrderIdTop, int itemOrderIdBottom, boolean useCache);
}
