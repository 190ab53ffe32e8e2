/*
 * Drives a signed-in reader through the flip sheet for the first cover story and checks the
 * outcome on the local server rather than in the app's own state. The test signs up through
 * SignedIn, opens the share-preview sheet, types a caption and taps the picks magazine tile in the
 * sheet's grid. It then polls the server through flipInto until a flipped item shows up in the
 * reader's first magazine. Last, it checks three things: exactly one magazine was made, with the
 * picks title; the flipped item points back to the original item; and the caption is stored as
 * commentary on the flipped item.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.AppHost;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

/**
 * Flipping an item into a magazine from the flip sheet: a new reader is offered the default
 * magazines; picking one makes it on the server and flips the item into it with the caption typed.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineFlipControllerTest {

    @Test
    public void pickingADefaultMagazineMakesItAndFlipsTheItemWithItsCaption() throws Exception {
        FlipboardActivity home = (FlipboardActivity) SignedIn.firstRunAndSignUp();
        Section cover = FlipboardManager.sharedInstance.currentUser.coverStoriesSection;
        FeedItem item = cover.items.get(0);
        SocialHelper.showSharePreviewSheet(home, null, cover, item, UsageEvent$SocialActionNavFrom.layout);
        // Settling lets the sheet attach to the decor view before it is searched for below.
        AppHost.settle();

        FlipUIView sheet = Screens.all(home.getWindow().getDecorView(), FlipUIView.class).get(0);
        FLDynamicGridView magazines = (FLDynamicGridView) sheet.findViewById(R.id.flip_ui_grid);
        // The caption has to be in place before the tap, because the click starts the flip and the
        // flip carries the text.
        sheet.commentary.setText("Worth a read");
        View picks = Screens.withText(magazines, home.getString(R.string.picks_magazine));
        // The failure message lists every text in the grid, so a missing tile shows what was
        // offered instead.
        assertNotNull(Screens.texts(magazines).toString(), picks);
        // withText may return a text view nested inside a tile; climbing to the grid's direct
        // child gives the view that performItemClick and getPositionForView work with.
        while (picks.getParent() != magazines) {
            picks = (View) picks.getParent();
        }
        magazines.performItemClick(picks, magazines.getPositionForView(picks), 0);

        String me = FlipboardManager.sharedInstance.currentUser.uid;
        // A one-element array lets the lambda record the line it found, since locals captured by a
        // lambda must be effectively final.
        String[] flip = new String[1];
        // The condition both fetches and stores on each poll, so the last successful fetch is what
        // gets asserted; polling stops after 10000 ms.
        AppHost.settleUntil(() -> (flip[0] = flipInto(me)) != null, 10000);
        assertNotNull("nothing flipped", flip[0]);
        JsonArray made = SignedIn.serverCall("/v1/curator/magazines/" + me, "ownerid=" + me).getAsJsonArray("magazines");
        assertEquals(1, made.size());
        assertEquals(home.getString(R.string.picks_magazine), made.get(0).getAsJsonObject().get("title").getAsString());
        JsonObject flipped = new JsonParser().parse(flip[0]).getAsJsonObject();
        assertEquals(item.id, flipped.get("flippedFrom").getAsString());
        // The commentary is looked up by the flipped item's own id, not by the original item's id.
        String comments = SignedIn.serverCall("/v1/social/commentary/" + me, "oid=" + flipped.get("id").getAsString()).toString();
        assertTrue(comments, comments.contains("Worth a read"));
    }

    /** The first item of the reader's first magazine on the server, as text, or null. */
    private static String flipInto(String me) {
        try {
            JsonArray magazines = SignedIn.serverCall("/v1/curator/magazines/" + me, "ownerid=" + me).getAsJsonArray("magazines");
            // Returning null until the server has made the magazine keeps settleUntil polling
            // instead of failing.
            if (magazines.size() == 0) {
                return null;
            }
            // The remote id is URL-encoded because the form is sent as
            // application/x-www-form-urlencoded; the feed comes back as text with one object per
            // line.
            String feed = SignedIn.serverText("/v1/users/updateFeed/" + me,
                    "sections=" + URLEncoder.encode(magazines.get(0).getAsJsonObject().get("remoteid").getAsString(), "UTF-8"));
            // The first line carrying a flippedFrom key is taken; lines without that key are
            // passed over.
            for (String line : feed.split("\n")) {
                if (line.contains("\"flippedFrom\"")) {
                    return line;
                }
            }
            return null;
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked so the method can be called from the
            // settleUntil lambda.
            throw new IllegalStateException(e);
        }
    }
}
