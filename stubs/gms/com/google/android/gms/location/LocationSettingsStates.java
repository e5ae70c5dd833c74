/* Stand-in for Google Play services' LocationSettingsStates: the app only takes it from the result. */
package com.google.android.gms.location;

public class LocationSettingsStates {
}
