/*
 * Scans the page HTML returned by the bridge for every occurrence of <a href=", takes the text up
 * to the next quote as a link, and records it through addLinkUrl. After the scan, one call to
 * fetchSourceMagazines starts lookups for all recorded links.
 */
package flipboard.gui.item;

/**
 * Collects the link urls from the page html and looks up their source magazines.
 */
final class FlipmagDetailView$6 implements com.flipboard.goldengate.a {
    final FlipmagDetailView view;

    FlipmagDetailView$6(FlipmagDetailView flipmagDetailView) {
        view = flipmagDetailView;
    }

    @Override
    public final void a(Object resultObject) {
        String result = (String) resultObject;
        int lastIndex = 0;
        while (true) {
            int startIndex = result.indexOf("<a href=\"", lastIndex);
            if (startIndex < 0) {
                break;
            }
            startIndex += 9;
            lastIndex = result.indexOf("\"", startIndex);
            FlipmagDetailView.addLinkUrl(view, result.substring(startIndex, lastIndex));
        }
        FlipmagDetailView.fetchSourceMagazines(view);
    }
}
