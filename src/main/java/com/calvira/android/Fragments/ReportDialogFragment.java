/*
 * Lets the user report a post by choosing a reason and optionally adding text. Sending notifies
 * the host activity, shows a toast, posts the report on a background task and closes the dialog at
 * once. The host activity must implement TextFragment.CommentDialogListener, or the casts on send
 * and cancel fail. The post's username and id come from the arguments set by newInstance.
 */
package com.calvira.android.Fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvira.android.R;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.ReportResponse;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.hhbase.CalviRaDialogFragment;
import com.calvira.android.hhbase.UserData.UserData;

import java.lang.ref.WeakReference;

public class ReportDialogFragment extends CalviRaDialogFragment {
	private String[] options;
	private String[] optionsEquivalence;
	private String username;
	private String id;
	private Button cancel;
	private Button ok;
	private Spinner reasonList;
	private EditText reportText;
	private ArrayAdapter<String> adapter;
	private String comment = "";
	private int chosenOption = 0;

	/**
	 * The values travel in the arguments bundle, which the framework restores when the fragment is
	 * recreated.
	 */
	public static ReportDialogFragment newInstance(String postUsername, String postId) {
		ReportDialogFragment f = new ReportDialogFragment();
	    Bundle args = new Bundle();
	    args.putString("username",postUsername);
	    args.putString("id",postId);
	    f.setArguments(args);
	    return f;
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		// The keys must match the ones written in newInstance.
		username = b.getString("username");
		id = b.getString("id");
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The two arrays are parallel: the spinner shows options, while the report sends the entry
		// at the same index in the equivalence array. For example, position 2 sends
		// optionsEquivalence[2].
		options = getResources().getStringArray(R.array.reason_list);
		optionsEquivalence = getResources().getStringArray(R.array.reason_list_equivalence);
		// Inflated without attaching. The title feature is dropped next, before DialogFragment
		// gives this view to the dialog, which requestFeature requires.
		View v = inflater.inflate(R.layout.fragment_report, container,
				false);

		//Le saco el titulo
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, options);

		cancel = (Button) v.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancelClicked();
			}
		});

		ok = (Button) v.findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onSendClicked();

			}
		});

		reportText = (EditText) v.findViewById(R.id.report_text);
		reportText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Kept current on every keystroke, so sending reads the latest text.
				comment = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});




		this.reasonList = (Spinner) v.findViewById(R.id.reason_list);
		reasonList.setAdapter(adapter);
		reasonList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Stays 0 until a selection arrives, so the first reason is used by default.
				chosenOption = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {




			}
		});


		return v;
	}

	public void onSendClicked() {
		// A weak reference lets the background task run without keeping the activity alive, and it
		// is checked before each use.
		WeakReference<Activity> activityReference = new WeakReference<Activity>(getActivity());

		// The listener gets RESULT_FIRST_USER with an empty bundle before the report is sent, so
		// it does not learn the server's result.
		Bundle knownArgs = new Bundle();
		((TextFragment.CommentDialogListener)getActivity()).onFinishedDialog(Activity.RESULT_FIRST_USER, knownArgs);

		if(activityReference.get() != null) {
			// The toast is shown before the request runs and regardless of its outcome.
			Toast.makeText(activityReference.get(), getString(R.string.post_reported), Toast.LENGTH_LONG).show();
		}


		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {

				if(activityReference.get() != null) {
					PostController pc = new PostController(activityReference.get());
					UserData udata = new UserData(activityReference.get());

					// Runs off the main thread; the analytics event, carrying the reason value, is
					// tracked only on success.
					ReportResponse response = pc.postReport(username, id, udata.getAccessToken(), comment, optionsEquivalence[chosenOption]);

					if(response.getResponse().isSuccess()){
						AnalyticsHelper.trackEvent(activityReference.get(), EventFactory.postReportedEvent(activityReference.get()), optionsEquivalence[chosenOption]);
					}
				}
				
				return null;
			}
		};
		task.execute();
		// Dismissed immediately, without waiting for the report task.
		this.getDialog().dismiss();
	}


	public void onCancelClicked() {
		((TextFragment.CommentDialogListener)getActivity()).onFinishedDialog(Activity.RESULT_CANCELED, null);
        // Cancelling reports RESULT_CANCELED with a null bundle, then dismisses the dialog.
        this.getDialog().dismiss();
	}
	@Override
	public void activateFacebook(boolean active) {}
	@Override
	public void activateTwitter(boolean active) {}
}
