/*
 * Depth-first walkers over an Android view tree, used by the UI tests to read and find what a user
 * would see. texts and withText skip any view that is not VISIBLE together with its whole subtree,
 * and they treat both TextView and TextDisplay as carrying text. all ignores visibility. Each walk
 * checks a view before its children, so results follow child order.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a user sees and taps in a view tree: the shown texts, a view by its text, views of a type. */
public final class Screens {
    private Screens() {
    }

    /** The texts of the shown text views under the view (TextView and the app's own text views), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its subtree too, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view instanceof TextDisplay ? ((TextDisplay) view).getText() : null;
        // Blank texts are dropped and the rest are trimmed, so a TextView holding "  Chat " is
        // listed as "Chat".
        if (text != null && text.toString().trim().length() > 0) {
            texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown view under root whose text is the given text (ignoring case), or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence own = root instanceof TextView ? ((TextView) root).getText() : root instanceof TextDisplay ? ((TextDisplay) root).getText() : null;
        // The match is made on trimmed text with case ignored. A matching parent is returned
        // before any of its children are looked at.
        if (own != null && own.toString().trim().equalsIgnoreCase(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views of the type under root, shown or not, in layout order. */
    public static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        all(root, type, found);
        return found;
    }

    private static <T> void all(View view, Class<T> type, List<T> found) {
        // A matching view is added before its descendants, so an outer match comes first in the
        // list.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
