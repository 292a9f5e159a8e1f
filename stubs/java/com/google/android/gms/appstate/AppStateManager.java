// Stand-in for Google Play services' cloud save (not served by the registries here): the cloud
// state is kept in memory, as bytes per state key.
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

public final class AppStateManager {
    private static final Map<Integer, byte[]> sStates = new HashMap<Integer, byte[]>();

    public static class StateResult {
        private final byte[] mData;

        StateResult(byte[] data) {
            mData = data;
        }

        /** The saved state, or null when none was saved under the key. */
        public byte[] getLocalData() {
            return mData;
        }
    }

    public static synchronized PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
        return new PendingResult<StateResult>(new StateResult(sStates.get(stateKey)));
    }

    public static synchronized void update(GoogleApiClient client, int stateKey, byte[] data) {
        sStates.put(stateKey, data);
    }
}
