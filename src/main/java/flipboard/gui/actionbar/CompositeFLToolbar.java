/*
 * Holds two FLToolbar skins, a regular one and an inverted one, and attaches one of them to this
 * frame at a time. setInverted swaps which skin is attached. Most other setters run on both skins
 * through forEachToolbar, so the detached skin stays in step and a swap needs no setup. Follow
 * button visibility and the custom title view are cached here and reapplied to the incoming skin
 * on each swap. Until setInverted is first called, no skin is attached and currentToolbar is null.
 */
package flipboard.gui.actionbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.FollowButton;
import flipboard.model.FeedSectionLink;

import java.util.Arrays;
import java.util.List;

/**
 * Composite toolbar is meant to incorporate a set of FLToolbars which have different skins (for example, light and dark),
 * and provide ability to switch them without any changes in the layout.
 */
public class CompositeFLToolbar extends FrameLayout {
    /**
     * The attached skin fills this frame in both dimensions.
     */
    private static final FrameLayout.LayoutParams FILL_PARAMS = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Custom title views wrap their content horizontally, take the full height and are centered
     * inside the skin.
     */
    private static final Toolbar.LayoutParams CENTER_PARAMS = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    public FLToolbar invertedToolbar;
    /**
     * Null until the first setInverted call; after that it holds whichever skin is attached.
     */
    public FLToolbar currentToolbar;
    private FLToolbar regularToolbar;

    /**
     * Both skins in the order regular, inverted; forEachToolbar walks this list.
     */
    private List<FLToolbar> toolbars;
    /**
     * Cached so setInverted can hand it to a skin that was detached when it was set.
     */
    private View customTitleView;
    /**
     * Reapplied to the incoming skin's follow button on each swap; visible by default.
     */
    private int followButtonVisibility = View.VISIBLE;

    public CompositeFLToolbar(Context context) {
        super(context);
        initToolbars();
    }

    public CompositeFLToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToolbars();
    }

    public CompositeFLToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initToolbars();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompositeFLToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initToolbars();
    }

    /**
     * Both skins are inflated with attachToRoot false, so only setInverted decides which one
     * becomes a child; passing this frame as parent still lets the XML layout params resolve.
     */
    private void initToolbars() {
        regularToolbar = (FLToolbar) LayoutInflater.from(getContext()).inflate(R.layout.toolbar_regular, this, false);
        invertedToolbar = (FLToolbar) LayoutInflater.from(getContext()).inflate(R.layout.toolbar_inverted, this, false);
        // Arrays.asList returns a fixed-size list, so the set of skins can't change after
        // construction.
        toolbars = Arrays.asList(new FLToolbar[]{regularToolbar, invertedToolbar});
    }

    /**
     * Example: a first call with false finds currentToolbar null, which differs from
     * regularToolbar, so nothing is removed and the regular skin is added. A later call with true
     * swaps in the inverted skin. Repeating the current value does nothing.
     */
    public void setInverted(boolean inverted) {
        FLToolbar prevToolbar = currentToolbar;
        boolean shouldUpdateCurrentToolbar;
        if (inverted) {
            shouldUpdateCurrentToolbar = currentToolbar != invertedToolbar;
            if (shouldUpdateCurrentToolbar) {
                currentToolbar = invertedToolbar;
            }
        } else {
            shouldUpdateCurrentToolbar = currentToolbar != regularToolbar;
            if (shouldUpdateCurrentToolbar) {
                currentToolbar = regularToolbar;
            }
        }
        if (shouldUpdateCurrentToolbar) {
            // Null only on the first switch. The outgoing skin drops its fallback title view
            // before it is detached.
            if (prevToolbar != null) {
                prevToolbar.removeFallbackTitleView();
                removeView(prevToolbar);
            }
            addView(currentToolbar, FILL_PARAMS);
            // Restores the cached state on the incoming skin; setCustomTitleView only reaches the
            // skin that was attached at the time it was called.
            currentToolbar.getFollowButton().setVisibility(followButtonVisibility);
            if (customTitleView != null) {
                currentToolbar.setCustomTitleView(customTitleView, CENTER_PARAMS);
            }
        }
    }

    public void setCustomTitleView(int layoutId) {
        // Inflated against this frame for its layout params but not attached here; it is cached
        // and handed to the current skin.
        View v = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        setCustomTitleView(v);
    }

    public void setCustomTitleView(View v) {
        // Cached even when no skin is attached, so the first setInverted call still applies it.
        customTitleView = v;
        if (currentToolbar != null) {
            currentToolbar.setCustomTitleView(v, CENTER_PARAMS);
        }
    }

    public View getTitleView() {
        return customTitleView;
    }

    public FollowButton getFollowButton() {
        // Only the attached skin's button is returned; before setInverted has run the result is
        // null.
        return currentToolbar != null ? currentToolbar.getFollowButton() : null;
    }

    /**
     * Inflates the section menu into both skins, so either skin shows the same items after a swap.
     */
    public final void inflateSectionMenu() {
        final int menuRes = R.menu.section_screen;
        forEachToolbar(new ToolbarAction() {
            @Override
            public final void apply(FLToolbar t) {
                t.inflateMenu(menuRes);
            }
        });
    }

    /**
     * Adds the same listener to both skins, so menu clicks are handled whichever skin is attached.
     */
    public final void setMenuItemClickListener(final Toolbar.OnMenuItemClickListener listener) {
        forEachToolbar(new ToolbarAction() {
            @Override
            public final void apply(FLToolbar t) {
                t.addMenuItemClickListener(listener);
            }
        });
    }

    public final void setMenuItemVisible(final int menuId, final boolean visible) {
        forEachToolbar(new ToolbarAction() {
            @Override
            public final void apply(FLToolbar t) {
                // Skins whose menu lacks the id are skipped instead of failing.
                MenuItem item = t.getMenu().findItem(menuId);
                if (item != null) {
                    item.setVisible(visible);
                }
            }
        });
    }

    public final void addMenuItem(final CharSequence string) {
        forEachToolbar(new ToolbarAction() {
            // Every item added here gets group 0, id 0 and order 0, so all such items share one
            // id.
            final int itemId = 0;

            @Override
            public final void apply(FLToolbar t) {
                t.getMenu().add(0, itemId, 0, string);
            }
        });
    }

    public final void removeMenuItem(final int menuId) {
        forEachToolbar(new ToolbarAction() {
            @Override
            public final void apply(FLToolbar t) {
                t.getMenu().removeItem(menuId);
            }
        });
    }

    public final void hideSearchAction() {
        final int menuId = R.id.section_open_search;
        // 0 is the value of MenuItem.SHOW_AS_ACTION_NEVER, so the search item is moved off the bar
        // into the overflow menu on both skins.
        final int never = 0;
        forEachToolbar(new ToolbarAction() {
            @Override
            public final void apply(FLToolbar t) {
                MenuItem item = t.getMenu().findItem(menuId);
                item.setShowAsAction(never);
            }
        });
    }


    public void setDividerEnabled(final boolean enabled) {
        forEachToolbar(new ToolbarAction() {
            @Override
            public final void apply(FLToolbar t) {
                t.setDividerEnabled(enabled);
            }
        });
    }

    public final void setMenuItemTitle(final int menuId, final String string) {
        forEachToolbar(new ToolbarAction() {
            @Override
            public final void apply(FLToolbar t) {
                // As in setMenuItemVisible, a skin whose menu has no item with this id is left
                // unchanged.
                MenuItem item = t.getMenu().findItem(menuId);
                if (item != null) {
                    item.setTitle(string);
                }
            }
        });
    }

    /**
     * Binds the follow button of both skins to the section link; from is the attribution source.
     */
    public final void setFeedSectionLink(FeedSectionLink link, String from) {
        // The from argument is passed as the title argument of FLToolbar.bindFollowButton on each
        // skin.
        forEachToolbar(new CompositeFLToolbar$2(this, link, from));
    }

    public void setFollowButtonVisibility(final int visibility) {
        // Cached before forwarding, so a later swap in setInverted applies the same value to the
        // incoming skin.
        followButtonVisibility = visibility;
        forEachToolbar(new ToolbarAction() {
            @Override
            public final void apply(FLToolbar t) {
                t.getFollowButton().setVisibility(visibility);
            }
        });
    }

    public final void resetToolbar() {
        forEachToolbar(new ToolbarAction() {
            @Override
            public void apply(FLToolbar t) {
                // Registers the debug menu listener again on both skins.
                t.addDebugMenuListener();
            }
        });
    }

    /**
     * Runs the action on both skins, regular first and then inverted, whether or not each one is
     * attached.
     */
    public final void forEachToolbar(ToolbarAction action) {
        for (FLToolbar toolbar : toolbars) {
            action.apply(toolbar);
        }
    }

}
