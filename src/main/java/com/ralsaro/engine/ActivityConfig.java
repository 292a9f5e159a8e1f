package com.ralsaro.engine;

/** Set of config settings for the current package and platform */
public class ActivityConfig {

	/* GooglePlay */
	public String Base64PublicKey = null;		// Public key for google play
	/**
	 * Also makes GoogleGame turn on GameHelper debug logging and error dialogs.
	 */
	public boolean DebugVersion = false;		// Enables debug mode in platform SDK
	public boolean EnableGooglePlay = true;		// Should we initialize google play
	public boolean EnableIAPHandler = true;		// Should we enable IAP

	public String [] sIAPFeatures = null;		// IAP entitlements : used by GooglePlay
	public String [] sIAPConsumables = null;	// IAP consumables : used by GooglePlay


	/* Local Notifications */
	// Android 
	public String PackageName           = null;    	// Package name of the application
	public String NotificationTitle     = null;    	// Title of local notifications
	public int NotificationIconResource = 0; 	    // Icon resource for notifications
	public int NotificationSoundResource= 0; 	    // Sound resource for notifications
	/* Analytics */
	public boolean EnableGoogleAnalytics = false;

	/* Configurable engine parameters */
	public boolean AllowInterstitialAd = true;	// If set full screen ads are allowed

	/**
	 * Read through EngineActivity.isLandscapeOriented; when set, GameRenderer swaps width and
	 * height before the first nativeResize.
	 */
	public boolean mLandscapeOriented = false;

	// Ad Configuration
	// Chartboost
	public String ChartboostId        = null;
	public String ChartboostSignature = null;

	// Vungle 
	public String VungleAppId         = null;

	public boolean mAllowVideoAd          = true;		// If set video ads are allowed
	public boolean mAllowBannerAd         = true;		// If set banner ad is shown

	public String MoPubID = null;		// What is used to show banner ad

	public String TapjoyAppId = null;
	/**
	 * Pairs of game-side id and service-side id, like the leaderboard and achievement tables
	 * below.
	 */
	public EngineActivity.IdPair[] TapjoyIds = null;

	public String AdmobId=null;

	/**
	 * Names of leaderboards whose scores are times, so a lower value ranks higher.
	 */
	public String[] TimeLeaderBoards = null;		// List of leaderboards where lower time is better

	// Leaderboards Ids
	public EngineActivity.IdPair[] GoogleLeaderboardIds	= null;		
	public EngineActivity.IdPair[] GoogleAchievementIds    = null;             

	public int GoogleAnalyticsTrackerID;
}
