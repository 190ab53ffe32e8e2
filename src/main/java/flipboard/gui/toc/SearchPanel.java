/*
 * Lets a tile ask whether the panel is open and close it.
 */
package flipboard.gui.toc;

/**
 * A search panel shown over the table of contents; tiles inside an open one close it on a tap
 * instead of acting.
 */
public interface SearchPanel {

    boolean isShowing();

    void hide();
}
