/*
 * Renders notifications as rows that pair an avatar with one line of styled text. getView builds
 * an HTML string from four parts: the notification's user, a phrase chosen by its type, an
 * optional post link and a relative time. It turns that string into spans with Html.fromHtml and
 * sets a link movement method so the anchors can be tapped. An empty array still yields one row
 * showing a fixed message, which is why getCount and getView both branch on data.length.
 */
package com.calvira.android.Adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvira.android.hhbase.Helpers.DateHelper;
import com.calvira.android.MovementMethods.CalviRaLinkMovementMethod;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.Notification;
import com.calvira.android.REST.RESTfulModels.PostResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

/**
 * Keeps the notifications in its own array rather than handing them to the ArrayAdapter
 * superclass, so getCount and getView read this field directly.
 */
public class ActivityAdapter extends ArrayAdapter {
    /**
     * Indexed by list position in getView; it must not be null, since getCount reads its length.
     */
    Notification[] data;

    public ActivityAdapter(Context context, Notification[] data) {
        super(context, R.layout.activity_item);
        this.data = data;
    }

    @Override
    public int getCount() {
        // Never returns less than 1, so the empty case has a row for the placeholder message: 0
        // notifications gives 1 row, 3 give 3 rows.
        return data.length > 0 ? data.length : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = convertView;
        // Child views are looked up once per newly inflated row; recycled rows reuse the holder
        // stored in the view's tag.
        if (convertView == null) {
            returnView = LayoutInflater.from(getContext()).inflate(R.layout.activity_item, null);

            ViewHolder holder = new ViewHolder();
            holder.activity = (TextView) returnView.findViewById(R.id.activity_link);
            holder.userImage = (CircularImageView) returnView.findViewById(R.id.user_image);
            returnView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) returnView.getTag();
        if (data.length > 0) {
            Notification n = data[position];
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(n.getUser().getImageUrl(), holder.userImage);
            // The username is HTML-escaped both in the href query and in the link text, so
            // characters such as < or & cannot break the markup handed to Html.fromHtml.
            String htmlText = "<a href=\"hey://user.app?" + TextUtils.htmlEncode(n.getUser().getUsername())
                    + "\">" + TextUtils.htmlEncode(n.getUser().getUsername()) + "</a> ";
            // Matched case-insensitively against five known values; an unknown type adds no
            // phrase, leaving only the name link, any post link and the time.
            String type = n.getType();
            if (type.equalsIgnoreCase("like"))
                htmlText += getContext().getString(R.string.activity_like);
            if (type.equalsIgnoreCase("follower"))
                htmlText += getContext().getString(R.string.activity_follow);
            if (type.equalsIgnoreCase("mention"))
                htmlText += getContext().getString(R.string.activity_mention);
            if (type.equalsIgnoreCase("reply"))
                htmlText += getContext().getString(R.string.activity_reply);
            if (type.equalsIgnoreCase("repost"))
                htmlText += getContext().getString(R.string.activity_repost);

            if (n.getPost() != null) {
                PostResponse p = n.getPost();
                // Post id and username are joined by &amp;, which Html.fromHtml reads back as a
                // single &. An empty description shows " ____" so the link still has text to tap.
                String htmlTextPost = "<a href=\"hey://post.app?"
                        + TextUtils.htmlEncode(String.valueOf(p.getPostId())) + "&amp;"
                        + TextUtils.htmlEncode(p.getUsername()) + "\">"
                        + " "
                        + (p.getDescription().length() > 0 ? TextUtils.htmlEncode(p.getDescription()) : (" ____"))
                        + "</a> ";
                htmlText += htmlTextPost;
            }
            // The relative time from DateHelper is always appended last, after a space.
            htmlText += " " + DateHelper.getSimpleTimeSinceUnixTimestamp(n.getTimeStamp());
            holder.activity.setText(Html.fromHtml(htmlText));
            // Without a movement method the anchors would render as styled text but not react to
            // taps.
            holder.activity.setMovementMethod(CalviRaLinkMovementMethod.getInstance());

        } else {
            // Placeholder row: the avatar is hidden and the text is a fixed string resource.
            holder.userImage.setVisibility(View.GONE);
            holder.activity.setText(getContext().getString(R.string.activity_non));
        }
        return returnView;
    }

    static class ViewHolder {
        TextView activity;
        CircularImageView userImage;
    }
}
