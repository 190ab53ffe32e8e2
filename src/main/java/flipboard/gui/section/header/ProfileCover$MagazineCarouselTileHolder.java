/*
 * Holds one magazine tile's title and description views and opens that magazine's section when the
 * tile is tapped. ProfileCover.getView reuses a holder for recycled views and sets item before
 * each display, so a click uses the item bound last. When ViewUtil.getScreenSize() returns 560 or
 * less, the description is capped at three lines.
 */
package flipboard.gui.section.header;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.FlipboardNavigator;

class ProfileCover$MagazineCarouselTileHolder implements View.OnClickListener {
    @Bind(R.id.sub_title)
    TextView descriptionTextView;
    FeedItem item;
    final ProfileCover this$0;
    @Bind(R.id.title)
    TextView titleTextView;

    ProfileCover$MagazineCarouselTileHolder(final ProfileCover this$0, final View view) {
        this.this$0 = this$0;
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
        if (ViewUtil.getScreenSize() <= 560.0f) {
            this.descriptionTextView.setMaxLines(3);
        }
    }

    @Override
    public void onClick(final View view) {
        // The context must be a FlipboardActivity, since it is cast here.
        FlipboardNavigator.openSectionById((FlipboardActivity)this.this$0.getContext(), this.item.remoteid, this.item.title, this.item.service, this.item.imageURL, UsageEvent$SectionNavFrom.profile.name());
    }
}
