/*
 * Shows a list of posts for an explore screen, merges incoming pages into that list by item order
 * id, and sends playback to the shared CalviRaPlayer. getView reuses a HeysHolder kept in the row
 * tag and lets it bind the post, passing this adapter so the row can call back into it.
 * addItemsHeader and addItemsFooter replace posts whose item order id is already present, insert
 * the rest, then refresh the list; getLocationItemOrderId supplies the index they match against.
 * Playing a single post turns off play-all mode and records an analytics event when playback
 * started.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvira.android.Fragments.PlayableFragment;
import com.calvira.android.CalviRaPlayer;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.BasePost;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class ExploreHeysAdapter extends PostAdapter{

        private Activity activity;
        private Context context;
        private PlayableFragment fragment = null;
        private int layoutResourceId;
      
        /**
         * Backing list, held by reference and changed in place by the merge methods; getCount,
         * getPost and getView read it directly.
         */
        private List<Post> data = null;        
        private CalviRaPlayer hhPlayer;
        
        public ExploreHeysAdapter(Activity activity, Context context, PlayableFragment fragment, int layoutResourceId, List<Post> data){
        	
        	super(activity, fragment, layoutResourceId, data);
                this.activity = activity;
        	this.context = context;
                this.fragment = fragment;
                this.layoutResourceId = layoutResourceId;
                this.data = data;                
                hhPlayer = CalviRaPlayer.getInstance();
        }
        
        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Returns null for a position at or past the end rather than throwing; a negative position
         * still throws from the list.
         */
        @Override
        public Post getPost(int position) {
        	if(position < data.size()) return data.get(position);
        	else return null;
        }

        /**
         * The id is just the position, so an item's id changes when posts are inserted or removed
         * before it.
         */
        @Override
        public long getItemId(int i) {
                return i;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
                View row = convertView;
                HeysHolder heysHolder = null;
                
                if(row == null){
                        // The cast requires the context passed to the constructor to be an
                        // Activity.
                        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                        row = inflater.inflate(layoutResourceId, parent, false);                        
                        heysHolder = new HeysHolder(row);      
                    row.setTag(heysHolder);
                }else{
                	heysHolder = (HeysHolder)row.getTag();
                }
                
               	Post post = data.get(position);
               	heysHolder.config(context, activity, post, this, position);
                row.invalidate();
                                
                return row;
        }
        
        /**
         * A post whose item order id is already listed replaces that entry in place and moves
         * lastLocation to its index; a new post is inserted at lastLocation, which starts at 0.
         * For list [10,9,8] and incoming [12,10], 12 goes to index 0 giving [12,10,9,8], then 10
         * is found at index 1 and replaced there.
         */
        @Override
        public synchronized void addItemsHeader(Post[] objects) {        
                int location, lastLocation = 0;
                Post post = null;

                for(int i = 0; i < objects.length; i++){
                        post = objects[i];
                        location = getLocationItemOrderId(post.getItemOrderId());
                        if(location == -1) location = lastLocation;                                
                        else{
                                lastLocation = location;
                                data.remove(location);
                        }               
                        data.add(location, post);
                }
                
                post = null;
                notifyDataSetChanged();
        }
        
        /**
         * Walks the incoming posts from last to first and inserts new ones at lastLocation, which
         * starts at the list size, so each earlier post lands in front of the later one and the
         * incoming order is kept. For list [10,9] and incoming [8,7], 7 goes to index 2, then 8
         * also to index 2, giving [10,9,8,7]. A match replaces in place and moves lastLocation
         * there.
         */
        @Override
        public synchronized void addItemsFooter(Post[] objects) {
                int location, lastLocation = data.size();
                Post post = null;
                lastLocation = (lastLocation < 0)?0:lastLocation;                
                
                for(int i = objects.length - 1; i >= 0; i--){
                        post = objects[i];
                        location = getLocationItemOrderId(post.getItemOrderId());
                        if(location == -1) location = lastLocation;
                        else{
                                lastLocation = location;
                                data.remove(location);
                        }
                        
                        data.add(location, post);
                }
                
                post = null;
                notifyDataSetChanged();
        }

        /**
         * Linear scan returning the index of the first post with the given item order id, or -1
         * when none matches; each merge therefore costs list size times incoming count.
         */
        private int getLocationItemOrderId(int itemOrderId) 
        {
                int location = -1;
                Post post = null;                

                for(int i = 0; i < data.size(); i++){
                        post = data.get(i);
                        if(itemOrderId == post.getItemOrderId()){
                                location = i;
                                break;
                        }
                }
                
                return location;
        }
        
        @Override
        public void stopAll(){
        	hhPlayer.stopAll(true, true);
        }
        
        @Override
        public void playPost(BasePost post, Context context){
        	
        	// Play-all is switched off first so the player treats this as a single play; the
        	// analytics event is sent only if the player reports it is playing afterwards, so a
        	// start that did not happen is not counted.
        	this.hhPlayer.setPlayAll(false);
        	this.hhPlayer.playPost(post, context);
        	
	       	 if(this.hhPlayer.isPlayingSomething()){
		   	  Map<String, String> map = new HashMap<String, String>();
		   	  map.put(activity.getString(R.string.HHPropertyScreen), "ExploreHeys");
		   	  map.put(activity.getString(R.string.HHPropertyMode), "Single");
		   	  
		   	  JSONObject dictionary = new JSONObject(map);
		   	  AnalyticsHelper.trackEvent(activity, EventFactory.playPostEvent(activity), dictionary, "playButton");
	       	 }  
        }
        
        /**
         * Does nothing when the adapter was built without a fragment.
         */
        @Override
        public void playPost(int position){
            if(this.fragment != null){
            	this.fragment.setPlayAllService(position, false);
            }
        }
}
