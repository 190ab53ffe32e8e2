/*
 * Supplies tile views and item behaviour to the dynamic grid owned by MagazineGridComponent. Items
 * are Magazine objects plus one CreateNewMagazineTile; getItemPosition sorts them into two kinds,
 * 0 for magazines and 1 for the create tile, and getCount returns 2, the number of those kinds.
 * Tiles are sized from the grid's column width, magazine tiles are filled through a
 * ButterKnife-bound MagazineTileHolder, and moves and selections go to FlipboardManager and to the
 * component's listener.
 */
package flipboard.gui.section.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.DynamicAdapterDelegate;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;

final class MagazineGridAdapter implements DynamicAdapterDelegate {
    final MagazineGridComponent gridComponent;

    MagazineGridAdapter(MagazineGridComponent magazineGridComponent) {
        this.gridComponent = magazineGridComponent;
    }

    @Override
    public final boolean containsItem(Object obj) {
        // Passes only real magazines in shared mode whose author is the current user; the create
        // tile and dummy default magazines never pass.
        if (getItemPosition(obj) != 0 || !this.gridComponent.sharedMode) {
            return false;
        }
        Magazine magazine = (Magazine) obj;
        return !magazine.isDummyMagazine && magazine.author != null && FlipboardManager.sharedInstance.currentUser.uid.equals(magazine.author.userid);
    }

    @Override
    public final void onItemMoved(int i, Object obj, int i2, Object obj2) {
        // The moved magazine's target is sent together with obj2's target, or null when obj2 is
        // null, to moveMagazine for the current user.
        String str = ((Magazine) obj).magazineTarget;
        String str2 = obj2 == null ? null : ((Magazine) obj2).magazineTarget;
        FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        flipboardManager.moveMagazine(flipboardManager.currentUser, str, str2, new ResultCallback2() {
            @Override // flipboard.service.ResultCallback2
            public final void notifySuccess(Object obj) {
            }

            @Override // flipboard.service.ResultCallback2
            public final void notifyFailure(String str) {
            }
        });
    }

    @Override
    public final int getItemPosition(Object obj) {
        // The create tile is told apart by class, since it is otherwise a plain Magazine.
        return obj instanceof CreateNewMagazineTile ? 1 : 0;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final View getItemView(int i, Object obj, View view, ViewGroup viewGroup) {
        MagazineTileHolder magazineTileHolder;
        switch (getItemPosition(obj)) {
            case 1:
                // The create tile has no per-item content, so a recycled view is returned as is.
                if (view == null) {
                    view = View.inflate(viewGroup.getContext(), R.layout.magazine_tile_create, null);
                    int columnWidthSafe = this.gridComponent.gridView.getColumnWidthSafe();
                    // Height is width divided by 0.8 and truncated: a 200 px column gives a 250 px
                    // tall tile.
                    view.setLayoutParams(new AbsListView.LayoutParams(columnWidthSafe, (int) (((float) columnWidthSafe) / 0.8f)));
                    break;
                }
                break;
            default:
                if (view == null) {
                    view = View.inflate(viewGroup.getContext(), R.layout.magazine_tile, null);
                    magazineTileHolder = new MagazineTileHolder(this.gridComponent);
                    ButterKnife.bind(magazineTileHolder, view);
                    int columnWidthSafe2 = this.gridComponent.gridView.getColumnWidthSafe();
                    view.setLayoutParams(new AbsListView.LayoutParams(columnWidthSafe2, (int) (((float) columnWidthSafe2) / 0.8f)));
                    view.setTag(magazineTileHolder);
                } else {
                    // Clears what the previous magazine set, because the code below sets the icon
                    // and type label only when a badge applies.
                    magazineTileHolder = (MagazineTileHolder) view.getTag();
                    magazineTileHolder.imageView.reset();
                    magazineTileHolder.titleTextView.setText("");
                    magazineTileHolder.icon.setImageResource(0);
                    magazineTileHolder.icon.setVisibility(View.GONE);
                    magazineTileHolder.typeTextView.setVisibility(View.GONE);
                }
                Magazine magazine = (Magazine) obj;
                // GIF animation follows the component's animateLoads flag at the time of binding.
                magazineTileHolder.imageView.animateGifs = this.gridComponent.animateLoads;
                // Dummy defaults show a local drawable as background with no placeholder; real
                // magazines load their image, or the configured default URL when image is null,
                // over a gray placeholder.
                if (magazine.isDummyMagazine) {
                    magazineTileHolder.imageView.setBackgroundResource(magazine.defaultMagazineDrawableId);
                    magazineTileHolder.imageView.setPlaceholder(null);
                } else {
                    if (magazine.image == null) {
                        magazineTileHolder.imageView.setImage(FlipboardManager.sharedInstance.getConfigSetting().DefaultMagazineImageURLString);
                    } else {
                        magazineTileHolder.imageView.setImage(magazine.image);
                    }
                    magazineTileHolder.imageView.setPlaceholder(android.support.v4.content.res.ResourcesCompat.getDrawable(FlipboardApplication.instance.getResources(), R.color.gray_medium, null));
                }
                magazineTileHolder.titleTextView.setText(magazine.title);
                String str = FlipboardManager.sharedInstance.currentUser.uid;
                // Private magazines get the lock badge; otherwise, in shared mode, a magazine
                // whose author is someone else gets the contributor badge. A private magazine
                // shows only the lock badge.
                if (!magazine.isMagazineVisible()) {
                    magazineTileHolder.icon.setImageResource(R.drawable.lock);
                    magazineTileHolder.icon.setVisibility(View.VISIBLE);
                    magazineTileHolder.typeTextView.setText(R.string.magazine_private);
                    magazineTileHolder.typeTextView.setVisibility(View.VISIBLE);
                    break;
                } else if (this.gridComponent.sharedMode && magazine.author != null && !magazine.author.userid.equals(str)) {
                    magazineTileHolder.icon.setImageResource(R.drawable.contributor);
                    magazineTileHolder.icon.setVisibility(View.VISIBLE);
                    magazineTileHolder.typeTextView.setText(R.string.magazine_multiple_contributor_shared);
                    magazineTileHolder.typeTextView.setVisibility(View.VISIBLE);
                    break;
                }
                break;
        }
        return view;
    }

    @Override
    public final void removeItem(Object obj) {
        // Does nothing without a listener; the create tile triggers onCreateMagazine and any other
        // Magazine is reported as selected.
        if (this.gridComponent.listener == null) {
            return;
        }
        if (getItemPosition(obj) == 1) {
            this.gridComponent.listener.onCreateMagazine();
        } else if (obj instanceof Magazine) {
            this.gridComponent.listener.onMagazineSelected((Magazine) obj);
        }
    }
}
