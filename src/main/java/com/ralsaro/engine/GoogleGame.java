package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoogleGame extends GameCenterHandler  
implements GameHelper.GameHelperListener
{
	private final String TAG = "Google Games Services";
    @Override
    public void onSignInFailed()
    {
	// Sign-in results update the flag, but IsLoggedIn below asks GameHelper directly.
	loggedIn=false;
    }

    @Override
    public void onSignInSucceeded()
    {
	loggedIn=true;
	cloudSync();
    }


	Activity mActivity;
	EngineActivity.IdPair[] mLeaderboardIds;
	EngineActivity.IdPair[] mAchievementIds;
	GameHelper            mGameHelper;

	final int StateKey=0;


	public GoogleGame( Activity activity, EngineActivity.IdPair[] leaderboardIds, EngineActivity.IdPair [] achievementIds)
	{
		super( activity);

		try
		{
			mActivity         = activity;
			mLeaderboardIds   = leaderboardIds;
			mAchievementIds   = achievementIds;
			// Value 3 is the requested API client flags mask given to GameHelper.
			mGameHelper       = new GameHelper( activity, 3);	// requested API client flags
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
		// Only reconnects an existing session; it never starts a sign-in prompt.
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
		if( mGameHelper != null && mGameHelper.isSignedIn() ) return true;

		return false;
	}

	public void onExit()
	{
		super.onExit();
		if( mGameHelper != null ) mGameHelper.signOut();
	}

	public void onActivtityResult( int requestCode, int resultCode, Intent data)
	{
		super.onActivtityResult( requestCode, resultCode, data);		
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
	 * Maps a game-side id to the service id. Returns an empty string when there is no match, and
	 * callers treat empty as missing.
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

	public void startDownloadBuddyScores( String name)
	{

	}

	public void showLeaderboard(String name)
	{
		// When not signed in, the request starts a sign-in instead of opening the leaderboard; the
		// caller must retry afterwards.
		if( !mGameHelper.isSignedIn() ) 
		{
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
					// Progress of 100 or more unlocks the achievement. Anything lower is truncated
					// to whole steps, so 42.9 sets 42, and values below 1 send nothing.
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
								// Indices follow the order of the items list: 0 Leaderboards, 1
								// Achievements, 2 Back.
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


	private static final String SHARED_GOOGLE_CLOUD = "cloud_data_google";
	private Map<String, String> mCloudValues = new HashMap<String,String>();

	public void cloudSync()
	{
	}

	public void cloudSetValue( String key, String value)
	{
	}

	public String cloudGetValue( String key)
	{
		// The in-memory map is checked before SharedPreferences; a missing key or an empty stored
		// value both yield an empty string.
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

	/**
	 * Uses Java serialization of the whole map. Returns null on failure.
	 */
	private byte[] mapToByteArray( Map<String, String> data )
	{
		try
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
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
			// An unchecked cast; a stream that is not a map of strings fails here or later when
			// used. Returns null on failure.
			return (Map<String,String>) si.readObject( );
		}
		catch( Exception e )
		{
			Log.w( "Google Game Sync", "byteArrayToMap error:" + e);
		}
		return null;
	}
}
