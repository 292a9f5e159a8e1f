// Stand-in for Google Play games services (not served by the registries here): leaderboards and
// achievements of the one local player, kept in memory; the screens are intents naming what they
// show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Players Players = new Players();

    public static class Player {
        private final String mId;
        private final String mName;

        Player(String id, String name) {
            mId = id;
            mName = name;
        }

        public String getPlayerId() { return mId; }
        public String getDisplayName() { return mName; }
    }

    static final Player LOCAL_PLAYER = new Player("local_player", "Player");

    public static class Players {
        public String getCurrentPlayerId(GoogleApiClient client) {
            return LOCAL_PLAYER.getPlayerId();
        }
    }

    public static class LeaderboardVariant {
        public static final int TIME_SPAN_ALL_TIME = 2;
        public static final int COLLECTION_SOCIAL = 1;
    }

    public static class LeaderboardScore {
        private final Player mHolder;
        private final long mScore;

        LeaderboardScore(Player holder, long score) {
            mHolder = holder;
            mScore = score;
        }

        public Player getScoreHolder() { return mHolder; }
        public String getScoreHolderDisplayName() { return mHolder.getDisplayName(); }
        public long getRawScore() { return mScore; }
    }

    public static class Leaderboards {
        /** Best score per leaderboard id; higher is better. */
        private final Map<String, Long> mBest = new HashMap<String, Long>();

        public static class LoadScoresResult {
            private final List<LeaderboardScore> mScores;

            LoadScoresResult(List<LeaderboardScore> scores) {
                mScores = scores;
            }

            public List<LeaderboardScore> getScores() { return mScores; }
        }

        /**
         * This stub accepts any client, connected or not, and replaces the stored score only when
         * the new one is strictly greater. The service instead ranks scores by each leaderboard's
         * configured order.
         */
        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = mBest.get(leaderboardId);
            if (best == null || score > best) {
                mBest.put(leaderboardId, score);
            }
        }

        /**
         * Span and collection are ignored, and the list holds at most the local player's own best,
         * so a maxResults of zero or less gives an empty list. The service would also return other
         * players' scores around that player.
         */
        public synchronized PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
            List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
            Long best = mBest.get(leaderboardId);
            if (best != null && maxResults > 0) {
                scores.add(new LeaderboardScore(LOCAL_PLAYER, best));
            }
            return new PendingResult<LoadScoresResult>(new LoadScoresResult(scores));
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
        }
    }

    public static class Achievements {
        public final Set<String> unlocked = new HashSet<String>();
        public final Map<String, Integer> steps = new HashMap<String, Integer>();

        public synchronized void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
        }

        public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
            Integer current = steps.get(id);
            if (current == null || numSteps > current) {
                steps.put(id, numSteps);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }
}
