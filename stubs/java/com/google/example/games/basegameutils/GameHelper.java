// Stand-in for the games sign-in helper GameHelper (not served by the registries here): signs the
// one local player in at once, and back in on start when that player signed in before.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private static final String PREFS = "game_helper";
    private static final String KEY_SIGNED_IN_BEFORE = "signed_in_before";

    private final SharedPreferences mPrefs;
    private final GoogleApiClient mClient = new GoogleApiClient();
    private GameHelperListener mListener;
    private boolean mConnectOnStart = true;
    private boolean mSignedIn = false;

    public GameHelper(Activity activity, int clientsToUse) {
        mPrefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public void enableDebugLog(boolean enabled) {}

    public void setShowErrorDialogs(boolean show) {}

    public boolean isSignedIn() {
        return mSignedIn;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void beginUserInitiatedSignIn() {
        signIn();
    }

    public void reconnectClient() {
        if (mSignedIn) {
            signIn();
        }
    }

    public void onStart(Activity activity) {
        if (mConnectOnStart && !mSignedIn && mPrefs.getBoolean(KEY_SIGNED_IN_BEFORE, false)) {
            signIn();
        }
    }

    public void onStop() {
        mSignedIn = false;
    }

    public void signOut() {
        mSignedIn = false;
        mPrefs.edit().putBoolean(KEY_SIGNED_IN_BEFORE, false).apply();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {}

    /**
     * Sign-in succeeds synchronously here and calls onSignInSucceeded before returning, and this
     * stub never calls onSignInFailed. The real helper connects asynchronously and may show
     * account screens.
     */
    private void signIn() {
        mSignedIn = true;
        mPrefs.edit().putBoolean(KEY_SIGNED_IN_BEFORE, true).apply();
        if (mListener != null) {
            mListener.onSignInSucceeded();
        }
    }
}
