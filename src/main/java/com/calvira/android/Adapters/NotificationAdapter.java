/*
 * Binds notification records to rows of the activity_item layout, each row one styled line of
 * text: the bold sender link, wording chosen by the notification type, an optional post link and a
 * coloured elapsed time. The records live in the data array. getCount, getItem, clear and the two
 * add methods read or replace that array whole, and the changing ones call notifyDataSetChanged.
 * Views found at inflation are cached in a ViewHolder kept as the row's tag. Tapping the follow
 * button hands the row to onItemClick, which starts a FollowTask; the task calls the user service
 * off the UI thread and then updates both the record and the button.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calvira.android.FeedActivity;
import com.calvira.android.MovementMethods.CalviRaLinkMovementMethod;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.Notification;
import com.calvira.android.REST.RESTfulModels.PostResponse;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.Helpers.DateHelper;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhbase.Widgets.CalviRaTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

/**
 * The array backs the adapter, not ArrayAdapter's own list: the super constructor gets no objects,
 * so count and item lookups are overridden to read data.
 */
public class NotificationAdapter extends ArrayAdapter {

    Notification[] data;
    /**
     * Kept as an Activity for runOnUiThread, resources and startActivity.
     */
    Activity ctx;

    public NotificationAdapter(Activity context, Notification[] data) {
        super(context, R.layout.activity_item);
        ctx = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public void clear() {
        // A fresh empty array rather than null, so getCount keeps working and returns 0.
        data = new Notification[0];
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View returnView = convertView;
        if (convertView == null) {

            // With a null parent, no parent is used to resolve the root element's layout params.
            returnView = LayoutInflater.from(getContext()).inflate(R.layout.activity_item, null);

            ViewHolder holder = new ViewHolder();
            holder.activity = (CalviRaTextView) returnView.findViewById(R.id.activity_link);
            holder.userImage = (CircularImageView) returnView.findViewById(R.id.user_image);
            holder.follow = (ImageButton) returnView.findViewById(R.id.follow_button);
            holder.progress = (ProgressBar) returnView.findViewById(R.id.sending_progressBar);
            holder.layout = (RelativeLayout) returnView.findViewById(R.id.follow_layout);
            holder.imageBadge = (ImageView) returnView.findViewById(R.id.user_badge);
            // Only a new view gets a holder; a recycled convertView already carries the one set
            // here, and the tag lookup below reads it back in both cases.
            returnView.setTag(holder);

        }

        final ViewHolder returnHolder = (ViewHolder) returnView.getTag();


        if (getCount() > 0) {

            Notification n = data[position];
            ImageLoader imageLoader = ImageLoader.getInstance();


            // The shared ImageLoader instance loads the sender's avatar into this row's image
            // view.
            imageLoader.displayImage(
                    n.getUser().getImageUrl(),
                    returnHolder.userImage);


            String htmlText = "";

            // The username is HTML-escaped before it goes into both the href and the link text, so
            // characters such as & or < do not break the markup parsed by Html.fromHtml. For
            // example, "a&b" becomes "a&amp;b".
            String username = TextUtils.htmlEncode(n.getUser().getUsername());
            // The href uses the hey scheme with the escaped username as its query; taps reach it
            // through the movement method set on the text view below.
            String user = "<a href=\"hey://user.app?" + username + "\">" + username + "</a> ";
            Spannable userText = noUnderLine(user, false);
            // Bold covers the whole user link plus its trailing space; noUnderLine has already
            // turned the link's underline off.
            userText.setSpan(new StyleSpan(Typeface.BOLD), 0, userText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // The type is compared case-insensitively with five values, and each branch appends
            // its wording and sets the follow layout and badge. A type matching none adds no text
            // and leaves layout and badge visibility as the recycled view had them.
            String type = n.getType();

            if (type.equalsIgnoreCase("like")) { // like
                htmlText += getContext().getString(R.string.activity_like);
                returnHolder.layout.setVisibility(View.GONE);
                returnHolder.imageBadge.setImageResource(R.drawable.activity_badge_like);
                returnHolder.imageBadge.setVisibility(View.VISIBLE);

            }

            if (type.equalsIgnoreCase("follower")) { // follow
                htmlText += getContext().getString(R.string.activity_follow);
                returnHolder.layout.setVisibility(View.VISIBLE);
                returnHolder.imageBadge.setVisibility(View.GONE);


                // Set on every bind so a recycled button acts on this row's position, not on the
                // one it was first bound to.
                returnHolder.follow.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClick(returnHolder, v, position, 0);
                            }
                        });
                // The icon reflects the sender's isYouFollow flag in the record, which FollowTask
                // updates after a successful request.
                if (n.getUser().isYouFollow())
                    returnHolder.follow.setImageDrawable(ctx.getResources().getDrawable(R.drawable.button_user_following));
                else
                    returnHolder.follow.setImageDrawable(ctx.getResources().getDrawable(R.drawable.button_user_follow));

            }

            if (type.equalsIgnoreCase("mention")) { // mention
                htmlText += getContext().getString(R.string.activity_mention);
                returnHolder.layout.setVisibility(View.GONE);
                returnHolder.imageBadge.setVisibility(View.GONE);
            }

            if (type.equalsIgnoreCase("replied")) { // reply
                htmlText += getContext().getString(R.string.activity_reply);
                returnHolder.layout.setVisibility(View.GONE);
                returnHolder.imageBadge.setImageResource(R.drawable.activity_badge_reply);
                returnHolder.imageBadge.setVisibility(View.VISIBLE);
            }

            if (type.equalsIgnoreCase("reposted")) { // repost
                htmlText += getContext().getString(R.string.activity_repost);
                returnHolder.layout.setVisibility(View.GONE);
                returnHolder.imageBadge.setImageResource(R.drawable.activity_badge_repost);
                returnHolder.imageBadge.setVisibility(View.VISIBLE);
            }


            if (n.getPost() != null) {

                PostResponse p = n.getPost();
                String desc = "";

                if (p.getDescription().length() > 0) {


                    // For these three types the description is not shown: the last word of the
                    // activity text is moved into the post link instead, as when the description
                    // is empty.
                    if (type.equalsIgnoreCase("mention") ||type.equalsIgnoreCase("reposted") || type.equalsIgnoreCase("like")) {

                        // For activity text ending in "your post.", lastIndexOf(" ") points before
                        // "post.", so desc is "post."; String.replace removes each occurrence of
                        // it from htmlText, and the period becomes a colon, giving link text "
                        // post:". If no type matched, htmlText and desc are both empty and the
                        // link text is a single space.
                        desc = htmlText.substring(htmlText.lastIndexOf(" ") + 1);
                        htmlText = htmlText.replace(desc, "");
                        desc = desc.replace(".",":");
                    }
                    else{
                        // Every other type with a description, such as replied or follower, shows
                        // the escaped description itself as the link text.
                        desc = TextUtils.htmlEncode(p.getDescription());
                    }

                } else { // No description: the last word of the activity text becomes the post link

                    desc = htmlText.substring(htmlText.lastIndexOf(" ") + 1);
                    htmlText = htmlText.replace(desc, "");
                    desc = desc.replace(".",":");

                }

                String htmlTextPost = "<a href=\"hey://post.app?" + TextUtils.htmlEncode(String.valueOf(p.getPostId())) + "&" + TextUtils.htmlEncode(p.getUsername()) + "\">" +
                        " " + desc + "</a> ";


                htmlText += htmlTextPost;
            }

            // DateHelper turns the notification timestamp into a short elapsed-time string. The
            // leading space separates it from the text before, and the colour span covers both.
            SpannableString dateColor = new SpannableString(" " + DateHelper.getSimpleTimeSinceUnixTimestamp(n.getTimeStamp()));

            dateColor.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.text_time_post)),
                    0,
                    dateColor.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Html.fromHtml turns the anchors into URLSpans, and noUnderLine then hides their
            // underline.
            Spannable text = noUnderLine(htmlText,false);

            // setText followed by two appends gives the order user link, activity text with post
            // link, date, and each part keeps its own spans.
            returnHolder.activity.setText(userText);
            returnHolder.activity.append(text);
            returnHolder.activity.append(dateColor);
            // Without a link movement method the URLSpans would be drawn but would not react to
            // taps.
            returnHolder.activity.setMovementMethod(CalviRaLinkMovementMethod.getInstance(ctx));
            returnHolder.activity.setLinkTextColor(ctx.getResources().getColor(R.color.link_activity));
            returnHolder.activity.setTextColor(ctx.getResources().getColor(R.color.text_user_post));

            // The listener passes the clicked view to onImageClick, which picks the action by the
            // view's id.
            View.OnClickListener imageListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(v, position);
                }
            };

            returnHolder.userImage.setOnClickListener(imageListener);

            if(returnHolder.imageBadge.getVisibility() == View.VISIBLE) {
                returnHolder.userImage.setOnClickListener(imageListener);
            }

        } else { // Empty View

            // With no notifications the avatar is hidden and the text shows the activity_non
            // message.
            returnHolder.userImage.setVisibility(View.GONE);
            returnHolder.activity.setText(getContext().getString(R.string.activity_non));
        }

        return returnView;
    }


    /**
     * Only the follow button's id is handled. The button gives way to the progress bar before the
     * request, and the task is told to follow when the sender is not followed yet and to unfollow
     * otherwise.
     */
    public void onItemClick(ViewHolder holder, View view, int pos, long id) {
        switch (view.getId()) {
            case R.id.follow_button:
                final ImageButton button = (ImageButton) view;

                final int position = pos;
                final ViewHolder holder2 = holder;
                // The call comes from a click on the UI thread, so runOnUiThread runs this at once
                // and the spinner shows before the task starts.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder2.follow.setVisibility(View.GONE);
                        holder2.progress.setVisibility(View.VISIBLE);
                    }
                });

                // The user is read from the record at the position captured when the row was
                // bound.
                User user = data[position].getUser();

                FollowTask task;

                if (user.isYouFollow()) {
                    task = new FollowTask(user, position, button, holder2, false);
                } else {
                    task = new FollowTask(user, position, button, holder2, true);
                }
                task.execute();
                break;
        }
    }

    /**
     * Both ids open FeedActivity with the sender's username in the "user" extra and
     * FLAG_ACTIVITY_NEW_TASK set. Any other id does nothing.
     */
    public void onImageClick(View v, final int position) {
        Notification n = data[position];

        switch (v.getId()) {

            case R.id.user_image: {
                Intent intent = new Intent(ctx, com.calvira.android.FeedActivity.class);
                intent.putExtra("user", n.getUser().getUsername());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
                break;
            }

            case R.id.user_badge: {

                Intent intent = new Intent(ctx, com.calvira.android.FeedActivity.class);
                intent.putExtra("user", n.getUser().getUsername());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);

            }
        }
    }

    /**
     * Views looked up once at inflation and kept as the row's tag, so rebinding a recycled row
     * needs no findViewById calls.
     */
    static class ViewHolder {
        CalviRaTextView activity;
        CircularImageView userImage;
        ImageButton follow;
        ProgressBar progress;
        RelativeLayout layout;
        ImageView imageBadge;

    }

    /**
     * Runs one follow or unfollow request for the user, with isFollow choosing which. The holder
     * and button are the row views to restore when the request ends.
     */
    private class FollowTask extends AsyncTask<Object, Void, Boolean> {

        User user;
        ImageButton button;
        boolean isFollow;
        ViewHolder holder;
        int position;

        public FollowTask(User user, int position, ImageButton button, ViewHolder holder, boolean isFollow) {
            super();
            this.user = user;
            this.button = button;
            this.holder = holder;
            this.isFollow = isFollow;
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // A new UserData and UserController are built on the worker thread for each request,
            // and the access token comes from UserData.
            UserData data = new UserData(ctx);
            UserController controller = new UserController(ctx);
            if (isFollow) {
                return controller.followUser(data.getAccessToken(), user.getUsername());

            }

            return controller.unfollowUser(data.getAccessToken(), user.getUsername());
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Only a successful request changes the record's isYouFollow flag and the button icon.
            // On failure both stay as they were and only an error is logged.
            if (result) {
                NotificationAdapter.this.data[position].getUser().setYouFollow(isFollow);
                if (isFollow) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button.setImageDrawable(ctx.getResources().getDrawable(R.drawable.button_user_following));
                        }
                    });

                } else {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button.setImageDrawable(ctx.getResources().getDrawable(R.drawable.button_user_follow));
                        }
                    });
                }
            } else
                Log.e("NOTIFICATION", "error follow");

            // Runs in both outcomes, so the spinner always gives way to the button again.
            // onPostExecute already runs on the UI thread, so these runnables run at once.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.progress.setVisibility(View.GONE);
                    holder.follow.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Prepends items into a new array, shifting existing positions by items.length. For example, with 3
     * items present and 2 added, old item 0 moves to position 2.
     */
    public void addItemsHeader(Notification[] items) {
        Notification[] merged = new Notification[items.length + this.data.length];
        System.arraycopy(items, 0, merged, 0, items.length);
        System.arraycopy(this.data, 0, merged, items.length, this.data.length);
        this.data = merged;
        // The list rebinds its rows against the merged array, with every earlier row now shifted
        // down.
        notifyDataSetChanged();
    }

    /**
     * Appends items after the existing items. Existing positions are unchanged.
     */
    public void addItemsFooter(Notification[] items) {
        Notification[] merged = new Notification[this.data.length + items.length];
        System.arraycopy(this.data, 0, merged, 0, this.data.length);
        System.arraycopy(items, 0, merged, this.data.length, items.length);
        this.data = merged;
        notifyDataSetChanged();
    }


    /**
     * Parses content as HTML and adds an UnderlineSpan over each link's range whose draw update
     * sets underlining to hasUnderline. Every call here passes false, so links are drawn without
     * an underline but keep their click spans.
     */
    public Spannable noUnderLine(String content,boolean hasUnderline) {
        Spannable s = (Spannable) Html.fromHtml(content);
        for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            s.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setUnderlineText(hasUnderline);
                }
            }, s.getSpanStart(u), s.getSpanEnd(u), 0);
        }
        return s;
    }


}
