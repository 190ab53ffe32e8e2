/*
 * Drives the topic picker's search bar on the screen the launcher intent opens, against the local
 * server. A tap delivered as touch events enters search mode. Typed text makes the cloud show the
 * server's matching topics, and a topic picked while searching must survive cancelling. Topics are
 * read from the view tree: each visible view tagged with a TopicInfo counts as one. topics and
 * collect list their titles depth first, and find returns the first one with a given title.
 */
package flipboard.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.R;
import flipboard.model.TopicInfo;
import flipboard.testing.AppHost;

/**
 * The topic search above the first run's topic cloud: the server's matching topics replace the
 * cloud; cancelling brings the whole cloud back with the picks made while searching.
 */
@RunWith(RobolectricTestRunner.class)
public class FLSearchBarTest {

    @Test
    public void typedTopicSearchShowsTheMatchingTopicsInTheCloud() throws Exception {
        Application app = AppHost.pointAtLocalServer();
        Activity first = AppHost.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        View cloud = first.findViewById(R.id.picker_topic_cloud);
        FLSearchBar bar = (FLSearchBar) first.findViewById(R.id.picker_search_bar);

        View cancel = first.findViewById(R.id.category_cancel_button);
        View next = first.findViewById(R.id.category_next_button);

        // a touch on the empty bar turns the page to searching
        long now = SystemClock.uptimeMillis();
        // A DOWN then an UP at (5, 5) with the same timestamps form a tap delivered as raw touch
        // events.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Search mode shows Cancel and hides Next.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.GONE, next.getVisibility());

        bar.setText("foo");
        // The server answers asynchronously, so the test waits up to 10 s for the cloud to shrink
        // to one topic; for "foo" that topic must be Food.
        AppHost.settleUntil(() -> topics(cloud).size() == 1, 10000);
        assertEquals("[Food]", topics(cloud).toString());
        View food = find(cloud, "Food");
        food.performClick();

        // cancelled, the cloud shows every topic again, keeping the one picked
        cancel.performClick();
        AppHost.settle();
        assertEquals(View.GONE, cancel.getVisibility());
        List<String> all = topics(cloud);
        // More than one topic, with Food among them, shows the full cloud is back.
        assertTrue(all.toString(), all.size() > 1 && all.contains("Food"));
        // The TopicInfo tag's isSelected carries the pick made during the search.
        assertTrue(((TopicInfo) find(cloud, "Food").getTag()).isSelected);
    }

    /**
     * Depth-first search that returns the first visible view tagged with a TopicInfo of this
     * title, or null; a hidden view is not matched itself but its children are still searched.
     */
    private static View find(View view, String title) {
        if (view.getVisibility() == View.VISIBLE && view.getTag() instanceof TopicInfo && ((TopicInfo) view.getTag()).title.equals(title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> topics(View view) {
        List<String> titles = new ArrayList<>();
        collect(view, titles);
        return titles;
    }

    /**
     * Appends titles in depth-first order, so a topic drawn twice is listed twice; as in find, the
     * children of hidden views are still visited.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE && view.getTag() instanceof TopicInfo) {
            out.add(((TopicInfo) view.getTag()).title);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
