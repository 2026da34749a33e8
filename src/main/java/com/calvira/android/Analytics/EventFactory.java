/*
 * Builds analytics event objects from the app's string resources. Each static method creates a new
 * instance of one of six event classes (user action, screen viewed, error, sent, success or
 * plain), fills some of its string fields through the calling activity's resources, and returns it
 * without sending it anywhere. Screen events put their one resource string in GAEventValue. Every
 * other kind uses the GAEventCategory and GAEventAction pair, and some also set MPEventKey. The
 * class keeps no state, so the methods can be called in any order. A field a method does not
 * assign keeps whatever default its event class gives it.
 */
package com.calvira.android.Analytics;

import android.app.Activity;

import com.calvira.android.R;

/**
 * Holds only static factory methods and no fields, so resource strings are not cached and every
 * call looks them up again through act.getResources(). A null activity therefore fails with a
 * NullPointerException. A string ID that is missing from the resources makes getString throw
 * Resources.NotFoundException before any object is returned.
 */
public class EventFactory {

	/**
	 * Sets only MPEventKey. Both GA fields are left at the event class's default, so code that
	 * reads GAEventCategory or GAEventAction from this object has to handle them being unset.
	 */
	public static  HHEventUserAction findFriendsEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.MPEventKey = act.getResources().getString(R.string.MPEventFindFriends);	
		return e;
	}
	
	/**
	 * Fills MPEventKey only, like findFriendsEvent. It is separate from
	 * followUserButtonTappedEvent further down, which sets the GA pair but not MPEventKey, so
	 * getting both kinds of key for one follow takes two objects.
	 */
	public static  HHEventUserAction followUserEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.MPEventKey = act.getResources().getString(R.string.MPEventFollowUser);	
		return e;
	}
	
	/**
	 * Sets all three keyed fields. The GA category and action are the same two resources that
	 * postButtonPressedEvent uses (GACategoryPost and GAActionPostButtonPressed). On the GA side
	 * the two events therefore carry identical values, and only MPEventKey and the method called
	 * tell them apart.
	 */
	public static  HHEventUserAction playPostEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.MPEventKey = act.getResources().getString(R.string.MPEventPlayPost);	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionPostButtonPressed);	
		return e;
	}

	/**
	 * Reads MPEventLookForFriends, a different resource from the MPEventFindFriends used by
	 * findFriendsEvent. Editing one string leaves the other event's key unchanged.
	 */
	public static  HHEventUserAction lookForFriendsEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.MPEventKey = act.getResources().getString(R.string.MPEventLookForFriends);	
		return e;
	}
	
	/**
	 * Sets all three fields. GACategoryInvite is also the category of invitationSentEvent,
	 * invitedEvent, invitedAllEvent, invitePopupShownEvent, errorInviteEvent and
	 * errorInviteAllEvent. Within that category only the action resource, here
	 * GAActionInviteButton, separates this tap from those outcomes.
	 */
	public static  HHEventUserAction inviteFriendsEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.MPEventKey = act.getResources().getString(R.string.MPEventInvite);	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionInviteButton);	
		return e;
	}
	
	/**
	 * Sets only the GA pair, under GACategoryExplore. trendingUserSelectedEvent,
	 * tagSearchSelectedEvent and userSearchSelectedEvent share that category, and the last two are
	 * plain HHEvent objects rather than user actions, so the action string is what separates the
	 * four.
	 */
	public static  HHEventUserAction trendingHashtagSelectedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryExplore);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionHashtagTrendingSelected);	
		return e;
	}
	
	/**
	 * Same shape as trendingHashtagSelectedEvent, differing only in the action resource
	 * GAActionTrendingUserSelected. MPEventKey is left unset.
	 */
	public static  HHEventUserAction trendingUserSelectedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryExplore);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionTrendingUserSelected);	
		return e;
	}

	/**
	 * Uses GACategoryUser, the category shared by every button-tap event from here to
	 * inviteAllButtonTappedEvent and by userProfileInteractionEvent. Unfollow is told apart from
	 * follow only by its action resource.
	 */
	public static HHEventUserAction unfollowUserButtonTappedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionUnfollowUserButton);	
		return e;
	}
	
	
	/**
	 * Sets the GA pair only. For a follow that should also produce an MPEventKey, followUserEvent
	 * above is the variant that sets that key.
	 */
	public static HHEventUserAction followUserButtonTappedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionFollowUserButton);	
		return e;
	}
	
	/**
	 * Produces the same category and action strings as playPostEvent, but as a user action with no
	 * MPEventKey.
	 */
	public static HHEventUserAction postButtonPressedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionPostButtonPressed);	
		return e;
	}
	
	/**
	 * Shares GACategoryPost with postButtonPressedEvent and differs only in its action resource,
	 * GAActionPostTextPressed.
	 */
	public static HHEventUserAction postTextPressedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionPostTextPressed);	
		return e;
	}

	/**
	 * A user-category tap. Its failure counterpart, errorFollowAllUsersEvent, is filed under
	 * GACategoryError instead, so the two do not share a category.
	 */
	public static HHEventUserAction followAllUsersButtonTappedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionFollowAllUsersButton);	
		return e;
	}
	
	/**
	 * Reads GAActionInviteAllUsersButton, which is a separate resource from the
	 * GAActionInviteAllButton read by inviteAllButtonTappedEvent just below. Both sit under
	 * GACategoryUser, not GACategoryInvite as inviteFriendsEvent does.
	 */
	public static HHEventUserAction inviteAllUsersButtonTappedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionInviteAllUsersButton);	
		return e;
	}
	
	/**
	 * The second invite-all tap event. Only the action resource differs from
	 * inviteAllUsersButtonTappedEvent, so renaming either string affects just one of them.
	 */
	public static HHEventUserAction inviteAllButtonTappedEvent(Activity act){
		HHEventUserAction e = new HHEventUserAction();
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);	
		e.GAEventAction = act.getResources().getString(R.string.GAActionInviteAllButton);	
		return e;
	}
	
	//
	// SCREEN EVENTS
	//
	
	public static HHEventScreenViewed landingScreenViewedEvent(Activity act){
		// Screen events differ from every other kind in this class: they carry the screen's
		// resource string in GAEventValue and set neither GAEventCategory nor GAEventAction. This
		// method and the next six, through signUpScreenViewedEvent, also set MPEventKey. From
		// aboutAppScreenViewedEvent onward, only GAEventValue is assigned.
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.MPEventKey = act.getResources().getString(R.string.MPEventLandingScreen);
		e.GAEventValue = act.getResources().getString(R.string.GAScreenLanding);
		return e;
	}
	
	public static HHEventScreenViewed logInScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.MPEventKey = act.getResources().getString(R.string.MPEventLoginScreen);
		e.GAEventValue = act.getResources().getString(R.string.GAScreenLogin);
		return e;
	}
	
	/**
	 * Its MP resource is MPEventOptionalSignUpScreen and its GA resource is
	 * GAScreenOptionalSignup. The two names are spelled differently, so a search for one spelling
	 * will not find the other.
	 */
	public static HHEventScreenViewed optionalSignupScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.MPEventKey = act.getResources().getString(R.string.MPEventOptionalSignUpScreen);
		e.GAEventValue = act.getResources().getString(R.string.GAScreenOptionalSignup);
		return e;
	}
	
	public static HHEventScreenViewed postEffectScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.MPEventKey = act.getResources().getString(R.string.MPEventPostEffectScreen);
		e.GAEventValue = act.getResources().getString(R.string.GAScreenPostEffect);
		return e;
	}
	
	/**
	 * Sets both keys for the share step. The matching success event, postSharedEvent, files its GA
	 * values under the recording category rather than a screen value.
	 */
	public static HHEventScreenViewed postShareScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.MPEventKey = act.getResources().getString(R.string.MPEventPostShareScreen);
		e.GAEventValue = act.getResources().getString(R.string.GAScreenPostShare);
		return e;
	}
	
	public static HHEventScreenViewed postRecordingScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.MPEventKey = act.getResources().getString(R.string.MPEventPostRecordingScreen);
		e.GAEventValue = act.getResources().getString(R.string.GAScreenPostRecording);
		return e;
	}
	
	/**
	 * Last of the seven screen events that fill MPEventKey. Adding an MP key to any later screen
	 * event means one more resource lookup in that method.
	 */
	public static HHEventScreenViewed signUpScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.MPEventKey = act.getResources().getString(R.string.MPEventSignUpScreen);
		e.GAEventValue = act.getResources().getString(R.string.GAScreenSignup);
		return e;
	}
	
	/**
	 * First of the screen events that assign only GAEventValue. Their MPEventKey stays at the
	 * HHEventScreenViewed default.
	 */
	public static HHEventScreenViewed aboutAppScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenAboutApp);
		return e;
	}
	
	public static HHEventScreenViewed activityScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenActivity);
		return e;
	}
	
	public static HHEventScreenViewed editProfileScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenEditProfile);
		return e;
	}
	
	public static HHEventScreenViewed exploreScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenExplore);
		return e;
	}
	
	public static HHEventScreenViewed feedScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenFeed);
		return e;
	}
	
	/**
	 * Records the find-friends screen under GAScreenFindFriends. It is separate from the
	 * findFriendsEvent user action, which sets only an MP key, so a screen view and a tap on the
	 * same feature land in different fields.
	 */
	public static HHEventScreenViewed findFriendsScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenFindFriends);
		return e;
	}
	
	public static HHEventScreenViewed followFlowSuggestedScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenFollowFlowSuggested);
		return e;
	}
	
	/**
	 * Own and other follower lists use two resources, GAScreenFollowersOwn and
	 * GAScreenFollowersOther. The caller picks which method to call; nothing here checks whose
	 * list is shown.
	 */
	public static HHEventScreenViewed followersOwnScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenFollowersOwn);
		return e;
	}
	
	/**
	 * Counterpart of followersOwnScreenViewedEvent, reading GAScreenFollowersOther.
	 */
	public static HHEventScreenViewed followersOtherScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenFollowersOther);
		return e;
	}
	
	public static HHEventScreenViewed postLikesScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenPostLikes);
		return e;
	}
	
	public static HHEventScreenViewed forgotPasswordScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenForgotPassword);
		return e;
	}
	
	public static HHEventScreenViewed hashtagScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenHashtag);
		return e;
	}
	
	public static HHEventScreenViewed conversationScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenConversation);
		return e;
	}
		
	public static HHEventScreenViewed singlePostScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenSinglePost);
		return e;
	}	
	
	public static HHEventScreenViewed repostScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenRepost);
		return e;
	}

	public static HHEventScreenViewed languagePreferencesScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenLanguagePreferences);
		return e;
	}
	
	/**
	 * Like the followers pair, own and other profiles are separate methods with separate GAScreen
	 * resources, and the choice between them rests with the caller.
	 */
	public static HHEventScreenViewed profileOwnScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenProfileOwn);
		return e;
	}
	
	/**
	 * Reads GAScreenProfileOther and leaves MPEventKey unset.
	 */
	public static HHEventScreenViewed profileOtherScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenProfileOther);
		return e;
	}
	
	
	public static HHEventScreenViewed reportScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenReport);
		return e;
	}
	
	public static HHEventScreenViewed soundtrackSongSelectScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenSoundtrackSongSelect);
		return e;
	}
	
	public static HHEventScreenViewed settingsScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenSettings);
		return e;
	}
	
	public static HHEventScreenViewed shareSettingsScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenShareSettings);
		return e;
	}
	
	/**
	 * The method name puts Facebook before Friends, but the resource is GAScreenFriendsFacebook.
	 * The Twitter method below follows the same pattern with GAScreenFriendsTwitter.
	 */
	public static HHEventScreenViewed facebookFriendsScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenFriendsFacebook);
		return e;
	}
	
	/**
	 * Twitter counterpart of facebookFriendsScreenViewedEvent, reading GAScreenFriendsTwitter.
	 */
	public static HHEventScreenViewed twitterFriendsScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenFriendsTwitter);
		return e;
	}
	
	/**
	 * Last screen event. Like every screen event from aboutAppScreenViewedEvent on, it assigns
	 * only GAEventValue.
	 */
	public static HHEventScreenViewed termsScreenViewedEvent(Activity act){
		HHEventScreenViewed e = new HHEventScreenViewed();
		e.GAEventValue = act.getResources().getString(R.string.GAScreenTerms);
		return e;
	}


	//
	// ERROR EVENTS
	//
	
	public static HHEventError errorUpdatingDeviceTokenEvent(Activity act){
		// No error event sets MPEventKey. Most use GACategoryError, with these exceptions:
		// errorInviteEvent and errorInviteAllEvent use GACategoryInvite, errorVerificationEvent
		// uses GACategorySignUp, and the login, optional-signup and forgot-password verification
		// errors use their own flow categories. Code that filters errors by GACategoryError alone
		// will miss those.
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorUpdatingDeviceToken);
		return e;		
	}
	
	/**
	 * Failure counterpart of trendingHashtagSelectedEvent. It uses GACategoryError rather than
	 * GACategoryExplore, so the two share no category.
	 */
	public static HHEventError errorLoadingTrendingTagsEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorTagsTrendingLoad);
		return e;		
	}
	
	/**
	 * Pairs with errorLoadingTrendingTagsEvent. Only the action resource,
	 * GAActionErrorUsersTrendingLoad, differs.
	 */
	public static HHEventError errorLoadingTrendingUsersEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorUsersTrendingLoad);
		return e;		
	}
	
	/**
	 * Unfollow and follow failures below use separate action resources under the one error
	 * category.
	 */
	public static HHEventError errorUnfollowUserEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorUnfollowUser);
		return e;		
	}
	
	/**
	 * Error side of followUserButtonTappedEvent, whose category is GACategoryUser rather than
	 * GACategoryError.
	 */
	public static HHEventError errorFollowUserEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorFollowUser);
		return e;		
	}
	
	public static HHEventError errorRemoveUserExploreEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorRemoveUserExplore);
		return e;		
	}
	
	/**
	 * Failure of post loading. loadMorePostsEvent, the plain event for a load request, uses
	 * GACategoryPost, so a request and its failure fall under different categories.
	 */
	public static HHEventError errorLoadingPostsEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorLoadingPosts);
		return e;		
	}
	
	public static HHEventError errorUnlikePostEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorUnlikePost);
		return e;		
	}
	
	public static HHEventError errorLikePostEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorLikePost);
		return e;		
	}
	
	public static HHEventError errorLoadingPostConversationsEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorLoadingPostConversations);
		return e;		
	}
	
	public static HHEventError errorLoadingSinglePostEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorLoadingSinglePost);
		return e;		
	}
	
	public static HHEventError errorFollowAllUsersEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorFollowAllUsers);
		return e;		
	}
	
	/**
	 * The two mixing errors (Facebook here, Twitter next) and the two plain friends errors further
	 * down are four separate action resources, all under GACategoryError.
	 */
	public static HHEventError errorMixingFacebookFriendsEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorMixingFacebookFriends);
		return e;		
	}
	
	public static HHEventError errorMixingTwitterFriendsEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorMixingTwitterFriends);
		return e;		
	}
	
	/**
	 * Separate from errorMixingTwitterFriendsEvent and errorTwitterInvitingEvent. Each reads its
	 * own action resource.
	 */
	public static HHEventError errorTwitterFriendsEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorTwitterFriends);
		return e;		
	}
	
	public static HHEventError errorTwitterInvitingEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorTwitterInviting);
		return e;		
	}
	
	public static HHEventError errorFacebookFriendsEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorFacebookFriends);
		return e;		
	}
	
	/**
	 * Filed under GACategoryInvite with action GAActionInviteFailed, not under GACategoryError. It
	 * shares its category with invitedEvent and differs from it in both class and action,
	 * GAActionInviteFailed versus GAActionInviteSucceeded.
	 */
	public static HHEventError errorInviteEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		e.GAEventAction = act.getResources().getString(R.string.GAActionInviteFailed);
		return e;		
	}
	
	/**
	 * Invite-all failure under GACategoryInvite. Its success counterpart, invitedAllEvent, reads
	 * GAActionInviteAllSucceeded in the same category.
	 */
	public static HHEventError errorInviteAllEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);
		e.GAEventAction = act.getResources().getString(R.string.GAActionInviteAllFailed);
		return e;		
	}
	
	/**
	 * Twitter linking and sharing failures read separate resources,
	 * GAActionErrorTwitterLinkingError and GAActionErrorTwitterSharing.
	 */
	public static HHEventError errorLinkingTwitterEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorTwitterLinkingError);
		return e;		
	}
	
	public static HHEventError errorSharingTwitterEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorTwitterSharing);
		return e;		
	}
	
	/**
	 * Facebook sharing failure. Unlike the Twitter branch, this class has no separate Facebook
	 * linking error.
	 */
	public static HHEventError errorSharingFacebookEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorFacebookSharing);
		return e;		
	}
	
	public static HHEventError errorUserFollowingPeopleEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorUserFollowingPeople);
		return e;		
	}
	
	public static HHEventError errorSearchTagEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorSearchTag);
		return e;		
	}
	
	public static HHEventError errorRepostPostEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorRepostPost);
		return e;		
	}
	
	public static HHEventError errorSubmitPostReplyEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorSubmitPostReply);
		return e;		
	}
	
	public static HHEventError errorSubmitPostEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorSubmitPost);
		return e;		
	}
	
	/**
	 * Compression and upload failures of a sound post are separate actions. The audio compression
	 * error is distinct from errorSoundPostUploadEvent below.
	 */
	public static HHEventError errorCompressingAudioForUploadEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorCompressingAudioForUpload);
		return e;		
	}
	
	public static HHEventError errorSoundPostUploadEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorSoundPostUpload);
		return e;		
	}
	
	public static HHEventError errorSearchUserEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorSearchUser);
		return e;		
	}
	
	/**
	 * GAActionErrorVerification is shared by three events that differ only in category: this one
	 * (GACategorySignUp), errorLoginVerificationEvent (GACategoryLogIn) and
	 * errorForgotPasswordVerificationEvent (GACategoryForgotPassword). Changing that one string
	 * changes the action of all three.
	 */
	public static HHEventError errorVerificationEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategorySignUp);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerification);
		return e;		
	}
	
	/**
	 * GAActionErrorVerificationServer is likewise shared by three events: this one under
	 * GACategoryError, errorLoginVerificationServerEvent under GACategoryLogIn and
	 * errorOptionalSignupVerificationServerEvent under GACategoryOptionalSignup.
	 */
	public static HHEventError errorVerificationServerEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerificationServer);
		return e;		
	}
	
	public static HHEventError errorPostPeopleLikesEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorPostPeopleLikes);
		return e;		
	}
	
	public static HHEventError errorUserPeopleFollowersEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorUserPeopleFollowers);
		return e;		
	}
	
	/**
	 * Recorder playback and general sound playback failures use separate resources,
	 * GAActionErrorRecorderPlayingAudio and GAActionErrorPlayingSound below.
	 */
	public static HHEventError errorRecorderPlayingAudioEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorRecorderPlayingAudio);
		return e;		
	}
	
	public static HHEventError errorPlayingSoundEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorPlayingSound);
		return e;		
	}
	
	/**
	 * Same action resource as errorVerificationEvent. Only GACategoryLogIn separates a login
	 * verification error from a sign-up one.
	 */
	public static HHEventError errorLoginVerificationEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryLogIn);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerification);
		return e;		
	}
	
	/**
	 * Server-side verification error for login. It shares its category with loggedInEvent, so
	 * success and failure there differ by class and action.
	 */
	public static HHEventError errorLoginVerificationServerEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryLogIn);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerificationServer);
		return e;		
	}
	
	/**
	 * Its category, GACategoryOptionalSignup, is the one optionalSignupSkippedEvent uses, while
	 * optionallySignedUpEvent files its success under GACategorySignUp.
	 */
	public static HHEventError errorOptionalSignupVerificationServerEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryOptionalSignup);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerificationServer);
		return e;		
	}
		
	/**
	 * Shares GACategoryForgotPassword with forgotPasswordEvent, the success event. The action
	 * resource GAActionErrorVerification is the same one the sign-up and login verification errors
	 * use.
	 */
	public static HHEventError errorForgotPasswordVerificationEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryForgotPassword);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorVerification);
		return e;		
	}
	
	/**
	 * Audio download failure. errorPostingSoundDownloadEvent at the end of this section reads a
	 * different resource, GAActionErrorPostingSoundDownload.
	 */
	public static HHEventError errorDownloadingAudioEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorDownloadingAudio);
		return e;		
	}
	
	public static HHEventError errorNotifyingPostPlayEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorNotifyingPostPlay);
		return e;		
	}
	
	/**
	 * Failure of post reporting under GACategoryError. Its success, postReportedEvent, is filed
	 * under GACategoryPost instead.
	 */
	public static HHEventError errorReportingPostEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorReportingPost);
		return e;		
	}
		

	/**
	 * Last error event. Like the others it creates a fresh HHEventError per call and sets no
	 * MPEventKey.
	 */
	public static HHEventError errorPostingSoundDownloadEvent(Activity act){
		HHEventError e = new HHEventError();	
		e.GAEventCategory = act.getResources().getString(R.string.GACategoryError);
		e.GAEventAction = act.getResources().getString(R.string.GAActionErrorPostingSoundDownload);
		return e;		
	}

	//
	// SENT EVENTS
	//
	
	
	public static HHEventSent invitationSentEvent(Activity act) {
    	// The only method returning HHEventSent. It sets all three fields under GACategoryInvite,
    	// and its action, GAActionInvitationSent, is separate from the GAActionInviteSucceeded
    	// used by invitedEvent.
    	HHEventSent e = new HHEventSent();
    	e.MPEventKey = act.getResources().getString(R.string.MPEventInviteSent);	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionInvitationSent);	
        return e;
    }
	
	//
	// SUCCESS EVENTS
	//
	public static HHEventSuccess existingPostSharedEvent(Activity act){
		// The first five success events set MPEventKey along with the GA pair. The last four, from
		// invitedEvent on, set only category and action. This one files under GACategoryPost with
		// GAActionSharePost.
		HHEventSuccess e = new HHEventSuccess();
    	e.MPEventKey = act.getResources().getString(R.string.MPEventShareExistingPost);	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSharePost);	
        return e;
	}
	
	/**
	 * Login success under GACategoryLogIn, the category the two login verification errors also
	 * use.
	 */
	public static HHEventSuccess loggedInEvent(Activity act){
		HHEventSuccess e = new HHEventSuccess();
    	e.MPEventKey = act.getResources().getString(R.string.MPEventLoginSuccess);	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryLogIn);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionLoginSucceeded);	
        return e;
	}
	
	/**
	 * Files under GACategorySignUp, not GACategoryOptionalSignup, so by category it groups with
	 * signedUpEvent. Only its action, GAActionOptionalSignupSucceeded, and its MP key mark it as
	 * the optional flow.
	 */
	public static HHEventSuccess optionallySignedUpEvent(Activity act){
		HHEventSuccess e = new HHEventSuccess();
    	e.MPEventKey = act.getResources().getString(R.string.MPEventOptionalSignUpSuccess);	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategorySignUp);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionOptionalSignupSucceeded);	
        return e;
	}
	
	/**
	 * Its GA category and action (GACategoryRecording, GAActionSubmitRecordingShare) are the same
	 * resources that submitRecordingShareEvent reads. On the GA side the two are identical, and
	 * they differ only in class and in this one's MPEventKey.
	 */
	public static HHEventSuccess postSharedEvent(Activity act){
		HHEventSuccess e = new HHEventSuccess();
    	e.MPEventKey = act.getResources().getString(R.string.MPEventPostShareSuccess);	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingShare);	
        return e;
	}
	
	/**
	 * Sign-up success. It shares GACategorySignUp with optionallySignedUpEvent and
	 * errorVerificationEvent.
	 */
	public static HHEventSuccess signedUpEvent(Activity act){
		HHEventSuccess e = new HHEventSuccess();
    	e.MPEventKey = act.getResources().getString(R.string.MPEventSignUpSuccess);	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategorySignUp);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSignupSucceeded);	
        return e;
	}
	
	/**
	 * First success event with no MPEventKey. Its category matches errorInviteEvent's, so the
	 * action resource separates success from failure.
	 */
	public static HHEventSuccess invitedEvent(Activity act){
		HHEventSuccess e = new HHEventSuccess();
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionInviteSucceeded);	
        return e;
	}
	
	/**
	 * Invite-all success. Like invitedEvent it leaves MPEventKey unset.
	 */
	public static HHEventSuccess invitedAllEvent(Activity act){
		HHEventSuccess e = new HHEventSuccess();
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionInviteAllSucceeded);	
        return e;
	}
	
	/**
	 * Forgot-password success, in the same category as errorForgotPasswordVerificationEvent.
	 */
	public static HHEventSuccess forgotPasswordEvent(Activity act){
		HHEventSuccess e = new HHEventSuccess();
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryForgotPassword);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionForgotPasswordSucceeded);	
        return e;
	}
	
	/**
	 * Post reporting success under GACategoryPost, while its error counterpart uses
	 * GACategoryError.
	 */
	public static HHEventSuccess postReportedEvent(Activity act){
		HHEventSuccess e = new HHEventSuccess();
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionPostReportingSucceeded);	
        return e;
	}
	
	
	//
	// PLAIN EVENTS
	//
	
	public static HHEvent invitePopupShownEvent(Activity act){
		// The only plain HHEvent that also sets MPEventKey. Every later plain event assigns just
		// the GA pair.
		HHEvent e = new HHEvent();
    	e.MPEventKey = act.getResources().getString(R.string.MPEventInvitePopupShown);	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryInvite);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionInvitePopupShown);	
        return e;  
	}
	
	/**
	 * Push notification category. No other event in this class uses GACategoryPushNotification.
	 */
	public static HHEvent pushNotificationOpenedAppEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryPushNotification);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionPushNotificationOpenedApp);	
        return e;  
	}
	
	/**
	 * Plain post event for loading more. Its error side is errorLoadingPostsEvent, in another
	 * category.
	 */
	public static HHEvent loadMorePostsEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionLoadPosts);	
        return e; 
	}
	
	/**
	 * Uses GACategoryUser, shared with the user-action tap events, but as a plain HHEvent.
	 */
	public static HHEvent userProfileInteractionEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryUser);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionUserProfileInteraction);	
        return e;
	}
	
	/**
	 * The only event in this class that uses GACategoryRepost. The repost screen and the repost
	 * error sit in the screen and error groups.
	 */
	public static HHEvent submitRepostEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRepost);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRepost);	
        return e;
	}
	
	/**
	 * Start of a run of plain events under GACategoryRecording. They differ from each other only
	 * by their action resource.
	 */
	public static HHEvent submitRecordingPostTypeEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingPostType);	
        return e;
	}
	
	public static HHEvent suggestSelectedRecordingEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSuggestSelectedRecording);	
        return e;
	}
	
	public static HHEvent tagSearchSelectedEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryExplore);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionTagSearchSelected);	
        return e;
	}
	
	public static HHEvent userSearchSelectedEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryExplore);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionUserSearchSelected);	
        return e;
	}
	
	/**
	 * Same GA values as postSharedEvent but a plain HHEvent without MPEventKey. Calling this
	 * method instead of postSharedEvent drops the MP key.
	 */
	public static HHEvent submitRecordingShareEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingShare);	
        return e;
	}
	
	public static HHEvent submitRecordingEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecording);	
        return e;
	}
	
	/**
	 * Tempo and pitch effect usage are two separate actions. The caller creates one event for each
	 * effect it wants recorded.
	 */
	public static HHEvent submitRecordingEffectTempoUsedEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingEffectTempoUsed);	
        return e;
	}
	
	public static HHEvent submitRecordingEffectPitchUsedEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingEffectPitchUsed);	
        return e;
	}
	
	/**
	 * Sound usage and back-sound usage read separate resources, GAActionSubmitRecordingSoundUsed
	 * and GAActionSubmitRecordingBackSoundUsed.
	 */
	public static HHEvent submitRecordingSoundUsedEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingSoundUsed);	
        return e;
	}
	
	public static HHEvent submitRecordingBackSoundUsedEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionSubmitRecordingBackSoundUsed);	
        return e;
	}
	
	public static HHEvent recordingPlayRecordEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionRecordingPlayRecord);	
        return e;
	}
	
	/**
	 * The method name drops "Recording", but the resource is GAActionRecordingSoundPlay.
	 * soundPlaybackEvent below reads GAActionRecordingSoundPlayback, and both sit under
	 * GACategoryRecording.
	 */
	public static HHEvent soundPlayEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionRecordingSoundPlay);	
        return e;
	}
	
	public static HHEvent soundPlaybackEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionRecordingSoundPlayback);	
        return e;
	}
	
	/**
	 * Under GACategoryPost with GAActionStartPlayingPost. This is a different action from the
	 * GAActionPostButtonPressed used by playPostEvent.
	 */
	public static HHEvent startPlayingPostEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryPost);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionStartPlayingPost);	
        return e;
	}
	
	/**
	 * Skip of the optional sign-up, in GACategoryOptionalSignup, which the optional success event
	 * does not use.
	 */
	public static HHEvent optionalSignupSkippedEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryOptionalSignup);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionOptionalSignupSkipped);	
        return e;
	}
	
	/**
	 * Start and stop of a recording are separate events with separate actions. Nothing here pairs
	 * them or checks their order.
	 */
	public static HHEvent startRecordingEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionStartRecording);	
        return e;
	}
	
	/**
	 * Last factory method. It creates a new plain HHEvent under GACategoryRecording with
	 * GAActionStopRecording.
	 */
	public static HHEvent stopRecordingEvent(Activity act){
		HHEvent e = new HHEvent();	
    	e.GAEventCategory = act.getResources().getString(R.string.GACategoryRecording);	
    	e.GAEventAction = act.getResources().getString(R.string.GAActionStopRecording);	
        return e;
	}

	

}
