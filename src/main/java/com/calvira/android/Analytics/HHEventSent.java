package com.calvira.android.Analytics;

/**
 * <p><b>Elemento:</b> HHEventSent
 * <p><b>Descripci√≥n:</b> Evento utilizado cuando se envia una consulta
 * 
 */
public class HHEventSent extends HHEvent {

}
