// Stand-in for twitter4j's Twitter (sign-in service, no network): OAuth is done locally (the
// request token's URL is the callback itself, approved at once), and each status the app posts is
// kept in statuses.
package twitter4j;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;

public class Twitter {

    /** Each status posted with updateStatus. */
    public static final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

    private final Configuration conf;
    private final AccessToken accessToken;

    Twitter(Configuration conf, AccessToken accessToken) {
        this.conf = conf;
        this.accessToken = accessToken;
    }

    public RequestToken getOAuthRequestToken(String callbackURL) throws TwitterException {
        if (isEmpty(conf.getOAuthConsumerKey()) || isEmpty(conf.getOAuthConsumerSecret())) {
            throw new TwitterException("Authentication credentials are missing.");
        }
        return new RequestToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(), callbackURL);
    }

    public AccessToken getOAuthAccessToken(RequestToken requestToken, String verifier) throws TwitterException {
        if (requestToken == null || !requestToken.getVerifier().equals(verifier)) {
            throw new TwitterException("Invalid oauth_verifier parameter");
        }
        return new AccessToken(requestToken.getToken() + "-access", UUID.randomUUID().toString());
    }

    public void updateStatus(String status) throws TwitterException {
        if (accessToken == null || isEmpty(accessToken.getToken()) || isEmpty(accessToken.getTokenSecret())) {
            throw new TwitterException("Could not authenticate you.");
        }
        statuses.add(status);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
