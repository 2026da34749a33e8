/*
 * Plain holder of per-backend event keys; trackEvent sends only the non-null ones.
 */
package com.calvira.android.hhbase.Analytics;

public class HHEvent {
    public String AMEventKey = null;
    public String GAEventAction = null;
    public String GAEventCategory = null;
    public String MPEventKey = null;
}
