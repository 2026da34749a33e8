/*
 * Exercises recording, editing, attaching and posting a voice message under Robolectric, waiting
 * in real time wherever the app works on its own threads. Before each test, phone points the app
 * at the test backend, installs Microphone as the source of every AudioRecord and binds the app's
 * services. recorded drives RecordActivity through a second of recording; samples and pcm then
 * read back the stage files of the record folder. open and back pass intents and results between
 * activities as the system would, while row, barShows and TestSupport.waitFor poll until
 * background work shows. Later tests cover the old record tab and its studio, CalviRaRecorder
 * through Reports, and the hhsound studio.
 */
package com.calvira.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.android.Adapters.PostHolder;
import com.calvira.android.AttachSound.AttachSoundActivity;
import com.calvira.android.AttachSound.PodcastActivity;
import com.calvira.android.Fragments.TextFragment;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.Record;
import com.calvira.android.hhbase.UserData.UserData;
import com.calvira.android.hhsound.RecordTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Recording a message in RecordActivity, editing it in the studios, attaching a sound, and its
 * upload through the upload bar; the old record tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The microphone as a phone feeds it, in real time: sample n of a recording is n / 10, a slow
	 * ramp, so each part of the sound tells where it was recorded.
	 */
	private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Counts samples across reads, so the ramp runs on instead of restarting with each buffer.
		 * One second in, sample 44100 has the value 4410, and values stay inside a short for about
		 * 7.4 seconds, up to sample 327670.
		 */
		private int sample;

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
			// At most 4410 bytes per read (2205 samples, 50 ms), rounded down to an even count so
			// that each read holds whole samples.
			size = Math.min(size, 4410) & ~1;
			for (int i = 0; i < size; i += 2, sample++) {
				// Little-endian 16-bit, low byte first: sample 25700 has the value 2570, written
				// as 0x0A and then 0x0A.
				data[offset + i] = (byte) (sample / 10);
				data[offset + i + 1] = (byte) (sample / 10 >> 8);
			}
			try {
				// Sleeps as long as the bytes last at 88200 bytes a second, so 4410 bytes take 50
				// ms and a recording's length follows the wall clock.
				Thread.sleep(size * 1000L / 88200);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so that whoever interrupted the recording thread can
				// still see it.
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	@Before
	public void phone() {
		TestSupport.backend();
		// A new Microphone for each test, so every recording's ramp starts at zero.
		ShadowAudioRecord.setSource(new Microphone());
		TestSupport.bindServices();
	}

	/** Records about a second in a new RecordActivity started with this intent. */
	private static RecordActivity recorded(Intent intent) throws Exception {
		// The same button starts and stops recording, a real second apart because Microphone feeds
		// in real time; the test takes the enabled send button as the sign that the recording is
		// ready.
		final RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
		screen.findViewById(R.id.record_button).performClick();
		Thread.sleep(1000);
		screen.findViewById(R.id.record_button).performClick();
		TestSupport.waitFor(() -> screen.findViewById(R.id.record_send).isEnabled());
		return screen;
	}

	/** The samples of a stage file of the only record. */
	private short[] samples(String stage) throws Exception {
		// Exactly one record folder must exist under the files folder; the stage file is read from
		// inside it.
		File[] records = new File(app.getFilesDir(), Record.getCommonFolder()).listFiles();
		assertEquals(1, records.length);
		return pcm(new File(records[0], stage));
	}

	/** The samples of a raw 16-bit file. */
	private static short[] pcm(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		// An odd trailing byte is dropped by the integer division.
		short[] s = new short[bytes.length / 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	/** The screen that from started, opened as the phone would open it. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		// Built from the intent that from started, then set up and given window focus, as a shown
		// screen would have.
		return Robolectric.buildActivity(screen, ProfileSettingsTest.started(from, screen)).setup().windowFocusChanged(true).get();
	}

	/** Hands what screen finished with to the one that started it for a result. */
	private static void back(Activity from, Activity screen) throws Exception {
		// Waits for the screen to finish so its result code and data are final, then delivers them
		// to from against the intent it started for a result, as onActivityResult would receive
		// them.
		TestSupport.waitFor(screen::isFinishing);
		Intent opened = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The list row, once shown, whose view textId reads text. */
	private static View row(final ListView list, final int textId, final String text) throws Exception {
		// One-element array so the polling lambda can hand the view out. Each poll lays the list
		// out in a tall 480 by 4000 box so adapter rows exist as children; the last matching child
		// wins.
		final View[] found = new View[1];
		TestSupport.waitFor(() -> {
			list.layout(0, 0, 480, 4000);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(textId);
				if (t != null && text.equals(t.getText().toString())) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The badge of the first slot of HomeActivity's upload bar, once it shows this state. */
	private static void barShows(HomeActivity home, final int badge) throws Exception {
		final RecyclerView bar = (RecyclerView) home.findViewById(R.id.upload_list);
		TestSupport.waitFor(() -> {
			// The layout makes the RecyclerView bind its first slot. The badge counts only when it
			// is visible and its drawable was created from the expected resource.
			bar.layout(0, 0, 480, 100);
			View slot = bar.getChildAt(0);
			ImageView view = slot == null ? null : (ImageView) slot.findViewById(R.id.userBadge);
			return view != null && view.getVisibility() == View.VISIBLE && view.getDrawable() != null
					&& shadowOf(view.getDrawable()).getCreatedFromResId() == badge;
		});
	}

	/** This user's posts, newest first, as the server lists them. */
	private static Post[] posts(String user, String token) {
		// The no-argument PostController is enough here, since the server call needs only the
		// token.
		return new PostController().getUserFeed(user, null, null, null, token).getData().getPosts();
	}

	/** Attaches the first SoundCloud track found for the query. */
	private static void attachSoundCloud(RecordActivity screen, String query, String title) throws Exception {
		// The query is typed before row starts polling, so the title is looked for in the search
		// results; the attach button of that row picks the track, and back returns the picker's
		// result to screen.
		screen.findViewById(R.id.record_attach).performClick();
		AttachSoundActivity attach = open(screen, AttachSoundActivity.class);
		((EditText) attach.findViewById(R.id.search_attach)).setText(query);
		row((ListView) attach.findViewById(R.id.attach_list), R.id.sc_title, title).findViewById(R.id.sd_attach_button).performClick();
		back(screen, attach);
	}

	@Test
	public void recordAMessage() throws Exception {
		RecordActivity screen = recorded(new Intent(app, RecordActivity.class));
		short[] voice = samples("kSoundPathOriginal.pcm");
		// A full second would be 44100 samples; the lower bound leaves room for the time recording
		// takes to start.
		assertTrue(voice.length > 30000);
		// Every thousandth sample equals the ramp value i / 10, so the file starts with the
		// microphone's first sample and has lost nothing up to its end.
		for (int i = 0; i < voice.length; i += 1000) {
			assertEquals(i / 10, voice[i]);
		}
		// Locale.US keeps a dot as the separator: 45000 samples give 1.0204 s, shown as "1.02
		// sec".
		String seconds = new java.text.DecimalFormat("##.##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(voice.length / 44100.0);
		assertEquals(seconds + " sec", text(screen, R.id.record_time));
	}

	/** A finger takes each thumb of the studio's range bar a third of the way in, left then right. */
	private static void keepTheMiddleThird(Activity studio) throws Exception {
		// The range bar is the first child of the placeholder and must be laid out with a width
		// before it can be dragged.
		final View bar = ((ViewGroup) studio.findViewById(R.id.seekbar_placeholder)).getChildAt(0);
		int width = bar.getWidth();
		assertTrue(width > 0);
		// With a width of 480, the left thumb moves from 0 to 160 and the right from 480 to 320.
		// Each drag starts a trim that disables the bar, so the next drag waits until it is
		// enabled again.
		for (int[] drag : new int[][] { { 0, width / 3 }, { width, width * 2 / 3 } }) {
			long now = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, drag[0], 5, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, drag[1], 5, 0));
			TestSupport.waitFor(bar::isEnabled);
		}
	}

	@Test
	public void trimKeepsTheChosenPart() throws Exception {
		RecordActivity screen = recorded(new Intent(app, RecordActivity.class));
		screen.findViewById(R.id.record_studio).performClick();
		final CRecordStudioActivity studio = open(screen, CRecordStudioActivity.class);
		keepTheMiddleThird(studio);
		studio.findViewById(R.id.close_button_ok).performClick();
		// The result Record holds the kept range as fractions of the recording, offset and inset;
		// it is read before back delivers it to screen.
		Record record = shadowOf(studio).getResultIntent().getParcelableExtra("Record");
		back(screen, studio);

		short[] voice = samples("kSoundPathOriginal.pcm"), trimmed = samples("kSoundPathTrimmed.pcm");
		// With 45000 samples and an offset of 0.333, from is 14985. The ramp rises by 1 every ten
		// samples, so neighbouring values differ by at most 1, the tolerance for the first and
		// last samples; the length may differ by 2 through rounding.
		int from = (int) (record.getOffset() * voice.length), to = (int) (record.getInset() * voice.length);
		assertTrue(from > 0 && to < voice.length);
		assertEquals(to - from, trimmed.length, 2);
		assertEquals(voice[from], trimmed[0], 1);
		assertEquals(voice[to - 1], trimmed[trimmed.length - 1], 1);
		// The new duration is the trimmed sample count at 44100 a second; the screen shows its
		// text followed by " sec".
		assertEquals(trimmed.length / 44100.0, record.getCurrentDurationNumber(), 0.001);
		assertEquals(record.getCurrentDurationText() + " sec", text(screen, R.id.record_time));
	}

	@Test
	public void beginningAndEndingSounds() throws Exception {
		// The phone's decoder reads the two sounds: 3.5 s at 1000, then 0.5 s at -2000.
		for (Object[] sound : new Object[][] { { "Bang.mp3", 7 * 22050, 1000 }, { "Antidote.mp3", 22050, -2000 } }) {
			// Bang has 7 * 22050 = 154350 samples (3.5 s) and Antidote has 22050 (0.5 s). Each
			// sample takes two little-endian bytes, all set to the sound's level.
			ByteBuffer pcm = ByteBuffer.allocate((Integer) sound[1] * 2).order(ByteOrder.LITTLE_ENDIAN);
			while (pcm.hasRemaining()) {
				pcm.putShort((short) (int) (Integer) sound[2]);
			}
			ShadowMediaExtractor.addTrack(DataSource.toDataSource(app.getFilesDir().getPath() + "/" + sound[0]),
					MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), pcm.array());
		}
		RecordActivity screen = recorded(new Intent(app, RecordActivity.class));
		screen.findViewById(R.id.record_studio).performClick();
		CRecordStudioActivity studio = open(screen, CRecordStudioActivity.class);
		// Each sound button is disabled while the studio works the sound in, so the next tap waits
		// until it is enabled.
		for (int button : new int[] { R.id.buttonBang, R.id.buttonAntidote }) {
			final View sound = studio.findViewById(button);
			sound.performClick();
			TestSupport.waitFor(sound::isEnabled);
		}
		studio.findViewById(R.id.close_button_ok).performClick();
		back(screen, studio);

		short[] voice = samples("kSoundPathOriginal.pcm"), out = samples("kSoundPathSoundMixed.pcm");
		// The voice comes in 3 s into Bang and Antidote follows.
		int at = 3 * 44100;
		// at is 3 * 44100 = 132300 samples, and Bang still has 22050 samples to go. The output is
		// Bang's start, then the voice with the end of Bang mixed under it, then all 22050 samples
		// of Antidote: at + voice + 22050 in all.
		assertEquals(at + voice.length + 22050, out.length);
		assertEquals(1000, out[at - 1]);
		// At at + 5000, Bang, which lasts until sample 154350, still plays, so its 1000 adds to
		// the voice. By the voice's last sample Bang has ended, because the voice is over 30000
		// samples, longer than the 22050 that Bang has left.
		assertEquals(1000 + voice[5000], out[at + 5000]);
		assertEquals(voice[voice.length - 1], out[at + voice.length - 1]);
		assertEquals(-2000, out[out.length - 1]);
	}

	@Test
	public void addAComment() throws Exception {
		RecordActivity screen = recorded(new Intent(app, RecordActivity.class));
		screen.findViewById(R.id.record_comment).performClick();
		RecordTextActivity comment = open(screen, RecordTextActivity.class);
		((EditText) comment.findViewById(R.id.comment_text)).setText("Hello #world");
		// Twelve characters typed leave 108, so the counter counts down from 120.
		assertEquals("108", text(comment, R.id.char_left));
		// sendResult is called directly with no view, as the send tap would call it.
		comment.sendResult(null);
		back(screen, comment);
		assertEquals("Hello #world", text(screen, R.id.record_comment_text));
	}

	@Test
	public void attachAPodcastEpisode() throws Exception {
		RecordActivity screen = recorded(new Intent(app, RecordActivity.class));
		screen.findViewById(R.id.record_attach).performClick();
		AttachSoundActivity attach = open(screen, AttachSoundActivity.class);
		((android.support.v4.view.ViewPager) attach.findViewById(R.id.pager)).setCurrentItem(1);
		// The pager holds the attach fragments; the one whose attach type is PODCAST supplies the
		// podcast list.
		View podcasts = null;
		for (android.support.v4.app.Fragment page : attach.getSupportFragmentManager().getFragments()) {
			if (((com.calvira.android.Fragments.AttachFragment) page).getAttachType() == AttachSoundActivity.Attach.PODCAST) {
				podcasts = page.getView();
			}
		}
		ListView shows = (ListView) podcasts.findViewById(R.id.attach_list);
		((EditText) attach.findViewById(R.id.search_attach)).setText("zzzz");
		// A query with no matches leaves a single null item, which the adapter draws as the
		// "Nothing found." row.
		TestSupport.waitFor(() -> shows.getCount() == 1 && shows.getAdapter().getItem(0) == null);
		assertEquals(View.VISIBLE, row(shows, R.id.message_textView, "Nothing found.").findViewById(R.id.message_textView).getVisibility());
		((EditText) attach.findViewById(R.id.search_attach)).setText("cooking");
		// Tapping a show opens PodcastActivity for it. Results are then handed back innermost
		// first: the episode to the picker, then the picker to screen.
		row(shows, R.id.sc_title, "Cooking Together").performClick();
		PodcastActivity podcast = open(attach, PodcastActivity.class);
		row((ListView) podcast.findViewById(R.id.pc_list), R.id.pc_title, "Soups for winter").findViewById(R.id.sd_attach_button).performClick();
		back(attach, podcast);
		back(screen, attach);
		assertEquals("Soups for winter", text(screen, R.id.record_attach_text));
	}

	@Test
	public void attachTabsSwitchAfterTheScreenIsRecreated() throws Exception {
		org.robolectric.android.controller.ActivityController<AttachSoundActivity> controller =
				Robolectric.buildActivity(AttachSoundActivity.class).setup().windowFocusChanged(true);
		// Recreated as on a configuration change. The pager must have both pages again before
		// switching to the second, which must then show the podcast search hint.
		AttachSoundActivity attach = controller.recreate().windowFocusChanged(true).get();
		TestSupport.waitFor(() -> ((ViewGroup) attach.findViewById(R.id.pager)).getChildCount() == 2);
		((android.support.v4.view.ViewPager) attach.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals(app.getString(R.string.pc_search_hint), ((EditText) attach.findViewById(R.id.search_attach)).getHint().toString());
	}

	@Test
	public void soundCloudSearchesTheTextOfTheStoredPodcastQuery() throws Exception {
		AttachSoundActivity attach = Robolectric.buildActivity(AttachSoundActivity.class).setup().windowFocusChanged(true).get();
		ListView tracks = (ListView) attach.findViewById(R.id.attach_list);
		// The SoundCloud tab first loads its initial list, in which City Rain appears; typing the
		// stored podcast query then leaves the single null item of an empty result.
		row(tracks, R.id.sc_title, "City Rain");
		((EditText) attach.findViewById(R.id.search_attach)).setText(new UserData(app).getLastPodcastQuery());
		TestSupport.waitFor(() -> tracks.getCount() == 1 && tracks.getAdapter().getItem(0) == null);
	}

	@Test
	public void aStreamThatFailsToLoadLeavesItsRowAsBefore() throws Exception {
		// The first podcast found for cooking opens PodcastActivity through the PCTRACK extra.
		com.calvira.android.REST.ItunesAlbum album = new com.calvira.android.REST.PodcastController(app).searchPCTracks("cooking").get(0);
		Intent intent = new Intent(app, PodcastActivity.class).putExtra("PCTRACK", album);
		ListView shows = (ListView) Robolectric.buildActivity(PodcastActivity.class, intent).setup().get().findViewById(R.id.pc_list);
		View episode = row(shows, R.id.pc_title, "Soups for winter");
		String url = ((com.calvira.android.REST.RESTfulModels.Track) shows.getItemAtPosition(shows.getPositionForView(episode))).getStreamUrl();
		// Makes the media player fail on this episode's stream; after the tap, the row must again
		// show the user name with the play status hidden.
		org.robolectric.shadows.ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("unreachable"));
		episode.performClick();
		TestSupport.waitFor(() -> episode.findViewById(R.id.pc_username).getVisibility() == View.VISIBLE
				&& episode.findViewById(R.id.pc_play_status).getVisibility() == View.GONE);

		// The same check for a SoundCloud row, with the stream URL built from SOUNDCLOUDURL and
		// the client id.
		url = Constants.SOUNDCLOUDURL + "tracks/104/stream?client_id=" + com.calvira.android.hhbase.Constants.SCCLIENTID;
		org.robolectric.shadows.ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("unreachable"));
		AttachSoundActivity attach = Robolectric.buildActivity(AttachSoundActivity.class).setup().windowFocusChanged(true).get();
		View track = row((ListView) attach.findViewById(R.id.attach_list), R.id.sc_title, "City Rain");
		track.performClick();
		TestSupport.waitFor(() -> track.findViewById(R.id.sc_play_count).getVisibility() == View.VISIBLE
				&& track.findViewById(R.id.sc_play_status).getVisibility() == View.GONE);
	}

	@Test
	public void aRowOfNothingFoundReusedForAResult() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup parent = new ListView(screen);
		java.util.ArrayList<com.calvira.android.REST.RESTfulModels.TracksResponse> tracks = new java.util.ArrayList<>();
		tracks.add(null);
		tracks.add(new com.calvira.android.REST.SoundCloudController(screen).searchSCTracks("rain")[0]);
		com.calvira.android.Adapters.SoundCloudAdapter soundCloud = new com.calvira.android.Adapters.SoundCloudAdapter(screen, tracks);
		// Position 0 holds null and draws the nothing-found row. That view is passed back as the
		// recycled view for position 1, a real result, which must hide the message and show each
		// result field again. The podcast adapter is checked against the same ids.
		View row = soundCloud.getView(1, soundCloud.getView(0, null, parent), parent);
		java.util.ArrayList<com.calvira.android.REST.ItunesAlbum> albums = new java.util.ArrayList<>();
		albums.add(null);
		albums.add(new com.calvira.android.REST.PodcastController(screen).searchPCTracks("cooking").get(0));
		com.calvira.android.Adapters.PodcastAdapter podcasts = new com.calvira.android.Adapters.PodcastAdapter(screen, albums);
		View album = podcasts.getView(1, podcasts.getView(0, null, parent), parent);
		for (View reused : new View[] { row, album }) {
			assertEquals(View.GONE, reused.findViewById(R.id.message_textView).getVisibility());
			for (int id : new int[] { R.id.sc_title, R.id.sc_username, R.id.sc_length, R.id.sc_play_count, R.id.sc_row_image, R.id.sd_attach_button }) {
				assertEquals(View.VISIBLE, reused.findViewById(id).getVisibility());
			}
		}
	}

	@Test
	public void theActiveSoundKeepsItsPictureWhenRowsAreReused() throws Exception {
		com.calvira.android.Adapters.SoundsAdapter sounds = new com.calvira.android.Adapters.SoundsAdapter(app, com.calvira.android.Adapters.SoundsAdapter.SoundType.EFFECT);
		ViewGroup parent = new ListView(app);
		// The first view is marked active and then recycled for position 1, while position 0 is
		// drawn fresh: the active picture must follow position 0, not the recycled view.
		View first = sounds.getView(0, null, parent);
		sounds.setActiveImageView(first);
		String[] pictures = new String[2];
		for (int position : new int[] { 1, 0 }) {
			ImageView picture = (ImageView) sounds.getView(position, position == 1 ? first : null, parent).findViewById(R.id.sound_image);
			pictures[position] = app.getResources().getResourceEntryName(shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
		assertTrue(pictures[0], pictures[0].endsWith("active"));
		assertTrue(pictures[1], !pictures[1].endsWith("active"));
	}

	@Test
	public void uploadAndPostWithItsAttachment() throws Exception {
		String user = TestSupport.newName("poster");
		String token = TestSupport.signUp(user);
		// HomeActivity is set up first, so its upload bar exists to report the upload that send
		// starts.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RecordActivity screen = recorded(new Intent(app, RecordActivity.class));
		attachSoundCloud(screen, "rain", "City Rain");
		// Send finishes the screen at once; the upload carries on in the background until the
		// first slot of the bar shows the uploaded badge.
		screen.findViewById(R.id.record_send).performClick();
		assertTrue(screen.isFinishing());
		barShows(home, R.drawable.soundmanager_state_uploaded);

		Post post = posts(user, token)[0];
		assertEquals("soundcloud", post.getAttach().getType());
		assertEquals("City Rain", post.getAttach().getTitle());
		// The type, title and duration of the attachment come from the server's copy of the post.
		assertEquals(322000, post.getAttach().getDuration());
	}

	@Test
	public void replyToAPostWithARecording() throws Exception {
		String author = TestSupport.newName("author");
		Post original = TestSupport.post(TestSupport.register(author), "What do you think?");
		String user = TestSupport.newName("replier");
		String token = TestSupport.signUp(user);
		Robolectric.buildActivity(HomeActivity.class).setup();
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, new Intent(app, FeedActivity.class).putExtra("user", author)).setup().get();
		// Polls until a post row, tagged with its PostHolder, is laid out, then taps its reply
		// button once and stops polling.
		final ListView list = feed.posts.getRefreshableView();
		TestSupport.waitFor(() -> {
			list.layout(0, 0, 480, 4000);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i).getTag() instanceof PostHolder) {
					((PostHolder) list.getChildAt(i).getTag()).reply.performClick();
					return true;
				}
			}
			return false;
		});
		// The reply opens RecordActivity through the application, so the intent is taken from its
		// started activities and used to build the recording screen.
		Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), reply.getComponent().getClassName());
		RecordActivity screen = recorded(reply);
		assertTrue(text(screen, R.id.record_reply_text).contains(author));
		screen.findViewById(R.id.record_send).performClick();

		// The upload runs in the background, so the replier's post count is polled. Any post in
		// the conversation by the replier that points at the original counts.
		TestSupport.waitFor(() -> posts(user, token).length == 1);
		boolean replied = false;
		for (Post p : new PostController().getCoversation(author, original.getPostId(), null, null, null, token).getData()) {
			replied |= user.equals(p.getUsername()) && original.getPostId().equals(p.getReplyTo().getPostId());
		}
		assertTrue(replied);
	}

	@Test
	public void aFailedUploadIsShownAndSentAgain() throws Exception {
		String user = TestSupport.newName("retry");
		String token = TestSupport.signUp(user);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// An unknown token makes the upload fail, which leaves no post on the server.
		new UserData(app).setAccessToken("expired");
		recorded(new Intent(app, RecordActivity.class)).findViewById(R.id.record_send).performClick();
		barShows(home, R.drawable.soundmanager_state_failed);
		assertEquals(0, posts(user, token).length);

		// The valid token is restored before the failed slot is tapped. The tap reopens
		// RecordActivity with that recording, and sending it again succeeds.
		new UserData(app).setAccessToken(token);
		((RecyclerView) home.findViewById(R.id.upload_list)).getChildAt(0).performClick();
		RecordActivity again = open(home, RecordActivity.class);
		again.findViewById(R.id.record_send).performClick();
		barShows(home, R.drawable.soundmanager_state_uploaded);
		assertEquals(1, posts(user, token).length);
	}

	@Test
	public void oldRecordTabWithPitchAndSpeed() throws Exception {
		String user = TestSupport.newName("oldtab");
		String token = TestSupport.signUp(user);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_record).performClick();
		View button = home.findViewById(R.id.imageButton);
		button.performClick();
		// The phone's recorder writes its AAC: about a second of ADTS frames.
		File recording = new File(Environment.getExternalStorageDirectory(), "audiorecord.mp4");
		// 43 frames of 107 bytes, each a 7-byte header and 100 zero bytes, are written where the
		// old tab's recorder keeps its file, before the second tap stops recording.
		ByteBuffer aac = ByteBuffer.allocate(43 * 107);
		for (int i = 0; i < 43; i++) {
			aac.put(new byte[] { (byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x40, 0x0d, 0x7f, (byte) 0xfc }).put(new byte[100]);
		}
		Files.write(recording.toPath(), aac.array());
		button.performClick();
		// Stopping opens RecordStudioActivity for a result; the studio here is built from that
		// same intent.
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		RecordStudioActivity studio = Robolectric.buildActivity(RecordStudioActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();

		// Pitch and speed all the way up: twice as fast, the sound takes half its time.
		for (int bar : new int[] { R.id.studio_pitch_bar, R.id.studio_speed_bar }) {
			View seek = studio.findViewById(bar);
			long now = SystemClock.uptimeMillis();
			seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seek.getWidth(), 5, 0));
			seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, seek.getWidth(), 5, 0));
		}
		assertEquals("0.5s", text(studio, R.id.duration));

		// Send goes through the options menu. Its TextFragment, tagged dialog, shows its OK button
		// only when ready, and the resulting post is polled for on the server.
		studio.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
		TestSupport.waitFor(() -> studio.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		final TextFragment dialog = (TextFragment) studio.getSupportFragmentManager().findFragmentByTag("dialog");
		TestSupport.waitFor(() -> dialog.getView().findViewById(R.id.ok_button).getVisibility() == View.VISIBLE);
		((EditText) dialog.getView().findViewById(R.id.comment_text)).setText("From the old tab");
		dialog.getView().findViewById(R.id.ok_button).performClick();
		TestSupport.waitFor(() -> posts(user, token).length == 1);
		assertEquals("From the old tab", posts(user, token)[0].getDescription());
		assertTrue(studio.isFinishing());
	}

	/** About a second of AAC as the phone's recorder writes it: ADTS frames. */
	private static byte[] adtsSecond() {
		// 43 frames of 107 bytes fill the buffer exactly, so the loop writes 4601 bytes.
		ByteBuffer aac = ByteBuffer.allocate(43 * 107);
		while (aac.hasRemaining()) {
			aac.put(new byte[] { (byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x40, 0x0d, 0x7f, (byte) 0xfc }).put(new byte[100]);
		}
		return aac.array();
	}

	/** The old studio as the old record tab opens it, on the recording file holding these bytes, or none. */
	private static RecordStudioActivity oldStudio(byte[] recording) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "audiorecord.mp4");
		// The previous file is removed first, so a null recording leaves no file at the path the
		// studio receives in its filename extra.
		file.delete();
		if (recording != null) {
			Files.write(file.toPath(), recording);
		}
		return Robolectric.buildActivity(RecordStudioActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecordStudioActivity.class).putExtra("filename", file.getPath())).setup().get();
	}

	/** Taps send in the old studio; returns its dialog once shown. */
	private static TextFragment oldStudioSends(final RecordStudioActivity studio) throws Exception {
		studio.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
		TestSupport.waitFor(() -> studio.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		return (TextFragment) studio.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	@Test
	public void oldStudioSpeedJustAboveNormal() throws Exception {
		RecordStudioActivity studio = oldStudio(adtsSecond());
		android.widget.SeekBar seek = (android.widget.SeekBar) studio.findViewById(R.id.studio_speed_bar);
		long now = SystemClock.uptimeMillis();
		// Three fifths of the width puts the progress between 50, the centre, and 75.
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seek.getWidth() * 3 / 5, 5, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, seek.getWidth() * 3 / 5, 5, 0));
		// A little right of the centre: a little faster, so the second takes less.
		assertTrue(seek.getProgress() > 50 && seek.getProgress() < 75);
		String shown = text(studio, R.id.duration);
		// The shown duration is parsed without its trailing s and must be under the one second
		// recorded.
		assertTrue(shown, Float.parseFloat(shown.replace("s", "")) < 1);
	}

	@Test
	public void oldStudioSendsAgainWithoutTheEffect() throws Exception {
		TestSupport.signUp(TestSupport.newName("again"));
		RecordStudioActivity studio = oldStudio(adtsSecond());
		File merged = new File(Environment.getExternalStorageDirectory(), "audiorecord_out_merged.m4a");
		long[] sizes = new long[2];
		for (int i = 0; i < 2; i++) {
			// The bell is picked for the first send and taken off for the second.
			studio.findViewById(R.id.effect_bell).performClick();
			final TextFragment dialog = oldStudioSends(studio);
			// The OK button shows once the merge is done, so the merged file's size is read at
			// that point. Cancel closes the dialog, and the next round waits until it is gone.
			TestSupport.waitFor(() -> dialog.getView().findViewById(R.id.ok_button).getVisibility() == View.VISIBLE);
			sizes[i] = merged.length();
			dialog.getView().findViewById(R.id.cancel_button).performClick();
			TestSupport.waitFor(() -> studio.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		}
		// Without the bell the merged file is smaller, and IsoFile's size matches the file's
		// length, so the second write left no bytes of the longer first one behind.
		assertTrue(sizes[1] < sizes[0]);
		assertEquals(sizes[1], new com.coremedia.iso.IsoFile(merged.getPath()).getSize());
	}

	@Test
	public void oldStudioMergeFailureClosesTheDialog() throws Exception {
		// A recording the merge cannot read as AAC.
		final RecordStudioActivity studio = oldStudio("not a sound".getBytes());
		studio.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
		// The merge fails on bytes that are not AAC; the studio stays open, but its dialog must be
		// gone.
		TestSupport.waitFor(() -> studio.getSupportFragmentManager().findFragmentByTag("dialog") == null);
	}

	@Test
	public void oldStudioWithoutARecordingClosesTheDialog() throws Exception {
		final RecordStudioActivity studio = oldStudio(null);
		// With no file at all, send likewise ends with no dialog.
		studio.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
		TestSupport.waitFor(() -> studio.getSupportFragmentManager().findFragmentByTag("dialog") == null);
	}

	/** HomeActivity of a new user, recording on its old record tab. */
	private static HomeActivity recordingOnTheOldTab(String name) {
		// Signs up a new user, then opens the old record tab, where the first tap starts
		// recording.
		TestSupport.signUp(TestSupport.newName(name));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_record).performClick();
		home.findViewById(R.id.imageButton).performClick();
		return home;
	}

	/** The studio that the old record tab opened answers with this result. */
	private static void studioAnswers(HomeActivity home, int result) throws Exception {
		// Delivers the result to HomeActivity as if the studio it opened had finished with it.
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, result, null);
	}

	@Test
	public void oldRecordTabRecordsAgainAfterAFullTake() throws Exception {
		HomeActivity home = recordingOnTheOldTab("fulltake");
		View button = home.findViewById(R.id.imageButton);
		// The ten seconds run out and the studio opens; the user comes back from it without posting.
		Thread.sleep(10500);
		studioAnswers(home, Activity.RESULT_CANCELED);
		// The button is enabled again once the cancelled result is handled; a new tap starts
		// recording, which the visible timer shows.
		TestSupport.waitFor(button::isEnabled);
		button.performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.timer).getVisibility());
	}

	@Test
	public void oldRecordTabRecordsAgainAfterAPost() throws Exception {
		HomeActivity home = recordingOnTheOldTab("posted");
		View button = home.findViewById(R.id.imageButton);
		// The second tap stops recording and opens the studio, which then answers that it posted.
		button.performClick();
		// The studio posted the recording; the home tab shows, and later the record tab again.
		studioAnswers(home, Activity.RESULT_OK);
		TestSupport.waitFor(() -> true);
		home.findViewById(R.id.tab_record).performClick();
		// Back on the record tab, the button must be ready for a new recording.
		assertTrue(button.isEnabled());
	}

	@Test
	public void oldRecordTabLeftWhileRecording() throws Exception {
		TestSupport.signUp(TestSupport.newName("left"));
		org.robolectric.android.controller.ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.tab_record).performClick();
		home.get().findViewById(R.id.imageButton).performClick();
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected here instead of ending the run; the
		// previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			// The activity is torn down while recording; 1.5 s gives the countdown time for a tick
			// after destroy.
			home.pause().stop().destroy();
			// The countdown would tick on after a second.
			Thread.sleep(1500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(null, crash[0]);
	}

	/** What CalviRaRecorder reports: the seconds played (0 once playing ends), a finished recording. */
	private static class Reports implements com.calvira.android.Interfaces.CalviRaRecorderCommunicationInterface,
			com.calvira.android.Interfaces.CIPlayerListener {
		/**
		 * Callbacks arrive on the recorder's threads while the test reads them, hence the
		 * copy-on-write list and the volatile fields.
		 */
		final java.util.List<Integer> played = new java.util.concurrent.CopyOnWriteArrayList<>();
		volatile Record recorded;
		volatile boolean heard;

		@Override
		public void onStartRecording(Record record) {
		}

		@Override
		public void onFinishRecording(Record record, boolean stopRecordingInAppResume) {
			recorded = record;
		}

		@Override
		public void onUpdatePlayingProgress(int progress) {
			played.add(progress);
		}

		@Override
		public void onUpdateRecordProgress(int milisInFuture, int countDownInterval) {
		}

		@Override
		public void onPlayerFinish(String mediaFile) {
			heard = true;
		}

		@Override
		public void onLengthCalculated(Record record, long duration) {
		}
	}

	/** The speaker as a phone plays: in real time. */
	private static final ShadowAudioTrack.OnAudioDataWrittenListener SPEAKER = (track, data, format) -> {
		try {
			// 88200 bytes a second, so a write holding 2.5 s of samples blocks for 2.5 s, as on a
			// phone.
			Thread.sleep(data.length * 1000L / 88200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	};

	/** CalviRaRecorder telling these reports, with a draft of 2.5 s of silence to play. */
	private Record recorderWithADraft(Reports reports) throws Exception {
		// init ties the singleton to the application and to these reports, both for recording and
		// for playback.
		CalviRaRecorder.getInstance().init(app, reports, reports);
		// 2.5 s of 16-bit samples at 44100 a second is 5 * 44100 = 220500 bytes of silence,
		// written at the path of the draft's original stage.
		Record draft = new Record("draft", 2.5);
		File file = new File(draft.getPathByEffect(Record.Effect.ORIGINAL, app));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[5 * 44100]);
		return draft;
	}

	@Test
	public void recordingAfterAStopWithNoneRunning() throws Exception {
		final Reports reports = new Reports();
		recorderWithADraft(reports);
		// A stop with nothing recording must leave the recorder able to start. Half a second later
		// no finished record has been reported, and the next stop reports one.
		CalviRaRecorder.getInstance().stopRecording();
		CalviRaRecorder.getInstance().startRecording(reports);
		Thread.sleep(500);
		assertEquals(null, reports.recorded);
		CalviRaRecorder.getInstance().stopRecording();
		TestSupport.waitFor(() -> reports.recorded != null);
	}

	@Test
	public void playingWithoutADraftEnds() throws Exception {
		// Clears the singleton by reflection, so this test starts with a recorder that no earlier
		// test set up.
		java.lang.reflect.Field instance = CalviRaRecorder.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		final Reports reports = new Reports();
		CalviRaRecorder.getInstance().init(app, reports, reports);
		// With no draft, playing must still end, which the recorder reports as progress 0.
		CalviRaRecorder.getInstance().startPlayingRecord(null);
		TestSupport.waitFor(() -> reports.played.contains(0));
	}

	@Test
	public void playingAgainAfterAStopOnceItEnded() throws Exception {
		final Reports reports = new Reports();
		Record draft = recorderWithADraft(reports);
		ShadowAudioTrack.addAudioDataListener(SPEAKER);
		try {
			CalviRaRecorder.getInstance().startPlayingRecord(draft);
			// heard means the first playing reached its end. Stopping after that must not keep the
			// second playing from running past its first second.
			TestSupport.waitFor(() -> reports.heard);
			Thread.sleep(100);
			CalviRaRecorder.getInstance().stopPlayingRecord();
			reports.played.clear();
			CalviRaRecorder.getInstance().startPlayingRecord(draft);
			// The second playing is followed past its first second.
			TestSupport.waitFor(() -> reports.played.contains(1));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(SPEAKER);
		}
	}

	@Test
	public void playingStartedTwiceStopsPolling() throws Exception {
		final Reports reports = new Reports();
		Record draft = recorderWithADraft(reports);
		ShadowAudioTrack.addAudioDataListener(SPEAKER);
		try {
			CalviRaRecorder.getInstance().startPlayingRecord(draft);
			// Started twice in a row. Once the end is reported, no further progress may arrive
			// within 200 ms.
			CalviRaRecorder.getInstance().startPlayingRecord(draft);
			TestSupport.waitFor(() -> reports.heard);
			Thread.sleep(100);
			reports.played.clear();
			Thread.sleep(200);
			assertEquals(0, reports.played.size());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(SPEAKER);
		}
	}

	/** The hhsound studio opened by its intent with these extras on a second of silence. */
	private com.calvira.android.hhsound.RecordStudioActivity hhsoundStudio(Intent extras) throws Exception {
		// 88200 bytes is one second of silence at 44100 16-bit samples, matching the duration
		// extra of 1.0; the given extras are copied into an intent aimed at the hhsound studio.
		Files.write(new File(app.getFilesDir(), "kSoundPathOriginal.pcm").toPath(), new byte[88200]);
		return Robolectric.buildActivity(com.calvira.android.hhsound.RecordStudioActivity.class,
				new Intent(extras).setClass(app, com.calvira.android.hhsound.RecordStudioActivity.class).putExtra("duration", "1.0")).setup().get();
	}

	@Test
	public void hhsoundStudioReopenedWithASavedSpeed() throws Exception {
		// The whole sound was kept, 50 % faster.
		final com.calvira.android.hhsound.RecordStudioActivity studio = hhsoundStudio(new Intent().putExtra("speedSelected", 50f).putExtra("maxSelected", 1.0f));
		// The speed bar becomes enabled once the saved speed has been applied. Send then names the
		// tempo stage's file, about 88200 / 1.5 = 58800 bytes long.
		TestSupport.waitFor(studio.findViewById(R.id.studio_speed_bar)::isEnabled);
		studio.sendResult(null);
		String edited = shadowOf(studio).getResultIntent().getStringExtra("audio_path");
		assertEquals("kSoundPathDirac.pcm", edited);
		assertEquals(88200 / 1.5, new File(app.getFilesDir(), edited).length(), 400);
	}

	@Test
	public void hhsoundStudioEffectThenBackground() throws Exception {
		// The phone's decoder reads the dings as half a second and the background as a tenth.
		decoderReads("dings.m4a", 44100);
		decoderReads("joyBg.m4a", 8820);
		final com.calvira.android.hhsound.RecordStudioActivity studio = hhsoundStudio(new Intent());
		for (int button : new int[] { R.id.buttonDings, R.id.buttonHappiness }) {
			studio.findViewById(button).performClick();
			// Each tap waits for the bars to be enabled again, so the second sound is added only
			// after the first is done.
			TestSupport.waitFor(studio.findViewById(R.id.studio_speed_bar)::isEnabled);
		}
		// The second of voice and the half second of dings, each once.
		TestSupport.waitFor(() -> text(studio, R.id.duration).startsWith("1 + 0.5 "));
	}

	@Test
	public void decodingWithoutASoundGivesNoFile() {
		// With a null first argument, no path is returned.
		assertEquals(null, new com.calvira.android.hhsound.Studio.HHDecoder(app, null).decodeAAC(null, "dings.m4a", false));
	}

	/** The phone's decoder reads this sound of the files folder as these many bytes of silence. */
	private void decoderReads(String name, int bytes) {
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(app.getFilesDir().getPath() + "/" + name),
				MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[bytes]);
	}

	@Test
	public void studioClosedWhileALengthIsPending() throws Exception {
		// One second of Bang (88200 bytes) and half a second of Antidote (44100 bytes).
		decoderReads("Bang.mp3", 88200);
		decoderReads("Antidote.mp3", 44100);
		RecordActivity screen = recorded(new Intent(app, RecordActivity.class));
		screen.findViewById(R.id.record_studio).performClick();
		CRecordStudioActivity studio = open(screen, CRecordStudioActivity.class);
		View bang = studio.findViewById(R.id.buttonBang), antidote = studio.findViewById(R.id.buttonAntidote);
		bang.performClick();
		TestSupport.waitFor(bang::isEnabled);
		antidote.performClick();
		TestSupport.waitFor(antidote::isEnabled);
		// Bang taken off, and OK tapped before the new length is known.
		bang.performClick();
		studio.findViewById(R.id.close_button_ok).performClick();
		back(screen, studio);
		// Gives the pending length work time to finish after the studio has closed, then runs
		// whatever it posted to the main thread; the test passes if nothing throws.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void hhsoundStudioStartedByItsIntent() throws Exception {
		// Nothing in the app opens it: it edits kSoundPathOriginal.pcm in the files folder.
		ByteBuffer second = ByteBuffer.allocate(88200).order(ByteOrder.LITTLE_ENDIAN);
		// A sine of amplitude 8000 over 44100 samples, one second long; unlike silence, it lets
		// the trimmed and tempo files be compared sample by sample.
		for (int i = 0; second.hasRemaining(); i++) {
			second.putShort((short) (8000 * Math.sin(i / 10.0)));
		}
		Files.write(new File(app.getFilesDir(), "kSoundPathOriginal.pcm").toPath(), second.array());
		final com.calvira.android.hhsound.RecordStudioActivity studio = Robolectric.buildActivity(com.calvira.android.hhsound.RecordStudioActivity.class,
				new Intent(app, com.calvira.android.hhsound.RecordStudioActivity.class).putExtra("duration", "1.0")).setup().get();
		keepTheMiddleThird(studio);
		File dirac = new File(app.getFilesDir(), "kSoundPathDirac.pcm");
		// The range is shown as "from - to" in seconds. The trimmed file must last that long to
		// within 441 samples, a hundredth of a second.
		String[] shown = text(studio, R.id.txtDuration).split(" - ");
		float from = Float.parseFloat(shown[0]), to = Float.parseFloat(shown[1]);
		short[] trimmed = pcm(new File(app.getFilesDir(), "kSoundPathTrimmed.pcm"));
		assertEquals((to - from) * 44100, trimmed.length, 441);
		// The tempo stage that follows every trim, at 0 and 0, leaves the part as it is.
		assertArrayEquals(trimmed, pcm(dirac));
		// The speed bar all the way up: 50 % faster.
		View speed = studio.findViewById(R.id.studio_speed_bar);
		long now = SystemClock.uptimeMillis();
		speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, speed.getWidth(), 5, 0));
		speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, speed.getWidth(), 5, 0));
		// Send is enabled again while the stage runs; the bars only once it is done.
		TestSupport.waitFor(speed::isEnabled);
		studio.sendResult(null);
		Intent result = shadowOf(studio).getResultIntent();
		// The result reports the tempo file, the speed of 50 and the trim range, and the tempo
		// file is the trimmed part shortened by a factor of 1.5, to within 200 samples.
		assertEquals("kSoundPathDirac.pcm", result.getStringExtra("audio_path"));
		assertEquals(50f, result.getFloatExtra("speed_selected", 0), 0);
		assertEquals(from, result.getFloatExtra("trim_offset", -1), 0.01);
		assertEquals(to, result.getFloatExtra("trim_inset", -1), 0.01);
		assertEquals(trimmed.length / 1.5, pcm(dirac).length, 200);
	}
}
