package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x session. Opening grants the asked read permissions and a fresh
 * access token; publish permissions are granted unless a test has the user refuse. State changes of
 * the active session reach the callback of the activity's UiLifecycleHelper, posted on the main
 * thread.
 */
public class Session {
	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context mContext;
		private String mApplicationId;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Session build() {
			Session session = new Session(mContext);
			session.mApplicationId = mApplicationId;
			return session;
		}
	}

	public static class OpenRequest {
		List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		/** The stand-in publishes nothing, so the audience changes nothing. */
		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions;
			return this;
		}

		/** The stand-in has one way to log in. */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions;
		}
	}

	/** Test only: whether the user grants the publish permissions that are asked for. */
	public static boolean userGrantsPublish = true;

	private static Session sActiveSession;
	static StatusCallback sLifecycleCallback;

	String mApplicationId;
	private SessionState mState = SessionState.CREATED;
	private final List<String> mPermissions = new ArrayList<String>();
	private String mAccessToken;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/** The stand-in saves no session state, so there is nothing to restore. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
			Bundle bundle) {
		return null;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void openForPublish(OpenRequest openRequest) {
		mPermissions.addAll(openRequest.mPermissions);
		mAccessToken = UUID.randomUUID().toString();
		System.out.println("Facebook stand-in: session of app " + mApplicationId + " opened with " + mPermissions);
		setState(SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (userGrantsPublish)
			mPermissions.addAll(request.mPermissions);
		System.out.println("Facebook stand-in: " + request.mPermissions + (userGrantsPublish ? " granted" : " refused"));
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void closeAndClearTokenInformation() {
		mPermissions.clear();
		mAccessToken = null;
		System.out.println("Facebook stand-in: session closed");
		setState(SessionState.CLOSED);
	}

	private void setState(final SessionState state) {
		mState = state;
		final StatusCallback callback = sLifecycleCallback;
		if (this == sActiveSession && callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.call(Session.this, state, null);
				}
			});
		}
	}
}
