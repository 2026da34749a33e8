// Stand-in for twitter4j's AccessToken (sign-in service, no network).
package twitter4j.auth;

/**
 * Holds only a token and secret; twitter4j's AccessToken also carries a user ID.
 */
public class AccessToken {

    private final String token;
    private final String tokenSecret;

    public AccessToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
