// Stand-in for Google Play services (not served by the registries here): the client handle that
// GameHelper hands out while the one local player is signed in.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
