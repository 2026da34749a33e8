/*
 * Shows one tab of sound search results, either SoundCloud tracks or podcasts, chosen by the page
 * number given to create. onCreateView starts a background search for the tab's starting query.
 * onTypeSearch starts a new search when the query text changes, after cancelling earlier tasks.
 * Each search task fills a shared result field off the UI thread, then builds an adapter from it,
 * puts it in the list and hides the progress bar. onChange and onStop call cancel on the current
 * adapter through AttachPlayerInterface, and onStop also cancels pending tasks.
 */
package com.calvira.android.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calvira.android.Adapters.PodcastAdapter;
import com.calvira.android.Adapters.SoundCloudAdapter;
import com.calvira.android.AttachSound.AttachSoundActivity;
import com.calvira.android.Interfaces.AttachPlayerInterface;
import com.calvira.android.R;
import com.calvira.android.REST.ItunesAlbum;
import com.calvira.android.REST.PodcastController;
import com.calvira.android.REST.RESTfulModels.TracksResponse;
import com.calvira.android.REST.SoundCloudController;
import com.calvira.android.hhbase.UserData.UserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class AttachFragment extends Fragment {
    static final String TAG = "AttachFragment";

    private static final String DEFAULT_SOUNDCLOUD_SEARCH = "";
    private static final String DEFAULT_PODCAST_SEARCH = "hey";

    private static final String PAGE_NUMBER = "pageNumber";
    private AttachSoundActivity.Attach attachType;
    private ProgressBar emptyProgressBar;
    private String search;

    private ListView attachList;
    private Adapter activeAdapter = null;

    /**
     * Tasks are held weakly, so this list never keeps a finished task alive; a reference that has
     * already been cleared is skipped when cancelling.
     */
    private ArrayList<WeakReference<AsyncTask>> taskList  = new ArrayList<WeakReference<AsyncTask>>();

    /**
     * Results of the latest podcast and SoundCloud searches, written in a task's doInBackground
     * and read in that task's onPostExecute.
     */
    protected ArrayList<ItunesAlbum> lastPCAL;
    protected ArrayList<TracksResponse> lastSCAL;


    /**
     * The page number must be 0 or 1; onCreate turns it into the tab type through attachFromInt.
     */
    public static AttachFragment create(int pageNumber){
        AttachFragment fragment = new AttachFragment();
        Bundle argments = new Bundle();
        argments.putInt(PAGE_NUMBER,pageNumber);
        fragment.setArguments(argments);
        return fragment;
    }

    public AttachSoundActivity.Attach getAttachType(){ return attachType;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so attachType is set before the switch there reads
        // it.
        attachType = attachFromInt(getArguments().getInt(PAGE_NUMBER));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_attach, container, false);
        attachList = (ListView)rootView.findViewById(R.id.attach_list);
        emptyProgressBar = (ProgressBar)rootView.findViewById(R.id.empty_progress_bar);
        emptyProgressBar.setVisibility(View.VISIBLE);

        UserData userData = new UserData(getActivity());
        // The podcast page starts with the last stored podcast query, while the SoundCloud page
        // starts with an empty query; search holds the query each page shows.
        search = userData.getLastPodcastQuery();

        switch (attachType){
            case SOUND_CLOUD:
                search = DEFAULT_SOUNDCLOUD_SEARCH;
                SearchSCTracks scTrack = new SearchSCTracks();
                // The task is kept so that onStop or a later search can cancel it.
                taskList.add(new WeakReference(scTrack.execute(DEFAULT_SOUNDCLOUD_SEARCH)));
                break;

            case PODCAST:
                SearchPCTracks searchPC = new SearchPCTracks();
                taskList.add(new WeakReference(searchPC.execute(search)));
                break;

            default:
                break;
        }

        return rootView;
    }

    @Override
    public void onStop() {
        // The adapter is cancelled first, then every task that is still reachable.
        onChange();

        for(WeakReference<AsyncTask> task: taskList){
            if(task.get() != null){
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a
                // search from before the stop does not install a new adapter afterwards.
                task.get().cancel(true);
            }
        }

        super.onStop();
    }

    /**
     * Only 0 and 1 map to a type, 0 to SOUND_CLOUD and 1 to PODCAST; any other number returns
     * null, and the switches on attachType cannot run with null.
     */
    public static AttachSoundActivity.Attach attachFromInt(int i){
        AttachSoundActivity.Attach attach = null;
        switch (i){
            case 0:
                attach = AttachSoundActivity.Attach.SOUND_CLOUD;
                break;

            case 1:
                attach = AttachSoundActivity.Attach.PODCAST;
                break;
        }
        return attach;
    }

    public void onChange(){
        // The cast requires the active adapter to implement AttachPlayerInterface; while no
        // adapter is stored, nothing happens.
        if(activeAdapter != null) ((AttachPlayerInterface)activeAdapter).cancel();
    }
    public void onTypeSearch(String newSearch){
        Log.d(TAG,newSearch);
        onChange();

        // only search again when the query changed
        if(newSearch.equalsIgnoreCase(search) == false){
            search = newSearch;

            // Clearing the list and showing the progress bar is posted to the UI thread, so this
            // method may be called from another thread; the new search below starts without
            // waiting for that.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    attachList.setAdapter(null);
                    emptyProgressBar.setVisibility(View.VISIBLE);
                }
            });

            // Earlier searches are cancelled so that only the newest query's result reaches the
            // list.
            for(WeakReference<AsyncTask> task: taskList){
                if(task.get() != null){
                    task.get().cancel(true);
                }
            }

            switch (attachType){
                case SOUND_CLOUD:
                    SearchSCTracks scTrack = new SearchSCTracks();
                    taskList.add(new WeakReference(scTrack.execute(search)));
                    break;

                case PODCAST:
                    String podcastSearch;
                    // An empty query is replaced by DEFAULT_PODCAST_SEARCH for podcasts; otherwise
                    // newSearch is used, which equals search at this point.
                    if(search.isEmpty()) {
                        podcastSearch = DEFAULT_PODCAST_SEARCH;
                    } else {
                        podcastSearch = newSearch;
                    }
                    SearchPCTracks searchPC = new SearchPCTracks();
                    taskList.add(new WeakReference(searchPC.execute(podcastSearch)));
                    break;

                default:
                    break;
            }
        }
    }

    class SearchPCTracks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            PodcastController controller = new PodcastController(getActivity());
            // Runs on the background thread and stores the list for onPostExecute.
            lastPCAL = controller.searchPCTracks(params[0]);

            Log.v("PCTRACK", "we got "+lastPCAL.size()+" search podcast monkeys");
            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result gets a single null entry, so the adapter receives one null
                    // item instead of an empty list.
                    if(lastPCAL.size() == 0) lastPCAL.add(null);
                    PodcastAdapter adapter = new PodcastAdapter(getActivity(),lastPCAL);
                    // The host activity must be an AttachSoundActivity, or this cast throws.
                    adapter.setListener((AttachSoundActivity) getActivity());
                    attachList.setAdapter(adapter);
                    emptyProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    class SearchSCTracks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            SoundCloudController controller = new SoundCloudController(getActivity());
            TracksResponse[] items = controller.searchSCTracks(params[0]);

            // Copying into a new ArrayList is required because Arrays.asList returns a fixed-size
            // list, and onPostExecute may add a null entry.
            lastSCAL = new ArrayList(Arrays.asList(items));


            Log.v("SCTRACK", "we got "+items.length+" search monkeys");
            return "";

        }


        @Override
        protected void onPostExecute(String result) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(lastSCAL.size() == 0) lastSCAL.add(null);
                    SoundCloudAdapter adapter = new SoundCloudAdapter(getActivity(),lastSCAL);
                    adapter.setListener((AttachSoundActivity) getActivity());
                    attachList.setAdapter(adapter);
                    // Stored so that onChange can cancel this adapter later.
                    activeAdapter = adapter;
                    emptyProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
