/*
 * Orders Ads for sorting: any real ad comes before any "no-ad", and two of the same kind follow
 * their order-list positions, e.g. indexes 2 and 0 give 2.
 */
package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

import rx.functions.Func2;

public final class AdOrderComparator implements Func2<Ad, Ad, Integer> {
    final List order;

    public AdOrderComparator(List list) {
        order = list;
    }

    @Override
    public Integer call(Ad r1, Ad r2) {
        if (r1.isNoAd()) {
            return r2.isNoAd() ? order.indexOf(r1) - order.indexOf(r2) : 1;
        } else {
            return r2.isNoAd() ? -1 : order.indexOf(r1) - order.indexOf(r2);
        }
    }
}
