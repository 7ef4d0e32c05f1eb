/*
 * Connects native calls to Google Play games services through a Common instance. Each static entry
 * point stores its board or achievement arguments in static fields and posts a message code to a
 * handler made in the constructor, and handleMessageFromHandler reads those fields back. Every
 * handled case first checks that Google Play services are available and does nothing when they are
 * not. Sign-in completes asynchronously: onSignInSucceeded uploads the stored score, then opens
 * the leaderboard or achievements view chosen when sign-in was requested.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class KaniGooglePlayServices implements IMessageHandler {

	public static Activity mMainActivity;
	private static WeakHandler mHandler;

	public static Common mMain = null;

	/**
	 * Message codes posted to mHandler and dispatched in handleMessageFromHandler.
	 */
	private static final int INCREMENT_ACHIEVEMENT = 7;
	private static final int UNLOCK_ACHIEVEMENT = 6;
	private static final int SHOW_ACHIEVEMENTS = 5;
	private static final int SIGN_OUT = 8;
	private static final int UPDATE_NEW_SCORES = 2;
	private static final int SHOW_SCORES = 3;
	private static final int SIGN_IN = 1;

	/**
	 * Arguments passed from the static calls to the handler. Each call overwrites them, so a
	 * message uses whatever values are present when it is handled.
	 */
	static String mBoardId = null;
	static int mBoardScore = 0;
	static String mAchievementId = null;
	static int mAchievementSteps = 0;
	/**
	 * A value of 1 shows leaderboards after sign-in and 2 shows achievements; any other value only
	 * uploads the score.
	 */
	static int mLogInAction = 0;

	public KaniGooglePlayServices(Activity activity, Common _main) {
		mMainActivity = activity;
		mMain = _main;

		mHandler = new WeakHandler(this);
	}

	@Override
	public void handleMessageFromHandler(Message msg) {
		switch (msg.what) {
		case SIGN_IN:
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
			if (status == ConnectionResult.SUCCESS) {
				System.out.println("GPS SIGN IN - Starting sign in...");
				mMain.gpsBeginSignIn();
			}
			break;
		case SIGN_OUT:
			int signOutStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
			if (signOutStatus == ConnectionResult.SUCCESS) {
				System.out.println("GPS SIGN OUT");
				mMain.gpsSignOut();
			}

			break;
		case UPDATE_NEW_SCORES:
			int updateScoresStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
			if (updateScoresStatus == ConnectionResult.SUCCESS) {
				mMain.gpsUpdateScore(mBoardId, mBoardScore);
			}
			break;
		case SHOW_ACHIEVEMENTS:
			int showAchievementsStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
			if (showAchievementsStatus == ConnectionResult.SUCCESS) {
				mMain.gpsShowAchievements();
			}
			break;
		// Leaderboards open only when connected. Otherwise a sign-in message is posted instead,
		// and mBoardId stays set for the score upload after sign-in.
		case SHOW_SCORES:
			int showScoresStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
			if (showScoresStatus == ConnectionResult.SUCCESS && mMain.gpsIsConnected()) {
				mMain.gpsShowLeaderboards(mBoardId);
			} else {
				mHandler.sendEmptyMessage(SIGN_IN);
			}
			break;
		case INCREMENT_ACHIEVEMENT:
			int incrementStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
			if (incrementStatus == ConnectionResult.SUCCESS) {
				mMain.gpsIncrementAchievement(mAchievementId, mAchievementSteps);
			}
			break;
		case UNLOCK_ACHIEVEMENT:
			int unlockStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
			if (unlockStatus == ConnectionResult.SUCCESS) {
				mMain.gpsUnlockAchievement(mAchievementId);
			}
			break;
		default:
			break;
		}
	}

	public void onSignInFailed() {
		System.out.println("onSignInFailed !!!!!!!!!!!!!!");
	}

	public void onSignInSucceeded() {
		System.out.println("onSignInSucceeded, uploading scores");
		if (mHandler != null) {
			mHandler.sendEmptyMessage(UPDATE_NEW_SCORES);

			// For example, gameServicesSignIn with score 10 and mode 1 leads here to an upload of
			// 10 to that board, followed by the leaderboard view.
			if (mLogInAction == 1) {
				mHandler.sendEmptyMessage(SHOW_SCORES);
			}

			else if (mLogInAction == 2) {
				mHandler.sendEmptyMessage(SHOW_ACHIEVEMENTS);
			}
		}
	}

	/**
	 * Works without an existing connection, unlike the show, unlock and increment calls, which
	 * first require currentlyConnected.
	 */
	public static void gameServicesSignIn(String gpsStrId, int score, int showModeAfterSignIn) {
		if (mHandler != null) {
			mBoardId = gpsStrId;
			mBoardScore = score;
			mLogInAction = showModeAfterSignIn;

			System.out.println("Sign in android! Mode after successful log in : " + showModeAfterSignIn);
			mHandler.sendEmptyMessage(SIGN_IN);
		}
	}

	public static void gameServicesSignOut() {
		if (mHandler != null && currentlyConnected()) {

			System.out.println("Sign out android!");
			mHandler.sendEmptyMessage(SIGN_OUT);
		}
	}

	public static void updateTopScoreLeaderboard(String gpsStrId, int score) {
		if (mHandler != null) {
			mBoardId = gpsStrId;
			mBoardScore = score;
			System.out.println("update scores for table " + gpsStrId + " with score " + score);
			mHandler.sendEmptyMessage(UPDATE_NEW_SCORES);
		}
	}

	public static void showLeaderboards(String gpsStrId) {
		if (mHandler != null && currentlyConnected()) {
			mBoardId = gpsStrId;
			System.out.println("Show leaderboards!!");

			mHandler.sendEmptyMessage(SHOW_SCORES);
		}
	}

	/**
	 * False when no instance has been created or Play services are unavailable; otherwise the
	 * connection state reported by Common.
	 */
	public static boolean currentlyConnected() {
		if (mHandler != null && GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS) {
			return mMain.gpsIsConnected();
		} else {
			return false;
		}

	}

	public static void showAchievements() {
		if (mHandler != null && currentlyConnected()) {
			System.out.println("showAchievements!!");
			mHandler.sendEmptyMessage(SHOW_ACHIEVEMENTS);
		}
	}

	public static void unlockAchievement(String gpsStrId) {

		if (mHandler != null && currentlyConnected()) {
			mAchievementId = gpsStrId;
			System.out.println("unlockAchievement " + gpsStrId);
			mHandler.sendEmptyMessage(UNLOCK_ACHIEVEMENT);
		}
	}

	public static void incrementAchievement(String gpsStrId, int steps) {

		if (mHandler != null && currentlyConnected()) {
			mAchievementId = gpsStrId;
			mAchievementSteps = steps;
			System.out.println("incrementAchievement " + gpsStrId + " - " + steps);
			mHandler.sendEmptyMessage(INCREMENT_ACHIEVEMENT);
		}
	}
}
