package com.calvira.android.Analytics;

/**
 * <p><b>Elemento:</b> HHEventSuccess
 * <p><b>Descripci√≥n:</b> Evento utilizado cuando se recibe una respuesta exitosa
 * 
 */
public class HHEventSuccess extends HHEvent {

}
