/*
 * Used with onErrorReturn to swap any load error for the same Ad, with its ad_type set to "no-ad";
 * the throwable is ignored.
 */
package flipboard.util;

import flipboard.model.Ad;

import rx.functions.Func1;

final class NoAdMarker implements Func1<Throwable, Ad> {
    final AdLoader outer;
    final Ad ad;

    NoAdMarker(AdLoader outer, Ad ad) {
        this.outer = outer;
        this.ad = ad;
    }

    @Override
    public Ad call(Throwable unused) {
        ad.ad_type = "no-ad";
        return ad;
    }
}
