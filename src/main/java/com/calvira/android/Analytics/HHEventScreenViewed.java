package com.calvira.android.Analytics;

/**
 * <p><b>Elemento:</b> HHEventScreenViewed
 * <p><b>Descripci√≥n:</b> Evento utilizado cuando se realiza una vista de un view
 * 
 */
public class HHEventScreenViewed extends HHEvent {
	/**
	 * When non-null, becomes the Google Analytics screen name and triggers a screen view hit.
	 */
	public String GAEventValue;
}
