/*
 * Implements the game-services contract on Google Play Games through a GameHelper, whose listener
 * callbacks set loggedIn and start a cloud sync on sign-in. Engine-side leaderboard and
 * achievement names are mapped to Play ids through IdPair arrays; unmapped names are logged and
 * skipped. Calls that need a session check the helper's sign-in state first. When signed out, the
 * show methods post a user-initiated sign-in to the job handler instead. Cloud values are cached
 * in memory, persisted in a private SharedPreferences file, and merged with app state slot
 * StateKey as a serialized map.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class GoogleGame extends GameCenterHandler  
implements GameHelper.GameHelperListener
{
	private final String TAG = "Google Games Services";
    @Override
    public void onSignInFailed()
    {
	loggedIn=false;
    }

    @Override
    public void onSignInSucceeded()
    {
	loggedIn=true;
	// A successful sign-in immediately merges local and cloud values.
	cloudSync();
    }


	Activity mActivity;
	EngineActivity.IdPair[] mLeaderboardIds;
	EngineActivity.IdPair[] mAchievementIds;
	GameHelper            mGameHelper;

	/**
	 * The app state slot used for both loading and updating the cloud map.
	 */
	final int StateKey=0;
	/**
	 * The most scores requested in one friend-score download.
	 */
	final int MaxFriendScores=25;


	public GoogleGame( Activity activity, EngineActivity.IdPair[] leaderboardIds, EngineActivity.IdPair [] achievementIds)
	{
		super( activity);

		try
		{
			mActivity         = activity;
			mLeaderboardIds   = leaderboardIds;
			mAchievementIds   = achievementIds;
			mGameHelper       = new GameHelper( activity, 3);	// requested API client flags
			// With connect-on-start set, the helper's onStart attempts a connection without user
			// action.
			mGameHelper.setConnectOnStart(true);

			mGameHelper.setup(this);

			if(EngineActivity.mConfig.DebugVersion )
			{
				mGameHelper.enableDebugLog(true);
				mGameHelper.setShowErrorDialogs(true);
			}
		}
		catch( Exception e)
		{
			Log.w( TAG, "error:" + e);
		}
	}

	public void login()
	{
		// Only reconnects a client that is already signed in; it never starts a new sign-in.
		if( mGameHelper.isSignedIn() )
		{
			try
			{
				mGameHelper.reconnectClient();
			}
			catch( Exception e )
			{
				Log.w( TAG, "error:" + e );
			}
		}

	}

	public void onResume() { super.onResume(); }
	public void onPause() { super.onPause(); }

	public void onStart(Activity act)
	{
		super.onStart( act);

		if( mGameHelper != null ) 
		{
			try
			{
				mGameHelper.onStart( act);
			}
			catch( Exception e )
			{
				Log.w( TAG, "onstart exception:" + e );
			}
		}
	}

	public void onStop()
	{
		super.onStop();
		if( mGameHelper != null )
		{
			try
			{
				mGameHelper.onStop();
			}
			catch( Exception e )
			{
				Log.w( TAG, "onstart exception:" + e );
			}

		}
	}

	public boolean IsLoggedIn()
	{
		// The helper's live state decides here, not the loggedIn flag set by the listener
		// callbacks.
		if( mGameHelper != null && mGameHelper.isSignedIn() ) return true;

		return false;
	}

	public void onExit()
	{
		super.onExit();
		if( mGameHelper != null ) mGameHelper.signOut();
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data);		
		try
		{
			if( mGameHelper != null ) mGameHelper.onActivityResult( requestCode, resultCode, data);
		}
		catch( Exception e)
		{
			Log.w( TAG, "error:" + e );
		}

	}

	/**
	 * Linear search on gameId where the first match wins. The empty string means no mapping, and
	 * callers test for it with isEmpty.
	 */
	private String getLeaderboardId( String ourId)
	{
		if( mLeaderboardIds != null ) 
		{
			for( int i=0; i < mLeaderboardIds.length; i++ )
			{
				if( mLeaderboardIds[i].gameId.equals( ourId ) )
				{
					return mLeaderboardIds[i].apiId;
				}
			}
		}

		return "";
	}

	private String getAchievementId( String ourId)
	{
		if( mAchievementIds != null )
		{
			for( int i=0; i < mAchievementIds.length; i++ )
			{
				if( mAchievementIds[i].gameId.equals( ourId ) )
				{
					return mAchievementIds[i].apiId;
				}
			}
		}

		return "";
	}

	public void reportScore(long score, String leaderBoardId)
	{
		// When signed out, the score is dropped without a log.
		if( mGameHelper.isSignedIn())
		{
			String gpId = getLeaderboardId( leaderBoardId);
			if( !gpId.isEmpty() )
			{
				Games.Leaderboards.submitScore(mGameHelper.getApiClient(), gpId, score);
			}
			else
			{
				Log.w( TAG," no leaderboard id in map named:" + leaderBoardId );
			}
		}
	}

	public void startDownloadBuddyScores( final String name)
	{
		if( !mGameHelper.isSignedIn() ) return;

		String gpId = getLeaderboardId( name);
		if( gpId.isEmpty() )
		{
			Log.w( TAG," no leaderboard id in map named:" + name );
			return;
		}

		// The current player's id is captured before the asynchronous call so each returned row
		// can be flagged isMe.
		final String myId = Games.Players.getCurrentPlayerId( mGameHelper.getApiClient());
		// Requests all-time social scores centred on the current player, up to MaxFriendScores
		// (25) entries.
		Games.Leaderboards.loadPlayerCenteredScores( mGameHelper.getApiClient(), gpId, Games.LeaderboardVariant.TIME_SPAN_ALL_TIME,
				Games.LeaderboardVariant.COLLECTION_SOCIAL, MaxFriendScores).setResultCallback(
				new ResultCallback<Games.Leaderboards.LoadScoresResult>() { public void onResult( Games.Leaderboards.LoadScoresResult result) {
					// This runs when results arrive; until then getFriendScores returns the
					// previous board for this name, or null.
					LeaderBoardScores board = new LeaderBoardScores();
					board.name   = name;
					board.scores = new Vector<FriendScore>();
					for( Games.LeaderboardScore score : result.getScores() )
					{
						String id = score.getScoreHolder().getPlayerId();
						// Raw long scores are cast to int, so values beyond int range wrap.
						board.scores.add( new FriendScore( id, score.getScoreHolderDisplayName(), (int) score.getRawScore(), id.equals( myId)));
					}

					// a new download of the same leaderboard replaces the earlier one
					for( Iterator<LeaderBoardScores> it = mFriendScores.iterator(); it.hasNext(); )
					{
						if( it.next().name.equals( name) ) it.remove();
					}
					mFriendScores.add( board);
				} });
	}

	public void showLeaderboard(String name)
	{
		if( !mGameHelper.isSignedIn() ) 
		{
			// Only sign-in is started here; the leaderboard is not opened afterwards unless the
			// call is repeated.
			EngineActivity.getInstance().getJobHandler().post( 
					new Runnable() { public void run() {
						mGameHelper.beginUserInitiatedSignIn();
					} });
		}
		else                 
		{
			String gpId = getLeaderboardId( name);
			if( !gpId.isEmpty() )
			{
				Intent intent = Games.Leaderboards.getLeaderboardIntent(mGameHelper.getApiClient(), gpId);
				EngineActivity.getInstance().startActivityForResult( intent, 0);	                
			}
			else
			{
				Log.w( TAG," no leaderboard id in map named:" + name );
			}
		}
	}

	public void reportAchievement( String achievement, double progress)
	{
		Log.d( TAG, "report achievement:" + achievement + " percent:" + progress );

		try
		{
			if( mGameHelper.isSignedIn() ) 
			{
				String gpId = getAchievementId( achievement);
				if( !gpId.isEmpty() )
				{
					// Progress of 100 or more unlocks the achievement. Below that, the fraction is
					// dropped and the rest is sent as a step count: 42.7 sets 42 steps, and 0.5
					// sends nothing.
					if( progress >= 100.0 ) 
					{
						if( !gpId.isEmpty() ) Games.Achievements.unlock( mGameHelper.getApiClient(), gpId);
					}
					else
					{
						int intProgress = (int) progress; 
						if( intProgress > 0 ) Games.Achievements.setSteps( mGameHelper.getApiClient(), gpId, intProgress);
					}
				}
			}
		} catch( Exception e )
		{
			Log.w( TAG, e.toString() );
		}
	}

	public void showAchievements()
	{
		if( !mGameHelper.isSignedIn() ) 
		{
			EngineActivity.getInstance().getJobHandler().post( 
					new Runnable() { public void run() {
						mGameHelper.beginUserInitiatedSignIn();
					} });
		}
		else                 
		{
			Intent intent = Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient());
			EngineActivity.getInstance().startActivityForResult( intent, 0);	                
		}
	}

	public void showOverlay()
	{
		if( !mGameHelper.isSignedIn() ) 
		{
			EngineActivity.getInstance().getJobHandler().post( 
					new Runnable() { public void run() {
						mGameHelper.beginUserInitiatedSignIn();
					} });
		}
		else                 
		{
			// The choice dialog is built inside a job posted to the job handler rather than on the
			// caller's thread.
			EngineActivity.getInstance().getJobHandler().post(
					new Runnable() { public void run() {

						ArrayList<String> items = new ArrayList<String>();

						items.add("Leaderboards");
						items.add("Achievements");
						items.add("Back");

						AlertDialog.Builder builder = new AlertDialog.Builder( EngineActivity.getInstance() );
						builder.setTitle( "Google Play Game" )
						.setItems( items .toArray( new CharSequence[ items.size() ] ),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								// Cases follow the item order above: 0 opens all leaderboards, 1
								// opens achievements, and 2 or anything else dismisses.
								switch ( which )
								{
								case 0:
								{
			                            Intent intent = Games.Leaderboards.getAllLeaderboardsIntent( mGameHelper.getApiClient() );
			                            EngineActivity.getInstance().startActivityForResult( intent, 0 );

								}
								break;
								case 1:
								{
			                            Intent intent = Games.Achievements.getAchievementsIntent( mGameHelper.getApiClient() );
			                            EngineActivity.getInstance().startActivityForResult( intent, 0 );

								}
								break;
								case 2:
									dialog.dismiss();
									break;
								default:
									dialog.dismiss();
									break;

								}
							}
						});

						builder.create().show();
					} });
		}
	}


	/**
	 * Name of the private preferences file that persists cloud values.
	 */
	private static final String SHARED_GOOGLE_CLOUD = "cloud_data_google";
	/**
	 * Cache filled by cloudSetValue and checked by cloudGetValue before the preferences file.
	 */
	private Map<String, String> mCloudValues = new HashMap<String,String>();

	/**
	 * Merges the cloud state under StateKey with the local values, which win, and saves the result
	 * both locally and back to the cloud.
	 */
	public void cloudSync()
	{
		if( !IsLoggedIn() ) return;

		final GoogleApiClient client = mGameHelper.getApiClient();
		AppStateManager.load( client, StateKey).setResultCallback( new ResultCallback<AppStateManager.StateResult>() {
			public void onResult( AppStateManager.StateResult result)
			{
				// For cloud {a:1, b:2} and local {b:3}, a is written locally through
				// cloudSetValue, b keeps 3, and the cloud receives {a:1, b:3}.
				Map<String, String> merged = new HashMap<String,String>();
				byte[] cloud = result.getLocalData();
				// A null payload or failed decode skips the cloud part, so only local values are
				// uploaded.
				Map<String, String> cloudValues = cloud != null ? byteArrayToMap( cloud) : null;
				Map<String, ?> local = mContext.getSharedPreferences(GoogleGame.SHARED_GOOGLE_CLOUD, Context.MODE_PRIVATE).getAll();
				if( cloudValues != null )
				{
					for( Map.Entry<String, String> entry : cloudValues.entrySet() )
					{
						if( !local.containsKey( entry.getKey()) ) cloudSetValue( entry.getKey(), entry.getValue());
					}
					merged.putAll( cloudValues);
				}

				for( Map.Entry<String, ?> entry : local.entrySet() )
				{
					// The cast relies on every entry in this preferences file being a String,
					// which is how cloudSetValue writes them.
					merged.put( entry.getKey(), (String) entry.getValue());
				}
				AppStateManager.update( client, StateKey, mapToByteArray( merged));
			}
		});
	}

	public void cloudSetValue( String key, String value)
	{
		mCloudValues.put( key, value);

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(GoogleGame.SHARED_GOOGLE_CLOUD, Context.MODE_PRIVATE);
		// apply writes in the background; the cache entry above makes the value readable at once.
		sharedPreferences.edit().putString( key, value).apply();
	}

	public String cloudGetValue( String key)
	{
		// A missing key and a stored empty string both give an empty result.
		if( mCloudValues.containsKey(key)) return mCloudValues.get(key);

		// open our storage
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(GoogleGame.SHARED_GOOGLE_CLOUD, Context.MODE_PRIVATE);
		String str = sharedPreferences.getString(key, "");

		if( !str.equals("")) 
		{
			return str;
		}

		return "";
	}

	private byte[] mapToByteArray( Map<String, String> data )
	{
		try
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			// The whole map is Java-serialized; byteArrayToMap reverses this with readObject and
			// an unchecked cast.
			so.writeObject( data);
			return bo.toByteArray();
		}
		catch( Exception e)
		{
			Log.w( "Google Game Sync", "mapToByteArray error:" + e);
		}
		return null;
	}

	private Map<String, String> byteArrayToMap( byte[] bytes)
	{
		try
		{
			ByteArrayInputStream bi = new ByteArrayInputStream( bytes );
			ObjectInputStream si = new ObjectInputStream( bi); 
			return (Map<String,String>) si.readObject( );
		}
		catch( Exception e )
		{
			// Any read error returns null, which cloudSync treats like absent cloud data.
			Log.w( "Google Game Sync", "byteArrayToMap error:" + e);
		}
		return null;
	}
}
