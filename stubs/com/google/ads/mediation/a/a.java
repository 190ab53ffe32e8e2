// Stand-in for the Google Mobile Ads custom-event adapter class (ProGuard name
// com.google.ads.mediation.a.a); requests key the custom event extras by this class.
package com.google.ads.mediation.a;

public final class a {
    private a() {
    }
}
