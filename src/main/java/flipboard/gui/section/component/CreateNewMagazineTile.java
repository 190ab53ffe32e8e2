/*
 * Marks the trailing create-magazine tile in the grid; adapters recognise it by its class.
 */
package flipboard.gui.section.component;

import flipboard.model.Magazine;

class CreateNewMagazineTile extends Magazine {
    final MagazineGridComponent gridComponent;

    CreateNewMagazineTile(MagazineGridComponent magazineGridComponent) {
        this.gridComponent = magazineGridComponent;
    }
}
