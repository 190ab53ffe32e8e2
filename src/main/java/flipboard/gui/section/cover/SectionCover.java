/*
 * Full-bleed cover view for a section: a background image under a bottom gradient, a title shrunk
 * to fit, a subtitle, an article count or metric bar, a photo attribution and a contributor byline
 * with avatars. onFinishInflate binds the child views and routes the image download's completion
 * to the ready listener. bindSection or setItem then fills the views from the Section and
 * FeedItem. While attached with an item, the view subscribes to the section's CONTRIBUTORS_UPDATED
 * messages and starts a contributors request whose subscriber posts those messages, so the byline
 * and avatars refresh on the main thread. onLayout stacks title, subtitle and count from the top,
 * and info, metric bar and contributors from the bottom.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.DownloadCallback;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.MetricBar;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.CoverHelper;
import flipboard.gui.section.component.ArticleMetricListener;
import flipboard.gui.section.component.MetricBarComponent;
import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.service.FlapService;
import flipboard.service.ContributorsSubscriber;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.service.Section$SectionMessage;
import flipboard.service.SectionCoverRequest;
import flipboard.service.SectionMessageEvent;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.util.ColorUtil;
import flipboard.util.FlipboardNavigator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

/**
 * Implements DetailItem so it can be bound like a feed item; setBlend does nothing here.
 */
public class SectionCover extends FLViewGroup implements DetailItem {
    @Bind(R.id.section_cover_background_image)
    protected FLImageView backgroundImageView;
    @Bind(R.id.section_cover_bottom_gradient)
    protected View bottomGradient;
    @Bind(R.id.section_cover_title)
    protected FLTextView titleTextView;
    @Bind(R.id.section_cover_subtitle)
    protected FLTextView subtitleTextView;
    @Bind(R.id.section_cover_contributors_info)
    protected LinearLayout contributorInfo;
    @Bind(R.id.section_cover_author)
    protected FLTextView authorTextView;
    @Bind(R.id.section_cover_contributor_avatars)
    protected CoverContributors contributorAvatars;
    @Bind(R.id.section_cover_info)
    protected FLTextView infoTextView;
    @Bind(R.id.section_cover_metric_bar)
    protected MetricBar metricBar;
    @Bind(R.id.section_cover_article_count)
    protected FLTextView articleCountTextView;
    /**
     * Drives metricBar; built in onFinishInflate with 3 on phones and 4 otherwise.
     */
    private MetricBarComponent metricBarPresenter;

    /**
     * Item on display; when bindSection passes null, setItem falls back to
     * section.sectionCoverItem, and onAttachedToWindow only subscribes when this is non-null.
     */
    FeedItem item;
    Section section;
    /**
     * Size of the latest contributor list; the contributorInfo click handler uses it to choose
     * between opening the magazine feed (more than one) and the profile section.
     */
    int contributorCount = 0;

    /**
     * Notified when the background image finishes downloading; when null, nobody is told.
     */
    OnSectionCoverReadyListener readyListener;

    public SectionCover(Context context) {
        super(context);
    }

    public SectionCover(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run first: every following line dereferences the bound view fields.
        ButterKnife.bind(this);
        // Only onFinished is acted on; start and status changes are ignored.
        backgroundImageView.setListener(new DownloadCallback() {
            @Override
            public void onFinished(CachedBitmap result) {
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStatusChanged(Download$Status status) {
            }
        });
        backgroundImageView.setDisableLoadingView(true);
        metricBarPresenter = new MetricBarComponent(metricBar, FlipboardApplication.instance.isPhone() ? 3 : 4);
        backgroundImageView.setDisableLoadingView(true);
        int start = getResources().getColor(R.color.gradient_base);
        // The gradient starts from the gradient_base color; 80 is handed to CoverHelper as is.
        bottomGradient.setBackgroundDrawable(CoverHelper.getGradientDrawable(start, 80));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size; each child is then measured against the
        // parent's specs with zero used width and height, so the children overlap instead of
        // sharing space.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildWithMargins(backgroundImageView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(bottomGradient, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(contributorInfo, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(subtitleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(infoTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(metricBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(articleCountTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        backgroundImageView.layout(left, top, right, bottom);
        bottomGradient.layout(left, bottomGradient.getMeasuredHeight(), right, bottom);

        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        // Top stack: each layoutVerticalTop result is added to loc, so the next view starts below
        // the last; e.g. a 120px title and a 40px subtitle put the article count at 160.
        int loc = 0;
        int width = right - left - rightPadding;
        loc += layoutVerticalTop(titleTextView, loc, leftPadding, width, 1);
        loc += layoutVerticalTop(subtitleTextView, loc, leftPadding, width, 1);
        loc += layoutVerticalTop(articleCountTextView, loc, leftPadding, width, 1);
        // The bottom stack starts at the inner bottom edge and moves upward: info lowest, then the
        // metric bar, then contributorInfo above it.
        loc = bottom - top - getPaddingBottom();
        loc -= layoutVerticalBottom(infoTextView, loc, leftPadding, width, 1);
        loc -= layoutVerticalBottom(metricBar, loc, leftPadding, width, 1);
        loc -= layoutVerticalBottom(contributorInfo, loc, leftPadding, width, 1);
    }

    /**
     * Binds the given section and item to this cover.
     */
    @Override
    public final void bindSection(Section section, FeedItem item) {
        // item is set before setItem, so a non-null item takes precedence over
        // section.sectionCoverItem.
        this.item = item;
        this.setItem(section);
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both subscriptions below dereference section. item is normally set only through
        // bindSection or setItem, which also set section.
        if (this.item != null) {
            // listen to contributor updated notifications
            this.section.messages.observe(Section$SectionMessage.CONTRIBUTORS_UPDATED)
                    .compose(Transformers.<SectionMessageEvent>forViewClick(this))
                    .map(new Func1<SectionMessageEvent, List<CoverImageKey>>() {
                        @Override
                        public List<CoverImageKey> call(SectionMessageEvent sectionMessageEvent) {
                            // Rebuilds the contributor key list for each message.
                            // distinctUntilChanged then drops a list equal to the previous one,
                            // comparing CoverImageKey pairs by key and image. observeOn moves
                            // delivery to the main thread before any view is touched.
                            return CoverHelper.getCoverContributors(sectionMessageEvent.section, item);
                        }
                    })
                    .distinctUntilChanged()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<List<CoverImageKey>>() {
                        @Override
                        public void onNext(List<CoverImageKey> coverContributors) {
                            // Update byline.
                            if (coverContributors.size() > 1) {
                                // Horizontal allowance of twice container_margin, added to the
                                // byline width before comparing with the screen.
                                int margin = getResources().getDimensionPixelSize(R.dimen.container_margin) * 2;
                                // Hidden while trial bylines are set and measured, so the
                                // intermediate texts never show.
                                authorTextView.setVisibility(View.INVISIBLE);
                                // Tries formatBylines with 3, then 2, then 1, and keeps the first
                                // text whose unconstrained width plus the margin is under the
                                // screen width. E.g. screen 1080, margin 64: a 1100px text fails,
                                // a 900px one gives 964 and stops. If none fits, the text for 1
                                // remains.
                                for (int i = 3; i > 0; i--) {
                                    authorTextView.setText(CoverHelper.formatBylines(coverContributors, i));
                                    authorTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                                    if (authorTextView.getMeasuredWidth() + margin < ViewUtil.getScreenWidth()) {
                                        break;
                                    }
                                }
                                authorTextView.setVisibility(View.VISIBLE);
                            } else {
                                // With zero or one contributor there is no fitting pass;
                                // formatBylines is asked for 1.
                                ViewUtil.setText(authorTextView, CoverHelper.formatBylines(coverContributors, 1));
                            }

                            // True for the owner of a magazine, or for a user whose
                            // contributorMagazines include this magazine's target while the
                            // magazine lets contributors invite others; false in every other case,
                            // including non-magazine sections.
                            boolean isContributor;
                            if (section.isMagazine()) {
                                if (section.isOwnedBy(FlipboardManager.sharedInstance.currentUser)) {
                                    isContributor = true;
                                } else if (section.tocSection != null && section.tocSection.magazineTarget != null) {
                                    User user = FlipboardManager.sharedInstance.currentUser;
                                    boolean result = false;
                                    if (user.contributorMagazines != null) {
                                        Iterator<Magazine> iterator = user.contributorMagazines.iterator();
                                        while (iterator.hasNext()) {
                                            Magazine magazine = iterator.next();
                                            // The first magazine whose magazineTarget equals the
                                            // section's ends the scan.
                                            if (magazine.magazineTarget != null && magazine.magazineTarget.equals(section.tocSection.magazineTarget)) {
                                                result = true;
                                                break;
                                            }
                                        }
                                    }
                                    isContributor = result && section.getMeta().magazineContributorsCanInviteOthers;
                                } else {
                                    isContributor = false;
                                }
                            } else {
                                isContributor = false;
                            }

                            // Update avatars.
                            contributorCount = coverContributors.size();
                            // Avatars are made visible on every update, then rebuilt from the new
                            // list and the contributor flag.
                            contributorAvatars.setVisibility(View.VISIBLE);
                            contributorAvatars.setup(section, coverContributors, isContributor);
                        }
                    });

            // first load
            final Section contributorsSection = section;
            // Fetches contributors once per attach. ContributorsSubscriber posts
            // CONTRIBUTORS_UPDATED, which drives the subscription above. tocSection is
            // dereferenced without a null check.
            FlapService.getFlapNetwork().magazineContributors(contributorsSection.tocSection.remoteid)
                    .subscribeOn(FlipboardManager.backgroundScheduler)
                    .subscribe(new ContributorsSubscriber(contributorsSection));
        }
    }

    /**
     * Binds the card to the given section.
     */
    public void setItem(final Section section) {
        // Stored first, because the click handler and the attach logic read this field later.
        this.section = section;
        // Only falls back to sectionCoverItem when no item was bound, so bindSection's item wins.
        if (this.item == null) {
            this.item = section.sectionCoverItem;
        }

        // Public magazines show the count with no icon; others get a lock tinted to the count
        // text's current color. mutate() keeps the tint off the shared lock drawable used
        // elsewhere.
        if (section.isPublicMagazine()) {
            articleCountTextView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable lock = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.lock, null);
            lock.mutate().setColorFilter(ColorUtil.getColorFilter(articleCountTextView.getCurrentTextColor()));
            articleCountTextView.setCompoundDrawablesWithIntrinsicBounds(lock, null, null, null);
        }

        // With no item, given or on the section, the image, metrics, attribution, title and
        // subtitle are left untouched.
        if (item != null) {
            setBackgroundImageView(item);

            // On phones the listener writes one metric into articleCountTextView, e.g. count "12"
            // with id "Articles" becomes "12 articles"; otherwise that view is removed from layout
            // and no listener is passed.
            if (FlipboardApplication.instance.isPhone()) {
                metricBarPresenter.loadMetrics(item, new ArticleMetricListener() {
                    @Override
                    public void onArticleMetric(String metricId, String count) {
                        ViewUtil.setText(articleCountTextView, Format.format("%s %s", count, metricId.toLowerCase()));
                    }
                });
            } else {
                articleCountTextView.setVisibility(GONE);
                metricBarPresenter.loadMetrics(item, null);
            }

            // Attributions + types
            String attributionText = CoverHelper.getCoverPhotoAttribution(item);
            ViewUtil.setText(infoTextView, attributionText);

            // Shrink the title text size step by step until it fits the screen width.
            String searchTitle = item.title;
            if (!StringUtil.isEmpty(searchTitle)) {
                // Allowance of 2 × 32dp, in pixels.
                int maxWidth = ViewUtil.dpToPx(32.0f, getContext()) * 2;
                // initialSize is the title dimension converted to dp; minimumSize is 85% of it,
                // e.g. 40 gives 34.
                int initialSize = ViewUtil.pxToDp(getResources().getDimensionPixelSize(R.dimen.section_item_cover_title), getContext());
                int minimumSize = (int) ((float) initialSize * 0.85f);
                titleTextView.setVisibility(View.INVISIBLE);
                titleTextView.setText(searchTitle);

                // Each size from initialSize down to minimumSize is applied through setMargins(1,
                // i) and measured unconstrained; the loop stops at the first width that, plus
                // maxWidth, is under the screen width. A size that is too wide is reset to
                // initialSize, so if no size fits, the title ends at initialSize, not at the
                // minimum.
                for (int i = initialSize; i >= minimumSize; i--) {
                    titleTextView.setMargins(1, i);
                    titleTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    if (titleTextView.getMeasuredWidth() + maxWidth >= ViewUtil.getScreenWidth()) {
                        titleTextView.setMargins(1, initialSize);
                    } else {
                        break;
                    }
                }
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(GONE);
            }

            // Description
            ViewUtil.setText(subtitleTextView, item.getDescription());
        }

        // Set on each setItem call, replacing the previous listener. With more than one
        // contributor, a tap opens the feed for tocSection.remoteid, but only if
        // section.contributors is non-empty. Otherwise it opens the section from
        // profileSectionLink, if present. The cast of getContext() requires a FlipboardActivity.
        contributorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contributorCount > 1) {
                    if (section.contributors != null && !section.contributors.isEmpty()) {
                        FlipboardNavigator.openSectionFeed(getContext(), section.tocSection.remoteid);
                    }
                } else {
                    FeedSectionLink profileSectionLink = section.getMeta().profileSectionLink;
                    if (profileSectionLink != null) {
                        Section profileSection = new Section(profileSectionLink);
                        FlipboardNavigator.openSectionWithSource((FlipboardActivity) getContext(), profileSection, "mag_cover");
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier attribution handler; a tap opens url in the web browser with the source
     * "mag_cover_photo_attribution".
     */
    final void setInfoTextClickUrl(final String url) {
        infoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlipboardNavigator.openWebBrowser((FlipboardActivity) getContext(), url, "mag_cover_photo_attribution", false);
            }
        });
    }

    /**
     * Uses the item's cover image when present; otherwise requests one for the item's section
     * remoteid. A success that returns an image shows it and links the attribution to its largest
     * URL. A success without an image, or a failure, shows the configured default magazine image,
     * and a failure links to the main item's sourceURL when there is one.
     */
    private void setBackgroundImageView(final FeedItem item) {
        final Image image = item.getCoverImage();
        if (image != null) {
            backgroundImageView.setImage(image);
            setInfoTextClickUrl(image.getLargestAvailableUrl());
        } else {
            // The item didn't provide an image, get it from the server
            new SectionCoverRequest(FlipboardManager.sharedInstance, FlipboardManager.sharedInstance.currentUser).start(Collections.singletonList(item.section.remoteid), new ResultCallback2<Map<String, Image>>() {
                @Override
                public void notifySuccess(Map<String, Image> imageMap) {
                    // The map is keyed by section remoteid; a missing key yields null and the
                    // default image below.
                    final Image image = imageMap.get(item.section.remoteid);
                    // As on the failure path, view updates are posted to the UI thread.
                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (image != null) {
                                backgroundImageView.setImage(image);
                                setInfoTextClickUrl(image.getLargestAvailableUrl());
                            } else {
                                backgroundImageView.setImage(FlipboardManager.sharedInstance.getConfigSetting().DefaultMagazineImageURLString);
                            }
                        }
                    });
                }

                @Override
                public void notifyFailure(String message) {
                    // The failure callback may arrive off the main thread, so view updates are
                    // posted to the UI thread.
                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            backgroundImageView.setImage(FlipboardManager.sharedInstance.getConfigSetting().DefaultMagazineImageURLString);
                            if (item.mainItem != null && item.mainItem.sourceURL != null) {
                                setInfoTextClickUrl(item.mainItem.sourceURL);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only one listener is held: a new call replaces the old one, and null stops notifications.
     */
    public void setOnSectionCoverReadyListener(OnSectionCoverReadyListener readyListener) {
        this.readyListener = readyListener;
    }
}
