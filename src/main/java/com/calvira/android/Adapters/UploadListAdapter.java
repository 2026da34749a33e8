/*
 * Shows the user's recordings as a fixed strip of six circular slots, each filled slot showing the
 * profile image and a badge for its upload status. Slots past the end of the record list show a
 * placeholder image and no badge. Tapping a filled slot opens RecordActivity for a reply or a
 * quick record, or otherwise asks HomeActivity to switch to its record tab. The list passed in is
 * kept as the same object, so positions map straight to its indexes.
 */
package com.calvira.android.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvira.android.HomeActivity;
import com.calvira.android.R;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.RecordActivity;
import com.calvira.android.hhbase.UserData.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

public class UploadListAdapter extends RecyclerView.Adapter<UploadListAdapter.ViewHolder>{


	/**
	 * Records shown by index; only indexes 0 to 5 can appear since there are six slots.
	 */
	private ArrayList<Record> recordList;
	
	private Activity activity; 
	/**
	 * Supplies the profile image URL drawn in every filled slot.
	 */
	private UserData userData;	
	
    /**
     * Status strings matched against Record.getStatus in onBindViewHolder to choose a badge.
     */
    private static final String UPLOAD_STATUS_NONE = "NONE";
    private static final String UPLOAD_STATUS_QUEUED = "QUEUED";
    private static final String UPLOAD_STATUS_UPLOADING = "UPLOADING";
    private static final String UPLOAD_STATUS_UPLOADED = "UPLOADED";
    private static final String UPLOAD_STATUS_SHARING = "SHARING";
    private static final String UPLOAD_STATUS_DONE = "DONE";
    private static final String UPLOAD_STATUS_ERROR = "ERROR";
    private static final String UPLOAD_STATUS_CANCELED = "CANCELED";
    

	public UploadListAdapter(Activity activity, ArrayList<Record> recordList) {
		this.activity = activity;	
		this.recordList=recordList;
		userData = new UserData(activity);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.upload_item, viewGroup, false);
		view.setVisibility(View.VISIBLE);
		return new ViewHolder(view);
	}

	/**
	 * Three cases: an empty list and a position at or past the list's size both give a placeholder
	 * with no badge, while a position inside the list gets the profile image plus a status badge.
	 * With two records, positions 0 and 1 are filled and 2 to 5 are placeholders.
	 */
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (recordList.size() == 0){
			viewHolder.badge.setVisibility(View.GONE);			
			viewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.postprofilepictureplaceholder));
			viewHolder.imageView.setVisibility(View.VISIBLE);
		}else{

			if (recordList.size()>i){

				//get record item
				Record record = recordList.get(i);
				
				// QUEUED shows the waiting badge, UPLOADING and SHARING the uploading badge,
				// UPLOADED and DONE the uploaded badge, ERROR and CANCELED the failed badge, and
				// NONE hides the badge.
				switch (record.getStatus()) {
				case UPLOAD_STATUS_NONE:
					viewHolder.badge.setVisibility(View.GONE);
					break;				            
				case UPLOAD_STATUS_QUEUED:
					viewHolder.badge.setImageDrawable(activity.getResources().getDrawable(R.drawable.soundmanager_state_waiting));
					viewHolder.badge.setVisibility(View.VISIBLE);
					break;				            
				case UPLOAD_STATUS_UPLOADING:
					viewHolder.badge.setImageDrawable(activity.getResources().getDrawable(R.drawable.soundmanager_state_uploading));
					viewHolder.badge.setVisibility(View.VISIBLE);
					break;				            
				case UPLOAD_STATUS_UPLOADED:
					viewHolder.badge.setImageDrawable(activity.getResources().getDrawable(R.drawable.soundmanager_state_uploaded));
					viewHolder.badge.setVisibility(View.VISIBLE);
					break;				            
				case UPLOAD_STATUS_SHARING:
					viewHolder.badge.setImageDrawable(activity.getResources().getDrawable(R.drawable.soundmanager_state_uploading));
					viewHolder.badge.setVisibility(View.VISIBLE);
					break;				            
				case UPLOAD_STATUS_DONE:
					viewHolder.badge.setImageDrawable(activity.getResources().getDrawable(R.drawable.soundmanager_state_uploaded));
					viewHolder.badge.setVisibility(View.VISIBLE);
					break;				            
				case UPLOAD_STATUS_ERROR:
					viewHolder.badge.setImageDrawable(activity.getResources().getDrawable(R.drawable.soundmanager_state_failed));
					viewHolder.badge.setVisibility(View.VISIBLE);
					break;				            
				case UPLOAD_STATUS_CANCELED:
					viewHolder.badge.setImageDrawable(activity.getResources().getDrawable(R.drawable.soundmanager_state_failed));
					viewHolder.badge.setVisibility(View.VISIBLE);
					break;				            
				default:
					break;
				}
				// Every filled slot shows the same user image, falling back to the placeholder
				// when no URL is stored.
				if (userData.getImageUrl() != null){
					imageLoader.displayImage(userData.getImageUrl(), viewHolder.imageView);
				}else{
					viewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.postprofilepictureplaceholder));
				}

				viewHolder.imageView.setVisibility(View.VISIBLE);				    
			}else{
				viewHolder.badge.setVisibility(View.GONE);
				viewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.postprofilepictureplaceholder));
				viewHolder.imageView.setVisibility(View.VISIBLE);    					
			}
		}
	}

	/**
	 * Six slots regardless of list size; onBindViewHolder and onClick both guard positions past
	 * the list's end.
	 */
	@Override
	public int getItemCount() {
		return 6;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		ImageView badge;
		CircularImageView imageView;
		

		public ViewHolder(View v) {
			super(v);
			v.setVisibility(View.VISIBLE);
			imageView = (CircularImageView) v.findViewById(R.id.uploadImage);
			badge =(ImageView) v.findViewById(R.id.userBadge);
			imageView.setVisibility(View.VISIBLE);
			v.setOnClickListener(this);
		}

		/**
		 * Taps on placeholder slots do nothing, because their position is not below the list size.
		 */
		@Override 
		public void onClick(View v) {
			int position = getLayoutPosition(); // gets item position
			if(position < recordList.size()){

				Record record = recordList.get(position);			
				// Both a reply post id and a reply username are needed to open the reply screen;
				// replyedFrom is added only when the record has a reply target.
				if (record.getReplyPostId() != null && record.getReplyUsername() != null){

					Intent intent = new Intent(v.getContext(), RecordActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("isReply", true);
					intent.putExtra("replyExist", true);
					intent.putExtra("record", record);
					intent.putExtra("username", record.getReplyUsername());
					intent.putExtra("postId", record.getReplyPostId());
					intent.putExtra("description", record.getDescription());
					if (record.getReplyTo() != null) {
						intent.putExtra("replyedFrom", record.getReplyTo().getUsername());					
					}
					v.getContext().startActivity(intent);
				}else{
					// A quick record opens RecordActivity without reply data; any other record
					// switches tabs, which needs the adapter's activity to be a HomeActivity.
					if (record.isQuickRecord() ) {
						
						Intent i = new Intent(v.getContext(), RecordActivity.class);
						i.putExtra("position", position);
						i.putExtra("isReply", false);
						i.putExtra("replyExist", true);
						i.putExtra("record", record);
						v.getContext().startActivity(i);
					}else{
						((HomeActivity) activity).goToRecordTab();
					}
				}
			}
		}
	}
	
}
