/*
 * Holds the array under the key notifications, not data; it does not extend BasicResponse, so it
 * has no success or error fields.
 */
package com.calvira.android.REST.RESTfulModels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationResponse {
    private Notification[] notifications;

    public NotificationResponse() {

    }

    public Notification[] getNotifications() {
        return notifications;
    }

    public void setNotifications(Notification[] notifications) {
        this.notifications = notifications;
    }
}
