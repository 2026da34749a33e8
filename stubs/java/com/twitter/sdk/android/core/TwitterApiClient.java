// Stand-in for Twitter's Fabric SDK (twitter-core) TwitterApiClient (sign-in service, no network):
// getService answers the app's Retrofit-1 interfaces from what this class holds. Friends and
// followers are put in friends and followers by a test or run; the direct messages and tweets the
// app sends are kept in directMessages and tweets. Callbacks run on the main looper, as Retrofit's do.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedByteArray;

public class TwitterApiClient {

    /** Users the signed-in user follows. */
    public static final List<User> friends = Collections.synchronizedList(new ArrayList<User>());
    /** Users who follow the signed-in user; only they can be sent direct messages. */
    public static final List<User> followers = Collections.synchronizedList(new ArrayList<User>());
    /** Each direct message sent: { recipient screen name, text }. */
    public static final List<String[]> directMessages = Collections.synchronizedList(new ArrayList<String[]>());
    /** Each tweet posted. */
    public static final List<Tweet> tweets = Collections.synchronizedList(new ArrayList<Tweet>());

    private static final String API = "https://api.twitter.com";

    private final TwitterSession session;
    private final Gson gson = new Gson();

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    /**
     * The SDK's Retrofit client sends each call over HTTP. This proxy instead answers every call
     * inside the process through call() and returns null, and the callback is told later.
     */
    protected <T> T getService(final Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                call(method, args);
                return null;
            }
        }));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void call(Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        String path = get != null ? get.value() : method.getAnnotation(POST.class).value();
        Map<String, Object> query = new HashMap<String, Object>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Query) {
                    query.put(((Query) a).value(), args[i]);
                }
            }
        }
        final retrofit.Callback callback = (retrofit.Callback) args[args.length - 1];
        Type[] types = method.getGenericParameterTypes();
        Type bodyType = ((ParameterizedType) types[types.length - 1]).getActualTypeArguments()[0];

        int status = HttpURLConnection.HTTP_OK;
        String json = null;
        // A null session gets 401 for every call here, and no request is made.
        if (session == null) {
            status = HttpURLConnection.HTTP_UNAUTHORIZED;
        } else if (path.endsWith("/friends/list.json")) {
            json = usersJson(friends, query);
        } else if (path.endsWith("/followers/list.json")) {
            json = usersJson(followers, query);
        } else if (path.endsWith("/direct_messages/new.json")) {
            String to = (String) query.get("screen_name");
            status = HttpURLConnection.HTTP_FORBIDDEN;
            synchronized (followers) {
                for (User u : followers) {
                    if (u.screenName != null && u.screenName.equalsIgnoreCase(to)) {
                        status = HttpURLConnection.HTTP_OK;
                    }
                }
            }
            if (status == HttpURLConnection.HTTP_OK) {
                directMessages.add(new String[]{to, (String) query.get("text")});
                json = "{\"recipient_screen_name\":" + gson.toJson(to) + ",\"text\":" + gson.toJson(query.get("text")) + "}";
            }
        } else if (path.endsWith("/statuses/update.json")) {
            // Tweet ids here count up from 1 in posting order, so the third tweet gets id 3,
            // whereas Twitter assigns real ids.
            Tweet tweet = new Tweet(tweets.size() + 1, (String) query.get("status"));
            tweets.add(tweet);
            json = gson.toJson(tweet);
        } else {
            // Any other endpoint answers 404 here instead of reaching Twitter.
            status = HttpURLConnection.HTTP_NOT_FOUND;
        }

        String url = API + path;
        byte[] bytes = (json == null ? "{\"errors\":[]}" : json).getBytes();
        final Response response = new Response(url, status, status == HttpURLConnection.HTTP_OK ? "OK" : "Error " + status,
                Collections.<Header>emptyList(), new TypedByteArray("application/json", bytes));
        final Object body = status != HttpURLConnection.HTTP_OK ? null : bodyType == Response.class ? response : gson.fromJson(json, bodyType);
        final RetrofitError error = status == HttpURLConnection.HTTP_OK ? null : RetrofitError.httpError(url, response, null, bodyType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.success(body, response);
                } else {
                    callback.failure(error);
                }
            }
        });
    }

    private String usersJson(List<User> users, Map<String, Object> query) {
        Object count = query.get("count");
        List<User> page = new ArrayList<User>();
        synchronized (users) {
            for (User u : users) {
                if (count == null || page.size() < ((Number) count).longValue()) {
                    page.add(u);
                }
            }
        }
        return "{\"users\":" + gson.toJson(page) + "}";
    }
}
