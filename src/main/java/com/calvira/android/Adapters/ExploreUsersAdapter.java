/*
 * Lays out users two to a row, each cell showing a background image, an avatar, a name and a
 * follow button. Row p shows users 2p and 2p+1, and when the count is odd the right half of the
 * last row is hidden. A follow tap sends the request on an AsyncTask and posts the view changes
 * back with runOnUiThread. It then starts UpdateUserListTask, which fetches top posters and passes
 * them to updateUsers; that method swaps followed users for new ones and refreshes the list.
 * Button backgrounds are decoded from resources and applied through the setter that fits the
 * device's API level.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvira.android.FeedActivity;
import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.GetTopPostersResponse;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.UserData.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class ExploreUsersAdapter extends BaseAdapter {
    /**
     * Flat list of users; rows index into it in pairs.
     */
    private List<User> users = new ArrayList<User>();
    /**
     * An Activity rather than a plain Context, because runOnUiThread and the asset manager are
     * both used through it.
     */
    private Activity ctx;

    public ExploreUsersAdapter(Activity ctx, User[] users) {
        this.ctx = ctx;
        // The fixed-size list from Arrays.asList is copied into the ArrayList so later addAll and
        // set calls can change it; a null array throws here.
        this.users.addAll(Arrays.asList(users));
    }

    public Activity getContext() {
        return ctx;
    }

    /**
     * Appends without checking for duplicates, unlike updateUsers, then redraws.
     */
    public void addItems(List<User> items) {
        users.addAll(items);
        this.notifyDataSetChanged();
    }

    // Each new user not yet listed takes the place of the first user already followed
    public void updateUsers(List<User> newList) {
        // contains relies on User.equals. Each new user scans from the front for the first
        // followed entry, so replacements happen in list order, and a new user is dropped once no
        // followed entry is left. For example, [A followed, B, C followed] with new [D, E, F]
        // becomes [D, B, E], and F is dropped unless D or E is itself marked followed.
        for (User user : newList) {
            if (!users.contains(user)) {
                int count = 0;
                for (User oldUser : users) {
                    if (oldUser.isYouFollow()) {
                        // The iterator at index count replaces that element through set.
                        // ArrayList.set is not a structural change and the loop breaks at once, so
                        // the enclosing for-each does not throw ConcurrentModificationException.
                        ListIterator<User> it = users.listIterator(count);
                        it.next();
                        it.set(user);
                        break;
                    }
                    count++;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two users per row, rounded up: 5 users gives ceil(2.5) = 3 rows, and the last row holds
        // a single user.
        return (int) Math.ceil(users.size() / 2.0);
    }

    @Override
    public Object getItem(int position) {
        // Rows hold two users, so no single item is mapped to a position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.user_explore_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.container = (ImageView) itemView.findViewById(R.id.user_blur_image);
            viewHolder.userImage = (CircularImageView) itemView.findViewById(R.id.user_image);
            viewHolder.username = (TextView) itemView.findViewById(R.id.username);
            viewHolder.container2 = (ImageView) itemView.findViewById(R.id.user_blur_image2);
            viewHolder.userImage2 = (CircularImageView) itemView.findViewById(R.id.user_image2);
            viewHolder.username2 = (TextView) itemView.findViewById(R.id.username2);
            viewHolder.hideable = (RelativeLayout) itemView.findViewById(R.id.hideable);
            viewHolder.follow1 = (TextView) itemView.findViewById(R.id.follow1);
            viewHolder.follow2 = (TextView) itemView.findViewById(R.id.follow2);
            // The font is loaded only when a row is first inflated; recycled rows keep the
            // typeface already set.
            Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/benton_sans_book.ttf");
            viewHolder.follow1.setTypeface(font);
            viewHolder.follow2.setTypeface(font);
            viewHolder.follow2_background = itemView.findViewById(R.id.follow2_background);
            viewHolder.follow1_background = itemView.findViewById(R.id.follow1_background);
            itemView.setTag(viewHolder);
        }
        final ViewHolder holder = (ViewHolder) itemView.getTag();
        // The left cell of row p is users[2p]; row 2, for example, shows indexes 4 and 5.
        final User current = users.get(position * 2);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), FeedActivity.class);
                i.putExtra("user", current.getUsername());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        };

        // A recycled row may still show another user's state, so the label and background are
        // set from each user's youFollow on every bind.
        final boolean follows2 = position * 2 + 1 < users.size() && users.get(position * 2 + 1).isYouFollow();
        holder.follow1.setText(current.isYouFollow() ? "\u2021 " + ctx.getString(R.string.profile_edit_alt_following) : "\u2020 " + ctx.getString(R.string.profile_edit_alt_follow));
        holder.follow2.setText(follows2 ? "\u2021 " + ctx.getString(R.string.profile_edit_alt_following) : "\u2020 " + ctx.getString(R.string.profile_edit_alt_follow));


        // setBackground exists only from API 16 (Jelly Bean); older devices go through the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundV16Plus(holder.follow1_background, current.isYouFollow() ? R.drawable.explorerecommendedfollowing : R.drawable.explorerecommendedfollow);
        } else {
            setBackgroundV16Minus(holder.follow1_background, current.isYouFollow() ? R.drawable.explorerecommendedfollowing : R.drawable.explorerecommendedfollow);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundV16Plus(holder.follow2_background, follows2 ? R.drawable.explorerecommendedfollowing : R.drawable.explorerecommendedfollow);
        } else {
            setBackgroundV16Minus(holder.follow2_background, follows2 ? R.drawable.explorerecommendedfollowing : R.drawable.explorerecommendedfollow);
        }

        // A recycled row's left button may have been left disabled by a request still running for
        // the user it showed before.
        holder.follow1.setEnabled(true);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(current.getImageBackUrl(), holder.container);
        imageLoader.displayImage(current.getImageUrl(), holder.userImage);
        holder.userImage.setOnClickListener(listener);
        holder.username.setText(current.getUsername());
        holder.username.setOnClickListener(listener);
        holder.follow1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the request ends, so repeated taps cannot start
                // parallel follow calls.
                holder.follow1.setEnabled(false);
                // The network call runs off the UI thread; every view change inside it is posted
                // back through runOnUiThread.
                AsyncTask followTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        UserData data = new UserData(ctx);
                        UserController controller = new UserController();

                        // Only a successful follow changes the label. The background below is
                        // redrawn from youFollow either way.
                        if (controller.followUser(data.getAccessToken(), current.getUsername())) {
                            current.setYouFollow(true);
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.follow1.setText("\u2021 " + ctx.getString(R.string.profile_edit_alt_following));
                            }
                        });
                        }

                        // Runs whether or not the follow succeeded: it refetches the list, redraws
                        // the background and enables the button again.
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Started from inside the UI-thread runnable, since
                                // AsyncTask.execute must be called on the main thread.
                                new UpdateUserListTask().execute();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    setBackgroundV16Plus(holder.follow1_background, current.isYouFollow() ? R.drawable.explorerecommendedfollowing : R.drawable.explorerecommendedfollow);
                                } else {
                                    setBackgroundV16Minus(holder.follow1_background, current.isYouFollow() ? R.drawable.explorerecommendedfollowing : R.drawable.explorerecommendedfollow);
                                }
                                holder.follow1.setEnabled(true);
                            }
                        });
                        return null;
                    }
                };
                followTask.execute();
            }
        });

        // The last row of an odd-sized list has no right-hand user. With 5 users, row 2 holds only
        // index 4, so that half is made INVISIBLE, which keeps its space in the layout.
        if (getCount() - 1 == position && users.size() % 2 != 0) {
            holder.hideable.setVisibility(View.INVISIBLE);
        } else {
            holder.hideable.setVisibility(View.VISIBLE);
            // Index 2p+1 exists here, because the branch above is the only case without a
            // right-hand user.
            final User current2 = users.get((position * 2) + 1);
            View.OnClickListener listener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), FeedActivity.class);
                    i.putExtra("user", current2.getUsername());
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }
            };

            imageLoader.displayImage(current2.getImageBackUrl(), holder.container2);
            imageLoader.displayImage(current2.getImageUrl(), holder.userImage2);
            holder.userImage2.setOnClickListener(listener2);
            holder.username2.setText(current2.getUsername());
            holder.username2.setOnClickListener(listener2);
            holder.follow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.follow2.setEnabled(false);
                    AsyncTask followTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            UserData data = new UserData(ctx);
                            UserController controller = new UserController();

                            // Unlike the left cell, youFollow is set inside the UI-thread
                            // runnable, and only on success.
                            if (controller.followUser(data.getAccessToken(), current2.getUsername())) {
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        current2.setYouFollow(true);
                                        holder.follow2.setText("\u2021 " +  ctx.getString(R.string.profile_edit_alt_following));
                                    }
                                });
                            }

                            // Runs after either outcome, which refetches the list and restores the
                            // button.
                            ctx.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new UpdateUserListTask().execute();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        setBackgroundV16Plus(holder.follow2_background, current2.isYouFollow() ? R.drawable.explorerecommendedfollowing : R.drawable.explorerecommendedfollow);
                                    } else {
                                        setBackgroundV16Minus(holder.follow2_background, current2.isYouFollow() ? R.drawable.explorerecommendedfollowing : R.drawable.explorerecommendedfollow);
                                    }
                                    holder.follow2.setEnabled(true);
                                }
                            });
                            return null;
                        }
                    };
                    followTask.execute();
                }
            });
        }

        return itemView;
    }

    /**
     * Only reached when the SDK check passes; the annotation lets the API 16 call compile without
     * a lint error.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBackgroundV16Plus(View view, int res) {
        // Each call decodes the resource into a new Bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), res);

        view.setBackground(new BitmapDrawable(ctx.getResources(), bitmap));
    }

    private void setBackgroundV16Minus(View view, int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), res);

        // Uses the BitmapDrawable constructor that takes no Resources, for devices below API 16.
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Fields ending in 2, and hideable, belong to the right-hand user of the row.
     */
    static class ViewHolder {
        public ImageView container;
        public CircularImageView userImage;
        public TextView username;
        public ImageView container2;
        public CircularImageView userImage2;
        public TextView username2;
        public RelativeLayout hideable;
        public TextView follow1;
        public TextView follow2;
        public View follow1_background;
        public View follow2_background;
    }

    /**
     * Fetches the top posters with the stored access token. On success it merges them through
     * updateUsers on the UI thread, since that changes the list and calls notifyDataSetChanged.
     * When the response reports failure, nothing changes.
     */
    private class UpdateUserListTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            final PostController controller = new PostController();
            final GetTopPostersResponse response = controller.getTopPosters(new UserData(ExploreUsersAdapter.this.getContext()).getAccessToken());
            if (response.getResponse().isSuccess()) {
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUsers(Arrays.asList(response.getData()));
                    }
                });
            }
            return null;
        }
    }
}
