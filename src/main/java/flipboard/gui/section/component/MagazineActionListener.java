/*
 * Receives create-magazine taps and magazine selections from the magazine grid.
 */
package flipboard.gui.section.component;

import flipboard.model.Magazine;

public interface MagazineActionListener {
    void onCreateMagazine();

    void onMagazineSelected(Magazine magazine);
}
