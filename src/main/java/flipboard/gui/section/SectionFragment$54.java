/*
 * Gives the crash listener it extends the ad's string form as its extra information.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.HockeyAppCrashListener;

final class SectionFragment$54 extends HockeyAppCrashListener {

    SectionFragment$54(SectionFragment section, Ad crashAd) {
        fragment = section;
        ad = crashAd;
    }

    @Override
    public final String getExtraInfo() {
        return ad.toString();
    }

    final SectionFragment fragment;
    final Ad ad;


}
