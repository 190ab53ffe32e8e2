/*
 * Holds the views of the carousel's last card, which ProfileCover.getView fills with the count of
 * magazines not shown. The constructor binds the views at once. A view-all click opens the details
 * of this$0's section as it stands at click time, not at construction.
 */
package flipboard.gui.section.header;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.FlipboardNavigator;

class ProfileCover$MagazineCarouselTileEndCardHolder {
    @Bind(R.id.magazine_tile_more)
    TextView moreTextView;
    final ProfileCover this$0;

    ProfileCover$MagazineCarouselTileEndCardHolder(final ProfileCover this$0, final View view) {
        this.this$0 = this$0;
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.view_all_button)
    void onClickViewAll() {
        FlipboardNavigator.openSectionDetails(this.this$0.getContext(), this.this$0.section, UsageEvent$SectionNavFrom.profile.name());
    }
}
