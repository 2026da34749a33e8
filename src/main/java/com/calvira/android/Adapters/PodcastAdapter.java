/*
 * Shows iTunes album results in sc_list_item rows with the collection name, artist name, track
 * count and artwork. The albums are held in ArrayAdapter's own list, passed to the constructor. A
 * tap on a row sends its album to the AttachSoundListener given through setListener; until one is
 * set, taps are only logged.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvira.android.Interfaces.AttachSoundListener;
import com.calvira.android.R;
import com.calvira.android.REST.ItunesAlbum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PodcastAdapter extends ArrayAdapter<ItunesAlbum> {

    /**
     * Null until setListener is called, and the click handler checks for that.
     */
    AttachSoundListener listener;
    Activity activity;

    public PodcastAdapter(Activity ctx, ArrayList<ItunesAlbum> tracks) {
        super(ctx, 0, tracks);
        activity = ctx;
    }

    public void setListener(AttachSoundListener listener) {
        this.listener = listener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItem reads the list given to the constructor; a null entry takes the message branch
        // below.
        final ItunesAlbum track = getItem(position);

        if (convertView == null) {
            // Inflated against parent without attaching it, so the row gets layout params suited
            // to the list.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sc_list_item, parent, false);
        }


        // A null item hides every row view and shows message_textView instead; a real item shows
        // them again, as its view may have been a null item's.
        if (track != null) {
            convertView.findViewById(R.id.message_textView).setVisibility(View.GONE);
            for (int id : new int[] { R.id.sc_title, R.id.sc_username, R.id.sc_length, R.id.sc_play_count, R.id.sc_row_image, R.id.sd_attach_button }) {
                convertView.findViewById(id).setVisibility(View.VISIBLE);
            }

            TextView title = (TextView) convertView.findViewById(R.id.sc_title);
            title.setText(track.getCollectionName());


            TextView artist = (TextView) convertView.findViewById(R.id.sc_username);
            artist.setText(track.getArtistName());

            TextView duration = (TextView) convertView.findViewById(R.id.sc_length);
            // Albums have no length to show, so the length field is set empty.
            duration.setText("");

            TextView playsTV = (TextView) convertView.findViewById(R.id.sc_play_count);
            // Shows the count followed by the pc_tracks string; a count of 12 gives "12 " and then
            // that string.
            playsTV.setText(track.getTrackCount() + " " + activity.getString(R.string.pc_tracks));
            // Clears any compound drawables around the count text.
            playsTV.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            ImageView trackIV = (ImageView) convertView.findViewById(R.id.sc_row_image);

            ImageLoader.getInstance().displayImage(track.getArtworkUrl100(), trackIV);


            // Set on each bind so the listener receives this position's album, not the one the
            // recycled view showed first.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("PODCAST", "Podcast selected " + track.getCollectionName());
                    if (listener != null) {
                        listener.onPodcastAlbumClicked(track);
                    }
                }
            });

            // The attach button only shows an arrow here; the row itself handles clicks
            ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.sd_attach_button);
            imageButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.recordattacharrow));

            // With the button neither clickable nor focusable, taps on the arrow go to the row's
            // own listener.
            imageButton.setClickable(false);
            imageButton.setFocusable(false);
            imageButton.setFocusableInTouchMode(false);
        }
        else{
            convertView.findViewById(R.id.sc_title).setVisibility(View.GONE);
            convertView.findViewById(R.id.sc_username).setVisibility(View.GONE);
            convertView.findViewById(R.id.sc_length).setVisibility(View.GONE);
            convertView.findViewById(R.id.sc_play_count).setVisibility(View.GONE);
            convertView.findViewById(R.id.sc_row_image).setVisibility(View.GONE);

            convertView.findViewById(R.id.sd_attach_button).setVisibility(View.GONE);
            convertView.findViewById(R.id.sc_play_status).setVisibility(View.GONE);


            convertView.findViewById(R.id.message_textView).setVisibility(View.VISIBLE);

        }
        return convertView;
    }

}
