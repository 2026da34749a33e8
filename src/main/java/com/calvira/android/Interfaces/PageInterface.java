package com.calvira.android.Interfaces;

import com.calvira.android.Helpers.PageDownloaded;
import com.calvira.android.Helpers.PageParsed;

public interface PageInterface {

    /**
     * There are both an error and a hasError flag. The booleans do not line up one-to-one with
     * onPageCompleted, so map them by name, not by position.
     */
    void page_onCompleted(String requestKey, Object result, boolean fromLocalCache,
                                 boolean firstRequest, boolean error, boolean isEmpty, boolean hasError, boolean isRefreshing,
                                 String nextPage, boolean clearInterface, long timeInMillis, int apiFlag, int finalPosition, boolean clearElements);
    PageParsed page_onParse(String requestKey, Object result);
    PageDownloaded page_requestDownload(String url, int apiFlag, boolean isRefreshing);
    Object page_getCacheData(String fragmentOrNull, String requestKey, String url);

}
