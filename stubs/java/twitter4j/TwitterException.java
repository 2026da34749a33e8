// Stand-in for twitter4j's TwitterException (sign-in service, no network).
package twitter4j;

public class TwitterException extends Exception {

    public TwitterException(String message) {
        super(message);
    }
}
