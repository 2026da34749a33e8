/*
 * Jackson model for the data object of a notification-alert response, wrapping one Alerts; unknown
 * JSON keys are skipped instead of failing the read.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertContainer {

    Alerts alerts;

    public AlertContainer() {

    }

    public Alerts getAlerts() {
        return alerts;
    }

    public void setAlerts(Alerts alerts) {
        this.alerts = alerts;
    }
}
