package com.calvira.android.Analytics;

/**
 * <p><b>Elemento:</b> HHEventUserAction
 * <p><b>Descripci√≥n:</b> Evento utilizado cuando el usuario interactua
 * 
 */
public class HHEventUserAction extends HHEvent {

}
