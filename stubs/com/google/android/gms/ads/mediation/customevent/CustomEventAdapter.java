// Stand-in for the Google Mobile Ads custom-event adapter class; requests key the custom event
// extras by this class.
package com.google.android.gms.ads.mediation.customevent;

public final class CustomEventAdapter {
    private CustomEventAdapter() {
    }
}
