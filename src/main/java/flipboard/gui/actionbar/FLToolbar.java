/*
 * A Toolbar subclass that builds its own optional children and routes menu clicks through a
 * listener list. Construction first wraps the context in one of three themes chosen from the
 * styled attributes, then applyStyle binds attributes and dimensions and adds a follow button, a
 * loading spinner and a centred autofit title as selected by bits of styleFlags. Menu clicks go to
 * one fixed internal listener that asks the listeners in menuItemClickListeners in turn, so
 * callers register through addMenuItemClickListener rather than replacing it. inflateSocialActions
 * fills the menu from a feed item's capabilities and keeps the like icon in step with the item
 * while the toolbar is attached. The inverted and navGrayIcons flags pick icon, text and divider
 * colours throughout.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.util.FlipboardNavigator;
import flipboard.app.AppStyleable;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.ColorUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageSaver;
import flipboard.util.SocialHelper;

import io.sweers.barber.Barber;

import java.util.ArrayList;
import java.util.List;

public class FLToolbar extends Toolbar {
    /**
     * Bit mask read in applyStyle: 0x1 adds the title, 0x10 the follow button, 0x100 the loading
     * indicator; zero adds none.
     */
    protected int styleFlags = 0;
    protected boolean homeAsUp;
    protected boolean showLogo;
    protected boolean navGrayIcons;
    protected boolean inverted;
    protected CharSequence title;
    @BindDimen(R.dimen.fltoolbar_busyview_size)
    protected int busyViewSize;


    // drawing
    protected boolean dividerEnabled = false;
    protected int dividerInset;
    protected int dividerColor = Color.WHITE;
    /**
     * Asked in list order by defaultMenuItemClickListener; new entries go to the front, so the
     * most recently added listener is asked first.
     */
    final List<OnMenuItemClickListener> menuItemClickListeners = new ArrayList<>();
    private final OnMenuItemClickListener defaultMenuItemClickListener = new OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;
            // Stops at the first listener that returns true, so later listeners never see a
            // consumed item; returns false when the list is empty or no listener handles it.
            for (OnMenuItemClickListener listener : menuItemClickListeners) {
                if (listener.onMenuItemClick(item)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    };
    private final Paint dividerPaint = new Paint();
    /**
     * Guards addDebugMenuListener so repeated debug menu inflation registers the debug handler
     * only once.
     */
    private boolean debugMenuAdded = false;
    private FLBusyView busyView;
    private FollowButton followButton;
    private FLTextView titleText;
    /**
     * Used as the title view only when no FLTextView title was built; set by setCustomTitleView
     * and cleared by removeFallbackTitleView.
     */
    View fallbackTitleView;
    HasCommentaryItem$CommentaryChangedObserver commentaryObserver;
    FlipboardActivity activity;

    /**
     * Skips applyStyle, so this path adds no child views, installs no menu dispatch listener and
     * leaves activity null.
     */
    public FLToolbar(Context context) {
        super(context);
    }

    public FLToolbar(Context context, AttributeSet attrs) {
        // The themed wrapper must exist before the super call, which is why themedContext is
        // static.
        super(themedContext(context, attrs, 0), attrs);
        applyStyle(context, attrs);
    }

    public FLToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(themedContext(context, attrs, defStyleAttr), attrs, defStyleAttr);
        applyStyle(context, attrs);
    }

    /**
     * Order matters: attributes and dimensions are bound before styleFlags, inverted and
     * busyViewSize are read below, and activity is set before the child views are created with it.
     */
    private void applyStyle(Context context, AttributeSet attrs) {
        Barber.style(this, attrs, AppStyleable.FLToolbar);
        ButterKnife.bind(this);
        if (context instanceof FlipboardActivity) {
            this.activity = (FlipboardActivity) context;
        }

        // Passes the check in the overridden setOnMenuItemClickListener, which accepts only this
        // listener.
        this.setOnMenuItemClickListener(defaultMenuItemClickListener);
        updateNavigation();

        // Bits of styleFlags select the optional child views
        boolean hasFollowButton = (styleFlags & 0x10) == 0x10;
        boolean hasTitle = (styleFlags & 0x1) == 0x1;
        boolean hasLoadingIndicator = (styleFlags & 0x100) == 0x100;
        // The content inset start is reused as the spinner's top and bottom margin.
        int padding = getContentInsetStart();

        if (hasFollowButton) {
            followButton = new FollowButton(activity);
            followButton.setInverted(inverted);
            LayoutParams layoutParams
                    = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    (FlipboardApplication.instance.isPhone() ? Gravity.END : Gravity.START)
                            | Gravity.CENTER_VERTICAL);
            addView(followButton, layoutParams);
        }


        if (hasLoadingIndicator) {
            busyView = new FLBusyView(activity);
            // Starts hidden; callers reach it through getLoadingIndicator to show it.
            busyView.setVisibility(GONE);
            busyView.setId(R.id.loading_indicator_spinner);
            // Square spinner sized from the bound fltoolbar_busyview_size dimension.
            final LayoutParams layoutParams = new LayoutParams(busyViewSize, busyViewSize, Gravity.START | Gravity.CENTER_VERTICAL);
            layoutParams.setMargins(0, padding, 0, padding);
            addView(busyView, layoutParams);
        }

        if (hasTitle) {
            titleText = new FLTextView(activity);
            titleText.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_title_fltoolbar));
            titleText.setMaxLines(2);
            // Skips the shared manager's typeface in the layout editor.
            if (!isInEditMode()) {

                titleText.setTypeface(FlipboardManager.sharedInstance.mediumTypeface);
            }

            // Lets the title shrink to fit its two lines, down to the minimum dimension; unit 0 is
            // TypedValue.COMPLEX_UNIT_PX, matching the pixel value from getDimension.
            me.grantland.widget.AutofitHelper.create(
                    titleText, null, 0)
                    .setMinTextSize(0, getResources().getDimension(R.dimen.header_title_fltoolbar_min));
            LayoutParams lpCentered = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(titleText, lpCentered);
            // Pushes the stored title field into the new text view through the overridden
            // setTitle.
            setTitle(this.title);
        }
        if (followButton != null) {
            followButton.setInverted(inverted);
        }
        if (titleText != null) {
            titleText.setTextColor(getResources().getColor(!inverted ? R.color.true_black : R.color.white));
        }

        // White acts as the unset value, so a divider colour of white from attributes is also
        // replaced by the separator colour for the current inversion.
        if (dividerColor == Color.WHITE) {
            dividerColor = getDefaultDividerColor();
        }
        if (dividerEnabled) {
            invalidateDivider();
        }


    }

    private int getDefaultDividerColor() {
        return getResources().getColor(inverted ? R.color.separator_inverted : R.color.separator);
    }

    private void updateNavigation() {
        if (homeAsUp) {
            // The back arrow calls onBackPressed on the activity captured in applyStyle.
            setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setNavigationContentDescription(R.string.back_button);
            setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        } else {
            setNavigationIcon(null);
        }
        if (showLogo) {
            setLogo(R.drawable.fl_app_icon);
        } else {
            setLogo(null);
        }
    }

    private boolean hasFollowButton() {
        return followButton != null;
    }


    private boolean hasBusyView() {
        return busyView != null;
    }

    /**
     * Does nothing when the toolbar was built without a follow button.
     */
    public final void bindFollowButton(FeedSectionLink sectionLink, String attributionNav) {
        if (hasFollowButton()) {
            followButton.setSectionLink(sectionLink);
            followButton.setFrom(attributionNav);
        }
    }

    /**
     * Callers must know the follow bit was set in styleFlags; otherwise this throws.
     */
    public FollowButton getFollowButton() {
        if (hasFollowButton()) {
            return followButton;
        }
        throw new RuntimeException("No FollowButton in this FLToolbar");
    }

    /**
     * Prefers the built FLTextView; falls back to the custom view, and throws when neither exists.
     */
    public View getTitleView() {
        if (titleText != null) {
            return titleText;
        }
        if (fallbackTitleView == null) {
            throw new RuntimeException("No FLTextView in this FLToolbar");
        }
        return fallbackTitleView;
    }

    /**
     * Shows a custom view as the title; it is the title view until removeFallbackTitleView.
     */
    public final void setCustomTitleView(View view, Toolbar.LayoutParams params) {
        // Replaces only the reference; a previous custom view stays among the children.
        fallbackTitleView = view;
        addView(view, params);
    }

    /**
     * Shows or hides the follow button, if showFollow and the toolbar has one.
     */
    public final void updateFollowButton(boolean showFollow, boolean visible) {
        if (showFollow && hasFollowButton()) {
            followButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public final void removeFallbackTitleView() {
        if (fallbackTitleView != null) {
            removeView(fallbackTitleView);
        }
        // Cleared even when nothing was set, so getTitleView then throws unless a text title
        // exists.
        fallbackTitleView = null;
    }

    /**
     * Throws when no spinner was built or after setSectionButton removed it.
     */
    public FLBusyView getLoadingIndicator() {
        if (hasBusyView()) {
            return busyView;
        }
        throw new RuntimeException("No FLBusyView in this FLToolbar");
    }

    /**
     * Returns the text of the {@link flipboard.gui.FLTextView} title view, or null if this toolbar has none.
     *
     * @see #setTitle(CharSequence)
     */
    @Override
    public CharSequence getTitle() {
        return titleText != null ? titleText.getText() : null;
    }

    public final boolean isHomeAsUp() {
        return homeAsUp;
    }

    public void setHomeEnabled(boolean enabled) {
        // Also turns the logo off, since showLogo is always passed as false here.
        updateHomeOptions(enabled, false);
    }

    public final void updateHomeOptions(boolean homeAsUp, boolean showLogo) {
        this.homeAsUp = homeAsUp;
        this.showLogo = showLogo;
        updateNavigation();
    }


    @Override
    public void inflateMenu(int resId) {
        // Icons are tinted after each inflation so new items match the toolbar colours.
        super.inflateMenu(resId);
        tintMenuIcons();
    }

    public final void inflateDebugMenu() {
        // The debug menu is inflated only when this manager flag is set, and its report bug item
        // stays enabled only when internalBuildFlag is also set.
        if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
            inflateMenu(R.menu.debug_options);
            Menu menu = getMenu();
            if (!FlipboardManager.sharedInstance.internalBuildFlag) {
                menu.findItem(R.id.debug_report_bug).setEnabled(false);
            }
            addDebugMenuListener();
        }
    }

    public final void tintMenuIcons() {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Skips the compose item and a checked like item, whose link blue tint from
            // getLikeIcon would otherwise be overwritten.
            if (item.getItemId() != R.id.menu_flip_compose
                    && !(item.getItemId() == R.id.menu_like && item.isChecked())) {
                Drawable icon = item.getIcon();
                if (icon != null) {
                    item.setIcon(ColorUtil.tintDrawable(icon,
                            navGrayIcons ? getResources().getColor(R.color.nav_gray)
                                    : (inverted ? Color.WHITE : Color.BLACK)));
                }
            }
        }
    }

    public final void setSectionButton(final Section navStreamSection, final Bundle args, String from) {
        int layout = inverted ? R.layout.actionbar_home_button_sstream_inverted : R.layout.actionbar_home_button_sstream;
        Button button = (Button) activity.getLayoutInflater().inflate(layout, this, false);

        // Keeps the label on one line, shrinking it from 14 down to 11 in unit 1, which is
        // TypedValue.COMPLEX_UNIT_DIP.
        me.grantland.widget.AutofitHelper.create(button, null, 0)
                .setMaxLines(1).setMaxTextSize(1, 14).setMinTextSize(1, 11);

        // With no explicit label, the section's own title is shown.
        if (from == null) {
            from = navStreamSection.getTitle();
        }
        button.setText(from);
        button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
        // Index 0 puts the button before the other children, at the start edge.
        addView(button, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the section with the given extras, marks the launch as coming from this
                // button, plays the switch transition and finishes the current activity.
                Intent intent = navStreamSection.createLaunchIntent(activity, args);
                intent.putExtra("launched_by_flipboard_activity", false);
                intent.putExtra("launched_by_sstream", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.switch_app_in, R.anim.switch_app_out);
                activity.finish();
            }
        };

        button.setOnClickListener(listener);
        // The navigation icon shares the button's action instead of going back.
        setNavigationOnClickListener(listener);
        if (hasBusyView()) {
            removeView(busyView);
            // Nulled along with removal, so getLoadingIndicator throws afterwards.
            busyView = null;
        }
    }

    /**
     * Sets the title of the {@link flipboard.gui.FLTextView} in this toolbar if present.
     *
     * @param titleId resource for the title
     */
    @Override
    public void setTitle(int titleId) {
        // Resolves the string and delegates, so it also does nothing without a text title.
        setTitle(getResources().getString(titleId));
    }

    /**
     * Sets the title of the {@link flipboard.gui.FLTextView} in this toolbar if present.
     *
     * @param title title
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Will return null, what title do you want to see though?
     *
     * @return null
     */
    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    /**
     * Will not change the title to reflect just the subtitle.
     *
     * @param subtitleId resource ID for the subtitle
     */
    @Override
    public void setSubtitle(int subtitleId) {
    }

    /**
     * Will not change the title to reflect just the subtitle.
     *
     * @param title subtitle
     */
    @Override
    public void setSubtitle(CharSequence title) {
    }

    /**
     * Will not change title text appearance.
     *
     * @param context    context
     * @param resourceId resource ID
     */
    @Override
    public void setTitleTextAppearance(Context context, int resourceId) {
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resourceId) {
    }

    @Override
    public void setSubtitleTextColor(int color) {
    }

    /**
     * Setting false still invalidates, so a drawn divider disappears on the next draw.
     */
    public void setDividerEnabled(boolean dividerEnabled) {
        this.dividerEnabled = dividerEnabled;
        invalidateDivider();
    }

    public void setDividerColorRes(int colorRes) {
        setDividerColor(getResources().getColor(colorRes));
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidateDivider();
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /**
     * The paint colour must follow dividerColor before redrawing, since dispatchDraw uses only the
     * paint.
     */
    private void invalidateDivider() {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the divider lies on top of them.
        super.dispatchDraw(canvas);
        if (dividerEnabled) {
            // A one pixel line just above the bottom padding, shifted by scroll and inset on both
            // sides; example: height 56, bottom padding 0, no scroll, inset 16, width 400 gives a
            // rectangle from x 16 to 384 at y 55 to 56.
            final float lineY = getScrollY() + getHeight() - getPaddingBottom() - 1;
            canvas.drawRect(getScrollX() + dividerInset, lineY, getWidth() + getScrollX() - dividerInset, lineY + 1, dividerPaint);
        }
    }

    public final void addDebugMenuListener() {
        if (!debugMenuAdded) {
            debugMenuAdded = true;
            addMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Handles only the debug item and returns false for others so remaining
                    // listeners can take them.
                    if (item.getItemId() == R.id.debug) {
                        FlipboardNavigator.openSettings(FLToolbar.this.activity, 4, null);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Inflates the social actions menu, keeping only the actions the items support.
     *
     * @param sectionForRemoteId the section the item is shown in
     * @param feedItem           the item the like and comment actions apply to
     * @param isDetailView       <code>true</code> if this is for a detail view
     * @param shareTarget        the item to share, flip or save
     * @param viewClicked        where the action was started from
     */
    public final void inflateSocialActions(final Section sectionForRemoteId, final FeedItem feedItem, final boolean isDetailView,
                                           final FeedItem shareTarget, final UsageEvent$SocialActionNavFrom viewClicked) {
        final ConfigService config;
        // Items with social context or from Google Reader use their own service's config; all
        // others use the flipboard config.
        if (feedItem.hasSocialContext() || feedItem.isGoogleReaderItem()) {
            config = FlipboardManager.sharedInstance.getConfigService(feedItem.service);
        } else {
            config = FlipboardManager.sharedInstance.getConfigService("flipboard");
        }

        // Replaces any earlier observer; it refreshes only the like icon, and only when the
        // changed item is a FeedItem and the menu still has a like entry.
        this.commentaryObserver = new HasCommentaryItem$CommentaryChangedObserver() {
            @Override
            public void onCommentaryChanged(HasCommentaryItem item) {
                Menu menu = getMenu();
                MenuItem item2Like = menu.findItem(R.id.menu_like);
                if (item2Like != null && item instanceof FeedItem) {
                    boolean liked = ((FeedItem) item).isLiked();
                    item2Like.setIcon(getLikeIcon(config, liked));
                }
            }
        };

        // Keeps the like icon in sync while the toolbar is attached
        this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                feedItem.addObserver(commentaryObserver);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                feedItem.removeObserver(commentaryObserver);
            }
        });

        boolean isUserValid = FlipboardManager.sharedInstance.currentUser.isNotInLaunchActivity();
        boolean canShare = isUserValid && isDetailView;
        final Menu menu = getMenu();
        // Inflates into the existing menu, adding to any items already present; the removals below
        // leave only supported actions.
        activity.getMenuInflater().inflate(R.menu.social_actions, menu);

        // give the icons
        if (canShare && shareTarget.canShare(config)) {
            menu.findItem(R.id.menu_share_social)
                    .setTitle(StringUtil.formatTitle(config.singularShareItemString()))
                    .setIcon(FlipboardUtil.getShareIconRes(config));
        } else {
            menu.removeItem(R.id.menu_share_social);
        }
        if (!shareTarget.canShareLink) {
            menu.removeItem(R.id.menu_share_system);
        }
        if (canShare && feedItem.canLike(config)) {
            String likeText;
            boolean isChecked = feedItem.isLiked();
            MenuItem item2Like = menu.findItem(R.id.menu_like);
            // Example: a likeActionType of star gives the star label; null or an unknown type
            // gives the plain like label.
            if (config.likeActionType != null) {
                if (config.likeActionType.equals("favorite")) {
                    likeText = activity.getString(R.string.social_action_favorite);
                } else if (config.likeActionType.equals("star")) {
                    likeText = activity.getString(R.string.social_action_star);
                } else if (config.likeActionType.equals("plusOne")) {
                    likeText = activity.getString(R.string.social_action_plusone);
                } else {
                    likeText = activity.getString(R.string.social_action_like);
                }
            } else {
                likeText = activity.getString(R.string.social_action_like);
            }

            // The checked state records a like, which tintMenuIcons reads to leave the blue icon
            // alone.
            item2Like.setTitle(StringUtil.formatTitle(likeText))
                    .setIcon(getLikeIcon(config, isChecked))
                    .setChecked(isChecked);
        } else {
            menu.removeItem(R.id.menu_like);
        }
        if (feedItem.canReply) {
            menu.findItem(R.id.menu_comment).setIcon(FlipboardUtil.getReplyIconRes(config));
        } else {
            menu.removeItem(R.id.menu_comment);
        }
        // Flipping needs a shareable link and magazines to be enabled; otherwise the item is
        // removed.
        if (shareTarget.canShareLink) {
            if (!FlipboardManager.isMagazineDisabled()) {
                menu.findItem(R.id.menu_flip)
                        .setTitle(StringUtil.formatTitle(getResources().getString(R.string.add_button)));
            } else {
                menu.removeItem(R.id.menu_flip);
            }
        } else {
            menu.removeItem(R.id.menu_flip);
        }
        if (!shareTarget.canSaveImage()) {
            menu.removeItem(R.id.menu_save_image);
        }

        addMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Consumes only the social action IDs; any other item returns false and falls
                // through to the next listener.
                boolean returnTrue = true;
                switch (item.getItemId()) {
                    case R.id.menu_like:
                        SocialHelper.toggleLike(feedItem.getPrimaryItem(), activity, sectionForRemoteId, feedItem.getAdMetricValues());
                        break;
                    case R.id.menu_comment:
                        SocialHelper.openSocialCard(feedItem, sectionForRemoteId, activity, UsageEvent$SocialCardNavFrom.detail_button);
                        break;
                    case R.id.menu_share_social:
                        SocialHelper.shareToConfiguredService(activity, sectionForRemoteId, shareTarget, viewClicked);
                        break;
                    case R.id.menu_flip:
                        // The flip source is detail for detail views and social card otherwise.
                        UsageEvent$SocialActionNavFrom flipFrom = isDetailView ? UsageEvent$SocialActionNavFrom.detail
                                : UsageEvent$SocialActionNavFrom.social_card;
                        activity.prepareForFlip();
                        SocialHelper.shareItemOrOpenShareActivity(activity, sectionForRemoteId, shareTarget, flipFrom);
                        break;
                    case R.id.menu_share_system:
                        SocialHelper.shareItemByEmail(activity, shareTarget, sectionForRemoteId, viewClicked);
                        break;
                    case R.id.menu_save_image:
                        ImageSaver.saveImage(activity, shareTarget, sectionForRemoteId);
                        break;
                    default:
                        returnTrue = false;
                }
                return returnTrue;
            }
        });
        // Tints the remaining icons, skipping a checked like item.
        tintMenuIcons();
    }

    /**
     * @param config the config service
     * @param isLiked whether or not this is liked
     * @return the {@link Drawable} for this item
     */
    private Drawable getLikeIcon(ConfigService config, boolean isLiked) {
        int color;
        // Priority: liked is always link blue, then nav gray, then white when inverted, then
        // black.
        if (isLiked) {
            color = getResources().getColor(R.color.link_blue);
        } else if (navGrayIcons) {
            color = getResources().getColor(R.color.nav_gray);
        } else if (inverted) {
            color = Color.WHITE;
        } else {
            color = Color.BLACK;
        }
        // mutate gives this drawable its own state, so tinting it leaves other uses of the same
        // resource unchanged.
        Drawable likeIcon = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), FlipboardUtil.getLikeIconRes(config, isLiked), null).mutate();
        ColorUtil.tintDrawable(likeIcon, color);
        return likeIcon;
    }

    /**
     * Add a new listener for an item in the menu.
     * @param listener the {@link OnMenuItemClickListener} to add
     */
    public final void addMenuItemClickListener(OnMenuItemClickListener listener) {
        // Inserted at index 0, so this listener is asked before every listener added earlier.
        menuItemClickListeners.add(0, listener);
    }

    public final void removeMenuItemClickListener(OnMenuItemClickListener listener) {
        // Removes the first equal entry; an absent listener leaves the list unchanged.
        menuItemClickListeners.remove(listener);
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // Any other listener is silently ignored, so the internal dispatch to
        // menuItemClickListeners cannot be replaced.
        if (listener == defaultMenuItemClickListener) {
            super.setOnMenuItemClickListener(listener);
        }
    }

    private static Context themedContext(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppStyleable.FLToolbar, defStyle, 0);
        // Index 0 is read as the inverted flag and index 1 as the tablet footer flag of the
        // FLToolbar styleable.
        boolean inverted = a.getBoolean(0, false);
        boolean tabletFooter = a.getBoolean(1, false);
        a.recycle();
        // The tablet footer theme wins over inverted; with neither set the regular theme is used.
        int theme = tabletFooter ? R.style.FLToolbar_TabletFooter : inverted ? R.style.FLToolbar_Inverted
                : R.style.FLToolbar_Regular;
        return new ContextThemeWrapper(context, theme);
    }
}
