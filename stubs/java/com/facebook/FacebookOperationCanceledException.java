// Stand-in for the Facebook Android SDK 3 FacebookOperationCanceledException (sign-in service, no network).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
