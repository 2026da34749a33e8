/*
 * Records a short audio clip on a ten-second countdown, then hands the file to
 * RecordStudioActivity. A tap on the button sets up a MediaRecorder writing AAC into an MPEG-4
 * file on external storage and starts a Timer that ticks each second; the take ends when the count
 * runs out or on a second tap. stopRecording releases the recorder and opens the studio with any
 * reply details given earlier through setReplyText. onActivityResult resets the countdown and then
 * returns to the home tab, closes the host or re-enables the button.
 */
package com.calvira.android.Fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.HomeActivity;
import com.calvira.android.R;
import com.calvira.android.RecordStudioActivity;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordFragment extends Fragment {

	private ImageButton recordButton;
	private static final String LOG_TAG = "AudioRecord";
	private String mFileName = null;
	private TextView timerText;
	/**
	 * Length of a take in seconds; currentTime counts down from it.
	 */
	private final int time = 10;
	private int currentTime = time;
	private MediaRecorder mRecorder = null;
	private Timer timer;
	private String replyTo;
	private String postTo;
	private String replyedFrom;
	private String description;

	boolean viewcreated = false;
	boolean argumentsSet = false;
	private TextView replyText;

	/**
	 * Reply details may arrive before the view exists, so the label is set only once it does,
	 * while the values are always kept for stopRecording.
	 */
	public void setReplyText(Bundle args) {
		if (viewcreated)
			replyText.setText(getString(R.string.replyText, args.getString("replyTo")));
		replyTo = args.getString("replyTo");
		postTo = args.getString("replyPost");
		replyedFrom = args.getString("replyedFrom");
		description = args.getString("description");
		argumentsSet = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.trackEvent(getActivity(), EventFactory.postRecordingScreenViewedEvent(getActivity()));
	}

	public void onPause(){
		if(argumentsSet)
			AnalyticsHelper.trackEvent(getActivity(), EventFactory.postRecordingScreenViewedEvent(getActivity()));
		else
			AnalyticsHelper.trackEvent(getActivity(), EventFactory.postRecordingScreenViewedEvent(getActivity()));
		super.onPause();
	}
	/**
	 * A recording still running when the screen goes is ended with it: the countdown stops and the
	 * microphone is released.
	 */
	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_record, container, false);
		viewcreated = true;
		timerText = (TextView) rootView.findViewById(R.id.timer);
		recordButton = (ImageButton) rootView.findViewById(R.id.imageButton);
		replyText = (TextView) rootView.findViewById(R.id.reply_text);

		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/audiorecord.mp4";

		// Any file from an earlier take is removed so the recorder writes a fresh one.
		File f = new File(mFileName);
		if (f.exists()) {
			f.delete();
		}
		recordButton.setOnClickListener(listener);

		return rootView;
	}

	private boolean isRecording = false;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// After a take has run out, currentTime stays below 1 until onActivityResult restores
			// it, so a tap then goes to the stop branch instead.
			if (!isRecording && currentTime > 1) {
				// A daemon timer thread does not keep the process alive.
				timer = new Timer(true);

				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mRecorder.setOutputFile(mFileName);
				// 44.1 kHz stereo AAC at 109000 bits per second.
				mRecorder.setAudioSamplingRate(44100);
				mRecorder.setAudioEncodingBitRate(109000);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mRecorder.setAudioChannels(2);

				try {
					mRecorder.prepare();
				} catch (IOException e) {
					Log.e(LOG_TAG, "prepare() failed");
				}
				try {
					mRecorder.start();
				} catch (RuntimeException e) {
					// reset() leaves the recorder idle, so it is set up again before the retry.
					mRecorder.reset();
					// The retry leaves sampling rate, bit rate and channels at the recorder's
					// defaults.
					mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mRecorder.setOutputFile(mFileName);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					try {
						mRecorder.prepare();
					} catch (IOException e2) {
						// Nothing can be recorded: the failure is reported and the tap starts nothing.
						Log.e(LOG_TAG, "prepare() failed");
						Crittercism.logHandledException(e2);
						mRecorder.release();
						mRecorder = null;
						return;
					}
					mRecorder.start();
				}
				isRecording = true;

				currentTime = time;

				timerText.setText("" + currentTime);
				timerText.setVisibility(View.VISIBLE);

				// Counts down once per second and stops the recording at zero
				TimerTask countdown = new TimerTask() {
					@Override
					public void run() {
						// With time 10 the first tick runs at once and shows 9, and the tick that
						// finds 0, about ten seconds in, stops the take; a tap that cleared
						// isRecording also ends the countdown here.
						if (currentTime <= 0 || !isRecording) {
							timer.cancel();
							if (isRecording)
								stopRecording();
						}
						currentTime--;

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								timerText.setText("" + currentTime);
							}
						});
					}
				};

				timer.scheduleAtFixedRate(countdown, 0, 1000);
			} else {
				// Stopping waits half a second on the same timer, then runs on the UI thread; the
				// button stays disabled until onActivityResult.
				TimerTask stopTask = new TimerTask() {
					public void run() {

						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									recordButton.setEnabled(false);
									stopRecording();
									timer.cancel();
									timer.purge();

								}
							});
						}
					}
				};
				// The timer may already be cancelled, as after the countdown ran out, and schedule
				// then throws IllegalStateException, which is logged.
				try {
					timer.schedule(stopTask, 500);
				} catch (IllegalStateException e) {
					Crittercism.logHandledException(e);
				}
			}

		}
	};

	private void stopRecording() {
		isRecording = false;

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				timerText.setVisibility(View.GONE);
			}
		});

		// The microphone is freed here; mRecorder stays null until the next tap builds a new one.
		mRecorder.stop();
		mRecorder.reset();
		mRecorder.release();
		mRecorder = null;

		Intent i = new Intent(getActivity(), RecordStudioActivity.class);
		i.putExtra("filename", mFileName);
		// A reply is recognised by replyTo and uses replyPost as request code, otherwise 0;
		// onActivityResult does not look at the code, so both come back alike.
		if (replyTo != null) {

			i.putExtra("replyTo", replyTo);
			i.putExtra("replyPost", postTo);
			i.putExtra("replyedFrom", replyedFrom);
			i.putExtra("description", description);
			startActivityForResult(i, replyPost);
		} else {
			startActivityForResult(i, 0);
		}
	}

	private static int replyPost = 8243;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// On success, the home tab is shown when hosted by HomeActivity, whose record tab stays
		// ready for another take; otherwise the host activity is closed. Any other result
		// re-enables the button for another take. The countdown may have run out; the next take
		// starts from the full time again.
		currentTime = time;
		if (resultCode == Activity.RESULT_OK) {
			if (getActivity() instanceof HomeActivity)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recordButton.setEnabled(true);
						((HomeActivity) getActivity()).goToHomeTab();
					}
				});

			else
				getActivity().finish();
		} else {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					recordButton.setEnabled(true);
				}
			});

		}
	}
}
