/*
 * Carries the outcome of parsing one page: whether the data was damaged, whether the request
 * succeeded, how many items it held, and its top and bottom order positions. PageHelper reads
 * these after doInBackground to update its bounds and load-more flags.
 */
package com.calvira.android.Helpers;

public class PageParsed {

    private boolean isPageDamaged = false;
    private boolean isSuccess = false;
    private int length;
    private int itemOrderIdTop;
    private int itemOrderIdBottom;

    public PageParsed() {
    }

    /**
     * With no arguments the defaults are not damaged, not successful, zero length and zero
     * positions.
     */
    public PageParsed(boolean isPageDamaged, boolean isSuccess, int length, int itemOrderIdTop, int itemOrderIdBottom) {
        this.isPageDamaged = isPageDamaged;
        this.isSuccess = isSuccess;
        this.length = length;
        this.itemOrderIdTop = itemOrderIdTop;
        this.itemOrderIdBottom = itemOrderIdBottom;
    }

    /**
     * Returns a new default instance and copies nothing from this one.
     */
    public PageParsed newInstance() {
        return new PageParsed();
    }

    public boolean isPageDamaged() {
        return isPageDamaged;
    }

    public void setPageDamaged(boolean pageDamaged) {
        isPageDamaged = pageDamaged;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getItemOrderIdTop() {
        return itemOrderIdTop;
    }

    public void setItemOrderIdTop(int itemOrderIdTop) {
        this.itemOrderIdTop = itemOrderIdTop;
    }

    public int getItemOrderIdBottom() {
        return itemOrderIdBottom;
    }

    public void setItemOrderIdBottom(int itemOrderIdBottom) {
        this.itemOrderIdBottom = itemOrderIdBottom;
    }
}
