package flipboard.util;

import flipboard.model.Ad;

/**
 * Maps any error to the same Ad marked as "no-ad", so a failed load still emits one value.
 */
final class NoAdMarker implements rx.a.f<Object, Ad> {
    final AdLoader outer;
    final Ad ad;

    NoAdMarker(AdLoader outer, Ad ad) {
        this.outer = outer;
        this.ad = ad;
    }

    @Override
    public Ad call(Object unused) {
        ad.ad_type = "no-ad";
        return ad;
    }
}
