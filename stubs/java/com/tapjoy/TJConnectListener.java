// Stand-in for the Tapjoy SDK (not served by the registries here).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
