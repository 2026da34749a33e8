/*
 * Shows an array of tags as rows reading "#tag" and "x<count>". Tapping the tag text, the count or
 * the arrow icon opens FeedActivity for that tag. The array lives in a field that getCount,
 * getItem and getView read, rather than in the ArrayAdapter superclass.
 */
package com.calvira.android.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.android.FeedActivity;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.Tag;

public class ExploreTagsAdapter extends ArrayAdapter<Tag> {
    /**
     * May be null; getCount then reports zero rows.
     */
    Tag[] tags;

    public ExploreTagsAdapter(Context context, int resource, Tag[] tags) {
        super(context, resource);
        this.tags = tags;
    }

    @Override
    public Tag getItem(int position) {
        // No bounds check, so callers must pass positions below getCount.
        return tags[position];
    }

    @Override
    public int getCount() {
        return tags != null ? tags.length : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View recycledView = convertView;
        if (recycledView == null) {
            recycledView = LayoutInflater.from(getContext()).inflate(R.layout.tag_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.numTag = (TextView) recycledView.findViewById(R.id.num_tags);
            viewHolder.tag = (TextView) recycledView.findViewById(R.id.tag);
            viewHolder.next = (ImageView) recycledView.findViewById(R.id.next_icon);
            recycledView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) recycledView.getTag();
        final Tag current = tags[position];
        viewHolder.tag.setText("#" + current.getTag());
        // For example, a tag with 12 posts shows "x12".
        viewHolder.numTag.setText("x" + current.getNumPosts());
        // Built anew on every bind, so the captured tag always matches the row's current position
        // even when the row view is recycled.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), FeedActivity.class);
                i.putExtra("tag", current.getTag());
                // NEW_TASK is set because the activity is started through the adapter's Context,
                // which need not be an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        };

        viewHolder.tag.setOnClickListener(listener);
        viewHolder.numTag.setOnClickListener(listener);
        viewHolder.next.setOnClickListener(listener);

        return recycledView;
    }

    static class ViewHolder {
        TextView numTag;
        TextView tag;
        ImageView next;
    }
}
