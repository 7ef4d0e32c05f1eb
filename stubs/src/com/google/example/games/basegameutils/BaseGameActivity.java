package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;

/**
 * Stand-in for the Play games sign-in helper activity: signs in by connecting its GamesClient when
 * Play services are available, and tells the subclass the outcome on the main thread.
 */
public abstract class BaseGameActivity extends Activity {
	private final GamesClient mGamesClient = new GamesClient();

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public void beginUserInitiatedSignIn() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
			mGamesClient.connect();
			System.out.println("Play games stand-in: signed in");
			mainHandler.post(new Runnable() {
				public void run() {
					onSignInSucceeded();
				}
			});
		} else {
			System.out.println("Play games stand-in: sign-in failed, no Play services");
			mainHandler.post(new Runnable() {
				public void run() {
					onSignInFailed();
				}
			});
		}
	}

	public void signOut() {
		mGamesClient.disconnect();
		System.out.println("Play games stand-in: signed out");
	}
}
