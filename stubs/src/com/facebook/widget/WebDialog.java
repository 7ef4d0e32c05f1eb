package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONArray;

/**
 * Stand-in for the Facebook SDK's web dialog, for app requests: once shown, it completes (posted on
 * the main thread) with a request id and the stand-in user's friends as to[0], to[1], ..., or is
 * cancelled when a test has the user cancel it.
 */
public class WebDialog {
	public interface OnCompleteListener {
		public void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			mParameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mParameters, mListener);
		}
	}

	/** Test only: whether the user cancels the dialog. */
	public static boolean userCancels = false;

	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	WebDialog(Bundle parameters, OnCompleteListener listener) {
		mParameters = parameters;
		mListener = listener;
	}

	public void show() {
		System.out.println("Facebook stand-in: requests dialog \"" + mParameters.getString("message") + "\""
				+ (userCancels ? " cancelled" : " sent"));
		final Bundle values = new Bundle();
		FacebookException error = null;
		if (userCancels) {
			error = new FacebookException("User canceled request");
		} else {
			try {
				JSONArray friends = Request.standInUser().getJSONArray("friends");
				values.putString("request", Long.toString(System.currentTimeMillis()));
				for (int i = 0; i < friends.length(); i++)
					values.putString("to[" + i + "]", friends.getString(i));
			} catch (Exception e) {
				error = new FacebookException("Stand-in user unreadable: " + e);
			}
		}
		final FacebookException completeError = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mListener.onComplete(completeError == null ? values : null, completeError);
			}
		});
	}
}
