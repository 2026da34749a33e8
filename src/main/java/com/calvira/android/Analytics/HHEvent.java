package com.calvira.android.Analytics;

/**
 * <p><b>Elemento:</b> HHEvent
 * <p><b>Descripci√≥n:</b> Funciona como una clase base para todos los eventos calviRa. Sirve como un manejo facil de eventos para Mixpanel y Google Analytics
 * 
 */
public class HHEvent {
	 //Valores de Google Analytics 
	public String GAEventCategory;
	/**
	 * A Google Analytics event is sent when this or the category is non-null.
	 */
	public String GAEventAction;
	// Valores de Mixpanel
	public String MPEventKey;
}
