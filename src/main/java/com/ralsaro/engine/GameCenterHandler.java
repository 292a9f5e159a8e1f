/*
 * Defines the abstract game-services contract that concrete handlers fill in: sign-in,
 * leaderboards, achievements, an overlay, friend score downloads and key/value cloud storage.
 * Lifecycle hooks are empty here, so subclasses override only the ones they need. Downloaded
 * friend scores are kept per leaderboard name in mFriendScores, which subclasses fill and
 * getFriendScores reads back. loggedIn is the sign-in flag that the default IsLoggedIn returns.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

public abstract class GameCenterHandler
{
	protected Context mContext;
	protected boolean loggedIn = false;

	protected Vector<LeaderBoardScores> mFriendScores = new Vector<LeaderBoardScores>();

	protected class LeaderBoardScores
	{
		public String name  = "";
		public Vector<FriendScore> scores = null;
	}

	protected class FriendScore
	{
		public String id  = "";
		public String name= "";
		public int score  = 0;
		public boolean isMe = false;
		public FriendScore(){}

		public FriendScore( String _id, String _name, int _score, boolean _isMe)
		{
			id   = _id;
			name = _name;
			score= _score;
			isMe = _isMe;
		}

	}


	public GameCenterHandler( Context context)
	{
		mContext = context;
	}
	abstract public void login();
	abstract public void showLeaderboard(String name);
	abstract public void reportScore(long score, String leaderBoardId);
	abstract public void reportAchievement( String achievement, double progress);
	abstract public void showAchievements();
	abstract public void showOverlay();

	abstract public void startDownloadBuddyScores( String name);

	public void onPause() {}
	public void onResume() {}
	public void onStart(Activity act) {}
	public void onStop() {}
	public void onExit() {}
	public void onActivityResult( int requestCode, int resultCode, Intent data) {}


	public Vector<FriendScore> getFriendScores( String name)
	{
		for( LeaderBoardScores scores : mFriendScores )
		{
			// Returns the first board whose name matches. Returns null when no download for that
			// leaderboard has been stored yet.
			if( scores.name.equals( name ) ) return scores.scores;
		}

		return null;
	}



	abstract public void cloudSetValue( String key, String value);
	abstract public String cloudGetValue( String key);
	abstract public void cloudSync();
	public boolean IsLoggedIn() { return loggedIn; };

}
