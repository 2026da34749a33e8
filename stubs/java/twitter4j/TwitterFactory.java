// Stand-in for twitter4j's TwitterFactory (sign-in service, no network).
package twitter4j;

import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;

public class TwitterFactory {

    private final Configuration conf;

    public TwitterFactory(Configuration conf) {
        this.conf = conf;
    }

    /**
     * Unlike twitter4j, this ignores any access token set in conf.
     */
    public Twitter getInstance() {
        return new Twitter(conf, null);
    }

    public Twitter getInstance(AccessToken accessToken) {
        return new Twitter(conf, accessToken);
    }
}
