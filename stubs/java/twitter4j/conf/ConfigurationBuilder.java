// Stand-in for twitter4j's ConfigurationBuilder (sign-in service, no network).
package twitter4j.conf;

public class ConfigurationBuilder {

    private String consumerKey;
    private String consumerSecret;

    public ConfigurationBuilder setOAuthConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
        return this;
    }

    public ConfigurationBuilder setOAuthConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
        return this;
    }

    /**
     * Can be called repeatedly here; twitter4j's build() throws on a second call.
     */
    public Configuration build() {
        return new Configuration(consumerKey, consumerSecret);
    }
}
