/*
 * Fills an FLDynamicGridView with magazines and wires it to a MagazineGridAdapter, which reads
 * this component's fields while binding tiles. In shared mode a create tile is appended, and a
 * null or empty list is first replaced by two default dummy magazines. Outside shared mode the
 * list is copied as is, so it must not be null.
 */
package flipboard.gui.section.component;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.model.Magazine;
import flipboard.service.Section;
import flipboard.service.Section$MagazineVisibility;

import java.util.ArrayList;
import java.util.List;

public final class MagazineGridComponent {
    /**
     * Read by the adapter on each bind to set GIF animation on tile images.
     */
    public boolean animateLoads = true;
    /**
     * Receives create and select events from the adapter; may stay null.
     */
    public MagazineActionListener listener;
    public final FLDynamicGridView gridView;
    boolean sharedMode = false;

    public MagazineGridComponent(FLDynamicGridView fLDynamicGridView) {
        this.gridView = fLDynamicGridView;
        this.gridView.setViewAdapter(new MagazineGridAdapter(this));
    }

    public final void setMagazines(List<Magazine> list, boolean z) {
        // Stored so the adapter can choose badges and which tiles pass containsItem.
        this.sharedMode = z;
        ArrayList arrayList;
        if (z) {
            if (list == null || list.isEmpty()) {
                arrayList = new ArrayList(3);
                arrayList.add(new Magazine(FlipboardApplication.instance.getString(R.string.picks_magazine), Section$MagazineVisibility.publicMagazine, R.drawable.default_mag_my_picks, null));
                arrayList.add(new Magazine(FlipboardApplication.instance.getString(R.string.read_later), Section$MagazineVisibility.privateMagazine, R.drawable.default_mag_read_later, null));
            } else {
                // Capacity leaves room for the create tile added below.
                arrayList = new ArrayList(list.size() + 1);
                arrayList.addAll(list);
            }
            arrayList.add(new CreateNewMagazineTile(this));
        } else {
            arrayList = new ArrayList(list);
        }
        this.gridView.setItems(arrayList);
    }
}
