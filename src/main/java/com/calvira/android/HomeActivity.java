/*
 * Hosts five pages in a pager tied to a row of tab buttons, plus an upload bar of queued records
 * and an offline banner. On create it restores the bar from shared preferences and connects the
 * reply uploader to this activity. It then registers for push messages when needed and requests
 * the settings on a background thread, opening whatever the one-time flags ask for once they
 * arrive. Upload callbacks may come from other threads; each is moved to the UI thread, where the
 * record list is changed, saved and the bar redrawn. Connectivity broadcasts are received only
 * between onResume and onPause and switch the banner.
 */
package com.calvira.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvira.android.Adapters.UploadListAdapter;
import com.calvira.android.Fragments.ExploreTabFragment;
import com.calvira.android.Fragments.HomeFragment;
import com.calvira.android.Fragments.NotificationFragment;
import com.calvira.android.Fragments.ProfileFragment;
import com.calvira.android.Fragments.RecordFragment;
import com.calvira.android.Fragments.TextFragment;
import com.calvira.android.Helpers.CalviRaScheduleHelper;
import com.calvira.android.Helpers.PageHelper;
import com.calvira.android.Helpers.RecordHelper;
import com.calvira.android.Interfaces.CalviRaRemoveRecord;
import com.calvira.android.Interfaces.CalviRaUploadState;
import com.calvira.android.Interfaces.ConnectivityInterface;
import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.NotificationController;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.SettingController;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.REST.RESTfulModels.RepostResponse;
import com.calvira.android.Receivers.ConnectivityChangeReceiver;
import com.calvira.android.Services.CalviRaUploadTask;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhbase.Widgets.CalviRaViewPager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The hub: five tabs (home feed, explore, record, notifications, profile), the upload bar that
 * shows the queued records, and the offline banner.
 */
public class HomeActivity extends FragmentActivity implements ConnectivityInterface, TextFragment.CommentDialogListener, CalviRaUploadState {

	/**
	 * Page indexes; they must match both the order of TAB_BUTTONS and the cases in
	 * HomePagerAdapter.getItem.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_RECORD = 2;
	/**
	 * Sender id passed to GoogleCloudMessaging.register.
	 */
	private static final String GCM_SENDER_ID = "calvira";
	/**
	 * Button i selects page i, and the array's length is also the page count.
	 */
	private static final int[] TAB_BUTTONS = { R.id.tab_home, R.id.tab_explore, R.id.tab_record, R.id.tab_notification, R.id.tab_profile };

	public CalviRaViewPager mViewPager;
	public ArrayList<CalviRaUploadTask> tasks = new ArrayList<CalviRaUploadTask>();
	/**
	 * May stay null; showSucceessBar notifies it only when it is set.
	 */
	public CalviRaRemoveRecord calviRaRemoveRecord;

	/**
	 * Records shown in the upload bar. This class changes them only on the UI thread, and
	 * barChanged saves them after each change.
	 */
	private final ArrayList<Record> records = new ArrayList<Record>();
	private RecordHelper recordHelper;
	private UploadListAdapter uploadListAdapter;
	private RecyclerView uploadList;
	private View offlineBanner;
	private final ConnectivityChangeReceiver connectivityChangeReceiver = new ConnectivityChangeReceiver();
	/**
	 * True while the settings request stores its flags on a background thread: a read-once flag
	 * read then would lose that write.
	 */
	private boolean askingServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		mViewPager = (CalviRaViewPager) findViewById(R.id.pager);
		// The limit equals the page count, so none of the five fragments is destroyed while the
		// user switches tabs.
		mViewPager.setOffscreenPageLimit(TAB_BUTTONS.length);
		mViewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selects only the selected page's button, so the buttons follow swipes as well as
				// taps.
				for (int i = 0; i < TAB_BUTTONS.length; i++) {
					findViewById(TAB_BUTTONS[i]).setSelected(i == position);
				}
			}
		});
		// onPageSelected is not called for the first page, so the home button is selected here.
		findViewById(TAB_BUTTONS[TAB_HOME]).setSelected(true);
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// A final copy of i for the click listener to capture, so each button keeps its own
			// page index.
			final int tab = i;
			findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(tab);
				}
			});
		}

		offlineBanner = findViewById(R.id.offline_banner);
		uploadList = (RecyclerView) findViewById(R.id.upload_list);
		uploadList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// The records of the bar are kept, so an upload that failed can be sent again later.
		recordHelper = new RecordHelper(this);
		records.addAll(recordHelper.loadTasksFromSharedPreferences());
		// The adapter shares this list, so later changes need only notifyDataSetChanged, not a new
		// adapter.
		uploadListAdapter = new UploadListAdapter(this, records);
		uploadList.setAdapter(uploadListAdapter);

		CalviRaScheduleHelper.getInstance().init(this);
		CalviRaReplyUploader.getInstance().setListener(this, CalviRaScheduleHelper.getInstance(), this);
		registerGCM();
		// askServer sets askingServer before the first onResume runs, so that onResume does not
		// read the flags before the settings have arrived.
		askServer();
	}

	/**
	 * The settings' answer carries what the server asks of this user once (the invite popup, the
	 * newsletter, the record tab); they are shown as soon as it is in.
	 */
	private void askServer() {
		// The token is read on the UI thread before the job is handed to the pool.
		final String token = new UserData(this).getAccessToken();
		askingServer = true;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// getSettings blocks this pool thread; the UI-thread step below runs only after it
				// returns.
				new SettingController(HomeActivity.this).getSettings(token);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared first, so later onResume calls read the flags again.
						askingServer = false;
						showWhatTheServerAsks();
					}
				});
			}
		});
	}

	/**
	 * Registers for pushes once per app version; the server is told each new id.
	 */
	private void registerGCM() {
		final UserData data = new UserData(this);
		final int version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// Skips only when an id is stored and was obtained under this versionCode; for example, an
		// id saved under version 12 is requested again after an update to 13.
		if (!data.getRegistrationID().isEmpty() && data.getRegistrationVersion() == version) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// register blocks, which is why this runs on the pool thread.
					String id = GoogleCloudMessaging.getInstance(HomeActivity.this).register(GCM_SENDER_ID);
					// The server is told only about an id that differs from the stored one; an
					// unchanged id after an update just has its version stored.
					if (!id.equals(data.getRegistrationID())) {
						new NotificationController(HomeActivity.this).registerGCM(data.getAccessToken(), id);
					}
					data.setRegistrationID(id);
					data.setRegistrationVersion(version);
				} catch (IOException e) {
					// Nothing is stored on failure, so the next onCreate tries again.
					AnalyticsHelper.trackEvent(HomeActivity.this, EventFactory.errorUpdatingDeviceTokenEvent(HomeActivity.this));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterReceiver in onPause; unregistering a receiver that was never
		// registered throws, so the two must stay matched.
		registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// While the settings request runs, its UI-thread step shows the flags instead.
		if (!askingServer) {
			showWhatTheServerAsks();
		}
	}

	private void showWhatTheServerAsks() {
		// Each flag is read once: the server asked for it in its last answer.
		UserData data = new UserData(this);
		// The checks do not exclude each other: the invite and the newsletter screens can both be
		// started in one pass, the newsletter last and so on top.
		if (data.getShowInvite()) {
			startActivity(new Intent(this, PopupActivity.class));
		}
		if (data.getShowConfirmNewsletter()) {
			startActivity(new Intent(this, NewsletterActivity.class));
		}
		if (data.getShowRecord()) {
			goToRecordTab();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(connectivityChangeReceiver);
	}

	public void goToHomeTab() {
		mViewPager.setCurrentItem(TAB_HOME);
	}

	public void goToRecordTab() {
		mViewPager.setCurrentItem(TAB_RECORD);
	}

	/**
	 * Ends the session on the server and here, then goes back to the login screen. It may be
	 * called from any thread.
	 */
	public void logout() {
		final UserData data = new UserData(this);
		// Read before clearData wipes the stored session, because the server logout still needs
		// the token.
		final String token = data.getAccessToken();
		data.clearData();
		PageHelper.ClearCache(this);
		// The server call runs in the background, so the local session is already gone and the
		// screen change does not wait for the network.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				new AuthController().LogoutUser(token);
			}
		});
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
				// Finishing removes this screen, so Back from the login screen does not return
				// here.
				finish();
			}
		});
	}

	@Override
	public void isConnected(boolean isConnected) {
		// The banner is shown only while there is no connection.
		offlineBanner.setVisibility(isConnected ? View.GONE : View.VISIBLE);
	}

	/**
	 * A repost confirmed in the TextFragment dialog of a feed or profile row, shared as the post
	 * screen shares it.
	 */
	@Override
	public void onFinishedDialog(int resultCode, final Bundle result) {
		// Any other result code, such as a cancelled dialog, does nothing.
		if (resultCode == RESULT_OK) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread because postRepost blocks; the bundle keys userid,
					// postid, comment, facebook and twitter come from the dialog's result.
					RepostResponse reposted = new PostController().postRepost(result.getString("userid"), result.getString("postid"), new UserData(HomeActivity.this).getAccessToken());
					// A failed repost ends quietly, and nothing is shared.
					if (!reposted.getResponse().isSuccess())
						return;
					if (result.getBoolean("facebook"))
						FeedActivity.publishStory(HomeActivity.this, reposted.getData().getShortUrl(), result.getString("userid"), result.getString("comment"));
					if (result.getBoolean("twitter"))
						FeedActivity.shareTwitter(HomeActivity.this, reposted.getData().getShortUrl(), result.getString("userid"), result.getString("comment"));
				}
			});
		}
	}

	// The upload bar. Upload tasks report from their own thread.

	private void barChanged() {
		// Saved before redrawing, so the bar that onCreate loads next time matches what is shown.
		recordHelper.saveTasksInSharedPreference(records);
		uploadListAdapter.notifyDataSetChanged();
	}

	private void updateRecord(final Record record, final String status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null status, as from showBar, keeps the record's current status.
				if (status != null) {
					record.setStatus(status);
				}
				// contains uses Record's equals, so a record already in the bar is updated in
				// place rather than added twice.
				if (!records.contains(record)) {
					records.add(record);
				}
				barChanged();
				// Any update shows the bar again, even after hideBar.
				uploadList.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void showBar(Record record) {
		updateRecord(record, null);
	}

	@Override
	public void showBar(final ArrayList<Record> list) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bar is replaced by the given list, in that list's order.
				records.clear();
				records.addAll(list);
				barChanged();
				uploadList.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void hideBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only hides the bar; the records and their saved copy stay.
				uploadList.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void showSucceessBar(Record record, boolean hasHeyInTimeline, String message) {
		// The record stays in the bar, marked done, until removeRecordFromList removes it.
		updateRecord(record, Record.UPLOAD_STATUS_DONE);
		if (calviRaRemoveRecord != null) {
			// Called on the caller's own thread; when that is not the UI thread, it may run before
			// the posted status change has been applied.
			calviRaRemoveRecord.onHeyUploadSuccess(false, this);
		}
	}

	@Override
	public void showErrorBar(Record record) {
		updateRecord(record, Record.UPLOAD_STATUS_ERROR);
	}

	@Override
	public void showUploading(Record recordUploading) {
		updateRecord(recordUploading, Record.UPLOAD_STATUS_UPLOADING);
	}

	@Override
	public void removeRecordFromList(final Record record) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				records.remove(record);
				barChanged();
			}
		});
	}

	@Override
	public void removeRecordFromList(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the first record with that queue number is removed; the break also ends the
				// for-each, which would throw ConcurrentModificationException if it went on after
				// the removal.
				for (Record record : records) {
					if (record.getNumberQueue() == id) {
						records.remove(record);
						break;
					}
				}
				// Saves and redraws even when no record matched.
				barChanged();
			}
		});
	}

	private static class HomePagerAdapter extends FragmentPagerAdapter {

		HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			// Indexes 1 and 3 are the explore and notification pages; 4 and any other index give
			// the profile.
			case TAB_HOME:
				return new HomeFragment();
			case 1:
				return new ExploreTabFragment();
			case TAB_RECORD:
				return new RecordFragment();
			case 3:
				return new NotificationFragment();
			default:
				return new ProfileFragment();
			}
		}

		@Override
		public int getCount() {
			// Page count tied to the button row.
			return TAB_BUTTONS.length;
		}
	}
}
