/*
 * Click listener that the end-card binder attaches to the view-all button.
 * DebouncingOnClickListener hands each accepted click to doClick, which calls onClickViewAll on
 * the holder captured in val$target.
 */
package flipboard.gui.section.header;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class ProfileCover$MagazineCarouselTileEndCardHolder$$ViewBinder$1 extends DebouncingOnClickListener {
    final ProfileCover$MagazineCarouselTileEndCardHolder$$ViewBinder this$0;
    final ProfileCover$MagazineCarouselTileEndCardHolder val$target;

    ProfileCover$MagazineCarouselTileEndCardHolder$$ViewBinder$1(final ProfileCover$MagazineCarouselTileEndCardHolder$$ViewBinder this$0, final ProfileCover$MagazineCarouselTileEndCardHolder val$target) {
        this.this$0 = this$0;
        this.val$target = val$target;
    }

    @Override
    public final void doClick(final View view) {
        this.val$target.onClickViewAll();
    }
}
