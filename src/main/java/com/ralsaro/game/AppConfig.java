/*
 * Builds the engine's activity settings for the game in one static call: product ids for
 * purchases, ad and analytics switches, landscape orientation, notification text and icon, and the
 * name-to-id pairs for leaderboards and achievements. Each call returns a new ActivityConfig.
 */
package com.ralsaro.game;

import android.os.Build;

import com.ralsaro.cyberswiper.R;
import com.ralsaro.engine.ActivityConfig;
import com.ralsaro.engine.EngineActivity;

public class AppConfig
{
    public static ActivityConfig CreateConfig()
    {
        ActivityConfig config = new ActivityConfig();
        // The three live packs appear in both this list and the consumables list, while premium
        // appears only here.
        config.sIAPFeatures = new String[] { "com.ralsaro.cyberswiper.premium", "com.ralsaro.cyberswiper.livepack1", "com.ralsaro.cyberswiper.livepack2", "com.ralsaro.cyberswiper.livepack3" };
        config.sIAPConsumables = new String[] { "com.ralsaro.cyberswiper.livepack1", "com.ralsaro.cyberswiper.livepack2", "com.ralsaro.cyberswiper.livepack3" };
        config.Base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
        config.DebugVersion = false;
        config.PackageName = "com.ralsaro.cyberswiper";
        config.NotificationTitle = "Cyber Swiper";
        config.AllowInterstitialAd = true;
        config.mLandscapeOriented = true;
        config.ChartboostId = "YOUR_CHARTBOOST_APP_ID";
        config.ChartboostSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
        config.VungleAppId = "YOUR_VUNGLE_APP_ID";
        config.mAllowVideoAd = true;
        config.mAllowBannerAd = false;
        config.MoPubID = "";

        config.TapjoyAppId = "YOUR_TAPJOY_APP_ID";
        config.TapjoyIds = new EngineActivity.IdPair[] { new EngineActivity.IdPair("cyberswiper_tj_level1completed", "YOUR_TAPJOY_PLACEMENT_ID") };

        config.AdmobId = "YOUR_ADMOB_AD_UNIT_ID";

        // Set to an empty array rather than null, so it holds no time leaderboards.
        config.TimeLeaderBoards = new String[]{};
        config.GoogleLeaderboardIds = new EngineActivity.IdPair[] {
                new EngineActivity.IdPair("tunnel_total_score", "YOUR_LEADERBOARD_ID_TOTAL_SCORE")
        };

        // Each IdPair joins a game-side name string with an id string, just as for the leaderboard
        // above.
        config.GoogleAchievementIds = new EngineActivity.IdPair[] { new EngineActivity.IdPair("istom_tunnel_achievement_flawless", "YOUR_ACHIEVEMENT_ID_FLAWLESS"),
                new EngineActivity.IdPair("istom_tunnel_achievement_beginning", "YOUR_ACHIEVEMENT_ID_BEGINNING"),
                new EngineActivity.IdPair("istom_tunnel_achievement_collect_powerups", "YOUR_ACHIEVEMENT_ID_COLLECT_POWERUPS"),
                new EngineActivity.IdPair("istom_tunnel_achievement_crash_veteran", "YOUR_ACHIEVEMENT_ID_CRASH_VETERAN"),
                new EngineActivity.IdPair("istom_tunnel_achievement_zero_score", "YOUR_ACHIEVEMENT_ID_ZERO_SCORE")
        };

        // LOLLIPOP is API level 21. On that level and above the grey notification icon is used,
        // and older devices get the launcher icon instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            config.NotificationIconResource = R.drawable.ic_notification_grey;
        } else {
            config.NotificationIconResource = R.drawable.ic_launcher;
        }

        config.EnableGoogleAnalytics = true;
        // The tracker is given as an XML resource id, not as a tracking-id string.
        config.GoogleAnalyticsTrackerID = R.xml.global_tracker;
        return config;
    }

}
