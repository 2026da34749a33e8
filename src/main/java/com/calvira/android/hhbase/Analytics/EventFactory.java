/*
 * Builds analytics event objects: each static method creates one new event of a fixed type, fills
 * some of its string fields from the app's string resources through the passed Activity or
 * Context, and returns it without recording or sending it. The return types divide the events into
 * user actions, screen views, errors, one sent event, successes and plain HHEvent objects. The
 * fields come in two groups, an AM event key and the GA category, action or value, and each method
 * fills only the ones it assigns. No state is kept between calls, so the methods can be called in
 * any order and any number of times, and callers may change a returned event without affecting
 * later ones.
 */
package com.calvira.android.hhbase.Analytics;

import android.app.Activity;
import android.content.Context;

import com.calvira.android.hhbase.R;

/**
 * Holds only static factories whose results depend on nothing but resource lookups, so any extra
 * data an event needs has to be set on the returned object by the caller. The reported strings
 * live in the resource files: changing what an event reports is a resource edit, while changing
 * which string an event uses is an edit to the resource id referenced here.
 */
public class EventFactory {

	/**
	 * Sets only the AM key, leaving both GA fields unassigned, so the event holds whatever
	 * defaults HHEventUserAction gives them. A null act throws NullPointerException at
	 * getResources, as in every Activity-taking method here except submitRecordingEvent.
	 */
	public static HHEventUserAction findFriendsEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		// Resources are fetched from the Activity on every call, so if a string has
		// locale-specific alternatives, the value follows the configuration current at the moment
		// of the call.
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventFindFriends);
		return theEvent;
	}
	
	/**
	 * Fills only the AM key, while followUserButtonTappedEvent fills only the GA category and
	 * action. The two therefore feed different fields and cannot stand in for each other.
	 */
	public static HHEventUserAction followUserEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventFollowUser);
		return theEvent;
	}
	
	/**
	 * Fills both sides, and its GA category and action are the same pair postButtonPressedEvent
	 * uses. On the GA side the two events cannot be told apart; only this method's AM key
	 * separates them.
	 */
	public static HHEventUserAction playPostEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventPlayPost);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionPostButtonPressed);
		return theEvent;
	}
	
	/**
	 * AM key only, like findFriendsEvent and followUserEvent: the three user-action events that
	 * carry nothing in the GA fields.
	 */
	public static HHEventUserAction lookForFriendsEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventLookForFriends);
		return theEvent;
	}
	
	/**
	 * Uses the invite category that is shared with the other invite events further down (sent,
	 * success, failure and popup), so for those events the GA action string is what tells the
	 * stages apart.
	 */
	public static HHEventUserAction inviteFriendsEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventInvite);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInviteButton);
		return theEvent;
	}
	
	/**
	 * From here through inviteAllButtonTappedEvent, user-action events carry only the GA category
	 * and action and no AM key. This one and trendingUserSelectedEvent share the explore category
	 * with tagSearchSelectedEvent and userSearchSelectedEvent, which return plain HHEvent instead.
	 */
	public static HHEventUserAction trendingHashtagSelectedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryExplore);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionHashtagTrendingSelected);
		return theEvent;
	}

	/**
	 * Same category as the hashtag selection above; only the action id differs, so the two remain
	 * distinct events when grouped by category.
	 */
	public static HHEventUserAction trendingUserSelectedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryExplore);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionTrendingUserSelected);
		return theEvent;
	}
	
	/**
	 * The user category here contrasts with errorUnfollowUserEvent, which records the failure of
	 * the same action under the error category.
	 */
	public static HHEventUserAction unfollowUserButtonTappedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionUnfollowUserButton);
		return theEvent;
	}
	
	/**
	 * Counterpart of the unfollow button event above: same category, different action id. The
	 * failure case is errorFollowUserEvent.
	 */
	public static HHEventUserAction followUserButtonTappedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionFollowUserButton);
		return theEvent;
	}
	
	/**
	 * Same GA category and action as playPostEvent, but with no AM key, so on the GA side the two
	 * calls record identical events.
	 */
	public static HHEventUserAction postButtonPressedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionPostButtonPressed);
		return theEvent;
	}
	
	/**
	 * Same post category as the button event above, with its own action id, so taps on the text
	 * and on the button are counted separately.
	 */
	public static HHEventUserAction postTextPressedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionPostTextPressed);
		return theEvent;
	}
	
	/**
	 * Within the user category this action is separate from the single-user follow button. Its
	 * failure counterpart is errorFollowAllUsersEvent.
	 */
	public static HHEventUserAction followAllUsersButtonTappedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionFollowAllUsersButton);
		return theEvent;
	}
	
	/**
	 * This method and inviteAllButtonTappedEvent read two different action ids under the user
	 * category. Whether they report different strings depends only on the resource values.
	 */
	public static HHEventUserAction inviteAllUsersButtonTappedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInviteAllUsersButton);
		return theEvent;
	}
	
	/**
	 * Sits in the user category, while the outcome events for inviting all, invitedAllEvent and
	 * errorInviteAllEvent, use the invite category.
	 */
	public static HHEventUserAction inviteAllButtonTappedEvent(Activity act){
		HHEventUserAction theEvent = new HHEventUserAction();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInviteAllButton);
		return theEvent;
	}
	
	/**
	 * Screen-view events put the screen string into GAEventValue and leave the GA category and
	 * action unassigned. Nine of them also set the AM key: landing, log in, optional signup, post
	 * effect, post share, post recording, sign up, soundtrack select and post info. All the others
	 * fill only the value.
	 */
	public static HHEventScreenViewed landingScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventLandingScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenLanding);
		return theEvent;
	}
	
	/**
	 * Log-in screen view; failures in this flow are built by errorLoginVerificationEvent and
	 * errorLoginVerificationServerEvent under the log-in category.
	 */
	public static HHEventScreenViewed logInScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventLoginScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenLogin);
		return theEvent;
	}
	
	/**
	 * Optional signup screen, one of the screen views that also fills the AM key. The skip and
	 * server-failure events for this flow use the optional signup category.
	 */
	public static HHEventScreenViewed optionalSignupScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventOptionalSignUpScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenOptionalSignup);
		return theEvent;
	}
	
	/**
	 * Post effect, post share and post recording screens each have both an AM key and a GA value,
	 * so each is reported on both sides.
	 */
	public static HHEventScreenViewed postEffectScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventPostEffectScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenPostEffect);
		return theEvent;
	}
	
	public static HHEventScreenViewed postShareScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventPostShareScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenPostShare);
		return theEvent;
	}
	
	/**
	 * Reported on both sides. The related recording actions further down are plain HHEvent objects
	 * in the recording category.
	 */
	public static HHEventScreenViewed postRecordingScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventPostRecordingScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenPostRecording);
		return theEvent;
	}
	
	/**
	 * Sign-up screen. Its GA value comes from GAScreenSignup while the AM key comes from
	 * AMEventSignUpScreen, two separate resource ids, so each side can be changed on its own.
	 */
	public static HHEventScreenViewed signUpScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventSignUpScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenSignup);
		return theEvent;
	}
	
	/**
	 * First of the screen views that set only GAEventValue; from here on, only
	 * soundtrackSongSelectScreenViewedEvent and postInfoScreenViewedEvent also set an AM key.
	 */
	public static HHEventScreenViewed aboutAppScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenAboutApp);
		return theEvent;
	}
	
	/**
	 * The act parameter is used only as a source of Resources; which screen is reported comes
	 * entirely from the resource id.
	 */
	public static HHEventScreenViewed activityScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenActivity);
		return theEvent;
	}
	
	public static HHEventScreenViewed editProfileScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenEditProfile);
		return theEvent;
	}
	
	public static HHEventScreenViewed exploreScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenExplore);
		return theEvent;
	}
	
	public static HHEventScreenViewed feedScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFeed);
		return theEvent;
	}
	
	/**
	 * Unlike findFriendsEvent, which is a user action carrying only an AM key, this is a screen
	 * view carrying only a GA value, so the two never fill the same field.
	 */
	public static HHEventScreenViewed findFriendsScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFindFriends);
		return theEvent;
	}
	
	public static HHEventScreenViewed followFlowSuggestedScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFollowFlowSuggested);
		return theEvent;
	}
	
	/**
	 * The followers and following screens are split into own and other variants with four separate
	 * resource ids, so a user's own list and another user's list are reported as different
	 * screens.
	 */
	public static HHEventScreenViewed followersOwnScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFollowersOwn);
		return theEvent;
	}
	
	public static HHEventScreenViewed followersOtherScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFollowersOther);
		return theEvent;
	}
	
	/**
	 * Following list of the current user; pairs with followingOtherScreenViewedEvent just below.
	 */
	public static HHEventScreenViewed followingOwnScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFollowingOwn);
		return theEvent;
	}
	
	public static HHEventScreenViewed followingOtherScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFollowingOther);
		return theEvent;
	}
	
	/**
	 * Screen listing a post's likes. The matching load failure is errorPostPeopleLikesEvent under
	 * the error category.
	 */
	public static HHEventScreenViewed postLikesScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenPostLikes);
		return theEvent;
	}
	
	/**
	 * Forgot-password screen; its success and verification-failure events both use the
	 * forgot-password category rather than the error category.
	 */
	public static HHEventScreenViewed forgotPasswordScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenForgotPassword);
		return theEvent;
	}
	
	public static HHEventScreenViewed hashtagScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenHashtag);
		return theEvent;
	}
	
	public static HHEventScreenViewed conversationScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenConversation);
		return theEvent;
	}
	
	public static HHEventScreenViewed singlePostScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenSinglePost);
		return theEvent;
	}
	
	/**
	 * Repost screen view; submitting a repost is submitRepostEvent under the repost category.
	 */
	public static HHEventScreenViewed repostScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenRepost);
		return theEvent;
	}
	
	public static HHEventScreenViewed languagePreferencesScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenLanguagePreferences);
		return theEvent;
	}
	
	/**
	 * Profile screens are split into own and other in the same way as the followers and following
	 * screens above.
	 */
	public static HHEventScreenViewed profileOwnScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenProfileOwn);
		return theEvent;
	}
	
	public static HHEventScreenViewed profileOtherScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenProfileOther);
		return theEvent;
	}
	
	public static HHEventScreenViewed reportScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenReport);
		return theEvent;
	}
	
	/**
	 * Screen view in the middle of the GA-only group that also sets an AM key, so a search by
	 * position alone misses it.
	 */
	public static HHEventScreenViewed soundtrackSongSelectScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventSoundtrackSelectScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenSoundtrackSongSelect);
		return theEvent;
	}
	
	public static HHEventScreenViewed settingsScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenSettings);
		return theEvent;
	}
	
	public static HHEventScreenViewed shareSettingsScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenShareSettings);
		return theEvent;
	}
	
	/**
	 * The resource ids put the network after Friends (GAScreenFriendsFacebook), the reverse of the
	 * method name, so a search by the method name's word order will not find the id.
	 */
	public static HHEventScreenViewed facebookFriendsScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFriendsFacebook);
		return theEvent;
	}
	
	public static HHEventScreenViewed twitterFriendsScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenFriendsTwitter);
		return theEvent;
	}
	
	/**
	 * Terms screen, with only a GA value.
	 */
	public static HHEventScreenViewed termsScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenTerms);
		return theEvent;
	}

	/**
	 * The last screen view and the last to set an AM key in addition to the GA value.
	 */
	public static HHEventScreenViewed postInfoScreenViewedEvent(Activity act){
		HHEventScreenViewed theEvent = new HHEventScreenViewed();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventPostInfoScreen);
 		theEvent.GAEventValue = act.getResources().getString(R.string.GAScreenPostInfo);
		return theEvent;
	}

	/**
	 * Error events fill only the GA category and action; none of the error methods below sets an
	 * AM key. Most use the error category, except the invite failures, which use the invite
	 * category, and four verification failures, which use the sign-up, log-in, optional signup or
	 * forgot-password category.
	 */
	public static HHEventError errorUpdatingDeviceTokenEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorUpdatingDeviceToken);
		return theEvent;
	}
	
	/**
	 * Trending-tags and trending-users load failures are two separate actions; the related
	 * successful selections use the explore category above.
	 */
	public static HHEventError errorLoadingTrendingTagsEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorTagsTrendingLoad);
		return theEvent;
	}
	
	public static HHEventError errorLoadingTrendingUsersEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorUsersTrendingLoad);
		return theEvent;
	}
	
	/**
	 * Failure counterpart of unfollowUserButtonTappedEvent, but under the error category rather
	 * than the user category.
	 */
	public static HHEventError errorUnfollowUserEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorUnfollowUser);
		return theEvent;
	}
	
	public static HHEventError errorFollowUserEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorFollowUser);
		return theEvent;
	}
	
	/**
	 * Removal failure reported from the explore area, kept in the error category with the other
	 * errors rather than under explore.
	 */
	public static HHEventError errorRemoveUserExploreEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorRemoveUserExplore);
		return theEvent;
	}
	
	/**
	 * Failure to load posts; the attempt to load more is loadMorePostsEvent, which is in the post
	 * category and takes a Context.
	 */
	public static HHEventError errorLoadingPostsEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorLoadingPosts);
		return theEvent;
	}
	
	/**
	 * Unlike and like failures each have their own action id under the error category, so each
	 * direction of the toggle can be counted separately.
	 */
	public static HHEventError errorUnlikePostEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorUnlikePost);
		return theEvent;
	}
	
	public static HHEventError errorLikePostEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorLikePost);
		return theEvent;
	}
	
	/**
	 * Conversation-load and single-post-load failures correspond to the conversation and
	 * single-post screen views above.
	 */
	public static HHEventError errorLoadingPostConversationsEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorLoadingPostConversations);
		return theEvent;
	}
	
	public static HHEventError errorLoadingSinglePostEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorLoadingSinglePost);
		return theEvent;
	}
	
	public static HHEventError errorFollowAllUsersEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorFollowAllUsers);
		return theEvent;
	}
	
	/**
	 * Facebook and Twitter each have separate action ids for mixing friends, fetching friends and
	 * sharing, plus linking and inviting for Twitter only, all under the error category.
	 */
	public static HHEventError errorMixingFacebookFriendsEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorMixingFacebookFriends);
		return theEvent;
	}
	
	public static HHEventError errorMixingTwitterFriendsEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorMixingTwitterFriends);
		return theEvent;
	}
	
	/**
	 * Failure fetching Twitter friends, kept apart from the mixing failure above by its own action
	 * id.
	 */
	public static HHEventError errorTwitterFriendsEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorTwitterFriends);
		return theEvent;
	}
	
	public static HHEventError errorTwitterInvitingEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorTwitterInviting);
		return theEvent;
	}
	
	public static HHEventError errorFacebookFriendsEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorFacebookFriends);
		return theEvent;
	}
	
	/**
	 * Uses the invite category, not the error category, so a report filtered on the error category
	 * leaves out this event and errorInviteAllEvent.
	 */
	public static HHEventError errorInviteEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInviteFailed);
		return theEvent;
	}
	
	/**
	 * Same invite category as errorInviteEvent above, with its own action id, so individual and
	 * bulk invite failures are counted separately.
	 */
	public static HHEventError errorInviteAllEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInviteAllFailed);
		return theEvent;
	}
	
	/**
	 * Twitter linking failure, a separate action from the Twitter sharing failure just below.
	 */
	public static HHEventError errorLinkingTwitterEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorTwitterLinkingError);
		return theEvent;
	}
	
	public static HHEventError errorSharingTwitterEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorTwitterSharing);
		return theEvent;
	}
	
	public static HHEventError errorSharingFacebookEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorFacebookSharing);
		return theEvent;
	}
	
	public static HHEventError errorUserFollowingPeopleEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorUserFollowingPeople);
		return theEvent;
	}
	
	/**
	 * Search failures for tags and for users have separate action ids; the successful selections
	 * are tagSearchSelectedEvent and userSearchSelectedEvent.
	 */
	public static HHEventError errorSearchTagEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorSearchTag);
		return theEvent;
	}
	
	public static HHEventError errorRepostPostEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorRepostPost);
		return theEvent;
	}
	
	public static HHEventError errorSubmitPostReplyEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorSubmitPostReply);
		return theEvent;
	}
	
	/**
	 * Post submission failure, separate from the reply submission failure above and from the
	 * upload failures below.
	 */
	public static HHEventError errorSubmitPostEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorSubmitPost);
		return theEvent;
	}
	
	/**
	 * The compression step and the upload itself have separate error actions, so a failed upload
	 * can be traced to the stage that failed.
	 */
	public static HHEventError errorCompressingAudioForUploadEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorCompressingAudioForUpload);
		return theEvent;
	}
	
	public static HHEventError errorSoundPostUploadEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorSoundPostUpload);
		return theEvent;
	}
	
	public static HHEventError errorSearchUserEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorSearchUser);
		return theEvent;
	}
	
	/**
	 * The action id GAActionErrorVerification is also used by errorLoginVerificationEvent and
	 * errorForgotPasswordVerificationEvent. With category sign-up here, log-in and forgot-password
	 * there, the three events share one action and differ only in category.
	 */
	public static HHEventError errorVerificationEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategorySignUp);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerification);
		return theEvent;
	}
	
	/**
	 * GAActionErrorVerificationServer appears three times: here under the error category, in
	 * errorLoginVerificationServerEvent under log-in, and in
	 * errorOptionalSignupVerificationServerEvent under optional signup. Only the category
	 * separates them.
	 */
	public static HHEventError errorVerificationServerEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerificationServer);
		return theEvent;
	}
	
	public static HHEventError errorPostPeopleLikesEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorPostPeopleLikes);
		return theEvent;
	}
	
	public static HHEventError errorUserPeopleFollowersEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorUserPeopleFollowers);
		return theEvent;
	}
	
	/**
	 * Recorder playback failure, separate from the general sound-playing failure just below.
	 */
	public static HHEventError errorRecorderPlayingAudioEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorRecorderPlayingAudio);
		return theEvent;
	}
	
	public static HHEventError errorPlayingSoundEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorPlayingSound);
		return theEvent;
	}
	
	/**
	 * Log-in verification failure: the shared verification action under the log-in category, which
	 * loggedInEvent also uses for success.
	 */
	public static HHEventError errorLoginVerificationEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryLogIn);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerification);
		return theEvent;
	}
	
	public static HHEventError errorLoginVerificationServerEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryLogIn);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerificationServer);
		return theEvent;
	}
	
	/**
	 * Optional signup server failure. This uses the optional signup category, while
	 * optionallySignedUpEvent reports its success under the sign-up category.
	 */
	public static HHEventError errorOptionalSignupVerificationServerEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryOptionalSignup);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerificationServer);
		return theEvent;
	}
	
	/**
	 * Forgot-password verification failure, with the same category as forgotPasswordEvent, so
	 * failure and success for that flow share a category and differ by action.
	 */
	public static HHEventError errorForgotPasswordVerificationEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryForgotPassword);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerification);
		return theEvent;
	}
	
	/**
	 * Audio download failure, separate from the sound-download failure that follows postingSound
	 * in errorPostingSoundDownloadEvent.
	 */
	public static HHEventError errorDownloadingAudioEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorDownloadingAudio);
		return theEvent;
	}
	
	public static HHEventError errorNotifyingPostPlayEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorNotifyingPostPlay);
		return theEvent;
	}
	
	/**
	 * Failure to report a post under the error category. The successful report is
	 * postReportedEvent in the post category.
	 */
	public static HHEventError errorReportingPostEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorReportingPost);
		return theEvent;
	}
	
	public static HHEventError errorPostingSoundDownloadEvent(Activity act){
		HHEventError theEvent = new HHEventError();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionErrorPostingSoundDownload);
		return theEvent;
	}
	
	/**
	 * The only factory returning HHEventSent. It fills the AM key and the invite category and
	 * action.
	 */
	public static HHEventSent invitationSentEvent(Activity act){
		HHEventSent theEvent = new HHEventSent();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventInviteSent);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInvitationSent);
		return theEvent;
	}
	
	/**
	 * Success for sharing a post that already exists, under the post category. New-post sharing in
	 * postSharedEvent uses the recording category instead.
	 */
	public static HHEventSuccess existingPostSharedEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventShareExistingPost);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSharePost);
		return theEvent;
	}
	
	/**
	 * Success events from here through signedUpEvent set the AM key as well as the GA pair; the
	 * four after that fill only the GA pair.
	 */
	public static HHEventSuccess loggedInEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventLoginSuccess);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryLogIn);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionLoginSucceeded);
		return theEvent;
	}
	
	/**
	 * Reported under the sign-up category, the same one signedUpEvent uses; the action id is what
	 * separates optional from full signup.
	 */
	public static HHEventSuccess optionallySignedUpEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventOptionalSignUpSuccess);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategorySignUp);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionOptionalSignupSucceeded);
		return theEvent;
	}
	
	/**
	 * Uses the same recording category and share action as submitRecordingShareEvent, which
	 * returns a plain HHEvent with no AM key. Only the returned type and this AM key tell the two
	 * apart.
	 */
	public static HHEventSuccess postSharedEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventPostShareSuccess);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingShare);
		return theEvent;
	}
	
	public static HHEventSuccess signedUpEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventSignUpSuccess);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategorySignUp);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSignupSucceeded);
		return theEvent;
	}
	
	/**
	 * Invite success without an AM key. The bulk variant below differs only in its action id.
	 */
	public static HHEventSuccess invitedEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInviteSucceeded);
		return theEvent;
	}
	
	public static HHEventSuccess invitedAllEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInviteAllSucceeded);
		return theEvent;
	}
	
	/**
	 * Success for the forgot-password flow, in the same category as its verification failure.
	 */
	public static HHEventSuccess forgotPasswordEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryForgotPassword);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionForgotPasswordSucceeded);
		return theEvent;
	}
	
	/**
	 * Report success in the post category, paired with errorReportingPostEvent, which is in the
	 * error category.
	 */
	public static HHEventSuccess postReportedEvent(Activity act){
		HHEventSuccess theEvent = new HHEventSuccess();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionPostReportingSucceeded);
		return theEvent;
	}

	/**
	 * Plain HHEvent events start here. This one and redirectedToScreenEvent fill both the AM key
	 * and the GA pair.
	 */
	public static HHEvent invitePopupShownEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventInvitePopupShown);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionInvitePopupShown);
		return theEvent;
	}
	
	public static HHEvent redirectedToScreenEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		// The AM key's resource id is used as spelled; renaming it means changing both the
		// resource and this reference.
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventRedirectInavtiveUserToScreen);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRedirect);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionRedirectToScreen);
		return theEvent;
	}
	
	/**
	 * Takes a Context instead of an Activity, so it can be built where no Activity is at hand; an
	 * Activity still works because it is a Context. loadMorePostsEvent and startPlayingPostEvent
	 * are the only other methods that accept a Context. A null context throws
	 * NullPointerException.
	 */
	public static HHEvent pushNotificationOpenedAppEvent(Context context){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = context.getResources().getString(R.string.GACategoryPushNotification);
		theEvent.GAEventAction = context.getResources().getString(R.string.GAActionPushNotificationOpenedApp);
		return theEvent;
	}
	
	/**
	 * Post category with a load action; compare errorLoadingPostsEvent for the failure under the
	 * error category.
	 */
	public static HHEvent loadMorePostsEvent(Context context){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = context.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = context.getResources().getString(R.string.GAActionLoadPosts);
		return theEvent;
	}
	
	public static HHEvent userProfileInteractionEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionUserProfileInteraction);
		return theEvent;
	}
	
	/**
	 * Repost submission in its own repost category; the failure case is errorRepostPostEvent under
	 * the error category.
	 */
	public static HHEvent submitRepostEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRepost);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRepost);
		return theEvent;
	}
	
	/**
	 * Recording-category events from here on separate the submission, its post type, and each
	 * effect or sound used by action id alone.
	 */
	public static HHEvent submitRecordingPostTypeEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingPostType);
		return theEvent;
	}
	
	public static HHEvent suggestSelectedRecordingEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSuggestSelectedRecording);
		return theEvent;
	}
	
	public static HHEvent tagSearchSelectedEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryExplore);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionTagSearchSelected);
		return theEvent;
	}
	
	public static HHEvent userSearchSelectedEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryExplore);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionUserSearchSelected);
		return theEvent;
	}
	
	/**
	 * Same GA pair as postSharedEvent but without the AM key, and with the base HHEvent type
	 * rather than HHEventSuccess.
	 */
	public static HHEvent submitRecordingShareEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingShare);
		return theEvent;
	}
	
	/**
	 * The only Activity-taking method that accepts a null act. In that case it returns a fresh
	 * event with neither GA field assigned instead of throwing, so the caller gets an object whose
	 * category and action keep HHEvent's defaults.
	 */
	public static HHEvent submitRecordingEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		// Guards both lookups together: either both GA fields are filled or neither is.
		if (act != null) {
			theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
			theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecording);
		}
		return theEvent;
	}
	
	/**
	 * Tempo and pitch effects each have an action id, so a submission that used both produces two
	 * separate events if the caller builds both.
	 */
	public static HHEvent submitRecordingEffectTempoUsedEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingEffectTempoUsed);
		return theEvent;
	}
	
	public static HHEvent submitRecordingEffectPitchUsedEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingEffectPitchUsed);
		return theEvent;
	}
	
	/**
	 * Sound-used and back-sound-used are distinct actions under the recording category.
	 */
	public static HHEvent submitRecordingSoundUsedEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingSoundUsed);
		return theEvent;
	}
	
	public static HHEvent submitRecordingBackSoundUsedEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingBackSoundUsed);
		return theEvent;
	}
	
	/**
	 * Playback of the user's own recording, separate from the sound play and sound playback
	 * actions that follow.
	 */
	public static HHEvent recordingPlayRecordEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionRecordingPlayRecord);
		return theEvent;
	}
	
	public static HHEvent soundPlayEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionRecordingSoundPlay);
		return theEvent;
	}
	
	public static HHEvent soundPlaybackEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionRecordingSoundPlayback);
		return theEvent;
	}
	
	/**
	 * Context-taking like pushNotificationOpenedAppEvent. It reports the start of post playback in
	 * the post category with no AM key, while didPlayPostEvent below adds an AM key.
	 */
	public static HHEvent startPlayingPostEvent(Context context){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = context.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = context.getResources().getString(R.string.GAActionStartPlayingPost);
		return theEvent;
	}
	
	/**
	 * Skipping the optional signup uses the optional signup category, the same one as its
	 * server-failure event.
	 */
	public static HHEvent optionalSignupSkippedEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryOptionalSignup);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionOptionalSignupSkipped);
		return theEvent;
	}
	
	/**
	 * Start of recording sets an AM key as well as the GA pair, while stopRecordingEvent fills
	 * only the GA pair. The AM side therefore sees the start but not the stop.
	 */
	public static HHEvent startRecordingEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventPostRecordingBegan);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionStartRecording);
		return theEvent;
	}
	
	public static HHEvent stopRecordingEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionStopRecording);
		return theEvent;
	}
	
	/**
	 * Post playback and attach playback share the post category and both set an AM key; their AM
	 * keys and GA actions come from separate ids.
	 */
	public static HHEvent didPlayPostEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventPostDidPlay);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionPostDidPlay);
		return theEvent;
	}
	
	public static HHEvent didPlayPostAttachEvent(Activity act){
		HHEvent theEvent = new HHEvent();
		theEvent.AMEventKey = act.getResources().getString(R.string.AMEventAttachDidPlay);
		theEvent.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);
		theEvent.GAEventAction = act.getResources().getString(R.string.GAActionAttachDidPlay);
		return theEvent;
	}
}
