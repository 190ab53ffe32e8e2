/*
 * Runs the first-run screen as a flip container: a cover page at index 0, followed by pages of
 * category tiles, 18 to a page. On tablets a repeating timer task auto-flips the cover as a hint
 * until the first touch, leaving the cover, or detach cancels it. Each time the page settles on a
 * different type, notifyFlipIdle submits exit and enter usage events. While attached, a listener
 * on the remote config file refreshes the terms text on the last category page when the config
 * arrives.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlipTask;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;
import flipboard.service.RemoteFileWatcher;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$MethodEventData;
import flipboard.util.FlipboardUtil;

import java.util.Set;

public final class FirstRunView extends FlipContainer {
    /**
     * Runs on the shared timer and hands the actual flip to the UI thread.
     */
    private final FlipTask hintTask;
    private View categoryPageView;
    /**
     * Volatile because the timer thread reads it while the UI thread sets it.
     */
    volatile boolean touchIntercepted = false;
    private RemoteFileListener configListener;
    private RemoteFileWatcher configSubscription;
    private Button doneButton;
    /**
     * Page type last recorded, compared in notifyFlipIdle to detect a page change.
     */
    private FirstRunView$PageType currentPage;

    public FirstRunView(Context context) {
        super(context);
        this.flipToRefresh = false;
        View inflateCover = inflate(context, R.layout.first_run_screen, null);
        // Tablets get an underlined sign-in label on the cover.
        if (FlipboardApplication.instance.tablet) {
            FLTextView signInView = (FLTextView) inflateCover.findViewById(R.id.first_launch_cover_sign_in);
            if (signInView != null) {
                signInView.setPaintFlags(signInView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }

        // This store build flag swaps the cover logo for its color image.
        if (FlipboardManager.isSamsungStore) {
            ((ImageView) inflateCover.findViewById(R.id.first_launch_flipboard_logo)).setImageResource(R.drawable.f_logo_color);
        }

        // The cover is added first, so getCurrentPageType treats index 0 as the cover.
        this.addFlippableView(-1, inflateCover, null);
        this.hintTask = new FlipTask(this) {
            FlipTask delegate;

            @Override
            public final void run() {
                // Skips the flip once the user has touched the view or it has been detached; both
                // set the flag.
                if (!touchIntercepted) {
                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // The returned flip task is kept so that cancelling the hint also
                            // stops a flip already in progress.
                            delegate = FirstRunView.this.startAutoFlip(65.0F, 1500);
                        }
                    });
                }
            }

            // Forwards cancellation to a running flip before cancelling the hint itself.
            @Override
            public final void requestCancel() {
                if (this.delegate != null) {
                    this.delegate.requestCancel();
                }

                super.requestCancel();
            }

            @Override
            public final boolean cancel() {
                if (this.delegate != null) {
                    this.delegate.cancel();
                    // The delegate is cleared so a later cancel does not cancel it again.
                    this.delegate = null;
                }

                return super.cancel();
            }
        };
        // Only tablets show the hint: scheduled with delay 1000 and period 5000, so it repeats
        // until cancelled.
        if (FlipboardApplication.instance.tablet) {
            FlipboardManager.sharedInstance.sharedTimer.schedule(this.hintTask, 1000L, 5000L);
        }

        this.currentPage = this.getCurrentPageType();
    }

    /**
     * Adds one page per 18 topics; a null config adds nothing. alwaysSelectedTopics must not be
     * null. For example, 40 topics give three pages, started at indexes 0, 18 and 36.
     */
    public final void populateCategories(ConfigFirstLaunch config, Set<FirstRunSection> alwaysSelectedTopics) {
        if (config != null) {
            SelectCategoriesGrid selectCategoriesGrid = null;
            int pages = (int) Math.ceil(config.SectionsToChooseFrom.size() / 18.0);
            int topicIndex = 0;

            for (FirstRunSection topic : config.SectionsToChooseFrom) {
                boolean isAlwaysSelected = false;
                // Index 0 always starts a page, so selectCategoriesGrid is set before any tile is
                // added.
                if (topicIndex % 18.0 == 0.0) {
                    View inflateSelectCategories = inflate(this.getContext(), R.layout.first_run_pick_categories, null);
                    selectCategoriesGrid = (SelectCategoriesGrid) inflateSelectCategories.findViewById(R.id.first_run_categories_grid);
                    View hintFlipView = inflateSelectCategories.findViewById(R.id.flip_hint);
                    // Pages 1 and 2 of 3 show the flip hint. The last page gets the done button,
                    // becomes categoryPageView and shows the terms.
                    if ((int) (topicIndex / 18.0 + 1.0) < pages) {
                        hintFlipView.setVisibility(0);
                    } else {
                        this.doneButton = (Button) inflateSelectCategories.findViewById(R.id.first_run_done_button);
                        if (FlipboardManager.sharedInstance.isFreshInstall()) {
                            this.doneButton.setText(R.string.next_button);
                        }

                        this.doneButton.setVisibility(View.VISIBLE);
                        this.categoryPageView = inflateSelectCategories;
                        this.enableZoomedOut();
                    }

                    this.addFlippableView(-1, inflateSelectCategories, null);
                }

                ++topicIndex;
                if (alwaysSelectedTopics.contains(topic)) {
                    isAlwaysSelected = true;
                }

                View tileView = SelectCategoriesGrid.inflate(selectCategoriesGrid.getContext(), R.layout.first_run_category_tile, null);
                tileView.setTag(topic);
                // Derives the selected image from the mask name and writes it back into the topic;
                // for example "news_mask" becomes "news_active".
                if (topic.selectedImageName == null && topic.maskImageName != null) {
                    topic.selectedImageName = topic.maskImageName.replace("mask", "active");
                }

                // The grid's context must be a FirstRunActivity, or this cast throws.
                FirstRunActivity activity = (FirstRunActivity) selectCategoriesGrid.getContext();
                FLStaticTextView tileTitleView = (FLStaticTextView) tileView.findViewById(R.id.first_run_tile_title);
                tileTitleView.setText(topic.title);
                selectCategoriesGrid.addView(tileView);
                // Compact grids hide the tile overlay.
                if (selectCategoriesGrid.compactLayout) {
                    ((ImageView) tileView.findViewById(R.id.first_run_tile_overlay)).setVisibility(View.GONE);
                }

                SelectCategoriesGrid.setupTile(activity, tileView, tileTitleView, topic, isAlwaysSelected);
            }

        }
    }

    /**
     * Touching, or leaving the cover, ends the hint flips for good.
     */
    @Override
    public final void setCurrentViewIndex(int currentViewIndex) {
        super.setCurrentViewIndex(currentViewIndex);
        if (this.touchIntercepted || currentViewIndex != 0) {
            this.hintTask.cancel();
        }

        this.currentPage = this.getCurrentPageType();
    }

    /**
     * Events go out only when the settled page type differs from the recorded one; the new type is
     * then recorded.
     */
    @Override
    public final void notifyFlipIdle() {
        super.notifyFlipIdle();
        FirstRunView$PageType x = this.getCurrentPageType();
        if (this.currentPage != x) {
            UsageEvent eventExit = UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch);
            eventExit.set(UsageEvent$CommonEventData.type, this.currentPage);
            // Leaving the category selector counts as success 0 and leaving the cover as success
            // 1. With only two page types, the first case means going back to the cover.
            if (this.currentPage == FirstRunView$PageType.category_selector) {
                eventExit.set(UsageEvent$CommonEventData.success, 0);
            } else if (this.currentPage == FirstRunView$PageType.cover) {
                eventExit.set(UsageEvent$CommonEventData.success, 1);
            }

            UsageEvent eventEnter = UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.firstlaunch);
            eventEnter.set(UsageEvent$CommonEventData.type, x);
            // Each arrival on the cover increments the stored view count and reports it, so a
            // first arrival reports 1.
            if (FirstRunView$PageType.cover == this.getCurrentPageType()) {
                int viewCount = FlipboardManager.sharedInstance.prefs.getInt("app_view_count", 0) + 1;
                FlipboardManager.sharedInstance.prefs.edit().putInt("app_view_count", viewCount).apply();
                eventEnter.set(UsageEvent$CommonEventData.view_count, viewCount);
            }

            // A user without a uid is tagged as new on both events.
            boolean newUser = FlipboardManager.sharedInstance.currentUser.hasUid() ^ true;
            if (newUser) {
                eventExit.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
                eventEnter.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
            } else {
                eventExit.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
                eventEnter.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
            }

            eventExit.submit();
            eventEnter.submit();
            this.currentPage = x;
        }
    }

    /**
     * Only the first touch sets the drag offset; later touches go straight to the superclass. The
     * offset is the touch's distance from the center along the flip axis, clamped to half the size
     * and pushed out to at least a quarter of the size. The part it was pushed is kept in
     * dragRemainder.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.touchIntercepted) {
            this.touchIntercepted = true;
            this.hintTask.cancel();
            float effective;
            float position;
            if (this.isVertical) {
                // For example, with width 1000 and a touch at x 600: clamped is 100, the offset
                // becomes 250 and the remainder is -150. A touch at x 800 gives offset 300 and
                // remainder 0.
                effective = this.viewHeight / 2;
                position = event.getY();
            } else {
                effective = this.viewWidth / 2;
                position = event.getX();
            }

            float clamped = StringUtil.clamp(position - effective, -effective, effective);
            if (clamped >= 0.0F) {
                this.dragOffset = Math.max(clamped, effective / 2.0F);
            } else {
                this.dragOffset = Math.min(clamped, effective / -2.0F);
            }

            this.dragRemainder = clamped - this.dragOffset;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Setting touchIntercepted stops a timer run already queued from starting a flip after detach.
     */
    @Override
    public final synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.hintTask.cancel();
        this.touchIntercepted = true;
        if (this.configListener != null) {
            this.configSubscription.removeListener(this.configListener);
            this.configSubscription = null;
            this.configListener = null;
        }

    }

    /**
     * Each attach registers a new listener, which the matching detach removes.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.configListener = new RemoteFileListener() {
            @Override
            public final void onContentBytes(String uri, byte[] response, boolean isFromCache) {
                FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        FirstRunView.this.enableZoomedOut();
                    }
                });
            }

            @Override
            public final void onContentString(String url) {
            }

            @Override
            public final void onError(String url) {
            }
        };
        // When the config bytes arrive, enableZoomedOut runs again on the UI thread so the terms
        // link uses the loaded URLs.
        this.configSubscription = FlipboardManager.sharedInstance.loadFile("config.json", this.configListener);
    }

    /**
     * doneButton is set only when populateCategories builds its last page, so calling this earlier
     * throws.
     */
    public final void setDoneEnabled(boolean enable) {
        this.doneButton.setEnabled(enable);
    }

    /**
     * Has effect only once the last category page exists. It fills the terms format string with
     * the terms and privacy URLs from config and shows it as HTML text.
     */
    final void enableZoomedOut() {
        if (this.categoryPageView != null) {
            String termsUrl = FlipboardManager.sharedInstance.getConfigSetting().TermsOfUseURLString;
            String privacyUrl = FlipboardManager.sharedInstance.getConfigSetting().PrivacyPolicyURLString;
            FLTextView termsTextView = (FLTextView) this.categoryPageView.findViewById(R.id.first_run_terms);
            termsTextView.setVisibility(View.VISIBLE);
            String termsWithLinks = Format.format(this.getResources().getString(R.string.first_launch_category_picker_terms_format), termsUrl, privacyUrl);
            FlipboardUtil.setHtmlText(termsTextView, termsWithLinks);
        }

    }

    /**
     * Index 0 is the cover; every other index is a category page.
     */
    public final FirstRunView$PageType getCurrentPageType() {
        FirstRunView$PageType pageType = FirstRunView$PageType.category_selector;
        //noinspection SwitchStatement
        switch (this.currentIndex) {
            case 0:
                pageType = FirstRunView$PageType.cover;
                break;
            default:
                break;
        }

        return pageType;
    }
}
