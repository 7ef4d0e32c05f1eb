/*
 * Connects a native game layer to the Facebook Android SDK. Static entry points store their
 * arguments in static fields and post message codes to a handler built in the constructor.
 * handleMessageFromHandler then turns each code into a login, a logout, a friend-request dialog or
 * a browser launch. Session changes arrive through one status callback, which asks once for
 * publish permission, closes the session if it is still refused, and otherwise fetches the user's
 * id, name and gender on an AsyncTask. Results go back through the native stateChanged,
 * actionComplete and actionCompleteWithUserdata methods, and the static posting calls do nothing
 * until an instance exists.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class KaniFacebook implements IMessageHandler, DialogInterface.OnDismissListener {

	/**
	 * State codes passed to the native stateChanged and returned by currentState.
	 */
	private static final int STATE_UNDEFINED = 0;
	private static final int STATE_LOGGED_OUT = 1;
	private static final int STATE_LOGGED_IN = 2;

	/**
	 * Action codes reported through actionComplete. They share values with the FB_ message codes,
	 * so a completed login is reported with the same number that requested it.
	 */
	private static final int ACTION_LOGIN = 0;
	private static final int ACTION_LOGOUT = 1;
	private static final int ACTION_REQUEST = 10;
	private static final int ACTION_LIKE_US = 20;

	private Activity mMainActivity;
	/**
	 * Message codes handled by handleMessageFromHandler. FB_USERDATA_RECV is never posted here; it
	 * is only passed to actionComplete once user data arrives.
	 */
	private static final int FB_SIGNIN = 0;
	private static final int FB_SIGNOUT = 1;
	private static final int FB_INVITE_FRIENDS = 10;
	private static final int FB_USERDATA_RECV = 5;
	private static final int FB_LIKE_US = 20;

	/**
	 * Application id given to the Session.Builder in authorizeUser.
	 */
	private final String mAppId = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Text placed in the friend-request dialog. The constructor sets it and each inviteFriends
	 * call replaces it.
	 */
	private static String mInviteFriendsText;
	private static Session mFacebookSession = null;

	private UiLifecycleHelper mUiHelper = null;
	private Session.StatusCallback mStatusCallback = null;

	/**
	 * Set by each constructor call, so the static entry points post to the most recently created
	 * instance.
	 */
	private static WeakHandler mHandler;
	/**
	 * Limits the publish-permission request to once per authorizeUser call. A second opened state
	 * that still lacks the permission closes the session instead.
	 */
	boolean mPermissionsAsked = false;

	/**
	 * Cached profile values, written by the background fetch and read by the static getters. They
	 * are volatile so a write from the AsyncTask thread is seen by other threads.
	 */
	private volatile static String mUserId = null;
	private volatile static String mUserName = null;
	private volatile static String mDeviceId = null;
	private volatile static String mGender = null;

	private SharedPreferences mPrefs;

	public KaniFacebook(Activity act, Bundle savedInstanceState) {
		mMainActivity = act;

		try {

			mStatusCallback = new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					onSessionStateChange(session, state, exception);
				}
			};

			// Reuses the active session, then one restored from saved state, made active so that
			// its state changes reach the callback; otherwise a fresh unopened session is used.
			mFacebookSession = Session.getActiveSession();
			if (mFacebookSession == null) {
				if (savedInstanceState != null) {
					mFacebookSession = Session.restoreSession(mMainActivity, null, mStatusCallback,
							savedInstanceState);
					Session.setActiveSession(mFacebookSession);
				}
			}

			// An already opened session gets its profile fetched right away. Otherwise a new
			// unopened Session replaces it, so the static getters never see mFacebookSession as
			// null after a successful setup.
			if (mFacebookSession != null && mFacebookSession.getState().isOpened()) {
				// We have a session
				getAndSetUserIdsInBackground();
			} else {
				mFacebookSession = new Session(mMainActivity);
			}

			// Start lifecycle helper
			mUiHelper = new UiLifecycleHelper(mMainActivity, mStatusCallback);

			mUiHelper.onCreate(savedInstanceState);

		} catch (Exception e) {
			// Setup failures are only printed, so construction continues and the preferences and
			// handler below are still set.
			System.out.println("Exception: " + e.toString());
		}

		mPrefs = act.getPreferences(Context.MODE_PRIVATE);

		mHandler = new WeakHandler(this);
		mInviteFriendsText = "Please check out this new awesome game!";
	}

	/**
	 * Drives the login flow from session state. Example after authorizeUser: the session opens
	 * with only basic_info, so publish_actions is requested. If the next opened state still lacks
	 * it, the token is cleared, which leads to a closed state. Once it is granted, the profile
	 * fetch starts and native code gets ACTION_LOGIN and then STATE_LOGGED_IN.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		mFacebookSession = session;

		System.out.println("Session state changed!");

		if (state.isOpened()) {
			// Logged in
			System.out.println("Facebook session opened");
			if (mFacebookSession.isOpened() && !mFacebookSession.getPermissions().contains("publish_actions")
					&& !mPermissionsAsked) {

				System.out.println("First attempt, missing permissions, asking...");
				mPermissionsAsked = true;

				try {
					String[] PERMISSION_ARRAY_PUBLISH = { "publish_actions" };
					List<String> PERMISSION_LIST_PUBLISH = Arrays.asList(PERMISSION_ARRAY_PUBLISH);
					mFacebookSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(mMainActivity,
							PERMISSION_LIST_PUBLISH));
				} catch (Exception e) {
					System.out.println("Exception at requesting publish: " + e.toString());
				}
			} else if (mFacebookSession.isOpened() && !mFacebookSession.getPermissions().contains("publish_actions")
					&& mPermissionsAsked) {

				System.out.println("User did not grant permissions, logging out...");

				try {
					mFacebookSession.closeAndClearTokenInformation();
				} catch (Exception e) {
					System.out.println("Exception at logging out: " + e.toString());
				}
			} else {
				System.out.println("Logged in and got permissions!!!");

				getAndSetUserIdsInBackground();

				actionComplete(ACTION_LOGIN);
				stateChanged(STATE_LOGGED_IN);
			}

		} else if (state.isClosed()) {
			// Logged out
			System.out.println("Facebook session closed!");

			// Logout is reported only when a profile had been fetched, so closing a session that
			// never finished login raises only the state change.
			if (mUserId != null && mUserName != null) {
				actionComplete(ACTION_LOGOUT);
			}

			stateChanged(STATE_LOGGED_OUT);

			// Cleared after the native callbacks, so getUserID and getUserName fall back to "-2"
			// and "" and the next login fetches the profile again.
			mUserId = null;
			mUserName = null;

		} else {
			// Neither opened nor closed
			System.out.println("State: " + state.toString());
			stateChanged(STATE_UNDEFINED);
		}
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
	}

	public UiLifecycleHelper getLifecycleHelper() {
		return mUiHelper;
	}

	public Session getFacebookSession() {
		return mFacebookSession;
	}

	@Override
	public void handleMessageFromHandler(Message msg) {
		// Runs the work posted by the static entry points. Each action is wrapped so an SDK
		// exception is printed rather than thrown out of the handler.
		switch (msg.what) {
		case FB_SIGNIN:
			try {
				authorizeUser();
			} catch (Exception e) {
				System.out.println("Facebook exception: " + e.toString());
			}
			break;
		case FB_SIGNOUT:
			try {
				logoutUser();
			} catch (Exception e) {
				System.out.println("Facebook exception: " + e.toString());
			}

			break;
		case FB_INVITE_FRIENDS:
			try {
				invokeFriendRequestDialog();
			} catch (Exception e) {
				System.out.println("Facebook exception: " + e.toString());
			}
			break;
		case FB_LIKE_US:
			try {
				likeUsAtFacebook();
			} catch (Exception e) {
				System.out.println("Facebook exception: " + e.toString());
			}
			break;
		default:
			System.out.println("WTF?");
			break;
		}
	}

	/**
	 * Resets mPermissionsAsked, makes a new session built with mAppId the active one, and opens it
	 * for publishing with basic_info, a friends audience and the SSO_WITH_FALLBACK login behavior.
	 * The outcome then arrives through onSessionStateChange.
	 */
	public void authorizeUser() {

		mPermissionsAsked = false;

		Session session = new Session.Builder(mMainActivity).setApplicationId(mAppId).build();

		Session.setActiveSession(session);
		mFacebookSession = session;

		Session.OpenRequest openRequest = new Session.OpenRequest(mMainActivity);
		openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);

		List<String> permissions = new ArrayList<String>();
		permissions.add("basic_info");

		openRequest.setPermissions(permissions);
		openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

		mFacebookSession.openForPublish(openRequest);
	}

	/**
	 * Replaces the current session with one restored from the bundle, and makes it active only
	 * when restoration returns one.
	 */
	public void restoreSession(Bundle savedInstanceState) {
		mFacebookSession = Session.restoreSession(mMainActivity, null, mStatusCallback, savedInstanceState);
		if (mFacebookSession != null)
			Session.setActiveSession(mFacebookSession);
	}

	public void logoutUser() {
		// Clearing the token closes the session, and the resulting closed state in
		// onSessionStateChange reports the logout.
		mFacebookSession.closeAndClearTokenInformation();
	}

	public void invokeFriendRequestDialog() {
		// The dialog is built on the SDK's active session, not on mFacebookSession.
		Bundle params = new Bundle();
		params.putString("message", mInviteFriendsText);

		System.out.println("Inviting friends dialog with text " + mInviteFriendsText);

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(mMainActivity, Session.getActiveSession(),
				params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					System.out.println("Friends dialog error: " + error.toString());
				}

				// A null bundle or a missing request id is treated as a cancel, and no native
				// callback is made.
				if (values != null) {
					final String request = values.getString("request");

					if (request != null) {
						{

							// recipientCount is the bundle size minus one, counting every key but
							// request as a to[i] entry. The ids are joined with '~', and userCount
							// starts at 1 and grows by one per '~'. For keys request, to[0] and
							// to[1] the joined text has one '~', so userCount is 2.
							int userCount = 1;
							String result = "";
							int recipientCount = values.keySet().size() - 1;
							for (int i = 0; i < recipientCount; i++) {
								if (i == 0) {
									result += values.getString("to[" + String.format("%1$d", i) + "]");
								} else {
									result += ("~" + values.getString("to[" + String.format("%1$d", i) + "]"));
								}
							}

							for (int i = 0; i < result.length(); i++) {
								if (result.charAt(i) == '~') {
									++userCount;
								}
							}

							System.out.println("Friend request sent for " + userCount + " users!");
							actionCompleteWithUserdata(ACTION_REQUEST, userCount);
						}
					} else {
						System.out.println("Friend request cancelled!!!");
					}

				} else {
					System.out.println("Friend request cancelled!!!");
				}

				System.out.println("Complete !!!!");

			}

		}).build();
		requestsDialog.show();
	}

	public void likeUsAtFacebook() {
		// Opens a fixed page in whichever app handles ACTION_VIEW for web URLs.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleGameStudio"));

		mMainActivity.startActivity(browserIntent);
	}

	/**
	 * Runs getAndSetUserIdsImpl off the main thread because getUserIdAndName blocks on a network
	 * request. Any exception is kept in the task and not rethrown.
	 */
	class GetAndSetIDsTask extends AsyncTask<Void, Void, Void> {
		private Exception exception;

		@Override
		protected Void doInBackground(Void... unused) {
			try {

				getAndSetUserIdsImpl();
				return null;
			} catch (Exception e) {
				this.exception = e;
				return null;
			}
		}

		protected void onPostExecute() {

		}
	}

	public void getAndSetUserIdsInBackground() {
		new GetAndSetIDsTask().execute();
	}

	/**
	 * Fetches only while no user id is cached. On success it stores id, name and gender and
	 * notifies native code with FB_USERDATA_RECV; on failure it prints the error and leaves the
	 * cache empty.
	 */
	public void getAndSetUserIdsImpl() {
		try {
			if (mUserId == null) {

				String[] userIDandName = getUserIdAndName();

				if (userIDandName != null && (mUserId == null || mUserName == null)) {
					mUserId = userIDandName[0];
					mUserName = userIDandName[1];
					mGender = userIDandName[2];

					actionComplete(FB_USERDATA_RECV);
				}
			}
		} catch (Exception e) {
			System.out.println("Failed to get userid");
			e.printStackTrace();
		}
	}

	/**
	 * Clears the cached id and name so the guard in getAndSetUserIdsImpl lets a new request
	 * through. Gender changes only if that request succeeds.
	 */
	public void forceRefreshUserData() {
		mUserId = null;
		mUserName = null;
		getAndSetUserIdsInBackground();
	}

	/**
	 * Sends a blocking Graph request for "me" on the open session and returns {id, cleaned name,
	 * gender}, with gender set to "unknown" when it is absent or empty. Returns null when the
	 * session is missing or not open, or when the request or parsing throws.
	 */
	public static String[] getUserIdAndName() {

		try {
			if (mFacebookSession != null && mFacebookSession.isOpened()) {

				Request req = new Request(mFacebookSession, "me");
				Response resp = req.executeAndWait();

				JSONObject json = resp.getGraphObject().getInnerJSONObject();

				String userId = json.getString("id");
				String userName = json.getString("name");

				String gender = null;
				try {
					gender = json.getString("gender");
				} catch (Exception e) {
					System.out.println("Exception parsing gender: " + e.toString());
				}

				if (gender == null || gender.length() < 1) {
					gender = "unknown";
				}

				userName = cleanUsersName(userName);

				System.out.println("Me: " + userId + ", " + userName + ", gender: " + gender);

				return new String[] { userId, userName, gender };

			} else {
				System.out.println("Invalid session!!!!!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * URL-encodes the name as UTF-8, then strips ';' and '_'. For example, "x_y z" encodes to
	 * "x_y+z" and becomes "xy+z". If encoding throws, the raw name is stripped instead.
	 */
	public static String cleanUsersName(String userName) {
		String cleaned = userName;

		try {
			cleaned = URLEncoder.encode(userName, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cleaned == null) {
			cleaned = "name";
		}

		if (cleaned.contains(";")) {
			cleaned = cleaned.replace(";", "");
		}

		if (cleaned.contains("_")) {
			cleaned = cleaned.replace("_", "");
		}

		return cleaned;
	}

	/**
	 * Always returns true, whatever the session state.
	 */
	public static boolean currentlyConnected() {
		return true;
	}

	public static void authorize() {
		if (mHandler != null) {
			System.out.println("Authorize!");
			mHandler.sendEmptyMessage(FB_SIGNIN);
		}
	}

	/**
	 * Sleeps 150 ms on the calling thread before posting the sign-out message; inviteFriends does
	 * the same.
	 */
	public static void logout() {
		if (mHandler != null) {

			System.out.println("Logout!");
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_SIGNOUT);
		}
	}

	/**
	 * True only for an open session. Errors while reading the state are printed and give false.
	 */
	public static boolean currentlyLogged() {
		boolean ret = false;
		if (mFacebookSession != null) {
			try {
				ret = mFacebookSession.getState().isOpened();
			} catch (Exception e) {
				System.out.println("currentlyLogged threw exception:");
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns STATE_LOGGED_IN when the session is opened and STATE_LOGGED_OUT when it is closed.
	 * With no session, or one in neither state, it returns STATE_UNDEFINED.
	 */
	public static int currentState() {
		if (mFacebookSession != null && mFacebookSession.getState().isOpened()) {
			return STATE_LOGGED_IN;
		} else if (mFacebookSession != null && mFacebookSession.getState().isClosed()) {
			return STATE_LOGGED_OUT;
		} else {
			return STATE_UNDEFINED;
		}
	}

	/**
	 * The text is stored before the message is posted, so the dialog built by
	 * invokeFriendRequestDialog uses the latest text.
	 */
	public static void inviteFriends(String text) {
		if (mHandler != null) {

			mInviteFriendsText = text;
			System.out.println("Invite friends with text: " + text);

			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(FB_INVITE_FRIENDS);
		}
	}

	public static void likeUs() {
		if (mHandler != null) {
			System.out.println("Like us!");
			mHandler.sendEmptyMessage(FB_LIKE_US);
		}
	}

	/**
	 * Returns "-2" while no id has been fetched.
	 */
	public static String getUserID() {

		try {
			if (mUserId != null) {
				return mUserId;
			}
		} catch (Exception e) {
			mUserId = null;
			mUserName = null;
			System.out.println("Failed to getUserId");
			e.printStackTrace();
		}
		return "-2";
	}

	public static String getUserName() {

		try {
			if (mUserName != null) {
				return mUserName;
			}
		} catch (Exception e) {
			mUserId = null;
			mUserName = null;
			System.out.println("Failed to getUserName");
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the token only for an open session, and an empty string otherwise or on error.
	 */
	public static String getAccessToken() {
		try {
			if (mFacebookSession != null && mFacebookSession.getState().isOpened()) {
				return mFacebookSession.getAccessToken();
			}
		} catch (Exception e) {
			System.out.println("Failed to getAccessToken");
			e.printStackTrace();
		}
		return "";
	}

	// NATIVE FUNCS
	public native void stateChanged(int state);

	/**
	 * Receives the ACTION_ codes and FB_USERDATA_RECV. actionCompleteWithUserdata adds the
	 * recipient count for ACTION_REQUEST.
	 */
	public native void actionComplete(int actionCode);

	public native void actionCompleteWithUserdata(int actionCode, int userCount);
}
