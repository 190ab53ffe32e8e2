/*
 * A home-feed cover page built from one large cover item, up to two smaller items stacked below it
 * with a divider between them, and a logo at the top. bindSection only stores the section and
 * group item; the cards are filled by updateItems, which runs when the view is attached and again
 * when the section reports a finished refresh. updateItems takes the cover from CoverHelper, then
 * the two best other posts by score, and rewrites the group item's children to match what is
 * shown. Click and long-click listeners set here go to the three item views.
 */
package flipboard.gui.item;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.FlipboardAuthenticatorFragment;
import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.CoverHelper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.MessageListener;
import flipboard.util.FlipboardNavigator;

import java.util.ArrayList;
import java.util.List;

public class HomeFeedCoverView extends FLViewGroup implements DetailItem,
        MessageListener {
    @Bind(R.id.home_feed_cover_item_large) HomeFeedCoverItem coverItem;
    @Bind(R.id.home_feed_cover_additional_item_one) HomeFeedCoverItem additionalItemOne;
    @Bind(R.id.home_feed_cover_additional_item_two) HomeFeedCoverItem additionalItemTwo;
    @Bind(R.id.home_feed_cover_item_divider) protected View homeFeedCoverItemDivider;
    @Bind(R.id.home_feed_cover_logo) protected ImageView logoImageView;

    /**
     * Given by bindSection; its items list is replaced by updateItems.
     */
    private FeedItem groupItem;
    private Section section;
    /**
     * Chosen from the section's items; returned by getItem and skipped by pickTopItems.
     */
    private FeedItem coverFeedItem;

    public HomeFeedCoverView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public HomeFeedCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public HomeFeedCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The detector is built on the UI thread with a main-looper handler, which GestureDetector
        // uses to time the gap between taps.
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // A double tap on the logo opens web login only when authorization code
                        // capture is enabled; otherwise it does nothing.
                        if (FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
                            FlipboardNavigator.openWebLogin(getContext(), (Uri) null);
                        }
                        return true;
                    }
                }, new Handler(Looper.getMainLooper()));

                logoImageView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        detector.onTouchEvent(ev);
                        // Returning true consumes every logo touch, so the logo keeps receiving
                        // each gesture and the detector sees both taps.
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public final void bindSection(Section section, FeedItem feedItem) {
        this.section = section;
        this.groupItem = feedItem;
    }

    @Override
    public FeedItem getItem() {
        return coverFeedItem;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        measureChildView(logoImageView, widthMeasureSpec, heightMeasureSpec);
        measureChildView(additionalItemOne, widthMeasureSpec, heightMeasureSpec);
        measureChildView(homeFeedCoverItemDivider, widthMeasureSpec, heightMeasureSpec);
        measureChildView(additionalItemTwo, widthMeasureSpec, heightMeasureSpec);
        // The logo is not subtracted: the cover takes all height left after the bottom items, e.g.
        // 1000 minus 200 + 2 + 200 leaves 598, and the logo is laid over its top.
        int totalAdditionalItemsHeight = getTotalOuterHeight(additionalItemOne, homeFeedCoverItemDivider, additionalItemTwo);

        coverItem.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height - totalAdditionalItemsHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int leftLimit = getPaddingLeft();
        int rightLimit = right - left - getPaddingRight();
        int topLimit = getPaddingTop();
        // The rest stack upward from the bottom padding; each layoutVerticalBottom returns the
        // height it used, so the next view sits above it and the cover fills the space that
        // remains.
        layoutVerticalTop(logoImageView, topLimit, leftLimit, rightLimit, 3);

        int bottomLimit = bottom - top - getPaddingBottom();
        bottomLimit -= layoutVerticalBottom(additionalItemTwo, bottomLimit, leftLimit, rightLimit, 1);
        bottomLimit -= layoutVerticalBottom(homeFeedCoverItemDivider, bottomLimit, leftLimit, rightLimit, 1);
        bottomLimit -= layoutVerticalBottom(additionalItemOne, bottomLimit, leftLimit, rightLimit, 1);
        layoutVerticalBottom(coverItem, bottomLimit, leftLimit, rightLimit, 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observing only while attached, and removing the observer on detach, keeps the section
        // from holding this view while it is off screen; the immediate update shows current items
        // without waiting for a message.
        if (section != null) {
            section.addObserver(this);
            updateItems(section);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (section != null) {
            section.removeObserver(this);
        }
    }

    @Override
    public final void onMessage(Object sender, Object message, Object value) {
        final Section section = (Section) sender;
        final Section$Message msg = (Section$Message) message;
        if (msg == Section$Message.END_UPDATE) {
            FlipboardManager.sharedInstance.post(new Runnable() {
                @Override
                public void run() {
                    FLObject data = (FLObject) value;
                    if (data.getBoolean("refresh")) {
                        HomeFeedCoverView.this.updateItems(section);
                    }
                }
            });
        }
    }

    private void updateItems(final Section section) {
        if (section == null) return;
        final List<FeedItem> sectionItems = section.items;
        if (sectionItems == null) {
            // Items not loaded yet: load them in the background, then retry on the UI thread
            FlipboardManager.sharedInstance.runInBackground("HomeFeedCoverView:updateItem", new Runnable() {

                @Override
                public void run() {
                    section.loadItems();
                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateItems(section);
                        }
                    });
                }
            });
        } else if (!sectionItems.isEmpty()) {
            FeedItem coverItem = CoverHelper.pickCoverItem(section.tocSection.remoteid, sectionItems);
            coverFeedItem = coverItem;
            this.coverItem.bindSection(section, coverFeedItem);
            // Rebuilt in display order, cover first and then each additional item actually shown,
            // so the list holds one to three entries.
            groupItem.items = new ArrayList<>(3);
            groupItem.items.add(coverItem);
            FeedItem[] additionalItems = pickTopItems(sectionItems);
            if (additionalItems[0] != null) {
                additionalItemOne.bindSection(section, additionalItems[0]);
                groupItem.items.add(additionalItems[0]);
                if (additionalItems[1] != null) {
                    additionalItemTwo.bindSection(section, additionalItems[1]);
                    groupItem.items.add(additionalItems[1]);
                } else {
                    additionalItemTwo.setVisibility(GONE);
                }
            } else {
                additionalItemOne.setVisibility(GONE);
                additionalItemTwo.setVisibility(GONE);
            }
        }
    }

    // Returns the two highest-scoring posts other than the cover item, best first
    private FeedItem[] pickTopItems(List<FeedItem> sectionItems) {
        FeedItem[] bestItems = new FeedItem[2];
        // Both thresholds start at the minimum int, so the first eligible post always becomes
        // best. Ties use >=, so a later equal score displaces the earlier one: scores 50, 70, 60
        // give best 70 and second 60.
        int bestScore = Integer.MIN_VALUE;
        int secondBestScore = Integer.MIN_VALUE;
        // Counts from 1; each group sub-item advances it, and so does every top-level entry
        // including groups, so posts further down get larger base scores.
        int index = 1;

        for (FeedItem item : sectionItems) {
            if (item.isGroup()) {
                for (FeedItem subItem : item.items) {
                    // Only posts that are not the cover and not muted by the current user for this
                    // section are scored.
                    if (subItem.isPost() && !subItem.equals(coverFeedItem) && !FlipboardManager.sharedInstance.currentUser.isItemMuted(subItem, this.section.tocSection.remoteid)) {
                        int score = scoreItem(subItem, index);
                        if (score >= bestScore) {
                            secondBestScore = bestScore;
                            bestScore = score;
                            bestItems[1] = bestItems[0];
                            bestItems[0] = subItem;
                        } else if (score >= secondBestScore) {
                            secondBestScore = score;
                            bestItems[1] = subItem;
                        }
                    }
                    index++;
                }
            } else if (item.isPost() && !item.equals(coverFeedItem) && !FlipboardManager.sharedInstance.currentUser.isItemMuted(item, this.section.tocSection.remoteid)) {
                int score = scoreItem(item, index);
                if (score >= bestScore) {
                    secondBestScore = bestScore;
                    bestScore = score;
                    bestItems[1] = bestItems[0];
                    bestItems[0] = item;
                } else if (score >= secondBestScore) {
                    secondBestScore = score;
                    bestItems[1] = item;
                }
            }
            index++;
        }
        return bestItems;
    }

    // Scores grow with position and images; longer or missing titles lower the score
    private static int scoreItem(FeedItem item, int index) {
        // Index 3 with an image and a 40-character title scores 10*3*2-40 = 20; with no image and
        // no title it scores 30-5000 = -4970, so untitled posts rank far below titled ones.
        int score = 10 * index;
        if (item.hasImage()) {
            score *= 2;
        }

        if (TextUtils.isEmpty(item.title)) {
            score -= 5000;
        } else {
            score -= item.title.length();
        }

        return score;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        coverItem.setOnClickListener(l);
        additionalItemOne.setOnClickListener(l);
        additionalItemTwo.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        coverItem.setOnLongClickListener(l);
        additionalItemOne.setOnLongClickListener(l);
        additionalItemTwo.setOnLongClickListener(l);
    }
}
