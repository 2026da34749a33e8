/*
 * Runs FeedActivity under Robolectric against the test backend in its user, tag, conversation and
 * linked-post modes, covering playback, links, follow, delete, report, share and paging. Each test
 * creates users and posts through TestSupport and the REST controllers, then opens the screen with
 * open or openUser, which return only once the adapter holds the expected number of posts.
 * newPlayer clears the player and sound cache singletons before each test. Playback tests pause
 * the choreographer and move the main looper clock by hand through waitFrames. playable registers
 * clip lengths with ShadowMediaPlayer under the cache file paths that sample derives from each
 * post's sound URL.
 */
package com.calvira.android;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvira.android.Adapters.PostHolder;
import com.calvira.android.MovementMethods.CalviRaLinkMovementMethod;
import com.calvira.android.REST.AuthController;
import com.calvira.android.REST.PostController;
import com.calvira.android.REST.RESTfulModels.Post;
import com.calvira.android.REST.RESTfulModels.SendPost;
import com.calvira.android.REST.RESTfulModels.User;
import com.calvira.android.REST.UserController;
import com.calvira.android.hhbase.Helpers.SoundCache;
import com.calvira.android.hhbase.Widgets.CalviRaPlayerSeekBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.calvira.android.TestSupport.post;
import static com.calvira.android.TestSupport.register;
import static com.calvira.android.TestSupport.signUp;
import static com.calvira.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The post screen (FeedActivity) in its modes, the actions on its rows and playback, against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

	/**
	 * The screen from the latest open call; holder and the assertions read from it, so a later
	 * open replaces what they look at.
	 */
	private FeedActivity feed;

	/**
	 * Each test is a new app, while the player and its sound cache are singletons of the process:
	 * they start anew too, then the screen binds the play-all service.
	 */
	@Before
	public void newPlayer() throws Exception {
		// Both fields are private statics, so they are cleared by reflection; the next getInstance
		// then builds objects for this test's application instead of reusing a player that still
		// holds an earlier test's state.
		for (Field field : new Field[] { CalviRaPlayer.class.getDeclaredField("instance"), SoundCache.class.getDeclaredField("reference") }) {
			field.setAccessible(true);
			field.set(null, null);
		}
		TestSupport.bindServices();
	}

	private FeedActivity open(Intent intent, int posts) throws Exception {
		// setup drives the activity through create, start and resume so its list is laid out
		// before the wait.
		feed = Robolectric.buildActivity(FeedActivity.class, intent).setup().get();
		// Polls until the adapter exists and holds exactly posts items, so a first page larger or
		// smaller than expected keeps the wait going.
		waitFor(() -> feed.userAdatper != null && feed.userAdatper.getCount() == posts);
		return feed;
	}

	private FeedActivity openUser(String user, int posts) throws Exception {
		// The "user" extra carries the username whose posts the screen lists.
		return open(new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class).putExtra("user", user), posts);
	}

	/** The row that shows this post, scrolled into view. */
	private PostHolder holder(String postId) throws Exception {
		// Each pass first searches the attached children for a matching row, and only then scrolls
		// to the next position and runs one 16 ms frame so the list attaches new children. For
		// example, a post at position 5 on a screen showing three rows is found after a few
		// passes, once scrolling attaches its row.
		ListView list = feed.posts.getRefreshableView();
		for (int row = 0; row < list.getCount(); row++) {
			for (int i = 0; i < list.getChildCount(); i++) {
				Object tag = list.getChildAt(i).getTag();
				// Rows carry their PostHolder as the view tag; matching uses the holder's current
				// post, so a recycled row is matched by what it shows now.
				if (tag instanceof PostHolder && postId.equals(((PostHolder) tag).currentPost.getUsedPostId())) {
					return (PostHolder) tag;
				}
			}
			list.setSelection(row);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		throw new AssertionError("no row for post " + postId);
	}

	private Intent nextStarted() throws Exception {
		// peek does not consume the recorded start, so the wait leaves it in place for the get
		// below, which does consume it; the next call then sees only later starts.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the text's first character (a link), as a finger would. */
	private static void tapLink(TextView text) {
		Layout layout = text.getLayout();
		// One pixel right of the first character's left edge, shifted by the padding, so the touch
		// lands inside that character.
		float x = layout.getPrimaryHorizontal(0) + 1 + text.getTotalPaddingLeft();
		// Half of the first line's bottom puts y in the middle of the first line.
		float y = layout.getLineBottom(0) / 2f + text.getTotalPaddingTop();
		long now = SystemClock.uptimeMillis();
		// A down then an up at one point and time, with no move between, reads as a tap rather
		// than a drag.
		text.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		text.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void playsAPostAndThenTheNext() throws Exception {
		String name = TestSupport.newName("player");
		String token = signUp(name);
		Post first = post(token, "first"), second = post(token, "second");
		File samples = RuntimeEnvironment.getApplication().getExternalFilesDir("samples");
		// Both posts get 60-second clips, so neither ends before the test moves the clock on.
		playable(60000, first, second);
		openUser(name, 2);

		// Position 0 holds second, the newer post: tapping second's row below must make getPost(0)
		// play.
		Post playing = feed.userAdatper.getPost(0), next = feed.userAdatper.getPost(1);
		// Time passes only as the test says: the list's scrolling to the post would run the clock.
		ShadowChoreographer.setPaused(true);

		holder(second.getPostId()).play_button.performClick();
		waitFrames(playing::isPlaying);
		// The sound was saved under the cache directory before playback started.
		assertTrue(sample(samples, second).exists());
		assertEquals(R.drawable.post_button_pause, shadowOf(holder(second.getPostId()).play_button.getDrawable()).getCreatedFromResId());

		// One minute of looper time reaches the end of the 60000 ms clip, so the completion fires
		// and playback moves on to position 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		waitFrames(next::isPlaying);
		assertFalse(playing.isPlaying());
		// The first row's button goes back to the play drawable once playback has left it.
		assertEquals(R.drawable.post_button_play, shadowOf(holder(second.getPostId()).play_button.getDrawable()).getCreatedFromResId());
	}

	/** As waitFor, the clock moving a frame each turn while the choreographer is paused. */
	private static void waitFrames(Callable<Boolean> condition) throws Exception {
		// At most 500 turns; each advances the looper by 16 ms of clock time and sleeps 10 ms of
		// real time so download threads can progress, about 8 s of clock and 5 s of sleep in all.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(10);
		}
		// Checked once more after the loop so a condition that never held fails with "timed out".
		assertTrue("timed out", condition.call());
	}

	/** The player knows the posts' sounds as clips of this length. */
	private static void playable(int millis, Post... posts) {
		File samples = RuntimeEnvironment.getApplication().getExternalFilesDir("samples");
		for (Post p : posts) {
			// The key must be the exact absolute path sample gives, or the player would not know
			// the file; the second MediaInfo argument is a zero preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample(samples, p).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
		}
	}

	@Test
	public void playAllGoesOnAfterAnAttachment() throws Exception {
		// attached is newer, so it sits at position 0 and the plain post at position 1; play-all
		// has to get from one to the other.
		String name = TestSupport.newName("attacher");
		String token = signUp(name);
		Post plain = post(token, "plain");
		SendPost sendPost = new SendPost();
		sendPost.setAccessToken(token);
		sendPost.setSoundId(TestSupport.sound(token));
		sendPost.setDescription("with a podcast");
		sendPost.setAttachType("podcast");
		sendPost.setAttachStreamUrl("http://127.0.0.1/episode.mp3");
		sendPost.setAttachDuration("1000");
		Post attached = new PostController().sendPost(sendPost).getData();
		playable(1000, plain, attached);
		// The attachment's stream URL is made known as a 1000 ms clip too.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/episode.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		openUser(name, 2);
		Post next = feed.userAdatper.getPost(1);
		ShadowChoreographer.setPaused(true);

		// Play-all starts at position 0; the test passes once position 1 plays.
		feed.setPlayAllService(0, true);
		waitFrames(next::isPlaying);
	}

	@Test
	public void anUnreadableSoundGivesThePlayButtonBack() throws Exception {
		String name = TestSupport.newName("unreadable");
		Post post = post(signUp(name), "unreadable");
		File sound = sample(RuntimeEnvironment.getApplication().getExternalFilesDir("samples"), post);
		// Setting this file as the player's source throws IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getAbsolutePath()), new IOException("unreadable"));
		openUser(name, 1);
		ShadowChoreographer.setPaused(true);

		PostHolder row = holder(post.getPostId());
		row.play_button.performClick();
		// The file is downloaded first, then the failure must give the play button back.
		waitFrames(() -> sound.exists() && row.play_button.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, row.playProgress.getVisibility());
	}

	@Test
	public void playsTheNextPostAfterAnIoError() throws Exception {
		String name = TestSupport.newName("broken");
		String token = signUp(name);
		Post first = post(token, "first"), second = post(token, "second");
		playable(60000, first, second);
		openUser(name, 2);
		Post playing = feed.userAdatper.getPost(0), next = feed.userAdatper.getPost(1);
		ShadowChoreographer.setPaused(true);
		// Plain playback from position 0, with the flag set the other way from
		// playAllGoesOnAfterAnAttachment.
		feed.setPlayAllService(0, false);
		waitFrames(playing::isPlaying);

		// As a phone's player does: the error while playing, then the end when it is not handled.
		Field field = CalviRaPlayer.class.getDeclaredField("postPlayer"), listener = ShadowMediaPlayer.class.getDeclaredField("errorListener");
		// postPlayer is private in CalviRaPlayer and errorListener private in ShadowMediaPlayer,
		// so both are opened by reflection.
		field.setAccessible(true);
		listener.setAccessible(true);
		// The player the app is using right now; its shadow holds the error listener the app
		// registered.
		MediaPlayer player = (MediaPlayer) field.get(CalviRaPlayer.getInstance());
		if (!((MediaPlayer.OnErrorListener) listener.get(shadowOf(player))).onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)) {
			shadowOf(player).invokeCompletionListener();
		}
		waitFrames(next::isPlaying);
	}

	@Test
	public void showsMarkupInADescriptionAsText() throws Exception {
		String name = TestSupport.newName("writer");
		// Bold markup, an ampersand, an anchor tag and an apostrophe, with a hashtag made unique
		// by the username.
		String text = "<b>a & b</b> <a href=\"hey://user.app?x\">it's</a> #tag" + name;
		Post post = post(signUp(name), text);
		openUser(name, 1);
		TextView message = holder(post.getPostId()).post_message;
		// The displayed text equals the raw string, so the markup shows as written and is not
		// parsed.
		assertEquals(text, message.getText().toString());
		URLSpan[] links = ((Spanned) message.getText()).getSpans(0, text.length(), URLSpan.class);
		// Only one span: the anchor tag makes none, the hashtag makes one.
		assertEquals(1, links.length);
		assertEquals("hey://tag.app?tag" + name, links[0].getURL());
	}

	@Test
	public void drawsTheBarAgainstTheMaxOfItsLayout() {
		// The attribute sets max to 50, half of the 100-pixel width laid out below.
		CalviRaPlayerSeekBar bar = new CalviRaPlayerSeekBar(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.max, "50").build());
		bar.layout(0, 0, 100, 24);
		// 25 of a max of 50 is half the bar: 0.5 × 100 = 50 pixels.
		bar.setMainProgress(25);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 24, Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		// The third line drawn (index 2) must stop at x = 50, so it is scaled by the layout's max
		// and not by some other max.
		assertEquals(50f, shadowOf(canvas).getDrawnLine(2).stopX, 0f);
	}

	@Test
	public void soundsSkipTheCacheWithoutExternalStorage() {
		// newPlayer cleared reference, so this is the test's first getInstance call, made with a
		// context that has no external files directory.
		SoundCache cache = SoundCache.getInstance(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File getExternalFilesDir(String type) {
				return null;
			}
		});
		cache.tidyCache();
		// The callback throws if it is run on the test thread, so the test passes only if getSound
		// returns without running it there.
		cache.getSound(RuntimeEnvironment.getApplication(), "http://127.0.0.1/sounds/none.m4a", sound -> { throw new AssertionError(sound); });
	}

	/** Where the player's cache keeps the post's sound. */
	private static File sample(File samples, Post post) {
		// The cache names the file after the last segment of the sound URL: a URL ending
		// "/sounds/abc.m4a" maps to samples/abc.m4a.
		return new File(samples, post.getSoundUrl().substring(post.getSoundUrl().lastIndexOf('/') + 1));
	}

	@Test
	public void showsAWholeConversation() throws Exception {
		String author = TestSupport.newName("talker");
		Post original = post(register(author), "what do you think?");
		String replier = TestSupport.newName("replier");
		String token = signUp(replier);
		PostController controller = new PostController();
		// Eleven replies, one more than the first page opened below.
		for (int i = 1; i <= 11; i++) {
			SendPost reply = new SendPost();
			reply.setAccessToken(token);
			reply.setSoundId(TestSupport.sound(token));
			reply.setDescription("reply " + i);
			controller.sendReply(reply, author, original.getPostId());
		}
		// The screen opens on a page of 10 items out of 12 in all, the original post included.
		open(new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)
				.putExtra("conversation", original.getPostId()).putExtra("conversationUser", author), 10);

		ListView list = feed.posts.getRefreshableView();
		// Scrolling to the last row loads the next page.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> feed.userAdatper.getCount() == 12);
		// Replies are listed newest first, and the original post comes last, after every reply.
		assertEquals("reply 11", feed.userAdatper.getPost(0).getDescription());
		assertEquals("reply 1", feed.userAdatper.getPost(10).getDescription());
		assertEquals("what do you think?", feed.userAdatper.getPost(11).getDescription());
	}

	@Test
	public void followsAndUnfollowsFromTheProfile() throws Exception {
		String author = TestSupport.newName("star");
		post(register(author), "hello");
		String name = TestSupport.newName("follower");
		String token = signUp(name);
		openUser(author, 1);
		TextView button = (TextView) feed.findViewById(R.id.edit_button);

		// The button is disabled while the follow request runs.
		button.performClick();
		assertFalse(button.isEnabled());
		// Done only once the backend lists the follow and the label shows the following text.
		waitFor(() -> follows(token, name, author) && button.getText().toString().contains(feed.getString(R.string.profile_edit_alt_following)));
		button.performClick();
		// The second click unfollows; the button is enabled again once the backend no longer lists
		// the follow.
		waitFor(() -> !follows(token, name, author) && button.isEnabled());
		assertTrue(button.getText().toString().contains(feed.getString(R.string.profile_edit_alt_follow)));
	}

	private static boolean follows(String token, String name, String author) {
		// Scans the whole list of users that name follows for author.
		for (User u : new UserController().getFollowing(token, name).getData()) {
			if (u.getUsername().equals(author)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void opensASinglePostFromItsLink() throws Exception {
		String author = TestSupport.newName("linked");
		Post post = post(register(author), "the linked post");
		signUp(TestSupport.newName("reader"));
		openUser(author, 1);
		// A standalone TextView with the app's link movement method and a post link whose query is
		// the post id and the author.
		TextView text = new TextView(feed);
		text.setMovementMethod(CalviRaLinkMovementMethod.getInstance(feed));
		text.setText(Html.fromHtml("<a href=\"hey://post.app?" + post.getPostId() + "&" + author + "\">see this</a>"));
		// Added to the screen and idled, so the view has a layout; tapLink needs getLayout to
		// return one.
		feed.addContentView(text, new ViewGroup.LayoutParams(400, 100));
		shadowOf(Looper.getMainLooper()).idle();

		tapLink(text);
		// The started intent opens a new screen, which replaces feed and must show exactly the
		// linked post.
		open(nextStarted(), 1);
		assertEquals("the linked post", feed.userAdatper.getPost(0).getDescription());

		TextView mail = new TextView(feed);
		mail.setMovementMethod(CalviRaLinkMovementMethod.getInstance(feed));
		// A mailto link, added to the new screen.
		mail.setText(Html.fromHtml("<a href=\"mailto:someone@example.org\">write</a>"));
		feed.addContentView(mail, new ViewGroup.LayoutParams(400, 100));
		shadowOf(Looper.getMainLooper()).idle();
		tapLink(mail);
		// nextStarted already took the earlier start, so any start recorded here would be from the
		// mailto tap; null means it started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void opensTheTagFeedFromAHashtag() throws Exception {
		String name = TestSupport.newName("tagger");
		String token = signUp(name);
		String tag = "tag" + name;
		post(token, "one for #" + tag);
		// The middle of three posts, two of which carry the tag.
		Post post = post(token, "#" + tag + " here");
		post(token, "no tag");
		openUser(name, 3);
		tapLink(holder(post.getPostId()).post_message);
		Intent intent = nextStarted();
		// The extra holds the tag without its '#'.
		assertEquals(tag, intent.getStringExtra("tag"));
		// The tag feed holds both tagged posts; the tapped one is newer, so it is at position 0.
		open(intent, 2);
		assertEquals(post.getPostId(), feed.userAdatper.getPost(0).getPostId());
	}

	@Test
	public void deletesOwnPost() throws Exception {
		String name = TestSupport.newName("deleter");
		String token = signUp(name);
		Post first = post(token, "first"), kept = post(token, "keep"), gone = post(token, "delete me");
		playable(60000, kept);
		openUser(name, 3);
		ListView list = feed.posts.getRefreshableView();
		// Scrolls to the first post row, past the list's header views.
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idle();

		holder(gone.getPostId()).more.performClick();
		// For one's own post, item 0 of the menu deletes it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Waits first for the backend to drop the post, then runs two seconds of looper time
		// before waiting on the screen's list.
		waitFor(() -> new PostController().getUserFeed(name, null, null, null, token).getData().getPosts().length == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> feed.userAdatper.getCount() == 2);
		// gone was the newest post, so kept moves up to position 0.
		assertEquals(kept.getPostId(), feed.userAdatper.getPost(0).getPostId());

		// The rows moved up a place: the kept post's row still shows its playback.
		Post playing = feed.userAdatper.getPost(0);
		PostHolder row = holder(kept.getPostId());
		ShadowChoreographer.setPaused(true);
		row.play_button.performClick();
		waitFrames(playing::isPlaying);
		assertEquals(R.drawable.post_button_pause, shadowOf(row.play_button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void reportsAPostWithAReason() throws Exception {
		String author = TestSupport.newName("reported");
		Post post = post(register(author), "bad post");
		String name = TestSupport.newName("reporter");
		String token = signUp(name);
		openUser(author, 1);

		holder(post.getPostId()).more.performClick();
		// For another user's post, item 0 of the menu opens the report dialog, which is shown as a
		// fragment tagged "Dialog".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ((DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("Dialog")).getView();
		((Spinner) dialog.findViewById(R.id.reason_list)).setSelection(1);
		// Idling after the spinner change lets its selection settle before the text is typed and
		// OK is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) dialog.findViewById(R.id.report_text)).setText("not nice");
		dialog.findViewById(R.id.ok_button).performClick();

		// The report is looked up by post id among all reports the backend has kept.
		waitFor(() -> TestSupport.backend().reports().stream().anyMatch(r -> post.getPostId().equals(r.get("postId"))));
		Map<String, Object> report = TestSupport.backend().reports().stream().filter(r -> post.getPostId().equals(r.get("postId"))).findFirst().get();
		assertEquals("not nice", report.get("comment"));
		// Spinner position 1 is sent as entry 1 of the reason_list_equivalence array.
		assertEquals(feed.getResources().getStringArray(R.array.reason_list_equivalence)[1], report.get("type"));
		// The report adds no post to the reporter's own feed.
		assertEquals(0, new PostController().getUserFeed(name, null, null, null, token).getData().getPosts().length);
	}

	@Test
	public void sharesAPostOutsideTheApp() throws Exception {
		String author = TestSupport.newName("shared");
		Post post = post(register(author), "share me");
		signUp(TestSupport.newName("sharer"));
		openUser(author, 1);

		holder(post.getPostId()).more.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of another user's post menu shares it.
		shadowOf(menu).clickOnItem(1);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, whose text ends with the post's short URL.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(share);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(post.getShortUrl()));
	}

	@Test
	public void aTagFeedRefreshedAfterItsLastPageFillsAgain() throws Exception {
		String name = TestSupport.newName("tagger");
		String token = signUp(name);
		String tag = "tag" + name;
		post(token, "#" + tag + " one");
		// The tag feed opens with one post, its only page.
		open(new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class).putExtra("tag", tag), 1);
		// The second post exists only after the first load ended, so only a refresh can show it.
		post(token, "#" + tag + " two");
		HomeFeedTest.pullDown(feed.posts);
		// The refresh must bring both posts and also stop the spinner.
		waitFor(() -> feed.userAdatper.getCount() == 2 && !feed.posts.isRefreshing());
	}

	@Test
	public void aConversationRefreshedAfterItsLastPageFillsAgain() throws Exception {
		String author = TestSupport.newName("talker");
		Post original = post(register(author), "what do you think?");
		SendPost reply = new SendPost();
		reply.setAccessToken(signUp(TestSupport.newName("replier")));
		reply.setSoundId(TestSupport.sound(reply.getAccessToken()));
		reply.setDescription("a reply");
		// The original and one reply make the 2 items the screen opens with.
		new PostController().sendReply(reply, author, original.getPostId());
		open(new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)
				.putExtra("conversation", original.getPostId()).putExtra("conversationUser", author), 2);
		// Sending the same reply again adds a third item that only a refresh shows.
		new PostController().sendReply(reply, author, original.getPostId());
		HomeFeedTest.pullDown(feed.posts);
		waitFor(() -> feed.userAdatper.getCount() == 3 && !feed.posts.isRefreshing());
	}

	@Test
	public void aConversationOfADeletedPostOpensEmpty() throws Exception {
		String author = TestSupport.newName("talker");
		String token = register(author);
		Post original = post(token, "soon gone");
		new PostController().postDelete(author, original.getPostId(), token);
		signUp(TestSupport.newName("reader"));
		// Built directly instead of through open, which would wait for a count of posts; here the
		// wait is for loading to end.
		feed = Robolectric.buildActivity(FeedActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)
				.putExtra("conversation", original.getPostId()).putExtra("conversationUser", author)).setup().get();
		waitFor(() -> !feed.isLoadingMore);
		// The conversation of a deleted post shows no rows.
		assertEquals(0, feed.userAdatper.getCount());
	}

	@Test
	public void aProfilesNextPageThatFailsStopsLoading() throws Exception {
		String name = TestSupport.newName("pager");
		String token = signUp(name);
		for (int i = 1; i <= 10; i++) {
			post(token, "post " + i);
		}
		// Ten posts fill the first page exactly, so scrolling to the end asks for another page.
		openUser(name, 10);
		// Logging out invalidates the token, so the next-page request fails.
		new AuthController().LogoutUser(token);
		HomeFeedTest.scrollToEnd(feed.posts);
		shadowOf(Looper.getMainLooper()).idle();
		// Loading has begun right after the scroll, before the failure comes back.
		assertTrue(feed.isLoadingMore);
		waitFor(() -> !feed.isLoadingMore);
		// The failure leaves the first page as it was.
		assertEquals(10, feed.userAdatper.getCount());
	}
}
