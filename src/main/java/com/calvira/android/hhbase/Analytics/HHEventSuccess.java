/*
 * Marker subtype of HHEvent; trackEvent handles it like its parent.
 */
package com.calvira.android.hhbase.Analytics;

public class HHEventSuccess extends HHEvent {
}
