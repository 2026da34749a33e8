/*
 * Lists users with an avatar, names and a follow control, in one of two modes chosen by
 * socialType. With socialType null, rows use follow_item with a ViewHolder and a text button;
 * otherwise getView hands off to getSocialView, which uses social_follow_item and an image button.
 * Follow and unfollow calls run on AsyncTasks through UserController with the token from UserData.
 * They flip User.youFollow only on success and repaint the button only while its tag still points
 * at that user.
 */
package com.calvira.android.Adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvira.android.FeedActivity;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.SocialExtendedUser;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.UserData.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class FollowAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor is stored as is, not copied, so setUsers clears and
     * refills the caller's own list.
     */
    ArrayList<User> users;

    /**
     * An Activity, so that background tasks can post view changes with runOnUiThread.
     */
    Activity ctx;

    /**
     * The base constructor used for the follow lists: socialType stays null, no listener is set
     * and hideButton is false.
     */
    public FollowAdapter(Activity c, ArrayList<User> users) {
        this.users = users;
        this.ctx = c;
    }

    /**
     * Only MAIL gets its own handling in this adapter; FACEBOOK and TWITTER rows share the follow
     * and unfollow path.
     */
    public enum SocialType {
        MAIL, FACEBOOK, TWITTER
    }

    /**
     * Receives the row position when a MAIL row's button is tapped.
     */
    public interface iFollowButtonClickListener {
        void onClick(int position);
    }

    /**
     * Null for the follow lists. Otherwise the rows are social friends: MAIL rows are people to
     * invite, whose button reports to the listener; the other rows follow and unfollow.
     */
    SocialType socialType;
    /**
     * May be null; a MAIL tap then does nothing.
     */
    iFollowButtonClickListener followButtonClickListener;
    /**
     * Read only by getSocialView, where it hides the button on every row.
     */
    boolean hideButton;

    /**
     * Chains through the three-argument constructor, then adds the listener and the hide flag.
     */
    public FollowAdapter(Activity c, iFollowButtonClickListener listener, boolean hideButton, ArrayList<User> users, SocialType socialType) {
        this(c, users, socialType);
        this.followButtonClickListener = listener;
        this.hideButton = hideButton;
    }

    public FollowAdapter(Activity c, ArrayList<User> users, SocialType socialType) {
        this(c, users);
        this.socialType = socialType;
    }

    public void setFollowButtonClickListener(iFollowButtonClickListener listener) {
        this.followButtonClickListener = listener;
    }

    /**
     * SocialExtendedUser is a subtype of User, so these rows can go into the User list.
     */
    public void setUsers(SocialExtendedUser[] users) {
        setUsers(new ArrayList<SocialExtendedUser>(Arrays.asList(users)));
    }

    /**
     * Replaces the contents but does not call notifyDataSetChanged; the caller must do that for
     * the list to redraw.
     */
    public void setUsers(ArrayList<SocialExtendedUser> users) {
        this.users.clear();
        this.users.addAll(users);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Social mode takes a separate layout and path, so the ViewHolder code below only serves
        // the plain follow lists.
        if (socialType != null) {
            return getSocialView(position, convertView);
        }
        View recycledView = convertView;
        if (recycledView == null) {
            recycledView = LayoutInflater.from(ctx).inflate(R.layout.follow_item, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (CircularImageView) recycledView.findViewById(R.id.follow_image);
            holder.username = (TextView) recycledView.findViewById(R.id.follow_username);
            holder.name = (TextView) recycledView.findViewById(R.id.follow_name);
            holder.follow = (Button) recycledView.findViewById(R.id.follow_button);
            // The font is created only when a row is first inflated.
            Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/benton_sans_book.ttf");
            holder.follow.setTypeface(font);
            recycledView.setTag(holder);
        }

        final ViewHolder h = (ViewHolder) recycledView.getTag();
        final User u = users.get(position);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ctx, FeedActivity.class);
                i.putExtra("user", u.getUsername());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(i);
            }
        };


        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(u.getImageUrl(), h.image);
        h.image.setOnClickListener(listener);
        h.name.setText(u.getFirstName() + " " + u.getLastName());
        h.username.setText(u.getUsername());
        h.username.setOnClickListener(listener);


        // Label and background come from the user's current youFollow on every bind, so a recycled
        // row never keeps another user's state. The tag tells a request's end which user the row
        // shows now.
        h.follow.setTag(u);
        if(u.isYouFollow()){
            h.follow.setText("\u2021 " + ctx.getResources().getString(R.string.profile_edit_alt_following));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundV16Plus(h.follow, R.drawable.explorerecommendedfollowing);
            } else {
                setBackgroundV16Minus(h.follow, R.drawable.explorerecommendedfollowing);
            }
        } else {
            h.follow.setText("\u2020 " + ctx.getResources().getString(R.string.profile_edit_alt_follow));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundV16Plus(h.follow, R.drawable.explorerecommendedfollow);
            } else {
                setBackgroundV16Minus(h.follow, R.drawable.explorerecommendedfollow);
            }
        }


        // The listener is rebuilt on every bind, so it captures the user the row shows now.
        final View.OnClickListener followListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled until the request ends, which blocks a second tap from sending a
                // competing request.
                h.follow.setEnabled(false);
                // The request is chosen from the state at tap time: a followed user is unfollowed,
                // anyone else is followed.
                if (u.isYouFollow()) {
                    AsyncTask followTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            UserData data = new UserData(ctx);
                            UserController controller = new UserController();

                            if (controller.unfollowUser(data.getAccessToken(), u.getUsername())) {
                                // State, label and background change together on the UI thread,
                                // and only when the request succeeds. On failure the row stays as
                                // it was. A row rebound to another user keeps that user's state.
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        u.setYouFollow(false);
                                        if (h.follow.getTag() != u) {
                                            return;
                                        }
                                        h.follow.setText("\u2020 " + ctx.getResources().getString(R.string.profile_edit_alt_follow));
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            setBackgroundV16Plus(h.follow, R.drawable.explorerecommendedfollow);
                                        } else {
                                            setBackgroundV16Minus(h.follow, R.drawable.explorerecommendedfollow);
                                        }
                                    }
                                });
                            }

                            // Runs after either outcome; it re-enables the button even when the
                            // row now shows another user.
                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    h.follow.setEnabled(true);
                                }
                            });
                            return null;
                        }
                    };
                    followTask.execute();
                } else {
                    AsyncTask followTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            UserData data = new UserData(ctx);
                            UserController controller = new UserController();

                            if (controller.followUser(data.getAccessToken(), u.getUsername())) {
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        u.setYouFollow(true);
                                        if (h.follow.getTag() != u) {
                                            return;
                                        }
                                        h.follow.setText("\u2021 " +  ctx.getResources().getString(R.string.profile_edit_alt_following));
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            setBackgroundV16Plus(h.follow, R.drawable.explorerecommendedfollowing);
                                        } else {
                                            setBackgroundV16Minus(h.follow, R.drawable.explorerecommendedfollowing);
                                        }
                                    }
                                });
                            }

                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    h.follow.setEnabled(true);
                                }
                            });
                            return null;
                        }
                    };
                    followTask.execute();
                }
            }
        };

        h.follow.setOnClickListener(followListener);


        return recycledView;
    }

    /**
     * Looks child views up by id on every bind instead of keeping a ViewHolder.
     */
    private View getSocialView(final int position, View convertView) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(ctx).inflate(R.layout.social_follow_item, null);
        }
        final User u = users.get(position);
        // A null first or last name becomes empty, and trim drops the leftover space: first name
        // "Ann" with a null last name shows "Ann".
        final ImageButton follow = (ImageButton) row.findViewById(R.id.follow_button);
        ImageLoader.getInstance().displayImage(u.getImageUrl(), (CircularImageView) row.findViewById(R.id.follow_image));
        ((TextView) row.findViewById(R.id.follow_username)).setText(u.getUsername());
        ((TextView) row.findViewById(R.id.follow_name)).setText(((u.getFirstName() == null ? "" : u.getFirstName()) + " " + (u.getLastName() == null ? "" : u.getLastName())).trim());
        // One flag hides the button on all social rows.
        follow.setVisibility(hideButton ? View.GONE : View.VISIBLE);
        // The tag set just below lets a finished request check whether the row still shows this
        // user.
        follow.setImageResource(u.isYouFollow() ? R.drawable.button_user_following : R.drawable.button_user_follow);
        follow.setTag(u);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MAIL rows only report the position to the listener and make no network call.
                if (socialType == SocialType.MAIL) {
                    if (followButtonClickListener != null) {
                        followButtonClickListener.onClick(position);
                    }
                    return;
                }
                follow.setEnabled(false);
                // The target state is captured at tap time, and on success youFollow is set to
                // exactly that value.
                final boolean isFollow = !u.isYouFollow();
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        UserData data = new UserData(ctx);
                        UserController controller = new UserController();
                        // Runs on a background thread; a true return means the follow or unfollow
                        // request succeeded.
                        return isFollow ? controller.followUser(data.getAccessToken(), u.getUsername()) : controller.unfollowUser(data.getAccessToken(), u.getUsername());
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success) {
                            u.setYouFollow(isFollow);
                        }
                        // A row rebound to another user meanwhile already shows that user's state.
                        if (follow.getTag() == u) {
                            follow.setImageResource(u.isYouFollow() ? R.drawable.button_user_following : R.drawable.button_user_follow);
                        }
                        // Re-enabled in every case, including failure, where the icon keeps the
                        // state it had before.
                        follow.setEnabled(true);
                    }
                }.execute();
            }
        });
        return row;
    }

    /**
     * Only reached on API 16 and above, where setBackground is available.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundV16Plus(View view, int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), res);

        view.setBackground(new BitmapDrawable(ctx.getResources(), bitmap));
    }

    private void setBackgroundV16Minus(View view, int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), res);

        // Uses the constructor without Resources, which older devices support.
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    static class ViewHolder {
        TextView username;
        TextView name;
        CircularImageView image;
        Button follow;
    }
}
