/*
 * Adds the screen name that trackEvent uses to send screen views.
 */
package com.calvira.android.hhbase.Analytics;

public class HHEventScreenViewed extends HHEvent {

    public String GAEventValue = null;


}
