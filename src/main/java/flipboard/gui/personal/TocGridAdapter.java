/*
 * Drives a draggable grid of the current user's sections. It picks a tile or a link view for each
 * section, opens the section that is chosen, and applies drags back to the user's section list.
 * getItemPosition acts as a view-type query (0 for tiles, 1 for the topic-picker link), and
 * getItemView and containsItem both build on it. Grid positions are offset by one from
 * user.sections. onItemMoved reads and clears the outer fragment's isDragOverDelete flag, and it
 * animates the fragment's removeButton.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.DynamicAdapterDelegate;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.FlipboardNavigator;

final class TocGridAdapter implements DynamicAdapterDelegate {
    /**
     * Four tile backgrounds applied in rotation by grid position, so tiles at adjacent positions
     * never share a colour.
     */
    public final int[] tileColors;
    final TocGridFragment outer;

    private TocGridAdapter(TocGridFragment tocGridFragment) {
        this.outer = tocGridFragment;
        this.tileColors = new int[]{R.drawable.tile_gradient_blue, R.drawable.tile_gradient_green, R.drawable.tile_gradient_teal, R.drawable.tile_gradient_purple};
    }

    @Override // flipboard.gui.DynamicAdapterDelegate
    public final int getCount() {
        // Two view kinds exist only when the topic-picker link can appear; otherwise every item is
        // a tile.
        return this.outer.showTopicPicker ? 2 : 1;
    }

    @Override // flipboard.gui.DynamicAdapterDelegate
    public final int getItemPosition(Object item) {
        // Returns 1 only for the synthetic topic-picker section while the picker is enabled.
        // Everything else returns 0, including that same section when showTopicPicker is false.
        boolean isTopicPicker = false;
        boolean isLink = false;
        if (this.outer.showTopicPicker) {
            // The cast assumes every item is a Section; a null remoteid is treated as an ordinary
            // section.
            Section section = (Section) item;
            if (section.tocSection.remoteid != null && section.tocSection.remoteid.equals("synthetic/topicPicker")) {
                isTopicPicker = true;
            }
            if (isTopicPicker) {
                isLink = true;
            }
        }
        return !isLink ? 0 : 1;
    }

    @Override // flipboard.gui.DynamicAdapterDelegate
    public final View getItemView(int position, Object item, View view, ViewGroup parent) {
        Section section = (Section) item;
        if (getItemPosition(item) == 1) {
            // Link views carry no per-section data, so a recycled one is returned untouched.
            return view == null ? View.inflate(this.outer.getActivity(), R.layout.left_drawer_toc_grid_link, null) : view;
        }
        TocGridTile tocGridTile;
        if (view == null) {
            tocGridTile = (TocGridTile) View.inflate(this.outer.getActivity(), R.layout.left_drawer_toc_grid_tile, null);
        } else {
            tocGridTile = (TocGridTile) view;
            // Clearing the recycled tile's image keeps the previous section's picture from
            // carrying over to the new section.
            tocGridTile.image.reset();
        }
        // Colour cycles with position: position 5 gives 5 % 4 = 1, the green gradient.
        tocGridTile.placeholderRes = this.tileColors[position % this.tileColors.length];
        tocGridTile.setSection(section);
        return tocGridTile;
    }

    @Override // flipboard.gui.DynamicAdapterDelegate
    public final void removeItem(Object item) {
        // Opens the chosen item rather than removing anything; nothing happens once the fragment
        // has lost its activity.
        if (this.outer.getActivity() != null) {
            Section section = (Section) item;
            // Placeholder sections lead to the service login screen for their service, tagged with
            // the social-pane origin.
            if (section.meta.isPlaceHolder) {
                Intent intent = new Intent(this.outer.getActivity(), ServiceLoginActivity.class);
                intent.putExtra("service", section.tocSection.service);
                intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
                this.outer.startActivity(intent);
            } else if (section.tocSection.remoteid != null && section.tocSection.remoteid.equals("synthetic/topicPicker")) {
                FlipboardNavigator.openFragmentFrom(this.outer.getActivity(), "toc_all");
            } else {
                // Root screen styles other than TAB and TOC fall through and open nothing.
                FlipboardManager$RootScreenStyle style = FlipboardManager.sharedInstance.getRootScreenStyle();
                if (style == FlipboardManager$RootScreenStyle.TAB) {
                    FlipboardNavigator.openSectionDetails(this.outer.getActivity(), section, UsageEvent$SectionNavFrom.toc.toString());
                } else if (style == FlipboardManager$RootScreenStyle.TOC) {
                    Bundle bundle = new Bundle();
                    // In TOC style the activity must be a ContentDrawerActivity, or the cast below
                    // throws ClassCastException.
                    bundle.putString("source", "contentGuide");
                    ((ContentDrawerActivity) this.outer.getActivity()).openSection(section, bundle);
                }
            }
        }
    }

    @Override // flipboard.gui.DynamicAdapterDelegate
    public final void onItemMoved(int position, Object item, int targetPosition, Object targetItem) {
        // Slides the remove button off to the left by its own width over 225 ms, then makes it
        // invisible after a one-second delay.
        this.outer.removeButton.animate().translationX(-this.outer.removeButton.getWidth()).setDuration(225L);
        FlipboardManager.sharedInstance.postDelayedWithDelayFirst(1000L, new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                TocGridAdapter.this.outer.removeButton.setVisibility(4);
            }
        });
        // A drop over the delete target removes the dragged section instead of moving it. The flag
        // is then cleared so the next drag starts fresh.
        if (this.outer.isDragOverDelete) {
            User user = FlipboardManager.sharedInstance.currentUser;
            // Grid position p maps to user.sections index p + 1; the bound check skips removal
            // when that index is past the end.
            if (position + 1 < user.sections.size()) {
                user.removeSection(user.sections.get(position + 1));
            }
            this.outer.isDragOverDelete = false;
            return;
        }
        // Same one-slot offset as above: dragging tile 0 onto tile 2 moves section 1 to index 3.
        FlipboardManager.sharedInstance.currentUser.moveSection(position + 1, targetPosition + 1, false);
    }

    @Override // flipboard.gui.DynamicAdapterDelegate
    public final boolean containsItem(Object item) {
        // Only tiles count as contained items; the topic-picker link never does.
        return getItemPosition(item) == 0;
    }

    /**
     * Delegates to the private constructor; the byte argument is not used.
     */
    TocGridAdapter(TocGridFragment tocGridFragment, byte b) {
        this(tocGridFragment);
    }
}
