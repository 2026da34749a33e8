package com.calvira.android.Analytics;

/**
 * <p><b>Elemento:</b> HHEventError
 * <p><b>Descripci√≥n:</b> Evento utilizado cuando se recibe un error
 * 
 */
public class HHEventError extends HHEvent {

}
