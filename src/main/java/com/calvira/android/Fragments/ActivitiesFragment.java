/*
 * Shows the user's notifications in a pull-to-refresh list. onCreateView inflates the list, starts
 * one background load at once and attaches a pull-down handler that starts another load for each
 * pull. Both loads call NotificationController with the stored access token and keep the result in
 * the shared response field. They then post to the UI thread, which builds an ActivityAdapter from
 * that result. Every task is recorded by weak reference so that onDestroy can cancel the ones
 * still alive.
 */
package com.calvira.android.Fragments;

import android.support.v4.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvira.android.Adapters.ActivityAdapter;
import com.calvira.android.hhbase.Analytics.AnalyticsHelper;
import com.calvira.android.hhbase.Analytics.EventFactory;
import com.calvira.android.R;
import com.calvira.android.REST.NotificationController;
import com.calvira.android.REST.RESTfulModels.RequestNotificationsResponse;
import com.calvira.android.hhbase.UserData.UserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivitiesFragment extends Fragment {
    /**
     * Holds the latest notifications result. It is written on a background thread and then read by
     * the Runnable that thread posts to the UI thread, so each load overwrites what the previous
     * one left.
     */
    RequestNotificationsResponse response;


    PullToRefreshListView activityList;

    /**
     * Weak references let finished tasks be collected while still letting onDestroy reach the ones
     * in flight. Entries are never removed, so the list grows by one for each load.
     */
    ArrayList<WeakReference<AsyncTask>> taskList  = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();

        // Logs a screen view each time the fragment resumes, not only on first creation.
        AnalyticsHelper.trackEvent(getActivity(), EventFactory.activityScreenViewedEvent(getActivity()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activities, container, false);

        activityList = (PullToRefreshListView) rootView.findViewById(R.id.activity_list);

        activityList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull creates a fresh task, because an AsyncTask can be executed only once.
                AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        UserData userData = new UserData(getActivity().getApplicationContext());
                        NotificationController notificationController = new NotificationController();

                        response = notificationController.getNotifications(userData.getAccessToken());
                        if(!getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have been detached while the request ran;
                                    // in that case the list update and the getActivity() call for
                                    // the adapter are skipped.
                                    if(!isAdded())
                                        return;
                                    if(response.getResponse().isSuccess()) {
                                        activityList.setAdapter(new ActivityAdapter(getActivity(), response.getData().getNotifications()));
                                    }
                                    // This runs whether or not the request succeeded, so the pull
                                    // indicator stops either way. It is skipped when the activity
                                    // is finishing or the fragment has left it.
                                    activityList.onRefreshComplete();
                                }
                            });
                        }
                        return null;
                    }
                };
                taskList.add(new WeakReference<AsyncTask>(task));
                task.execute();
            }

            // Pulling up does nothing; only pulling down reloads.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // Initial load when the view is created. Unlike the pull handler, it posts to the UI
        // thread only on success and never calls onRefreshComplete, because no pull indicator is
        // showing.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                UserData userData = new UserData(getActivity().getApplicationContext());
                NotificationController notificationController = new NotificationController();

                response = notificationController.getNotifications(userData.getAccessToken());
                if(!getActivity().isFinishing() && response.getResponse().isSuccess()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isAdded())
                                return;
                            activityList.setAdapter(new ActivityAdapter(getActivity(), response.getData().getNotifications()));
                        }
                    });
                }
                return null;
            }
        };
        taskList.add(new WeakReference<AsyncTask>(task));
        task.execute();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancel any loading tasks that are still alive.
        for(WeakReference<AsyncTask> task : taskList) {
            if(task.get() != null) {
                // Only tasks not yet collected are cancelled; passing true lets the worker thread
                // be interrupted mid-request.
                task.get().cancel(true);
            }
        }
        super.onDestroy();
    }
}
