// Stand-in for twitter4j's RequestToken (sign-in service, no network). Its authentication URL is
// the app's own callback URL carrying the token and verifier, as if the user had approved at once.
package twitter4j.auth;

import android.net.Uri;

public class RequestToken {

    private final String token;
    private final String verifier;
    private final String authenticationURL;

    public RequestToken(String token, String verifier, String callbackURL) {
        this.token = token;
        this.verifier = verifier;
        this.authenticationURL = Uri.parse(callbackURL).buildUpon()
                .appendQueryParameter("oauth_token", token)
                .appendQueryParameter("oauth_verifier", verifier).build().toString();
    }

    public String getToken() {
        return token;
    }

    public String getVerifier() {
        return verifier;
    }

    public String getAuthenticationURL() {
        return authenticationURL;
    }
}
