/*
 * An activity that shows one list of posts in one of four modes, chosen from its launch intent:
 * posts under a tag, a single post, a user's profile with a header and that user's posts, or a
 * conversation. A search intent only records the query, and no feed loads. Each mode fetches pages
 * on an AsyncTask through the REST controllers and applies the results on the UI thread via
 * runOnUiThread. Paging shares a few fields across those tasks and the scroll listeners:
 * itemOrderId is the cursor, isLoadingMore allows one fetch at a time, canLoadMore stops paging
 * after a short page, and isFooterSet tracks the footer view. The activity also binds
 * PlayAllService for playing the listed posts, and it turns an OK from the comment dialog into a
 * repost that can be shared to Facebook and Twitter.
 */
package com.calvira.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.FeedPostAdapter;
import com.calvira.android.Adapters.PostAdapter;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.Fragments.TextFragment;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.ConversationFeedResponse;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.RepostResponse;
import com.calvira.android.REST.RESTfulModels.SinglePostResponse;
import com.calvira.android.REST.RESTfulModels.TagSearchResponse;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.RESTfulModels.UserFeedResponse;
import com.calvira.android.REST.TagsController;
import com.calvira.android.REST.UserController;
import com.calvira.android.Services.PlayAllService;
import com.calvira.android.hhbase.GlobalState;
import com.calvira.android.hhbase.UserData.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * TextFragment.CommentDialogListener feeds onFinishedDialog, and PlayAllService calls back through
 * downloadMorePosts and playAllCompleted, which do nothing here.
 */
public class FeedActivity extends CalviRaBaseFragmentActivity implements TextFragment.CommentDialogListener, PlayAllService.PlayAllServiceComunicationInterface {

    /**
     * The pull-to-refresh list holding the posts; onCreate finds it under a different view id
     * depending on which layout it inflates.
     */
    PullToRefreshListView posts;
    /**
     * User named in the launch extras: the profile owner in user mode, or the author of the post
     * in single-post mode, where it also becomes the title.
     */
    String user;
    /**
     * Post id from the extras; when set without a tag, it selects single-post mode.
     */
    String post;
    /**
     * Tag from the extras; when non-null it takes precedence over every other mode in onCreate and
     * onResume.
     */
    String tag;
    /**
     * Query from a search intent; handleIntent sets it, and nothing else in this class reads it.
     */
    String searchQuery;
    /**
     * Conversation id from the extras; it is the last mode checked, so it applies only when tag,
     * post and user are all null.
     */
    String conversation;
    /**
     * Owner of the conversation; ConversationTask sends this field with every request.
     */
    String conversationUser;
    /**
     * Paging cursor: the item order id of the last loaded post, sent as a string with each page
     * request. It is 0 for the first page, and a pull-down resets it to 0. Only a negative value
     * would send null instead.
     */
    int itemOrderId=0;
    /**
     * Guard so that a scroll reaching the list end starts at most one fetch. It is set true before
     * each fetch and cleared on the UI thread once that fetch's result has been handled.
     */
    boolean isLoadingMore = false;
    /**
     * Turned false by a page with fewer than 10 posts, which stops the scroll listeners from
     * fetching; only a pull-down sets it true again.
     */
    boolean canLoadMore = true;
    /**
     * Row shown under the posts while more pages are expected; inflated once in onCreate and added
     * to or removed from the list as pages arrive.
     */
    View footer;
    /**
     * Tracks whether footer is attached, so it is not added twice or removed when absent.
     */
    boolean isFooterSet = false;

    /**
     * Held as weak references so this list does not keep finished tasks alive; onDestroy cancels
     * those that are still reachable.
     */
    List<WeakReference<AsyncTask>> taskList = new ArrayList<WeakReference<AsyncTask>>();

    /**
     * Set by handleIntent for a search intent; while true, onCreate skips every feed mode.
     */
    boolean isSearch = false;
    /**
     * Adapter currently holding the posts. It is replaced on each first load and each pull-down,
     * appended to by UserFeedTask and ConversationTask, and handed to PlayAllService.
     */
    PostAdapter userAdatper;

    /**
     * The list's posts play through PlayAllService, bound while this screen lives.
     */
    private PlayAllService playAllService;
    /**
     * When the service connects, its reference is stored and this activity registered as its
     * listener; on disconnect the reference is cleared, so setPlayAllService becomes a no-op.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            playAllService = ((PlayAllService.LocalBinder) binder).getService();
            playAllService.setListener(FeedActivity.this);
        }

        public void onServiceDisconnected(ComponentName className) {
            playAllService = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The field stays set after a connection, so a later onStart does not bind a second time.
        if (playAllService == null) {
            bindService(new Intent(this, PlayAllService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Plays the post at this position of the list, then the ones below it.
     */
    public void setPlayAllService(int position, boolean playAllButton) {
        // A call made before the service has connected is dropped. The service gets the current
        // adapter and list so it can step through the items from position onward.
        if (playAllService != null) {
            playAllService.config(userAdatper, posts, position, this, this, GlobalState.ScreenName.FEED, playAllButton);
        }
    }

    /**
     * No fetch starts on this request; this screen pages only from scrolling.
     */
    @Override
    public void downloadMorePosts() {}

    @Override
    public void playAllCompleted() {}

    @Override
    protected void onResume() {
        super.onResume();
        // One screen-view event per mode, checked in the same order as onCreate: tag, post, user,
        // conversation. A single post also carries a user, but it logs as a single post because
        // post is checked first. A search with none of these set logs nothing.
        if(tag!=null) {
            AnalyticsHelper.trackEvent(this, EventFactory.hashtagScreenViewedEvent(this));
        } else if(post!=null) {
            AnalyticsHelper.trackEvent(this, EventFactory.singlePostScreenViewedEvent(this));
        } else if(user!=null) {
            AnalyticsHelper.trackEvent(this, EventFactory.profileOtherScreenViewedEvent(this));
        } else if(conversation!=null) {
            AnalyticsHelper.trackEvent(this, EventFactory.conversationScreenViewedEvent(this));
        }
    }

    @Override
    public void onFinishedDialog(int resultCode, final Bundle data) {
        // Only RESULT_OK does anything; any other result from the comment dialog is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The repost and the shares are network calls, so they run on a background thread.
                // The bundle supplies the keys facebook, twitter, userid, postid and comment; a
                // missing boolean key reads as false, so that share is skipped.
                final AsyncTask task = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        PostController pc = new PostController();
                        UserData ud = new UserData(FeedActivity.this);
                        boolean isFacebook = data.getBoolean("facebook");
                        boolean isTwitter = data.getBoolean("twitter");
                        RepostResponse reposted = pc.postRepost(data.getString("userid"), data.getString("postid"), ud.getAccessToken());
                        // A repost that failed has no short URL to share.
                        if(!reposted.getResponse().isSuccess())
                            return null;
                        // Both shares run one after the other on this same thread and use the
                        // short URL returned by the repost.
                        if(isFacebook)
                            publishStory(FeedActivity.this, reposted.getData().getShortUrl(), data.getString("userid"), data.getString("comment"));
                        if(isTwitter)
                            shareTwitter(FeedActivity.this, reposted.getData().getShortUrl(), data.getString("userid"), data.getString("comment"));
                        return null;
                    }
                };
                task.execute();
                break;
        }
    }

    /**
     * Posts to the signed-in user's feed through the Graph path me/feed with the active Session.
     * executeAndWait blocks until the request finishes, so this must run off the UI thread, as
     * onFinishedDialog does.
     */
    static void publishStory(Context ctx, String shortlink, String userid, String comment) {
        Session session = Session.getActiveSession();
        Bundle postParams = new Bundle();
        UserData ud = new UserData(ctx);
        postParams.putString("link", shortlink);
        postParams.putString("name", "Calvira");
        postParams.putString("caption", ctx.getString(R.string.publish_fb_caption));
        postParams.putString("description", comment + " - " + ctx.getString(R.string.sound_by, userid));
        String messageText = comment;
        // A repost of someone else's post is credited to them. Example: comment "nice", userid
        // "ann", signed-in user "bob" gives "ann: nice", then the app name and "< " are put in
        // front of it.
        if(!ud.getUsername().equals(userid))
            messageText = userid+": "+messageText;
        messageText = ctx.getString(R.string.app_name)+"< "+messageText;
        postParams.putString("message", messageText);
        Request request = Request.newGraphPathRequest(session, "me/feed", null);
        request.setParameters(postParams);
        request.setHttpMethod(HttpMethod.POST);
        request.executeAndWait();

    }

    /**
     * Builds a status from the comment and short link and posts it with the stored Twitter token
     * and secret; updateStatus is a blocking network call.
     */
    static void shareTwitter(Context ctx, String shortLink, String userid, String comment) {
        UserData ud = new UserData(ctx);
        String messageText = comment;
        // Drops the @ from mentions while keeping the name, so "@ann hi" becomes "ann hi".
        messageText = messageText.replaceAll("@(\\w+)", "$1");
        if(!ud.getUsername().equals(userid))
            messageText = userid+": "+messageText;
        messageText = ctx.getString(R.string.app_name)+"< "+messageText;
        // The whole status, message plus space plus link, must fit 140 characters. Example: with a
        // 20-character link, allowed is 139 - 20 - 2 = 117, the message is cut to 117 characters
        // plus "..", giving 119, and adding the space and link gives exactly 140.
        if((messageText.length()+shortLink.length()+1)>140) {
            int allowed = 139 - shortLink.length() - 2;
            messageText = messageText.substring(0, allowed) + "..";
        }
        messageText = messageText + " " + shortLink;
        // The consumer key and secret come from string resources; the access token pair comes from
        // UserData.
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(ctx.getString(R.string.tw_consumerkey));
        cb.setOAuthConsumerSecret(ctx.getString(R.string.tw_consumersecret));
        AccessToken twtoken = new AccessToken(ud.getTWToken(), ud.getTWTokenSecret());
        Twitter twitter = new TwitterFactory(cb.build()).getInstance(twtoken);
        // A TwitterException ends the share with nothing logged and nothing returned to the
        // caller.
        try {
            twitter.updateStatus(messageText);
        } catch (TwitterException e) {

        }
    }

    private void handleIntent(Intent intent) {
        // Only a search action changes state; any other intent leaves isSearch false.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
            isSearch = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs handleIntent first, so isSearch is known before the layout and mode are chosen.
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        handleIntent(getIntent());
        itemOrderId = 0;
        final Intent data = getIntent();
        // Inflated with no parent; the page tasks attach it to the list later.
        footer = getLayoutInflater().inflate(R.layout.post_footer, null);
        user = data.getStringExtra("user");
        post = data.getStringExtra("post");
        tag = data.getStringExtra("tag");
        conversation = data.getStringExtra("conversation");
        conversationUser = data.getStringExtra("conversationUser");
        // The profile layout is used only for a user without a post outside search; tag, single
        // post, conversation and search all use the home layout, whose list has another id.
        if(user!=null && post==null && !isSearch) {
            setContentView(R.layout.fragment_profile);
            posts = (PullToRefreshListView) findViewById(R.id.feed);
        } else {
            setContentView(R.layout.fragment_home);
            posts = (PullToRefreshListView) findViewById(R.id.postList);
        }
        // Modes are tried in order: tag, post, user, conversation. The first non-null one wins,
        // and with none set the list stays empty.
        if(!isSearch) {
            if(tag!=null) {
                // An empty tag stops here, before any adapter or listener is set.
                if (tag.isEmpty())
                    return;
                // Set before the first fetch so that scroll callbacks fired while the list lays
                // out do not start a second one.
                isLoadingMore = true;
                setTitle("#" + tag);
                TagFeedTask tfTask = new TagFeedTask(tag);
                taskList.add(new WeakReference<AsyncTask>(tfTask));
                // The adapter must exist before TagFeedTask's result arrives, because that task
                // appends to the adapter it finds wrapped inside the list.
                posts.setAdapter(userAdatper = new FeedPostAdapter(this, this, R.layout.post_item2, new ArrayList<Post>(), GlobalState.ScreenName.FEED, FeedPostAdapter.FEED_TAG, GlobalState.MessageScreenName.FEED));
                // A pull-down resets the cursor and paging flag and swaps in an empty adapter, but
                // starts no fetch itself. The next page comes from the scroll listener once the
                // list end is in view, and TagFeedTask then ends the refresh. isLoadingMore is not
                // reset here, so a fetch still running blocks a new one until it finishes.
                posts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        itemOrderId = 0;
                        canLoadMore = true;
                        posts.setAdapter(userAdatper = new FeedPostAdapter(FeedActivity.this, FeedActivity.this, R.layout.post_item2, new ArrayList<Post>(), GlobalState.ScreenName.FEED, FeedPostAdapter.FEED_TAG, GlobalState.MessageScreenName.FEED));
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                });
                posts.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // The end is in view when the first visible index plus the visible count
                        // reaches the total. Example: firstVisibleItem 5, visibleItemCount 6,
                        // totalItemCount 11 gives 11, so the next page is fetched.
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        if (lastInScreen == totalItemCount && !isLoadingMore && canLoadMore) {
                            isLoadingMore = true;
                            TagFeedTask tfTask = new TagFeedTask(tag);
                            taskList.add(new WeakReference<AsyncTask>(tfTask));
                            tfTask.execute();
                        }
                    }
                });
                // The first page is fetched only after the adapter and both listeners are in
                // place.
                tfTask.execute();
            } else if(post!=null) {
                // Single-post mode sets no refresh or scroll listener, so it never pages.
                setTitle("@"+user);
                final AsyncTask task = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        PostController pc = new PostController();
                        UserData ud = new UserData(FeedActivity.this.getApplicationContext());
                        final SinglePostResponse response = pc.getSinglePost(user, post, ud.getAccessToken());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure no adapter is set, so the list shows nothing.
                                if(response.getResponse().isSuccess()) {
                                    posts.setAdapter(userAdatper = new FeedPostAdapter(FeedActivity.this, FeedActivity.this, R.layout.post_item2, response.getData(), GlobalState.ScreenName.FEED, FeedPostAdapter.FEED_SINGLE_POST, GlobalState.MessageScreenName.FEED));
                                }
                            }
                        });
                        return null;
                    }
                };
                taskList.add(new WeakReference<AsyncTask>(task));
                task.execute();
            } else if(user!=null) {
                if(user.isEmpty())
                    return;
                setTitle("@"+user);
                // Cleared only by the runnable at the end of this task, so scrolling cannot fetch
                // before the first page and its cursor are in.
                isLoadingMore = true;
                AsyncTask task = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        PostController pc = new PostController();
                        UserData ud = new UserData(FeedActivity.this.getApplicationContext());
                        // For the first page itemOrderId is 0, so the cursor sent is "0".
                        final UserFeedResponse response = pc.getUserFeed(user, null, itemOrderId>=0?""+itemOrderId:null, null, ud.getAccessToken());
                        if(response.getResponse().isSuccess()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The merge adapter chains the profile header view and the
                                    // posts adapter into one list adapter, so the header scrolls
                                    // with the posts.
                                    MergeAdapter mAdapter = new MergeAdapter();
                                    View headerView = LayoutInflater.from(FeedActivity.this).inflate(R.layout.profile_header, null, false);
                                    final CircularImageView userImage = (CircularImageView) headerView.findViewById(R.id.user_image);
                                    TextView name = (TextView) headerView.findViewById(R.id.name);
                                    // This local TextView shadows the posts field, which is why
                                    // the list is reached below as FeedActivity.this.posts.
                                    TextView posts = (TextView) headerView.findViewById(R.id.posts);
                                    TextView followers = (TextView) headerView.findViewById(R.id.followers);
                                    TextView following = (TextView) headerView.findViewById(R.id.following);
                                    // This User object is shared by all three click handlers. Its
                                    // isYouFollow flag is the state the follow button reads, and
                                    // the follow and unfollow tasks flip it.
                                    final User data = response.getData().getUser();
                                    followers.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(FeedActivity.this, FollowActivity.class);
                                            intent.putExtra("username", data.getUsername());
                                            intent.putExtra("method", FollowActivity.IntFromFollowType(FollowActivity.FollowType.FOLLOWERS));
                                            startActivity(intent);
                                        }
                                    });
                                    following.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(FeedActivity.this, FollowActivity.class);
                                            intent.putExtra("username", data.getUsername());
                                            intent.putExtra("method", FollowActivity.IntFromFollowType(FollowActivity.FollowType.FOLLOWING));
                                            startActivity(intent);
                                        }
                                    });
                                    final TextView edit = (TextView) headerView.findViewById(R.id.edit_button);
                                    edit.setTextColor(getResources().getColor(R.color.profile_follow_button_text));
                                    Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/benton_sans_book.ttf");
                                    edit.setTypeface(tp);
                                    // Text and background show the current relation: following
                                    // when isYouFollow is true, follow otherwise.
                                    if (data.isYouFollow()) {
                                        edit.setText("‡ "+getResources().getString(R.string.profile_edit_alt_following));
                                        // API 16 and later use setBackground; older versions fall
                                        // back to setBackgroundDrawable.
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            setBackgroundV16Plus(edit, R.drawable.explorerecommendedfollowing);
                                        } else {
                                            setBackgroundV16Minus(edit, R.drawable.explorerecommendedfollowing);
                                        }
                                    } else {
                                        edit.setText("† "+getResources().getString(R.string.profile_edit_alt_follow));
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            setBackgroundV16Plus(edit, R.drawable.explorerecommendedfollow);
                                        } else {
                                            setBackgroundV16Minus(edit, R.drawable.explorerecommendedfollow);
                                        }
                                    }

                                    // Each click acts on the state the flag holds at that moment.
                                    // The button is disabled until the request ends, so a second
                                    // tap cannot send a second request.
                                    edit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(data.isYouFollow()) {
                                                edit.setEnabled(false);
                                                AsyncTask task = new AsyncTask() {
                                                    @Override
                                                    protected Object doInBackground(Object[] objects) {
                                                        UserData ud = new UserData(FeedActivity.this);
                                                        UserController uc = new UserController();
                                                        // Only a successful unfollow flips the shared flag;
                                                        // on failure it keeps its old value.
                                                        if (uc.unfollowUser(ud.getAccessToken(), data.getUsername())) {
                                                            data.setYouFollow(false);
                                                            // This runnable and the one after it are queued on
                                                            // the UI thread in order, so the text with the
                                                            // leading glyph set by the second one is what stays
                                                            // shown.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    edit.setText(R.string.profile_edit_alt_follow);
                                                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                        setBackgroundV16Plus(edit, R.drawable.explorerecommendedfollow);
                                                                    } else {
                                                                        setBackgroundV16Minus(edit, R.drawable.explorerecommendedfollow);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        // This runs after the request whatever it returned;
                                                        // the new state shows only when it took.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                edit.setEnabled(true);
                                                                if (!data.isYouFollow()) {
                                                                edit.setText("† " + getResources().getString(R.string.profile_edit_alt_follow));
                                                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                    setBackgroundV16Plus(edit, R.drawable.explorerecommendedfollow);
                                                                } else {
                                                                    setBackgroundV16Minus(edit, R.drawable.explorerecommendedfollow);
                                                                }
                                                                }
                                                            }
                                                        });
                                                        return null;
                                                    }
                                                };
                                                task.execute();
                                            } else {
                                                edit.setEnabled(false);
                                                AsyncTask task = new AsyncTask() {
                                                    @Override
                                                    protected Object doInBackground(Object[] objects) {
                                                        UserData ud = new UserData(FeedActivity.this);
                                                        UserController uc = new UserController();
                                                        // Mirrors the unfollow branch: only a successful
                                                        // follow sets the flag to true.
                                                        if (uc.followUser(ud.getAccessToken(), data.getUsername())) {
                                                            data.setYouFollow(true);
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    edit.setText(R.string.profile_edit_alt_following);
                                                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                        setBackgroundV16Plus(edit, R.drawable.explorerecommendedfollowing);
                                                                    } else {
                                                                        setBackgroundV16Minus(edit, R.drawable.explorerecommendedfollowing);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                        // This runs after the request whatever it returned;
                                                        // the new state shows only when it took.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                edit.setEnabled(true);
                                                                if (data.isYouFollow()) {
                                                                edit.setText("‡ " + getResources().getString(R.string.profile_edit_alt_following));
                                                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                    setBackgroundV16Plus(edit, R.drawable.explorerecommendedfollowing);
                                                                } else {
                                                                    setBackgroundV16Minus(edit, R.drawable.explorerecommendedfollowing);
                                                                }
                                                                }
                                                            }
                                                        });
                                                        return null;
                                                    }
                                                };
                                                task.execute();
                                            }
                                        }
                                    });
                                    // ImageLoader loads the avatar into the view asynchronously.
                                    ImageLoader il = ImageLoader.getInstance();
                                    il.displayImage(data.getImageUrl(), userImage);
                                    name.setText(data.getUsername());
                                    // Counts are shown through formatted string resources.
                                    posts.setText(getString(R.string.profile_posts, data.getNumPosts()));
                                    followers.setText(getString(R.string.profile_followers, data.getNumFollowers()));
                                    following.setText(getString(R.string.profile_following, data.getNumFollowing()));
                                    mAdapter.addView(headerView);
                                    userAdatper = new FeedPostAdapter(FeedActivity.this, FeedActivity.this, R.layout.post_item2, response.getData().getPosts(), GlobalState.ScreenName.FEED, FeedPostAdapter.FEED_USER, GlobalState.MessageScreenName.FEED);
                                    // A first page under 10 posts is taken as the whole feed, and
                                    // canLoadMore turns false. Example: 7 posts leaves no footer
                                    // and no further paging, while 10 or more adds the footer so
                                    // scrolling can fetch the next page.
                                    if(response.getData().getPosts().length<10) {
                                        if(isFooterSet) {
                                            FeedActivity.this.posts.getRefreshableView().removeFooterView(footer);
                                            isFooterSet = false;
                                        }
                                        canLoadMore = false;
                                    } else {
                                        if(!isFooterSet) {
                                            FeedActivity.this.posts.getRefreshableView().addFooterView(footer);
                                            isFooterSet=true;
                                        }
                                    }
                                    // An empty first page leaves the cursor at 0.
                                    if(response.getData().getPosts().length>0) {
                                        itemOrderId = response.getData().getPosts()[response.getData().getPosts().length-1].getItemOrderId();
                                    }
                                    // The header view comes first, then the posts, and the merged
                                    // adapter replaces whatever the list held.
                                    mAdapter.addAdapter(userAdatper);
                                    FeedActivity.this.posts.setAdapter(mAdapter);
                                }
                            });
                        }
                        // This is cleared whether or not the request succeeded, so a failed first
                        // load does not block later scroll fetches. It is cleared on the UI thread
                        // after the runnable above, so scrolling fetches the next page only once
                        // the first one and its cursor are in.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoadingMore = false;
                            }
                        });
                        return null;
                    }
                };
                // Later profile pages come from UserFeedTask. The first scroll fetch cannot start
                // until the first task clears isLoadingMore.
                posts.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        if(lastInScreen == totalItemCount && !isLoadingMore && canLoadMore) {
                            isLoadingMore = true;
                            UserFeedTask tfTask = new UserFeedTask(user);
                            taskList.add(new WeakReference<AsyncTask>(tfTask));
                            tfTask.execute();
                        }
                    }
                });
                // Tracked so onDestroy can cancel it if the screen closes mid-request.
                taskList.add(new WeakReference<AsyncTask>(task));
                task.execute();
            } else if(conversation!=null) {
                // As in tag mode, the flag is raised and the adapter set before the first fetch,
                // because ConversationTask appends to userAdatper.
                isLoadingMore = true;
                ConversationTask task = new ConversationTask(conversationUser, conversation);
                posts.setAdapter(userAdatper = new FeedPostAdapter(this, this, R.layout.post_item2, new ArrayList<Post>(), GlobalState.ScreenName.FEED, FeedPostAdapter.FEED_CONVERSATION, GlobalState.MessageScreenName.FEED));
                task.execute();
                // Same pull-down rule as tag mode: reset the cursor and paging flag, swap in an
                // empty conversation adapter, and leave the fetch to the scroll listener.
                posts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        itemOrderId = 0;
                        canLoadMore = true;
                        posts.setAdapter(userAdatper = new FeedPostAdapter(FeedActivity.this, FeedActivity.this, R.layout.post_item2, new ArrayList<Post>(), GlobalState.ScreenName.FEED, FeedPostAdapter.FEED_CONVERSATION, GlobalState.MessageScreenName.FEED));
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }
                });
                posts.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        int lastInScreen = firstVisibleItem + visibleItemCount;
                        if(lastInScreen == totalItemCount && !isLoadingMore && canLoadMore) {
                            isLoadingMore = true;
                            ConversationTask tfTask = new ConversationTask(conversationUser, conversation);
                            taskList.add(new WeakReference<AsyncTask>(tfTask));
                            tfTask.execute();
                        }
                    }
                });
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar closes this screen; the item still passes to the superclass, whose
        // result is returned.
        if(item.getItemId()==android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void changeImage(View v) {
    }


    /**
     * Posts to the UI thread, so the follow tasks can call it from a worker thread. The bitmap is
     * decoded on every call and wrapped with the activity's resources.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundV16Plus(final View view, final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
                view.setBackground(new BitmapDrawable(getResources(), bm));
            }
        });
    }

    /**
     * For versions before API 16, it uses the older setBackgroundDrawable and a BitmapDrawable
     * built without resources.
     */
    private void setBackgroundV16Minus(final View view, final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
                view.setBackgroundDrawable(new BitmapDrawable(bm));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only defers to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if a connection arrived. If the service never connected, nothing is
        // unbound.
        if (playAllService != null) {
            unbindService(connection);
        }
        // Tasks still reachable are cancelled with interruption. Runnables they have already
        // queued through runOnUiThread are not removed by cancel, so they can still run.
        for(WeakReference<AsyncTask> tasks : taskList) {
            if(tasks.get()!=null)
                tasks.get().cancel(true);
        }
    }


    /**
     * Fetches one page of posts for a tag from the current cursor and applies it on the UI thread.
     * It reaches the posts adapter through HeaderViewListAdapter, the wrapper ListView puts around
     * an adapter when header or footer views are present.
     */
    private class TagFeedTask extends AsyncTask {
        String tag;

        public TagFeedTask(String tag) {
            this.tag = tag;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            TagsController tc = new TagsController();
            UserData ud = new UserData(FeedActivity.this.getApplicationContext());
            // Reads itemOrderId on the background thread, so the cursor must already hold the last
            // page's value when the task starts.
            final TagSearchResponse posts = tc.getTaggedPosts(tag, null, itemOrderId>=0?""+itemOrderId:null, null, ud.getAccessToken());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(posts.getResponse().isSuccess()) {
                        // A page with fewer than 10 posts is taken as the last one. canLoadMore
                        // then stays false until a pull-down, so the scroll listener fetches
                        // nothing more.
                        if(posts.getData().getPosts().length<10) {
                            if(isFooterSet) {
                                FeedActivity.this.posts.getRefreshableView().removeFooterView(footer);
                                isFooterSet=false;
                            }
                            canLoadMore = false;
                        }
                        // An empty page stops here and changes neither the cursor nor the adapter.
                        if(posts.getData().getPosts().length==0) {
                            isLoadingMore = false;
                            return;
                        }
                        // The footer goes back only while more pages are expected, so a short but
                        // non-empty last page leaves none.
                        if(!isFooterSet && canLoadMore) {
                            FeedActivity.this.posts.getRefreshableView().addFooterView(footer);
                            isFooterSet=true;
                        }
                        // The cursor moves to the last post of this page before the posts are
                        // appended, so the next fetch continues after them.
                        itemOrderId = posts.getData().getPosts()[posts.getData().getPosts().length-1].getItemOrderId();
                        ((PostAdapter) (((HeaderViewListAdapter)FeedActivity.this.posts.getRefreshableView().getAdapter()).getWrappedAdapter())).addItems(Arrays.asList(posts.getData().getPosts()));
                    }
                    // Reached after a non-empty page or a failed request: the guard is cleared and
                    // the pull-to-refresh indicator ends.
                    isLoadingMore = false;
                    FeedActivity.this.posts.onRefreshComplete();
                }
            });
            return null;
        }
    }


    /**
     * Fetches later pages of a profile feed and appends them to userAdatper, the posts part inside
     * the profile's merge adapter.
     */
    private class UserFeedTask extends AsyncTask {
        String user;

        public UserFeedTask(String user) {
            this.user = user;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            PostController pc = new PostController();
            UserData ud = new UserData(FeedActivity.this.getApplicationContext());
            // The cursor is the last item order id set by the first load or an earlier page.
            final UserFeedResponse posts = pc.getUserFeed(user, null, itemOrderId>=0?""+itemOrderId:null, null, ud.getAccessToken());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed request brings no page: loading stops as after an empty one.
                    if(!posts.getResponse().isSuccess()) {
                        isLoadingMore = false;
                        FeedActivity.this.posts.onRefreshComplete();
                        return;
                    }
                    if(posts.getData().getPosts().length<10) {
                        if(isFooterSet) {
                            FeedActivity.this.posts.getRefreshableView().removeFooterView(footer);
                            isFooterSet = false;
                        }
                        canLoadMore = false;
                    }
                    // An empty page clears the guard and returns with the cursor and adapter
                    // untouched.
                    if(posts.getData().getPosts().length==0) {
                        isLoadingMore = false;
                        return;
                    }
                    if(!isFooterSet) {
                        FeedActivity.this.posts.getRefreshableView().addFooterView(footer);
                        isFooterSet = true;
                    }
                    // The cursor advances to this page's last post before the posts are appended.
                    itemOrderId = posts.getData().getPosts()[posts.getData().getPosts().length-1].getItemOrderId();
                    userAdatper.addItems(Arrays.asList(posts.getData().getPosts()));
                    isLoadingMore = false;
                    FeedActivity.this.posts.onRefreshComplete();
                }
            });
            return null;
        }
    }

    /**
     * Fetches one page of a conversation and appends it to userAdatper; here the response data is
     * a plain array of posts.
     */
    private class ConversationTask extends AsyncTask {
        String user;
        String conversation;

        public ConversationTask(String user, String conversation) {
            this.user = user;
            this.conversation = conversation;
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            PostController pc = new PostController();
            UserData ud = new UserData(FeedActivity.this.getApplicationContext());
            // The request uses the activity's conversationUser field together with this task's
            // conversation.
            final ConversationFeedResponse posts = pc.getCoversation(conversationUser, conversation, null, itemOrderId>=0?""+itemOrderId:null, null, ud.getAccessToken());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!posts.getResponse().isSuccess()) {
                        isLoadingMore = false;
                        FeedActivity.this.posts.onRefreshComplete();
                        return;
                    }
                    // Same short-page rule as the other tasks: fewer than 10 posts detaches the
                    // footer and stops scroll paging.
                    if(posts.getData().length<10) {
                        if(isFooterSet) {
                            FeedActivity.this.posts.getRefreshableView().removeFooterView(footer);
                            isFooterSet = false;
                        }
                        canLoadMore = false;
                    }
                    // An empty page only clears the guard, leaving the cursor and adapter as they
                    // were.
                    if(posts.getData().length==0) {
                        isLoadingMore = false;
                    } else {
                        if(!isFooterSet && canLoadMore) {
                            FeedActivity.this.posts.getRefreshableView().addFooterView(footer);
                            isFooterSet=true;
                        }
                        // The cursor advances to the last post of this page.
                        itemOrderId = posts.getData()[posts.getData().length-1].getItemOrderId();
                        // Each conversation page is appended below the earlier ones.
                        userAdatper.addItems(Arrays.asList(posts.getData()));
                        isLoadingMore = false;
                        FeedActivity.this.posts.onRefreshComplete();
                    }
                }
            });
            return null;
        }
    }
}
