// Stand-in for the Facebook Android SDK 3 HttpMethod (sign-in service, no network).
package com.facebook;

public enum HttpMethod {
    GET, POST
}
