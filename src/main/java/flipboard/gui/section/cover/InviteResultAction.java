/*
 * Handles the invite link returned for a magazine by CoverContributors.inviteContributors. It
 * receives a pair whose first value is used as the URL and whose second is the message text. It
 * passes both, with the current user's account name and the section title, to
 * SocialHelper.sendInviteEmail, changing the invite button visibility and the row translation
 * around that call. It then records a tap_invite_contributor usage event with the magazine id,
 * URL, partner id, email target and magazine cover origin.
 */
package flipboard.gui.section.cover;

import android.util.Pair;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$InviteFrom;
import flipboard.toolbox.usage.UsageEvent$InviteTarget;
import flipboard.util.SocialHelper;

import rx.functions.Action1;

final class InviteResultAction implements Action1<Pair<String, String>> {
    final CoverContributors contributors;
    final FlipboardActivity activity;

    InviteResultAction(CoverContributors contributors, FlipboardActivity activity) {
        this.contributors = contributors;
        this.activity = activity;
    }

    @Override
    public void call(Pair<String, String> result) {
        String url = result.first;
        String text = result.second;

        // Use the current user's name for the email, then hide the invite button
        // and shift the row by half of its width.
        final Account user = FlipboardManager.sharedInstance.currentUser.getAccount("flipboard");
        contributors.inviteButton.setVisibility(View.INVISIBLE);

        final float editLetterButtonMagginude = contributors.getResources()
                .getDimensionPixelSize(R.dimen.section_item_container_padding);
        // The shift is half of the button width plus the container padding; for example, a 120 px
        // button and 16 px padding give 136, so the row moves 68 px right.
        final float center = contributors.inviteButton.getWidth() + editLetterButtonMagginude;
        final float magX = center / 2.0f;
        contributors.setTranslationX(magX);
        // Send the invite email.
        SocialHelper.sendInviteEmail(activity,
                user.getName(),
                contributors.section.getTitle(),
                url,
                text, null);

        // Translation and visibility are restored as soon as sendInviteEmail returns, leaving the
        // row as it was before the call.
        contributors.setTranslationX(0f);
        contributors.inviteButton.setVisibility(View.VISIBLE);

        UsageEvent.create(UsageEvent$EventAction.tap_invite_contributor, UsageEvent$EventCategory.general)
                .set(UsageEvent$CommonEventData.magazine_id, contributors.section.tocSection.remoteid)
                .set(UsageEvent$CommonEventData.url, url)
                .set(UsageEvent$CommonEventData.partner_id, contributors.section.meta.partnerId)
                .set(UsageEvent$CommonEventData.target_id, UsageEvent$InviteTarget.email)
                .set(UsageEvent$CommonEventData.nav_from, UsageEvent$InviteFrom.magazine_cover)
                .submit();
    }
}
