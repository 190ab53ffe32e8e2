/*
 * Sets a new section title on the listener's text. SectionTitleListener runs it on the UI thread.
 */
package flipboard.gui.section;

final class TitleTextUpdater implements Runnable {
    final SectionTitleListener outer;
    final String text;

    TitleTextUpdater(SectionTitleListener outer, String text) {
        this.outer = outer;
        this.text = text;
    }

    @Override
    public final void run() {
        outer.titleText.setText(text);
    }
}
