/*
 * Keeps scores and achievements only in memory; connect here marks the client connected at once,
 * while the real Play games client connects asynchronously and reports through connection
 * callbacks.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play games services' client: keeps the best score of each leaderboard, the unlocked
 * achievements and the steps of incremental ones.
 */
public class GamesClient {
	public final Map<String, Long> bestScores = new HashMap<String, Long>();
	public final Set<String> unlockedAchievements = new HashSet<String>();
	public final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
	private boolean mConnected = false;

	public void connect() {
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void submitScore(String leaderboardId, long score) {
		Long best = bestScores.get(leaderboardId);
		if (best == null || score > best)
			bestScores.put(leaderboardId, score);
		System.out.println("Play games stand-in: score " + score + " submitted to " + leaderboardId);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	public void unlockAchievement(String id) {
		unlockedAchievements.add(id);
		System.out.println("Play games stand-in: achievement " + id + " unlocked");
	}

	public void incrementAchievement(String id, int numSteps) {
		Integer steps = achievementSteps.get(id);
		achievementSteps.put(id, (steps == null ? 0 : steps) + numSteps);
		System.out.println("Play games stand-in: achievement " + id + " at " + achievementSteps.get(id) + " steps");
	}
}
