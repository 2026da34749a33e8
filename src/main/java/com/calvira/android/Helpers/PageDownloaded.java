package com.calvira.android.Helpers;

/**
 * One downloaded page: the server's response, handed back to parsePage, and the page's data,
 * which PageHelper writes to its cache (null when there is nothing to cache).
 */
public class PageDownloaded {

    private Object response;
    private Object data;

    public PageDownloaded(Object response, Object data) {
        this.response = response;
        this.data = data;
    }

    public Object getResponse() {
        return response;
    }

    public Object getData() {
        return data;
    }
}
