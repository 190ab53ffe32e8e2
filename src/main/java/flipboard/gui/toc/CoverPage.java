/*
 * Shows a cycling cover page built from the current user's cover-stories section. bindViews must
 * run before the view is attached, because it sets section, and onAttachedToWindow registers on
 * that section and rebuilds the list of candidate items. Each END_UPDATE message from the section
 * posts a CoverPageRefresh. Paging state drives the cycle: onStateChanged tears down the image
 * views and sets needsRefresh when the page leaves range, and showNextCover shows a new cover only
 * when the page sits at offset 0. A cover is a FlipView of the next shuffled item with its
 * details, or a bundled drawable when no item qualified.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ScrollStateListener;
import flipboard.gui.TextDisplay;
import flipboard.gui.item.DetailItem;
import flipboard.io.Download;
import flipboard.io.DownloadCache;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

/**
 * Cover page that cycles through the images of the cover stories section.
 */
public class CoverPage extends FLRelativeLayout implements ScrollStateListener, DetailItem, MessageListener {
    static final Log LOG = Log.getLog("cover");

    // Our section.
    Section section;

    /**
     * Found in root layout; holds the cover image views
     */
    ViewGroup imageContainer;

    // Items from our section that can be shown on the cover.
    final List<FeedItem> items = new ArrayList<FeedItem>();

    // Web-based image downloads.
    final List<Download> downloads = new ArrayList<Download>();

    View itemDetails;
    FLStaticTextView titleView;
    FLImageView authorAvatar;
    TextDisplay authorName;
    TextDisplay itemReason;
    TextDisplay itemHost;
    TextDisplay sourceNames;

    /**
     * Index into items, or into COVER_IMAGES when items is empty. refreshCover resets it to 0 and
     * showNextCover advances it before reading, so with 3 items the first cover is index 1, then
     * 2, then 0.
     */
    int coverIndex;

    /**
     * Item now on screen, or null while a bundled image is shown; also stored as the view tag.
     */
    FeedItem currentItem;

    /**
     * Cancelled and cleared whenever the page leaves the visible range.
     */
    TimerTask timerTask;

    int cycleCount;
    /**
     * Last offset reported while selected; Integer.MIN_VALUE marks the page as out of range, and
     * showNextCover proceeds only when this is exactly 0.
     */
    int pendingOffset = Integer.MIN_VALUE;
    /**
     * True when a new cover should be shown the next time the page settles at offset 0.
     */
    boolean needsRefresh;

    /**
     * Item given through bindSection, kept apart from currentItem.
     */
    private FeedItem coverItem;

    /**
     * Fallback images cycled when no section item passes the cover filter.
     */
    final static int[] COVER_IMAGES = new int[] {
            R.drawable.cover_beanhollow,
            R.drawable.cover_ggbridge,
            R.drawable.cover_whitesands,
    };

    public CoverPage(Context context) {
        super(context);
    }

    public CoverPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMessage(Object section, Object message, Object value) {
        // Only END_UPDATE triggers a rebuild, and the refresh is posted through FlipboardManager
        // rather than run inside this callback.
        if ((Section$Message) message == Section$Message.END_UPDATE) {
            FlipboardManager.sharedInstance.post(new CoverPageRefresh(this));
        }
    }

    public final void bindViews() {
        // Set so that the first time the page is selected at offset 0 a cover is shown.
        needsRefresh = true;
        section = FlipboardManager.sharedInstance.currentUser.coverStoriesSection;
        imageContainer = (ViewGroup) findViewById(R.id.image_container);
        itemDetails = findViewById(R.id.item_details);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        authorAvatar = (FLImageView) findViewById(R.id.author_avatar);
        authorName = (TextDisplay) findViewById(R.id.author_name);
        itemReason = (TextDisplay) findViewById(R.id.item_reason);
        itemHost = (TextDisplay) findViewById(R.id.item_host);
        sourceNames = (TextDisplay) findViewById(R.id.source_names);

        ImageView logo = (ImageView) findViewById(R.id.logo);
        // The logo view may be absent from the layout, hence the null check.
        if (FlipboardManager.isSamsungStore && logo != null) {
            logo.setImageResource(R.drawable.f_logo_color);
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so section messages arrive only
        // while attached.
        section.addListener(this);
        refreshCover();
    }

    @Override
    public final void onStateChanged(boolean selected, int offset) {
        // Teardown case: not selected, or two or more pages away (offset -2 or 2). While selected,
        // offsets -1, 0 and 1 keep the views.
        if (!selected || Math.abs(offset) > 1) {
            pendingOffset = Integer.MIN_VALUE;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            // Animations are cleared on each child before the views are removed.
            for (int i = imageContainer.getChildCount(); i-- > 0;) {
                imageContainer.getChildAt(i).clearAnimation();
            }
            if (imageContainer.getChildCount() > 0) {
                imageContainer.removeAllViews();
            }
            needsRefresh = true;
        } else {
            // The offset is recorded so showNextCover can check it; at offset 1 or -1 the refresh
            // stays pending.
            pendingOffset = offset;
            if (needsRefresh) {
                showNextCover();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        section.removeListener(this);
    }

    final void refreshCover() {
        // Downloads from the previous build are released before the lists are cleared, since
        // clearing first would lose the references.
        for (Download download : downloads) {
            download.release();
        }
        items.clear();
        downloads.clear();
        Set<String> sources = new HashSet<String>();

        // loadItems runs before section.items is read.
        section.loadItems();
        for (FeedItem item : section.items) {
            collectItems(item, sources);
        }

        // The index is reset and the list reshuffled, so each refresh starts a new random order.
        coverIndex = 0;
        Collections.shuffle(items);

        // Author names are shuffled and at most four are shown, one per line; with 6 names, four
        // lines are followed by the extra "and more" line.
        List<String> reversedSources = new ArrayList<String>(sources);
        Collections.shuffle(reversedSources);
        if (sourceNames != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < Math.min(4, reversedSources.size()); i++) {
                if (i > 0) {
                    builder.append('\n');
                }
                builder.append(reversedSources.get(i));
            }
            if (reversedSources.size() > 4) {
                builder.append('\n');
                builder.append(getResources().getString(R.string.cover_stories_provenance_and_more));
            }
            sourceNames.setText(builder);
        }
    }

    /**
     * Recursively collects the items that can be shown on the cover, starts their image downloads
     * and gathers the author names.
     */
    private void collectItems(FeedItem item, Set<String> authors) {
        // Groups and albums add only their sub-items, recursively; the container itself never
        // becomes a candidate.
        if (item.isGroup() || item.isAlbum()) {
            for (FeedItem subitem : item.items) {
                collectItems(subitem, authors);
            }
        } else {
            // Candidate rule: not hidden, nsfw at most 0, allowed on cover, both original sides at
            // least 350, and either an image that can show full-bleed or, with no image, no
            // "graphics" hint. A 400x300 original fails on height.
            if (!item.hideOnCover
                    && item.nsfw <= 0
                    && item.canShowOnCover()
                    && item.getOriginalWidth() >= 350 && item.getOriginalHeight() >= 350
                    && (item.getImage() != null ? item.getImage().canShowFullBleed() : (item.original_hints == null || !item.original_hints.contains("graphics")))
                    ) {
                items.add(item);
                // An image sized for the screen is queued; a null URL queues nothing but the item
                // stays in the list.
                String bestUrl = item.getBestUrl(FlipboardApplication.instance.screenWidth, FlipboardApplication.instance.screenHeight);
                if (bestUrl != null) {
                    downloads.add(DownloadCache.instance.enqueue(bestUrl, false, false));
                }

                String authorImage = (item.authorImage != null) ? item.authorImage.getImage() : null;
                if (authorImage != null) {
                    downloads.add(DownloadCache.instance.enqueue(authorImage, false, false));
                }
            }
            // Names come from every leaf, even rejected ones, uppercased so the set merges case
            // variants.
            FeedItem primaryItem = item.getPrimaryItem();
            if (primaryItem.authorDisplayName != null) {
                authors.add(primaryItem.authorDisplayName.toUpperCase());
            }
        }
    }

    final void showNextCover() {
        // Away from offset 0 the cover is deferred by keeping needsRefresh set.
        if (pendingOffset != 0) {
            needsRefresh = true;
        } else {
            needsRefresh = false;
            cycleCount++;

            if (items.size() == 0) {
                // Cycles the bundled images: with 3 of them, coverIndex goes 0, 1, 2, 0.
                coverIndex = (coverIndex + 1) % COVER_IMAGES.length;
                currentItem = null;

                // The new view is added invisible and is not made visible in this method.
                FlipView coverView = new FlipView(this, getContext());
                ViewUtil.setVisibility(coverView, INVISIBLE);
                coverView.setBitmap(COVER_IMAGES[coverIndex]);
                imageContainer.addView(coverView);

                titleView.setText("");
                ViewUtil.setVisibility(itemDetails, View.INVISIBLE);
            } else {
                // Wraps modulo the item count: with 5 items, index 4 moves to 0.
                coverIndex = (coverIndex + 1) % items.size();
                currentItem = items.get(coverIndex);
                FlipView coverView = new FlipView(this, getContext());
                coverView.setRecycle(true);
                ViewUtil.setVisibility(coverView, INVISIBLE);
                coverView.setImage(currentItem.getImage());
                imageContainer.addView(coverView);

                String title = currentItem.getStrippedTitle();
                if (title != null) {
                    titleView.setText(title);
                } else {
                    titleView.setText("");
                }

                itemDetails.requestLayout();
                FeedItem authorItem = currentItem.getPrimaryItem();
                // The avatar is only set when an author image exists; otherwise it keeps what it
                // showed before.
                if (authorItem.authorImage != null) {
                    authorAvatar.setImage(authorItem.authorImage.getImage());
                }
                authorName.setText(authorItem.authorDisplayName);
                itemReason.setText((currentItem.reason != null) ? currentItem.reason.text: "");

                // The host line reads "/ " plus the display URL, or stays empty when there is no
                // source URL or no display URL.
                String displayUrl = currentItem.sourceURL == null ? null : UrlUtil.getDisplayUrl(currentItem.sourceURL);
                itemHost.setText(displayUrl == null ? "" : "/ " + displayUrl);

                ViewUtil.setVisibility(itemDetails, View.VISIBLE);
            }
            setTag(currentItem);
        }
    }

    public FeedItem getCurrent() {
        return currentItem;
    }

    public Section getSection() {
        return section;
    }

    @Override
    public void setBlend(boolean blend) {
        // unused.
    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        // Only the item is stored; the section argument is ignored because section comes from
        // bindViews.
        coverItem = item;
    }

    @Override
    public FeedItem getItem() {
        return coverItem;
    }
}
