/*
 * Inserts the ad captured at construction into the section when run, so a later change elsewhere
 * does not alter which ad is placed.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.util.Log;

final class SectionFragment$55 implements Runnable {

    SectionFragment$55(SectionFragment section, Ad pendingAd) {
        fragment = section;
        ad = pendingAd;
    }

    @Override
    public final void run() {
        Log log = FLAdManager.log;
        fragment.insertAd(ad);
    }

    final SectionFragment fragment;
    final Ad ad;


}
