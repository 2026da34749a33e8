// Stand-in for the Facebook Android SDK 3 FacebookException (sign-in service, no network).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
