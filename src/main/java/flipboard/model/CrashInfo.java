/*
 * Keeps the most recent ids, screen and source URL for a crash report, plus two bounded histories:
 * the last 7 network request URLs and the last 20 breadcrumbs. Each history evicts its oldest
 * entry before adding a new one once it is full.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.LinkedList;
import java.util.Queue;

public class CrashInfo extends JsonModel {
    public String lastItemId;
    public String lastItemSectionId;
    public String lastEnteredScreen;
    public String lastSectionId;
    public String lastItemSourceUrl;
    public final Breadcrumbs breadcrumbs = new Breadcrumbs();
    public final LinkedList<String> networkRequestUrls = new LinkedList<String>();

    public void trackNetworkUrl(String url) {
        // At 7 entries, poll drops the oldest before the new URL is added, so the 8th URL pushes
        // out the 1st and the list never exceeds 7.
        if (networkRequestUrls.size() >= 7) {
            networkRequestUrls.poll();
        }
        networkRequestUrls.offer(url);
    }

    /**
     * An inner (non-static) class, so each Breadcrumbs instance belongs to the CrashInfo that
     * created it.
     */
    public class Breadcrumbs extends JsonModel {

        public final Queue<String> crumbs = new LinkedList<String>();

        public void add(String crumb) {
            // Holds at most 20 crumbs; the 21st evicts the oldest.
            if (crumbs.size() >= 20) {
                crumbs.poll();
            }
            crumbs.offer(crumb);
        }
    }
}
