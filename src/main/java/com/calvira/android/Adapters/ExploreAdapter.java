/*
 * Turns a list of ExploreItem entries into rows of one shared layout, where each item's numeric
 * type decides which group of widgets in the row is shown: a user with follow and remove buttons,
 * a "more" row, a separator, a trending tag, or a user with a progress bar. getView inflates or
 * recycles a row and keeps its widgets in an ExploreSourceHolder stored as the row tag. It then
 * calls changeVisibility to show only the group for the item's type and fills that group from the
 * item's value. The caller supplies the remove and follow listeners, which are attached once per
 * inflated row, and each bind tags those buttons with the username so a shared listener can tell
 * which user was tapped.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ExploreAdapter extends ArrayAdapter<ExploreItem> {

    private Context context;
    private int layoutResourceId;
  
    /**
     * Same list handed to the ArrayAdapter superclass; getView reads items from it by position.
     */
    private ArrayList<ExploreItem> data = null;
    /**
     * Click handlers shared by every row; they find the row's user through the button tag set in
     * getView, not through the view's position.
     */
    private View.OnClickListener removeOnClickListener = null;
    private View.OnClickListener followOnClickListener = null;
  
    private ImageLoader imageLoader = null;  
        
        public ExploreAdapter(Context context, int layoutResourceId, ArrayList<ExploreItem> data, 
        		View.OnClickListener removeOnClickListener, View.OnClickListener followOnClickListener){
        
        	super(context, layoutResourceId, data);
        
                this.layoutResourceId = layoutResourceId;
                this.context = context;
                this.data = data;
                
                this.removeOnClickListener = removeOnClickListener;
                this.followOnClickListener = followOnClickListener;        
                
                // The library's process-wide singleton; Universal Image Loader must be initialised
                // with a configuration before displayImage can be called on it.
                this.imageLoader = ImageLoader.getInstance();
        }


		/**
		 * Builds or reuses the row for position. The adapter's context must be an Activity,
		 * because the inflater is taken from it by cast; any other Context throws
		 * ClassCastException on the first inflation.
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                ExploreSourceHolder holder = null;
                
                // A null convertView means no recycled row is available, so the layout is inflated
                // and its widgets are looked up once; recycled rows reuse the holder kept in their
                // tag, which avoids findViewById on every scroll.
                if(row == null){

                        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                        // Passing parent with attachToRoot false gives the row the parent's layout
                        // params without adding it; the list adds the returned view itself.
                        row = inflater.inflate(layoutResourceId, parent, false);
                        
                        holder = new ExploreSourceHolder();
                        holder.userIcon = (ImageView)row.findViewById(R.id.userIcon_imageView);
                        holder.userName = (TextView)row.findViewById(R.id.userName_textView);
                        holder.userFullName = (TextView)row.findViewById(R.id.userFullName_textView);
                        holder.userFollow = (ToggleButton)row.findViewById(R.id.userFollow_toggleButton);
                        // Listeners are attached only at inflation and stay on the row through
                        // recycling, so the same handler serves whichever item the row shows
                        // later.
                        holder.userFollow.setOnClickListener(followOnClickListener);
                        holder.userRemove = (Button)row.findViewById(R.id.userRemove_button);
                        holder.userRemove.setOnClickListener(removeOnClickListener);
                        
                        holder.moreTextview = (TextView)row.findViewById(R.id.more_textView);                        
                        holder.moreImageview = (ImageView)row.findViewById(R.id.more_imageView);                        

                        holder.separatorTextview = (TextView)row.findViewById(R.id.separator_textView);
                        holder.separatorButton = (Button)row.findViewById(R.id.separator_button);
                        
                        holder.trendingImageview = (ImageView)row.findViewById(R.id.trending_imageView);
                        holder.trendingTextview = (TextView)row.findViewById(R.id.trending_textView);

                        holder.sendingProgressBar = (ProgressBar)row.findViewById(R.id.sending_progressBar);
                        holder.sendingTextview = (TextView)row.findViewById(R.id.sending_textView);
                        
                        row.setTag(holder);
                }else{
                        holder = (ExploreSourceHolder)row.getTag();
                }
                
                ExploreItem exploreItem = data.get(position);
                int dataType = exploreItem.getType();
                
                // Visibility is reset before binding because a recycled row may still show widgets
                // from an item of another type.
                changeVisibility(dataType, holder);
                
                // 1: user, 2: more, 3: separator, 4: trending tag
                switch(dataType){
                	case 1 : User u = (User) exploreItem.getValue();                		
                									 // Builds the display name from whichever parts
                									 // exist: first "Ann" and last "Lee" give "Ann Lee",
                									 // only last "Lee" gives " Lee" with a leading space,
                									 // and neither gives an empty string.
                									 String fullname = ""; 
	        										 if(u.getFirstName() != null) fullname = u.getFirstName(); 
	        										 if(u.getLastName() != null) fullname += " " + u.getLastName();		
                									 holder.userName.setText(u.getUsername());                									 
                									 holder.userFullName.setText(fullname);
                									 holder.userFollow.setChecked(u.isYouFollow());
                									 // The username tag on both buttons is how the shared
                									 // follow and remove listeners know which user the
                									 // tapped row belongs to.
                									 holder.userFollow.setTag(u.getUsername());
                									 holder.userRemove.setTag(u.getUsername());
                									 // The placeholder replaces any picture a recycled
                									 // row still shows while the image loader fetches
                									 // this user's image asynchronously.
                									 holder.userIcon.setImageResource(R.drawable.postprofilepictureplaceholder);
                									 imageLoader.displayImage(u.getImageUrl(), holder.userIcon);
                									 break;
                    // The remaining types render the item value with toString, so the value's
                    // string form is exactly the text shown.
                    case 2 : holder.moreTextview.setText(exploreItem.getValue().toString());
                    								 break;
                    case 3 : holder.separatorTextview.setText(exploreItem.getValue().toString());
                    								 break;
                    case 4 : holder.trendingTextview.setText(exploreItem.getValue().toString());
                    								 break;
                }		
                        
                return row;
        }
        
        /**
         * Starts every widget at GONE and turns on only the group for dataType, so exactly that
         * group is visible afterwards, and a type outside 1 to 5 leaves the whole row hidden. Type
         * 5 shows the icon and both names with the progress bar, but not the follow or remove
         * buttons.
         */
        private void changeVisibility(int dataType, ExploreSourceHolder holder){
        	
            int userIconVisibility = View.GONE;
            int userFullNameVisibility = View.GONE;
            int userNameVisibility = View.GONE;
            int userFollowVisibility = View.GONE;
            int userRemoveVisibility = View.GONE;
            int moreTextviewVisibility = View.GONE;
            int moreImageviewVisibility = View.GONE;
            int separatorTextviewVisibility = View.GONE;
            int separatorButtonVisibility = View.GONE;
            int trendingTextviewVisibility = View.GONE;
            int sendingProgressBarVisibility = View.GONE;
            int sendingTextviewVisibility = View.GONE;
        	
        	// 1: user, 2: more, 3: separator, 4: trending tag, 5: sending message
        	switch(dataType){
        		case 1 : userIconVisibility = View.VISIBLE;
        											 userFullNameVisibility = View.VISIBLE;
        											 userNameVisibility = View.VISIBLE;
        											 userFollowVisibility = View.VISIBLE;
        											 userRemoveVisibility = View.VISIBLE;
        											 break;
                case 2 : moreTextviewVisibility = View.VISIBLE;
                								 moreImageviewVisibility = View.VISIBLE;
								 				 break;
                case 3 : separatorTextviewVisibility = View.VISIBLE;
													  separatorButtonVisibility = View.VISIBLE;
													  break;
                case 4 : trendingTextviewVisibility = View.VISIBLE;
													    break;
                case 5 : userIconVisibility = View.VISIBLE;
						 							 	   userFullNameVisibility = View.VISIBLE;
						 							 	   userNameVisibility = View.VISIBLE;
						 							 	   sendingProgressBarVisibility = View.VISIBLE;															 
						 							 	   break;
        	}
        	
        	holder.userIcon.setVisibility(userIconVisibility);
        	holder.userFullName.setVisibility(userFullNameVisibility);
        	holder.userName.setVisibility(userNameVisibility);
        	holder.userFollow.setVisibility(userFollowVisibility);
        	holder.userRemove.setVisibility(userRemoveVisibility);
        	holder.moreTextview.setVisibility(moreTextviewVisibility);
        	holder.moreImageview.setVisibility(moreImageviewVisibility);
        	holder.separatorTextview.setVisibility(separatorTextviewVisibility);
        	holder.separatorButton.setVisibility(separatorButtonVisibility);
        	// The trending icon takes the trending text's visibility, so both appear only for type
        	// 4.
        	holder.trendingImageview.setVisibility(trendingTextviewVisibility);
        	holder.trendingTextview.setVisibility(trendingTextviewVisibility);
    		holder.sendingProgressBar.setVisibility(sendingProgressBarVisibility);
    		holder.sendingTextview.setVisibility(sendingTextviewVisibility);
        }

		/**
		 * Widget references cached per inflated row and stored as its tag. changeVisibility calls
		 * setVisibility on every field, so the layout must contain every id looked up in getView,
		 * or a null reference fails there.
		 */
		static class ExploreSourceHolder
        {
                ImageView userIcon;
                TextView userName;
                TextView userFullName;
                ToggleButton userFollow;
                Button userRemove;
                
                TextView moreTextview;
                ImageView moreImageview;
                
                TextView separatorTextview;
                Button separatorButton;
                
                ImageView trendingImageview;
                TextView trendingTextview;
                
                ProgressBar sendingProgressBar;
                TextView sendingTextview;

        }
}
