// Stand-in for twitter4j's Configuration (sign-in service, no network).
package twitter4j.conf;

/**
 * Holds only the consumer key and secret; twitter4j's Configuration is an interface.
 */
public class Configuration {

    private final String consumerKey;
    private final String consumerSecret;

    Configuration(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getOAuthConsumerKey() {
        return consumerKey;
    }

    public String getOAuthConsumerSecret() {
        return consumerSecret;
    }
}
