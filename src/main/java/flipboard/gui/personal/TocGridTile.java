/*
 * Draws one section as a square drawer tile and keeps it in step with that section. refresh paints
 * either a sign-in placeholder coloured from the section's service config, or the title, cover
 * image or cover title, and a spinner mirroring the in-progress flag. The tile listens to its
 * section from setSection on, drops and restores that around temporary detaches, and onMessage
 * posts spinner changes to the UI thread. Hovering fades in a lazily inflated overlay tinted from
 * the cover's colour, whose title views are filled with item titles loaded through RxJava.
 */
package flipboard.gui.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.CoverHelper;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.MessageListener;
import flipboard.util.ColorUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ListToObservableMapper;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Represents a tile of a section in the left drawer grid
 */
public class TocGridTile extends FrameLayout implements MessageListener {
    @Bind(R.id.left_drawer_toc_grid_tile_title)
    public FLTextView title;
    @Bind(R.id.left_drawer_toc_grid_tile_image)
    public FLImageView image;
    @Bind(R.id.left_drawer_toc_grid_tile_message)
    public FLStaticTextView message;
    @Bind(R.id.gradient_top_half)
    public View gradient;
    @Bind(R.id.toc_grid_tile_spinner)
    public FLBusyView spinner;
    /**
     * Null until the first hover inflates hoverViewsStub; refresh and hover exit check it before
     * use.
     */
    public View hoverView;
    @Bind({R.id.left_drawer_toc_grid_tile_hover_title_1, R.id.left_drawer_toc_grid_tile_hover_title_2,
            R.id.left_drawer_toc_grid_tile_hover_title_3})
    public FLStaticTextView[] hoverTitles;
    /**
     * Drawable resource for the image placeholder. It must name a valid drawable before refresh
     * runs for a non-placeholder section, since refresh resolves it through ResourcesCompat.
     */
    public int placeholderRes;
    @Bind(R.id.left_drawer_toc_grid_tile_hover_views)
    public ViewStub hoverViewsStub;
    /**
     * Set by setSection. refresh, the detach callbacks and hover handling all dereference it, so
     * it must be set before the tile is attached.
     */
    Section section;
    private Runnable inProgressAction;
    private Runnable endUpdateAction;

    public TocGridTile(Context context) {
        super(context);
    }

    public TocGridTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TocGridTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the @Bind fields through TocGridTile$$ViewBinder; showHoverView binds again once
        // the hover stub is inflated.
        ButterKnife.bind(this);

        inProgressAction = new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(View.VISIBLE);
            }
        };

        endUpdateAction = new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(View.GONE);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spinner.getIndeterminateDrawable()
                    .setColorFilter(ColorUtil.getColorFilter(0xffffffff));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Force square cells
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec reuses the width with EXACTLY, so a cell 300 px wide is measured 300 x
        // 300 whatever height the parent offered.
        int squareSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, squareSpec);

        // gradient stays null until binding, hence the check. Its height is twice the title's
        // measured height, capped at the tile width: in a 300 px tile, a 40 px title gives 80 px
        // and a 200 px title gives 300 px.
        if (gradient != null) {
            gradient.measure(MeasureSpec.makeMeasureSpec(squareSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.min(title.getMeasuredHeight() * 2, width), MeasureSpec.EXACTLY));
            gradient.setBackgroundDrawable(CoverHelper.getGradientDrawable(getResources().getColor(R.color.gradient_base), Gravity.TOP));
        }
    }

    /**
     * Moves the listener from any previous section to the new one before refreshing, so a reused
     * tile only hears its current section. section must be non-null.
     */
    public void setSection(Section section) {
        if (this.section != null) {
            this.section.removeListener(this);
        }
        this.section = section;
        section.addListener(this);
        refresh();
    }

    final void refresh() {
        // Placeholder sections get a sign-in tile. tocServiceTileColor is a hex string without the
        // leading '#', so "336699" is parsed as "#336699"; without it a default colour is used.
        if (section.meta.isPlaceHolder) {
            image.setPlaceholder(null);

            ConfigService configService = FlipboardManager.sharedInstance.getConfigService(String.valueOf(section.tocSection.remoteid));
            int backgroundColor;
            if (configService.tocServiceTileColor != null) {
                backgroundColor = Color.parseColor("#" + configService.tocServiceTileColor);
            } else {
                backgroundColor = getResources().getColor(R.color.no_content_tile_background);
            }
            setBackgroundColor(backgroundColor);

            String messageText = configService.tocSignInText();
            if (messageText == null) {
                messageText = FlipboardApplication.instance.getResources().getString(R.string.toc_sign_in_button_description);
            }
            message.setText(messageText);
            message.setVisibility(View.VISIBLE);

            title.setText(section.getTitle());
        } else {
            // Clears any colour left by a placeholder section, since setSection can give this tile
            // a different section.
            setBackgroundDrawable(null);
            setTag(section);
            FlipboardUtil.updateFlippableViewsFrom(this, true, 0);
            title.setText(section.getTitle());
            message.setText(null);
            message.setVisibility(View.GONE);
            image.setPlaceholder(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), placeholderRes, null));

            // With an image the cover is that image. Otherwise the item's cover title fills the
            // message view, and a visible message makes hovering skip loading item titles.
            FeedItem item = section.currentTocItem;
            if (item != null) {
                if (item.hasImage()) {
                    image.setImage(item.getImage());
                } else {
                    message.setText(CoverHelper.getCoverTitle(item));
                    message.setVisibility(View.VISIBLE);
                }
            }

            // Syncs the spinner with the current inProgress flag, because onMessage only reacts to
            // messages sent after the tile started listening.
            if (section.inProgress.get()) {
                spinner.setVisibility(VISIBLE);
            } else {
                spinner.setVisibility(GONE);
            }
        }
        if (hoverView != null) {
            hoverView.clearAnimation();
            hoverView.setVisibility(GONE);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // The listener is removed during a temporary detach and added back in
        // onFinishTemporaryDetach, so a detached tile gets no section messages.
        section.removeListener(this);
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        section.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing in this class adds the listener back on a later attach; setSection must run
        // again for the tile to hear its section.
        section.removeListener(this);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            setHovered(true);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            setHovered(false);
            return true;
        }
        return super.onHoverEvent(event);
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        super.onHoverChanged(hovered);

        if (hovered) {
            // Captured so a late result is ignored if the tile was given another section while
            // items loaded.
            final Section hoveredSection = section;
            // A visible message view means sign-in text or a text cover, so the overlay shows with
            // every title hidden and no items are loaded.
            if (message.getVisibility() == VISIBLE) {
                final int bgColor = getHoverBackgroundColor(section.currentTocItem);
                showHoverView(bgColor);
                for (FLStaticTextView titleTextView : hoverTitles) {
                    titleTextView.setVisibility(View.GONE);
                }
            } else {
                // Flattening, mapping and filtering run on the computation scheduler. toList emits
                // once, when take is satisfied or the items run out, and the list is delivered on
                // the main thread.
                section.getItemsObservable().observeOn(Schedulers.computation())
                        .flatMap(new ListToObservableMapper()) // flatten
                        .map(new Func1() {
                            @Override
                            public Object call(Object o) {
                                FeedItem feedItem = (FeedItem) o;
                                return feedItem.isGroup() && !feedItem.items.isEmpty() ? feedItem.items.get(0) : feedItem;
                            }
                        }) // a non-empty group stands for its first item
                        .filter(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return CoverHelper.getCoverTitle((FeedItem) o) != null;
                            }
                        }) // filter out items that have no title
                        .take(hoverTitles.length) // take one item per hover title
                        .toList().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                List feedItems = (List) o;
                                // Skips the update if the pointer has left or the tile now shows
                                // another section.
                                if (isHovered() && hoveredSection == section) {
                                    FeedItem currentTocItem = section.currentTocItem;
                                    int hoverBgColor = getHoverBackgroundColor(currentTocItem);
                                    showHoverView(hoverBgColor);
                                    // Slot i shows item i's cover title. Slots past the list end,
                                    // or every slot if the message became visible, are hidden, so
                                    // two items with three slots fill slots 0 and 1 and hide slot
                                    // 2.
                                    for (int i = 0; i < hoverTitles.length; i++) {
                                        if (message.getVisibility() == VISIBLE || feedItems.size() <= i) {
                                            hoverTitles[i].setVisibility(View.GONE);
                                        } else {
                                            hoverTitles[i].setVisibility(View.VISIBLE);
                                            FeedItem item = (FeedItem) feedItems.get(i);
                                            hoverTitles[i].setText(CoverHelper.getCoverTitle(item));
                                        }
                                    }
                                }
                            }
                        });
            }
        } else {
            // On exit the overlay fades to alpha 0 over 200 ms. It stays VISIBLE until refresh
            // hides it or the next hover restarts the fade.
            if (hoverView != null) {
                hoverView.clearAnimation();
                ViewPropertyAnimator animator = hoverView.animate().alpha(0).setDuration(200);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    animator.withLayer();
                }
                animator.start();
            }
        }
    }

    /**
     * Uses translucent_black_60 unless the item's image reports dominant colours. Then the first
     * one is darkened by capping each channel at 128, with alpha 150, so 0xFF40C0F0 becomes
     * argb(150, 64, 128, 128).
     */
    final int getHoverBackgroundColor(FeedItem item) {
        int bgColor = getResources().getColor(R.color.translucent_black_60);
        if (item != null) {
            Image image = item.getImage();
            if (image != null) {
                int[] colors = image.getDominantColors();
                if (colors != null && colors.length > 0) {
                    int color = colors[0];
                    int darkenedColor = Color.argb(150, Math.min(128, Color.red(color)), Math.min(128, Color.green(color)), Math.min(128, Color.blue(color)));
                    bgColor = darkenedColor;
                }
            }
        }
        return bgColor;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void showHoverView(int backgroundColor) {
        // Lazy initialize hover view
        if (hoverView == null) {
            hoverView = hoverViewsStub.inflate();
            // Binding again refreshes hoverTitles from the inflated overlay. An inflated ViewStub
            // leaves the hierarchy, so hoverViewsStub becomes null, and the hoverView null check
            // keeps inflate from running twice.
            ButterKnife.bind(this);
        }

        hoverView.setVisibility(VISIBLE);
        hoverView.clearAnimation();
        hoverView.setBackgroundColor(backgroundColor);
        // Starting from alpha 0 makes every show fade in from transparent over 200 ms.
        hoverView.setAlpha(0f);

        ViewPropertyAnimator animator = hoverView.animate().alpha(1).setDuration(200);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            animator.withLayer();
        }
        animator.start();
    }

    @Override
    public void onMessage(Object sender, Object message, Object value) {
        Section$Message sectionMessage = (Section$Message) message;
        // END_UPDATE, EXCEPTION and RELOGIN hide the spinner, IN_PROGRESS shows it, and other
        // messages are ignored. The change is posted because views may only change on the UI
        // thread. Inside this method the parameter named message hides the message view field.
        if (sectionMessage == Section$Message.END_UPDATE || sectionMessage == Section$Message.EXCEPTION || sectionMessage == Section$Message.RELOGIN) {
            FlipboardManager.sharedInstance.runOnUiThread(endUpdateAction);
        } else if (sectionMessage == Section$Message.IN_PROGRESS) {
            FlipboardManager.sharedInstance.runOnUiThread(inProgressAction);
        }
    }
}
