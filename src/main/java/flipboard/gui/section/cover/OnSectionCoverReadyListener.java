/*
 * Callback SectionCover fires when its background image download finishes.
 */
package flipboard.gui.section.cover;

public interface OnSectionCoverReadyListener {
    void onReady();
}
