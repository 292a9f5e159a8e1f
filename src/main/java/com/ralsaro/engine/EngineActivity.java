/*
 * Hosts a fullscreen OpenGL game whose logic lives in native libraries loaded when the class
 * initialises, and offers static bridge methods that reach services through the single activity
 * instance kept in sInstance. onCreate measures the screen, derives ViewScale, builds the
 * GameSurfaceView with its GameRenderer under a progress-bar overlay, and copies cacert.pem from
 * the assets into the data directory. The ad, analytics, purchase, Tapjoy and game-service
 * handlers are built later, in initServices. Lifecycle callbacks forward to each handler that
 * exists and then to nativeStart, nativeStop or nativeDestroy. Static methods that touch views,
 * music, dialogs or ads post Runnables to mJobHandler, so the UI work they request runs on the
 * thread that built the activity.
 */
package com.ralsaro.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralsaro.engine.GameCenterHandler.FriendScore;
import com.ralsaro.game.AppConfig;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class EngineActivity extends Activity {
	/**
	 * Name of the preferences file that maps each notification message text to the PendingIntent
	 * request code scheduleNotification chose for it, so that clearNotification can find that
	 * alarm again.
	 */
	private final static String SHARED_NOTIF_PREF = "shared_notification_preferences";

	/**
	 * Null checks guard every use, and nothing in this class assigns it, so the pause and resume
	 * calls only happen if it is set elsewhere.
	 */
	private SensorHandler mAccelerometer;
	private AdHandler mAdHandler;
	private GLSurfaceView mGLView;
	private GameRenderer mRenderer;
	private GameCenterHandler mGameCenter = null;
	private ChartBoostHandler mChartboostHandler = null;
	private IAPHandler mIAPHandler = null;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it is bound to the
	 * Looper of the thread that constructs the activity; posted Runnables run there.
	 */
	private Handler mJobHandler;
	/**
	 * Set by the constructor. Every static bridge method below dereferences it, so those methods
	 * need an EngineActivity to exist already.
	 */
	private static EngineActivity sInstance;

	private MusicPlayer mMusicPlayer;

	private String mFileDirPath;

	public static EngineActivity getInstance() {
		return sInstance;
	}

	public EngineActivity() {
		sInstance = this;
		mJobHandler = new Handler();
	}

	private Tracker mTracker;

	/**
	 * Creates the analytics tracker on first use and caches it. It returns null while
	 * EnableGoogleAnalytics is false, so callers must check the result. The method is
	 * synchronized, so two threads cannot each create a tracker.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null && mConfig.EnableGoogleAnalytics) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(mConfig.GoogleAnalyticsTrackerID);
		}
		return mTracker;
	}

	static {
		// A failure to load either of the first two libraries is not caught, so class
		// initialisation fails. MGD is optional: if it is missing, the error is only logged.
		System.loadLibrary("openal");
		System.loadLibrary("game");
		try {
			System.loadLibrary("MGD");
		} catch (UnsatisfiedLinkError e) {
			Log.e("[ MGD ]", "MGD not loaded: " + e.getMessage());
			Log.d("[ MGD ]", Log.getStackTraceString(e));
		}
	}

	/**
	 * Built once, when the class loads, and shared by all instances. Every feature switch and
	 * service id below comes from this config.
	 */
	static ActivityConfig mConfig = AppConfig.CreateConfig();

	public enum GameFeatures {
		Leaderboards, Achievements, Sync
	}

	/**
	 * Every feature is enabled; it is a public static set that other code can read.
	 */
	public static final EnumSet<GameFeatures> sGameFeatures = EnumSet.of(GameFeatures.Leaderboards, GameFeatures.Achievements, GameFeatures.Sync);

	/**
	 * Links a game-side action name (gameId) to the id that is sent to Tapjoy (apiId).
	 * tapjoyActionComplete searches a list of these.
	 */
	public static class IdPair {
		public final String gameId;
		public final String apiId;

		public IdPair(String game, String api) {
			gameId = game;
			apiId = api;
		}
	}

	public enum AdPosition {
		Top, Bottom
	}

	static IdPair id(final String game, final String api) {
		return new IdPair(game, api);
	}

	public static final int majorVersion = 1;
	public static final int minorVersion = 0;
	public static final int AdWidth = 320;
	public static final int AdHeight = 50;
	public static final boolean AmazonVersion = false;
	/**
	 * Becomes true in onCreate on API levels above 10. While it is false, onPause hides the GL
	 * view and onWindowFocusChanged shows it again.
	 */
	public static boolean CanPreserveContext = false;
	public static AdPosition sAdPosition = AdPosition.Bottom;
	/**
	 * Set only by exit(). onDestroy checks it to decide whether to kill the process.
	 */
	public static boolean sExited = false;

	private InterstitialAd mAdmobInterstitial = null;
	private static int AdCounter = 0;
	private static boolean mVideoAdShown = false;
	private static boolean mVideoAdWasSuccessfulView = false;

	private static Random mRandom = new Random();

	/**
	 * Placeholder values until onCreate overwrites them with the real display size, with the long
	 * side chosen by orientation.
	 */
	public static int ScreenWidth = 10;
	public static int ScreenHeight = 10;
	public static float ViewScale = 1.0f;

	private VideoAdHandler mVideoAdHandler;

	/**
	 * Calls getRawWidth and getRawHeight through reflection. Any failure, such as a missing method
	 * or a failed invoke, returns null, so getSize can fall back to getSize or getWidth.
	 */
	public static Point getRealSize(Display display){
		Point outPoint = new Point();
		try {			  
			Method getRawHeight = Display.class.getMethod("getRawHeight");
			Method getRawWidth = Display.class.getMethod("getRawWidth");
			outPoint.x = (Integer) getRawWidth.invoke(display);
			outPoint.y = (Integer) getRawHeight.invoke(display);
		} catch (Throwable e) {
			outPoint = null;
		} 
		return outPoint;
	}

	public static Point getSize(Display display){
		Point outPoint =null;
		// Below KitKat the size comes from getMetrics. From KitKat on, getRealMetrics gives the
		// full panel size, system bar area included.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { 
			outPoint = new Point();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			outPoint.x = metrics.widthPixels;
			outPoint.y = metrics.heightPixels;
		} else  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			outPoint = new Point();
			DisplayMetrics realMetrics = new DisplayMetrics();
			display.getRealMetrics(realMetrics);
			outPoint.x = realMetrics.widthPixels;
			outPoint.y = realMetrics.heightPixels;
		} else {
			// Prefers the raw size from reflection. If that returns null, it falls through to the
			// public Display size calls, picked by API level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				outPoint = getRealSize(display);
				if (outPoint != null) {
					return outPoint;
				}
			}
			outPoint = new Point();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				display.getSize(outPoint);
			} else {
				outPoint.x = display.getWidth();
				outPoint.y = display.getHeight();
			}
		}
		return outPoint;
	}

	/**
	 * Turns the physical screen diagonal into a UI scale. For example, 1080x1920 at 320 dpi gives
	 * 3.375 by 6.0 inches, a diagonal of about 6.88 inches, so the scale is 190/320 = 0.59. A
	 * screen of 480x800 at 240 dpi has a diagonal of about 3.9 inches, so the scale is 250/240 =
	 * 1.04, which is clamped to 1.0.
	 */
	private float calcViewScale() {
		DisplayMetrics dm = new DisplayMetrics();
		// From API 17 the real metrics include the system bar area, which matches the size getSize
		// reports on those versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}

		
		int dens = dm.densityDpi; 
		double wi = (double) dm.widthPixels / dens; 
		double hi = (double) dm.heightPixels / dens; 
		double x = Math.sqrt(wi * wi + hi * hi); 
		
		// Screens larger than 6 inches use 190 as the numerator and smaller ones use 250. Dividing
		// by the dpi makes the result shrink as pixel density grows.
		float detectedViewScale = (float) (x > 6 ? 190 : 250) / dens;

		// Clamp to [0.5, 1.0]
		detectedViewScale = Math.max(0.5f, detectedViewScale);
		detectedViewScale = Math.min(1.0f, detectedViewScale);
		
		if (mConfig.DebugVersion) {
			Log.i("INFO", "density: " + dm.density + " density DPI: " + dm.densityDpi + " screenInch: "+ x + " viewScale: " + detectedViewScale);
		}
		return detectedViewScale;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and the fullscreen flag are set before super.onCreate and
		// setContentView, because requestWindowFeature must come before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(mConfig.mLandscapeOriented ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);

		// hide system bars
		View decorView = getWindow().getDecorView();
		int uiOptions = GetFullscreenFlags();
		decorView.setSystemUiVisibility(uiOptions);

		// The display may still report portrait dimensions while a landscape orientation is
		// pending. The sides are therefore sorted into small and big and then assigned by the
		// configured orientation. For example, 1080x1920 in a landscape build becomes ScreenWidth
		// 1920 and ScreenHeight 1080.
		Point point = getSize(getWindowManager().getDefaultDisplay());
		ScreenWidth = point.x;
		ScreenHeight = point.y;

		final int small = ScreenWidth < ScreenHeight ? ScreenWidth : ScreenHeight;
		final int big = ScreenWidth > ScreenHeight ? ScreenWidth : ScreenHeight;

		if (mConfig.mLandscapeOriented) {
			ScreenWidth = big;
			ScreenHeight = small;
		} else {
			ScreenWidth = small;
			ScreenHeight = big;
		}

		ViewScale = calcViewScale();

		File f = getApplicationContext().getFilesDir();
		mFileDirPath = f.toString();

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			CanPreserveContext = true;
		}

		// Music and the GL view are built in separate try blocks, so a music failure still lets
		// the renderer and view be created. Whichever fails stays null, and later callers check
		// for that.
		try {
			mMusicPlayer = new MusicPlayer(this);
		} catch (Exception e) {
			Log.e("JAVA", e.getMessage());
		}

		try {
			mRenderer = new GameRenderer(this);
			// GLView
			mGLView = new GameSurfaceView(this);
			mGLView.setRenderer(mRenderer);
			setContentView(mGLView);
			// Runs after setContentView, because ShowLoadingScreen uses addContentView to lay its
			// overlay on top of the GL view.
			ShowLoadingScreen();
		} catch (Exception e) {
			Log.e("JAVA", e.getMessage());
		}

		String dirPath = getApplicationContext().getApplicationInfo().dataDir;
		Log.i("TestActivity", "Dirpath:" + dirPath);
		SaveCertPemFile();
	}

	/**
	 * Replaces any earlier copy of cacert.pem in the app's data directory with a fresh copy from
	 * the assets. It does nothing when the asset is absent.
	 */
	private void SaveCertPemFile() {
		Context context = getApplicationContext();
		String assetFileName = "cacert.pem";

		if (context != null && FileExistInAssets(assetFileName, context)) {
			String destPath = getApplicationContext().getApplicationInfo().dataDir;
			String CertFilePath = destPath + "/" + assetFileName;
			File file = new File(CertFilePath);

			if (file.exists()) {
				file.delete();
			}

			CopyAssets(context, assetFileName, CertFilePath);
		}
	}

	/**
	 * Returns 1 on success and 0 on any failure.
	 */
	private int CopyAssets(Context context, String assetFileName, String path) {
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(assetFileName);
			File file = new File(path);
			file.createNewFile();
			out = new FileOutputStream(path);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
			return 1;
		} catch (Exception e) {
			Log.e("tag", "CopyAssets" + e.getMessage());
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}

		return 0;
	}

	/**
	 * Looks only in the root of the assets folder (list("")). A listing failure is logged and
	 * treated as absent.
	 */
	private boolean FileExistInAssets(String fileName, Context context) {
		boolean fileExists = false;

		try {
			fileExists = Arrays.asList(context.getResources().getAssets().list("")).contains(fileName);
		} catch (IOException e) {
			Log.e("tag", "FileExistInAssets" + e.getMessage());
		}

		return fileExists;
	}

	/**
	 * Nothing in this class calls this method; introFinished only sets
	 * GameRenderer.callInitServices. Each group of services has its own try block, so a failure in
	 * one group does not stop the later ones. Inside the first block, however, a failure while
	 * building the game center skips the IAP handler.
	 */
	public void initServices() {

		// Game Center Handler
		try {
			if (mConfig.EnableGooglePlay) {
				mGameCenter = new GoogleGame(this, mConfig.GoogleLeaderboardIds, mConfig.GoogleAchievementIds);
			}
			
			if ( mConfig.EnableIAPHandler ) {
				// The IAP handler gets the application context, not the activity, for its
				// onCreate.
				mIAPHandler = new GoogleIAP(this, mConfig.sIAPConsumables, mConfig.Base64PublicKey);
				mIAPHandler.onCreate(getApplicationContext(), mConfig.sIAPFeatures);
			}
		} catch (Exception e) {
			Log.e("JAVA", e.getMessage());
		}
		if (mGameCenter == null) {
			Log.w("GAME CENTER", "*** NO GAME CENTER HAS BEEN SELECTED! ***");
		}

		// Vungle video handler and Chartboost interstitials
		try {
			if (mConfig.mAllowVideoAd) {
				mVideoAdHandler = new VideoAdHandler(this, mConfig.VungleAppId);
			}
			if (mConfig.AllowInterstitialAd) {
				mChartboostHandler = new ChartBoostHandler(this, mConfig.ChartboostId, mConfig.ChartboostSignature);
			}
		} catch (Exception e) {
			Log.e("JAVA", e.getMessage());
		}

		try {
			if (mConfig.mAllowBannerAd) {
				mAdHandler = new MopubAds(mConfig.MoPubID);
				mAdHandler.onCreate(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// The banner is hidden as soon as it is created; the game must call adShow to
				// display it.
				adHide();
			}
		} catch (Exception e) {
			Log.e("JAVA", e.getMessage());
		}

		// Tapjoy
		try {
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			// Tapjoy logging follows the debug flag, passed as the strings "true" or "false".
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", mConfig.DebugVersion ? "true" : "false");

			String appID = mConfig.TapjoyAppId;
			Tapjoy.connect(this, appID, connectFlags, new TJConnectListener() {
				@Override
				public void onConnectSuccess() {
					Log.e("TAPJOYCONNECT", "Tapjoy connected");
				}

				@Override
				public void onConnectFailure() {
					Log.e("TAPJOYCONNECT", "Tapjoy connect call failed");
				}
			});

			Tapjoy.setDebugEnabled(mConfig.DebugVersion);
		} catch (Exception e) {
			Log.e("JAVA", e.getMessage());
		}

		if (mConfig.AllowInterstitialAd) {
			try {
				mAdmobInterstitial = new InterstitialAd(this);
				mAdmobInterstitial.setAdUnitId(mConfig.AdmobId);

				// An opened interstitial reports success to native code, and a closed one reports
				// dismissal. No load-failure callback is overridden here.
				mAdmobInterstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						Log.i("ADMOB_INTER", "onAdLoaded (java)");
					}

					@Override
					public void onAdOpened() {
						Log.i("ADMOB_INTER", "onAdOpened (java)");
						adInterstitialSucceeded();
					}

					@Override
					public void onAdClosed() {
						Log.i("ADMOB_INTER", "onAdClosed (java)");
						adInterstitialDismissed();
					}
				});

				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				// The first interstitial is requested now, so adShowInterstitial can find it
				// loaded later.
				mAdmobInterstitial.loadAd(adRequestBuilder.build());
			} catch (Exception e) {
				Log.e("JAVA", e.getMessage());
			}
		}
	}

	private RelativeLayout mLoadingLayout = null;
	private ProgressBar mLoadingBar = null;

	/**
	 * Overlays a centred horizontal progress bar, with range 0 to 100, on a full-screen
	 * RelativeLayout above the GL view. SetLoadingScreenProgress and HideLoadingScreen act on it.
	 */
	private void ShowLoadingScreen() {
		mLoadingLayout = new RelativeLayout(this);
		mLoadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mLoadingBar.setMax(100);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLoadingLayout.addView(mLoadingBar, params);
		addContentView(mLoadingLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Removes the overlay from its parent on the handler's thread and nulls both fields.
	 * SetLoadingScreenProgress checks mLoadingBar for null, so after hiding it does nothing.
	 */
	private void HideLoadingScreen() {
		if (mLoadingLayout != null) {
			sInstance.mJobHandler.post(new Runnable() {
				@Override
				public void run() {
					mLoadingLayout.removeAllViews();
					mLoadingLayout.setVisibility(View.GONE);
					ViewGroup parent = (ViewGroup) mLoadingLayout.getParent();
					if (parent != null) {
						parent.removeView(mLoadingLayout);
					}
					mLoadingLayout = null;
					mLoadingBar = null;
				}
			});
		}
	}

	/**
	 * Progress is a fraction: 0.42 becomes setProgress(42). The update is posted, so a call from a
	 * render thread touches the view only on the handler's thread.
	 */
	private void SetLoadingScreenProgress(final float progress) {
		if (mLoadingBar != null) {
			sInstance.mJobHandler.post(new Runnable() {
				@Override
				public void run() {
					mLoadingBar.setProgress((int) (100 * progress));
				}
			});
		}
	}

	@Override
	protected void onPause() {
		Log.i("JAVA", "onPause");

		super.onPause();
		if (mGLView != null) {
			mGLView.onPause();
			// Without a preservable GL context, the view is hidden while paused.
			// onWindowFocusChanged makes it visible again when focus returns.
			if (!CanPreserveContext && (mGLView.getVisibility() == View.VISIBLE)) {
				mGLView.setVisibility(View.GONE);
			}
		}

		if (mVideoAdHandler != null) {
			mVideoAdHandler.onPause();
		}

		if (mAccelerometer != null) {
			mAccelerometer.pause();
		}
		
		if (mGameCenter != null) {
			mGameCenter.onPause();
		}
		
		if ( mIAPHandler != null ) {
			mIAPHandler.onPause();
		}
	}

	@Override
	protected void onResume() {
		Log.i("JAVA", "onResume");

		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
		}

		if (mAccelerometer != null) {
			mAccelerometer.resume();
		}

		if (mGameCenter != null) {
			// Logs in again on each resume while the player is logged out, then forwards onResume
			// to the handler.
			if (!mGameCenter.IsLoggedIn()) {
				mGameCenter.login();
			}
			mGameCenter.onResume();
		}

		if (mVideoAdHandler != null) {
			mVideoAdHandler.onResume();
		}
		
		if ( mIAPHandler != null ) {
			mIAPHandler.onResume();
		}
	}

	public GLSurfaceView getGLView() {
		return mGLView;
	}

	/**
	 * Builds the system UI flags by API level. KitKat and above get FULLSCREEN, HIDE_NAVIGATION
	 * and IMMERSIVE_STICKY. From ICS to below KitKat the result is HIDE_NAVIGATION and
	 * LOW_PROFILE, plus FULLSCREEN from Jelly Bean. Below ICS the result is 0.
	 */
	static public int GetFullscreenFlags() {
		int flag = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		return flag;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flags are applied again on each focus change, so the bars stay hidden after dialogs
		// or app switches.
		if (mGLView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int flag = GetFullscreenFlags();
			Log.i("JAVA", "set system flag onWindowFocusChanged:" + flag);
			mGLView.setSystemUiVisibility(flag);
		}

		// This is the counterpart of the hide in onPause. The view is shown again only when focus
		// is gained and the view is still GONE.
		if (!CanPreserveContext && (mGLView != null) && (hasFocus == true) && (mGLView.getVisibility() == View.GONE)) {
			mGLView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		Log.i("JAVA", "onStart");

		super.onStart();

		if (mMusicPlayer != null) {
			mMusicPlayer.reload();
		}

		if (mChartboostHandler != null) {
			mChartboostHandler.onStart();
		}

		if (mGameCenter != null) {
			mGameCenter.onStart(this);
		}

		// Native code is notified last, after music and the services have started.
		nativeStart();
	}

	@Override
	protected void onRestart() {
		Log.i("JAVA", "onRestart");

		super.onRestart();
		if (mMusicPlayer != null) {
			mMusicPlayer.reload();

			// Music that was playing is restarted by queuing pause and then start on the job
			// handler. Both are posted, so they run in that order after onRestart returns.
			if (mMusicPlayer.isPlaying() && mMusicPlayer.getVolume() > 0) {
				pauseMusic();
				startMusic();
			}
		}
	}

	

	@Override
	protected void onStop() {
		Log.i("JAVA", "onStop");

		super.onStop();
		if (mMusicPlayer != null) {
			// The player is released on each stop and reloaded in onStart and onRestart.
			mMusicPlayer.release();
		}

		if (mChartboostHandler != null) {
			mChartboostHandler.onStop();
		}

		if (mGameCenter != null) {
			mGameCenter.onStop();
		}

		nativeStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("JAVA", "* * * onDestory * * *");
		try {
			if (mChartboostHandler != null) {
				mChartboostHandler.onDestroy();
			}
			
			if ( mIAPHandler != null ) {
				mIAPHandler.onDestroy();
			}
		} catch (Exception e) {
			Log.w("JAVA", "beforeExit:" + e.toString());
		}

		// Runs both for system-initiated destruction and after an explicit exit; only the second
		// case kills the process below.
		beforeExit();

		if (sExited) {
			// make sure the process ends after an explicit exit
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		super.onDestroy();
	}

	/**
	 * Tears down music, the banner and the game center, then calls nativeDestroy. One try block
	 * covers all of them, so an exception is logged and skips the remaining steps, nativeDestroy
	 * included.
	 */
	public void beforeExit() {
		try {
			if (mMusicPlayer != null)
				mMusicPlayer.release();
			if (mAdHandler != null)
				mAdHandler.onDestroy();
			if (mGameCenter != null)
				mGameCenter.onExit();

			nativeDestroy();
		} catch (Exception e) {
			Log.w("JAVA", "beforeExit:" + e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mGameCenter != null) {
			mGameCenter.onActivityResult(requestCode, resultCode, data);
		}
		
		if ( mIAPHandler != null ) {
			mIAPHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Volume and mute keys return false so the system still changes the volume. A back key is
	 * first offered to mChartboostHandler; if it consumes the key, the game does not see it. Any
	 * other key is queued to the game with false, while onKeyUp passes true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_MUTE) {
			return false;
		}
		if (mChartboostHandler == null || keyCode != KeyEvent.KEYCODE_BACK || !mChartboostHandler.onBackPressed()) {
			GameSurfaceView.addKeyEvent(keyCode, false);
		}

		return true;
	}

	/**
	 * Key-up events, back included, are always passed to the game, even when the matching key-down
	 * went to mChartboostHandler.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_MUTE) {
			return false;
		}
		GameSurfaceView.addKeyEvent(keyCode, true);
		return true;
	}

	// Accessors
	public boolean isLandscapeOriented() {
		return mConfig.mLandscapeOriented;
	}

	public GameCenterHandler getGameCenterHandler() {
		return mGameCenter;
	}

	public int getAdWidth() {
		return AdWidth;
	}

	public int getAdHeight() {
		return AdHeight;
	}

	public Handler getJobHandler() {
		return mJobHandler;
	}

	/**
	 * Posted to the handler, so it can be called from any thread; the toast text is prefixed with
	 * "error: ".
	 */
	public static void showErrorMessage(final String msg) {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				Toast t = Toast.makeText(sInstance, "error: " + msg, Toast.LENGTH_LONG);
				t.show();
			}
		});
	}

	public static void alertSmallResolution() {
		sInstance.mJobHandler.post(new Runnable() {
			public void run() {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(sInstance);
					AlertDialog alert = builder.setTitle("Small Resolution").setMessage("The resolution of your phone is not officially supported. You can still play but you may experience problems and graphical errors.")
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();

					alert.show();
				} catch (Exception e) {
					Log.i("Exception", e.toString());
				}
			}
		});
	}

	public static String getMainExpansionAPKFileName() {
		return "";
	}

	/**
	 * Does nothing when no activity exists, when analytics is disabled, or when no tracker could
	 * be made.
	 */
	public static void gaLogEvent(final String category, final String action, final String label, final int number) {
		if (sInstance != null) {
			if (mConfig.EnableGoogleAnalytics) {
				Tracker tracker = sInstance.getDefaultTracker();
				if (tracker != null) {
					tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(number).build());
				}
			}
		}
	}

	public static void gaLogTiming(final String category, final int interval_in_millisec, final String name, final String label) {
		if (sInstance != null) {
			if (mConfig.EnableGoogleAnalytics) {
				Tracker tracker = sInstance.getDefaultTracker();
				if (tracker != null) {
					tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(interval_in_millisec).setVariable(name).setLabel(label).build());
				}
			}
		}
	}

	public static native void nativePurchaseSucceeded(String name, int type);

	public static native void nativePurchaseFailed(String name, int err);

	public static native void nativeRestoreSucceeded(int num);

	public static native void nativeRestoreFailed(int err);

	public static void introFinished() {

		GameRenderer.callInitServices = true;
	}

	public static void loadFinished() {
		if (sInstance != null) {
			sInstance.HideLoadingScreen();
		}
	}

	public static void setLoadingProgress(final float progress) {
		if (sInstance != null) {
			sInstance.SetLoadingScreenProgress(progress);
		}
	}

	/**
	 * Looks up the first IdPair whose gameId equals the argument. An empty apiId, whether not
	 * found or configured as "", is logged as missing instead of sent. Nothing happens when
	 * TapjoyIds is null.
	 */
	public static void tapjoyActionComplete(final String gameId) {
		if (mConfig.TapjoyIds != null) {
			String apiId = "";
			for (IdPair id : mConfig.TapjoyIds) {
				if (id.gameId.equals(gameId)) {
					apiId = id.apiId;
					break;
				}
			}
			if (apiId.length() > 0) {
				Tapjoy.actionComplete(apiId);
			} else {
				Log.e("TAPJOY", "Can't find api id for " + gameId);
			}
		}
	}

	// music stuff
	public static void loadMusic(final String path) {
		// All music calls are posted, so they run in call order on the handler's thread. The null
		// check runs at execution time, so a player that failed to build in onCreate is skipped
		// without error.
		sInstance.mJobHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sInstance.mMusicPlayer != null) {
					sInstance.mMusicPlayer.load(path);
				}
			}
		});
	}

	public static void startMusic() {
		sInstance.mJobHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sInstance.mMusicPlayer != null) {
					sInstance.mMusicPlayer.start();
				}
			}
		});
	}

	public static void stopMusic() {
		sInstance.mJobHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sInstance.mMusicPlayer != null) {
					sInstance.mMusicPlayer.stop();
				}
			}
		});
	}

	public static void pauseMusic() {
		sInstance.mJobHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sInstance.mMusicPlayer != null) {
					sInstance.mMusicPlayer.pause();
				}
			}
		});
	}

	public static void setVolume(final float volume) {
		sInstance.mJobHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sInstance.mMusicPlayer != null) {
					sInstance.mMusicPlayer.setVolume(volume);
				}
			}
		});
	}

	// game center stuff
	public static void gameCenterLogin() {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.login();
		}
	}

	public static void showLeaderboard(String leaderboardId) {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.showLeaderboard(leaderboardId);
		}
	}

	public static void reportScore(long score, String leaderboardId) {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.reportScore(score, leaderboardId);
		}
	}

	public static void showAchievements() {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.showAchievements();
		}
	}

	public static void showOverlay() {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.showOverlay();
		}
	}

	public static void reportAchievement(String achievement, double percentComplete) {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.reportAchievement(achievement, percentComplete);
		}
	}

	public static native void nativePlayerAuthorized();

	/**
	 * The scores are downloaded through the handler. The getPlayerFriend methods below read
	 * getFriendScores, which may be null or shorter until the download finishes.
	 */
	static void startPlayerFriendDownload(String leaderboard) {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.startDownloadBuddyScores(leaderboard);
		}
	}

	static int getPlayerFriendCount(String leaderboard) {
		int ret = 0;
		if (sInstance.mGameCenter != null) {
			Vector<FriendScore> scores = sInstance.mGameCenter.getFriendScores(leaderboard);
			if (scores != null) {
				ret = scores.size();
			}
		}
		return ret;
	}

	/**
	 * Returns 0 when there is no game center, no score list, or an index at or beyond the list
	 * size. The name and isMe getters below fall back to "" and false in the same way.
	 */
	static int getPlayerFriendScore(String leaderboard, int index) {
		int ret = 0;
		if (sInstance.mGameCenter != null) {
			Vector<FriendScore> scores = sInstance.mGameCenter.getFriendScores(leaderboard);
			if (scores != null) {
				if (index < scores.size()) {
					ret = scores.get(index).score;
					Log.i("GAME CENTER", "friend index:" + index + " score:" + ret);
				}
			}
		}
		return ret;
	}

	static String getPlayerFriendName(String leaderboard, int index) {
		String ret = "";
		if (sInstance.mGameCenter != null) {
			Vector<FriendScore> scores = sInstance.mGameCenter.getFriendScores(leaderboard);
			if (scores != null) {
				if (index < scores.size()) {
					ret = scores.get(index).name;
					Log.i("GAME CENTER", "friend index:" + index + " name:" + ret);
				}
			}
		}
		return ret;
	}

	static boolean getPlayerFriendIsMe(String leaderboard, int index) {
		boolean ret = false;
		if (sInstance.mGameCenter != null) {
			Vector<FriendScore> scores = sInstance.mGameCenter.getFriendScores(leaderboard);
			if (scores != null) {
				if (index < scores.size()) {
					ret = scores.get(index).isMe;
					Log.i("GAME CENTER", "friend index:" + index + " isMe:" + ret);
				}
			}
		}
		return ret;
	}

	public static void cloudSync() {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.cloudSync();
		}
	}

	public static void cloudSetValue(String key, String value) {
		if (sInstance.mGameCenter != null) {
			sInstance.mGameCenter.cloudSetValue(key, value);
		}
	}

	/**
	 * Returns "" when there is no game center; otherwise it returns whatever the handler gives
	 * back.
	 */
	public static String cloudGetValue(String key) {
		String value = "";
		if (sInstance.mGameCenter != null) {
			value = sInstance.mGameCenter.cloudGetValue(key);
		}
		return value;
	}

	// vibration
	public static void vibrate() {
		sInstance.mJobHandler.post(new Runnable() {
			@Override
			public void run() {
				Vibrator v = (Vibrator) sInstance.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
				if (v != null) {
					// Vibrates once for 500 ms.
					v.vibrate(500);
				}
			}
		});
	}

	// url
	public static void openURL(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		sInstance.startActivity(browserIntent);
	}

	// Mail
	public static void sendMail(String subject, String body) {
		// Starts a plain-text share intent with a subject and body but no recipient. Unlike
		// sendTweet, it is not posted to the handler.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		sInstance.startActivity(emailIntent);
	}

	// Ads
	public static void adShow() {
		if (mConfig.mAllowBannerAd) {
			if (sInstance.mAdHandler != null) {
				sInstance.mAdHandler.show();
			}
		}
	}

	public static void adHide() {
		if (mConfig.mAllowBannerAd) {
			if (sInstance.mAdHandler != null) {
				sInstance.mAdHandler.hide();
			}
		}
	}

	/**
	 * Runs on the handler's thread because the AdMob InterstitialAd must be used from the main
	 * thread. When no AdMob ad is loaded, a new one is requested for the next call, and in the
	 * same pass the Chartboost handler is asked to show its own.
	 */
	public static void adShowInterstitial() {
		if (mConfig.AllowInterstitialAd) {
			sInstance.mJobHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("*** ADS ***", "Show Interstitial");

					// prefer a loaded AdMob interstitial, otherwise reload it and fall back to Chartboost
					if (sInstance.mAdmobInterstitial != null && sInstance.mAdmobInterstitial.isLoaded()) {
						sInstance.mAdmobInterstitial.show();
					} else {
						if (sInstance.mAdmobInterstitial != null) {
							AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
							sInstance.mAdmobInterstitial.loadAd(adRequestBuilder.build());
						}

						if (sInstance.mChartboostHandler != null) {
							sInstance.mChartboostHandler.showInterstitial();
						}
					}
				}
			});
		}
	}

	/**
	 * Preloads in both networks at once, so either may be ready when adShowInterstitial runs.
	 */
	public static void adCacheInterstitial() {
		if (mConfig.AllowInterstitialAd) {
			sInstance.mJobHandler.post(new Runnable() {
				@Override
				public void run() {
					if (sInstance.mChartboostHandler != null) {
						sInstance.mChartboostHandler.cacheInterstitial();
					}
					if (sInstance.mAdmobInterstitial != null) {

						AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
						sInstance.mAdmobInterstitial.loadAd(adRequestBuilder.build());
					}
				}
			});
		}
	}

	public static native void nativeAdSucceeded();

	public static native void nativeAdFailed();

	public static native void nativeAdDismissed();

	/**
	 * The AdMob listener calls this when an interstitial opens; it forwards to native code.
	 */
	public static void adInterstitialSucceeded() {
		Log.i("Interstitial", "ad success (java)");
		nativeAdSucceeded();
	}

	public static void adInterstitialFailed() {
		Log.i("Interstitial", "ad failed (java)");
		nativeAdFailed();
	}

	public static void adInterstitialDismissed() {
		Log.i("Interstitial", "dismissed (java)");
		nativeAdDismissed();

	}

	//leadbolt
	public static void showLeadboltInterstitial(String id) {
	}

	public static void cacheLeadboltInterstitial() {
	}

	// IAP stuff
	public static void initIAP() {
	}

	/**
	 * Exceptions from the purchase call are discarded. The result reaches native code through
	 * nativePurchaseSucceeded or nativePurchaseFailed.
	 */
	public static void purchase(String feature) {
		if (sInstance.mIAPHandler != null) {
			try {
				sInstance.mIAPHandler.purchase(feature);
			} catch (Exception e) {}
		}
	}

	/**
	 * False when no IAP handler was created, for example when EnableIAPHandler is off.
	 */
	public static boolean isPurchased(String feature){
		if (sInstance.mIAPHandler != null) {
			return sInstance.mIAPHandler.isPurchased(feature);
		}
		return false;
	}

	public static void restorePurchases(){
		if (sInstance.mIAPHandler != null) {
			try {
				sInstance.mIAPHandler.restorePurchases();
			} catch (Exception e) {}
		}
	}

	public static float getIAPValue(String feature) {
		float ret = 0.0f;
		if (sInstance.mIAPHandler != null) {
			ret = sInstance.mIAPHandler.getIAPValue(feature);
		}
		return ret;
	}

	public static String getCurrency() {
		String currency = "";
		if (sInstance.mIAPHandler != null) {
			currency = sInstance.mIAPHandler.getCurrency();
		}
		return currency;
	}
	// video ad
	public static void playVideoAd() {
		if (sInstance.mVideoAdHandler != null) {
			sInstance.mVideoAdHandler.playAd();
		}
	}

	public static boolean isVideoAdCached() {
		boolean cached = false;
		if (sInstance.mVideoAdHandler != null) {
			cached = sInstance.mVideoAdHandler.isCachedAvailable();
		}
		return cached;
	}

	/**
	 * Stays true after videoAdShown until resetVideoAdShown clears it; the success flag keeps its
	 * last value.
	 */
	public static boolean WasAdShown() {
		return mVideoAdShown;
	}

	public static boolean WasVideoAdSuccesfulView() {
		return mVideoAdWasSuccessfulView;
	}

	public static void resetVideoAdShown() {
		mVideoAdShown = false;
	}

	public static void videoAdShown(final boolean wasSuccessfulView) {
		mVideoAdShown = true;
		mVideoAdWasSuccessfulView = wasSuccessfulView;
	}

	/**
	 * The native cache notification is posted to the job handler, not run on the calling thread.
	 */
	public static void videoAdCached() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			@Override
			public void run() {
				nativeAdVideoCached();
			}
		});
	}

	public static native void nativeAdVideoCached();

	public static native void nativeAdVideoCanceled();

	public static native void nativeAdVideoShown();

	/**
	 * Return type of urlToBuffer; length equals data.length.
	 */
	public static class ByteData {
		public byte[] data;
		public int length;
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP alarm waitseconds from now; 3600 fires one hour later. The
	 * message text is the key to a stored request code. The first time, a random code in [0,
	 * Integer.MAX_VALUE) is stored, and a nextFloat of 0.5 gives 1073741824. Scheduling the same
	 * message again reuses the code, and with FLAG_UPDATE_CURRENT the alarm is replaced, not
	 * added.
	 */
	public static void scheduleNotification(int waitseconds, String message, boolean useSound, String soundName) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, waitseconds);
		Intent intent = new Intent(sInstance, NotificationReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("message", message);

		intent.putExtra("useSound", useSound);
		intent.putExtra("soundName", soundName);

		SharedPreferences settings = sInstance.getSharedPreferences(SHARED_NOTIF_PREF, MODE_PRIVATE);
		// -1 marks a message with no stored code, and the random codes are never negative, so the
		// two cannot clash.
		int id = settings.getInt(message, -1);
		if (id == -1) {
			id = (int) (Integer.MAX_VALUE * mRandom.nextFloat());

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(message, id);
			editor.commit();
		}
		Log.i("JAVA", "Schedule notification alarm, wait:" + waitseconds + " id:" + id + " message: " + message + " time in millis: " + cal.getTimeInMillis());

		PendingIntent sender = PendingIntent.getBroadcast(sInstance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) sInstance.getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	/**
	 * Rebuilds an intent without extras. PendingIntent matching ignores extras, so the request
	 * code is enough to find and cancel the alarm set by scheduleNotification. The preference
	 * entry is removed before the cancel.
	 */
	public static void clearNotification(String message) {
		SharedPreferences settings = sInstance.getSharedPreferences(SHARED_NOTIF_PREF, MODE_PRIVATE);
		int id = settings.getInt(message, -1);
		Log.i("JAVA", "clear notification id:" + id);

		if (id != -1) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(message);
			editor.commit();

			Intent intent = new Intent(sInstance, NotificationReceiver.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent sender = PendingIntent.getBroadcast(sInstance, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) sInstance.getSystemService(ALARM_SERVICE);
			am.cancel(sender);
		}
	}

	/**
	 * Cancels the alarm for every stored message, then clears the whole preferences file.
	 */
	public static void clearAllNotification() {
		SharedPreferences settings = sInstance.getSharedPreferences(SHARED_NOTIF_PREF, MODE_PRIVATE);
		Map<String, ?> data = settings.getAll();

		for (Map.Entry<String, ?> entry : data.entrySet()) {
			clearNotification(entry.getKey());
		}

		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Parses the text before the first dot of versionName: "2.15" gives 2. A name with no dot
	 * makes substring throw, and the default 1 is returned.
	 */
	public static int getMajorVersion() {
		int major = 1;
		try {
			PackageInfo pInfo = sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
			major = Integer.parseInt(pInfo.versionName.substring(0, pInfo.versionName.indexOf('.')));
		} catch (Exception e) {
			Log.w("JAVA", e.toString());
		}

		return major;
	}

	/**
	 * Parses everything after the first dot: "2.15" gives 15. "1.2.3" leaves "2.3", which fails to
	 * parse and returns 0. A name with no dot is parsed whole.
	 */
	public static int getMinorVersion() {
		int minor = 0;
		try {
			PackageInfo pInfo = sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
			minor = Integer.parseInt(pInfo.versionName.substring(pInfo.versionName.indexOf('.') + 1));
		} catch (Exception e) {
			Log.w("JAVA", e.toString());
		}

		return minor;
	}

	/**
	 * Builds the dialog on the handler's thread. "Yes, quit!" calls exit(), which sets sExited and
	 * finishes the activity, so onDestroy then kills the process.
	 */
	public static void displayExitDialog() {
		sInstance.mJobHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(sInstance).create();
				alertDialog.setTitle("Quit");
				alertDialog.setMessage("Are you sure you want to quit?");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes, quit!", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				});

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, keep playing...", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alertDialog.show();
			}

		});
	}

	public static void exit() {
		sExited = true;
		EngineActivity.getInstance().finish();
	}

	/**
	 * No active network returns false. Any active type other than wifi, bluetooth or ethernet
	 * counts as mobile.
	 */
	public static boolean isOnMobileNet() {
		ConnectivityManager cm = (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		int networkType = networkInfo.getType();
		boolean isMobile = true;

		if (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_BLUETOOTH || networkType == ConnectivityManager.TYPE_ETHERNET) {
			// wifi, bluetooth or ethernet
			isMobile = false;
		}

		return isMobile;
	}

	/**
	 * Downloads the URL into memory in chunks of up to 128 KB. The timeout applies both to
	 * connecting and to each read. On any error, the bytes read so far are still returned, so the
	 * result is never null but may have length 0.
	 */
	public static ByteData urlToBuffer(String urlPath, int timeoutMillis) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = null;

		try {
			URL url = new URL(urlPath);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(timeoutMillis);
			urlConnection.setReadTimeout(timeoutMillis);

			in = new BufferedInputStream(urlConnection.getInputStream());

			byte[] buffer = new byte[128 * 1024];

			int read;
			// Stops at end of stream (-1).
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			Log.i("JAVA", "urlToBuffer error:" + e.toString());
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}

		ByteData result = new ByteData();
		result.data = out.toByteArray();
		result.length = result.data != null ? result.data.length : 0;
		return result;
	}

	// facebook
	public static void fbLogin() {
		Log.i("Facebook", "login");
	}

	public static void fbLogout() {
		Log.i("Facebook", "logout");
	}

	public static void fbPublish(String attachName, String attachCaption, String attachDescription, String attachLink) {
		Log.i("Facebook", "publish");
	}

	public static native void nativeFbDidLogin();

	public static native void nativeFbDidLogout();

	public static native void nativeFbDidNotLogin();

	/**
	 * Always false; the fb methods above only log.
	 */
	public static boolean fbIsLoggedIn() {
		return false;
	}

	/**
	 * Posted to the handler and sent as a generic plain-text share, so the user chooses the target
	 * app.
	 */
	public static void sendTweet(final String tweet) {
		sInstance.mJobHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
				tweetIntent.setType("text/plain");
				tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, tweet);
				sInstance.startActivity(tweetIntent);
			}
		});
	}

	/**
	 * Only sets a flag on GameRenderer.
	 */
	public static void PlayerAuthorized() {
		GameRenderer.authorizePlayer = true;
	}

	private static native void nativeDestroy();

	/**
	 * Any y of 0 or below places the banner at the top, and any positive y places it at the
	 * bottom: 0 gives Top, 50 gives Bottom.
	 */
	public static void AdSetMarginY(int y) {
		sAdPosition = (y <= 0) ? AdPosition.Top : AdPosition.Bottom;
	}

	private static native void nativeStart();

	private static native void nativeStop();
}
