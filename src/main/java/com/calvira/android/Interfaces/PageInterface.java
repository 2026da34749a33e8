package com.calvira.android.Interfaces;

import com.calvira.android.Helpers.PageDownloaded;
import com.calvira.android.Helpers.PageParsed;

public interface PageInterface {

    /**
     * Called by PageHelper after a page was read or downloaded and parsed, with the paging bounds
     * and flags it updated.
     */
    void page_onCompleted(String pageId, Object response, boolean isSuccess,
                                 boolean reloadAll, boolean newer, boolean canLoadMoreTop, boolean canLoadMoreBottom, boolean isPageDamaged,
                                 String errorMessage, boolean wasDownloaded, long timeMillis, int itemOrderIdTop, int itemOrderIdBottom, boolean useCache);
    PageParsed page_onParse(String pageId, Object response);
    PageDownloaded page_requestDownload(String pageId, int itemOrderId, boolean newer);
    Object page_getCacheData(String pageId, String cachedData, String cacheKey);

}
