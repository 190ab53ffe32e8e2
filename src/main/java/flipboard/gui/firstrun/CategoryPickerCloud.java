/*
 * Shows first-run topics as a scrolling list of rows, each row holding up to three topic labels
 * that fit the screen width. refreshTopics or the server subscriber fills firstLaunchInfo.
 * buildTopicCloud then merges its tranches with any saved selections, gathers the ids of the
 * user's subscribed sections and passes the visible topics to showTopics. showTopics measures each
 * label with measureTopics, packs the widths into rows with layoutRows and installs a new
 * CategoryPickerAdapter. savedSelections is created in onFinishInflate, so a build with saved
 * selections needs inflation to have finished first.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.SingleThreadList;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CategoryPickerCloud extends ListView {
    public int minimumTopicCount;
    public FLTextView titleView;
    public FLTextView subtitleView;
    /**
     * Topics currently offered in the cloud, rebuilt by each buildTopicCloud that has launch info.
     */
    List<TopicInfo> visibleTopics = new ArrayList<>();
    Map<String, TopicInfo> selectedTopics = new ArrayMap<>();
    /**
     * Third-tranche topics, refilled from scratch on each build.
     */
    List<TopicInfo> reserveTopics;
    FirstLaunchTopicInfo firstLaunchInfo;
    List<TopicInfo> hierarchyTopics;
    public FLTextView hintView;
    /**
     * Ids of the user's sections; measureTopics skips topics with these ids. Ids are only added,
     * so the set grows across builds.
     */
    private HashSet<String> subscribedTopicIds = new HashSet<>();
    /**
     * Stored here instead of being passed to the superclass, so dispatchTouchEvent can call it for
     * every event.
     */
    private OnTouchListener touchListener;
    private CategoryPickerAdapter adapter;
    private Map<String, String> topicTitlesById;
    /**
     * Selections carried across rebuilds; entries that match a visible topic are removed as they
     * are applied.
     */
    private Map<String, TopicInfo> savedSelections;
    HashSet<String> shownTopicIds = new HashSet<>();

    public CategoryPickerCloud(Context context) {
        super(context);
    }

    public CategoryPickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryPickerCloud(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setDivider(null);
        this.savedSelections = new HashMap<>();
        // Scroll friction is raised to 1.8 times the platform default, and each row's fade-in
        // starts half an animation length after the previous one.
        this.minimumTopicCount = FlipboardManager.sharedInstance.getConfigSetting().MinimumTopicPickerCount;
        this.setFriction(ViewConfiguration.getScrollFriction() * 1.8f);
        Animation stackFadePopAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.stack_fade_in_pop);
        LayoutAnimationController layoutAnimationController = new LayoutAnimationController(stackFadePopAnimation, 0.5f);
        this.setLayoutAnimation(layoutAnimationController);
    }

    /**
     * The info is reset first, so if the load throws, firstLaunchInfo stays null and
     * buildTopicCloud does nothing.
     */
    public final void refreshTopics() {
        this.firstLaunchInfo = null;

        try {
            this.firstLaunchInfo = FlipboardManager.sharedInstance.loadFirstLaunchTopics();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.buildTopicCloud((Map<String, TopicInfo>) null);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
    }

    /**
     * The listener sees every event before normal dispatch, but its return value is ignored, so it
     * cannot consume events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.touchListener != null) {
            this.touchListener.onTouch(this, event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Does nothing until firstLaunchInfo is set.
     */
    public final void buildTopicCloud(Map<String, TopicInfo> savedSelections2) {
        if (this.firstLaunchInfo != null) {
            this.hierarchyTopics = new SingleThreadList<>(new ArrayList<TopicInfo>());
            this.reserveTopics = new ArrayList<>();
            this.topicTitlesById = new ArrayMap<>();
            // Title collection only serves the duplicate check; the map is cleared right after.
            this.collectTopicTitles(this.firstLaunchInfo.alwaysFirstTrancheTopics);
            this.collectTopicTitles(this.firstLaunchInfo.secondTrancheTopics);
            this.collectTopicTitles(this.firstLaunchInfo.thirdTrancheTopics);
            this.collectTopicTitles(this.firstLaunchInfo.topicHierarchy);
            this.topicTitlesById.clear();
            List<TopicInfo> updatedTopicLst;
            // Merge path: each current visible topic that also has a saved entry takes that
            // entry's isSelected, and the entry is dropped. Saved entries left over are placed at
            // the front. For example, visible [A, B, C] with saved {B, D} gives [D, A, B, C], with
            // B's selection copied.
            if (savedSelections2 != null && !savedSelections2.isEmpty()) {
                updatedTopicLst = new ArrayList<>(this.visibleTopics);
                this.visibleTopics.clear();
                this.savedSelections.putAll(savedSelections2);
                Iterator<TopicInfo> visibleTopicItr = updatedTopicLst.iterator();
                TopicInfo topicInfo;
                while (visibleTopicItr.hasNext()) {
                    topicInfo = visibleTopicItr.next();
                    if (this.savedSelections.containsKey(topicInfo.remoteid)) {
                        topicInfo.isSelected = this.savedSelections.get(topicInfo.remoteid).isSelected;
                        this.savedSelections.remove(topicInfo.remoteid);
                    }
                }

                updatedTopicLst.addAll(0, this.savedSelections.values());
            } else {
                // Fresh path: first-tranche topics in their given order, followed by the second
                // tranche, which is shuffled in place inside firstLaunchInfo.
                this.visibleTopics.clear();
                this.visibleTopics.addAll(this.firstLaunchInfo.alwaysFirstTrancheTopics);
                updatedTopicLst = this.firstLaunchInfo.secondTrancheTopics;
                Collections.shuffle(updatedTopicLst, new Random());
            }

            this.visibleTopics.addAll(updatedTopicLst);
            this.reserveTopics.addAll(this.firstLaunchInfo.thirdTrancheTopics);
            TopicInfo topicHierarchyItem;
            // Flattens the hierarchy one level, each parent followed by its direct children; the
            // later shuffle does not keep them next to each other.
            for (Iterator<TopicInfo> hierarchyTopicItr = this.firstLaunchInfo.topicHierarchy.iterator(); hierarchyTopicItr.hasNext(); ) {
                topicHierarchyItem = hierarchyTopicItr.next();
                this.hierarchyTopics.add(topicHierarchyItem);
                if (topicHierarchyItem.children != null) {
                    this.hierarchyTopics.addAll(topicHierarchyItem.children);
                }
            }

            if (!FlipboardManager.sharedInstance.currentUser.sections.isEmpty()) {
                for (Section subscribedItem : FlipboardManager.sharedInstance.currentUser.sections) {
                    this.subscribedTopicIds.add(subscribedItem.tocSection.remoteid);
                }
            }

            Collections.shuffle(this.hierarchyTopics, new Random());
            // Passing true makes measureTopics skip the saved-selection filter, so saved topics
            // placed at the front are still laid out.
            this.showTopics(this.visibleTopics, true, false);
        }
    }

    /**
     * Checks for duplicates only when the background executor flag is on. It throws
     * IllegalStateException when an id or title repeats anywhere across all the lists, including
     * nested children at any depth.
     */
    private void collectTopicTitles(List<TopicInfo> topics) {
        if (FlipboardManager.sharedInstance.useBackgroundExecutor) {

            for (TopicInfo topic : topics) {
                if (this.topicTitlesById.containsKey(topic.remoteid) || this.topicTitlesById.containsValue(topic.title)) {
                    Log log = Log.mainLog;
                    throw new IllegalStateException("Duplicate topic");
                }

                this.topicTitlesById.put(topic.remoteid, topic.title);
                if (topic.children != null && !topic.children.isEmpty()) {
                    this.collectTopicTitles(topic.children);
                }
            }

        }
    }

    // Packs the measured topics into rows that fit the display width, at most three per row
    final List<TopicGroup> layoutRows(List<TopicSlot> topicSlots) {
        List<TopicGroup> items = new ArrayList<>();
        int topicBuffer = this.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);
        int tableWidth = ViewUtil.getDisplayWidth() - topicBuffer * 2;
        int remainingTableWidth = tableWidth;
        ArrayList<TopicInfo> rowItems = new ArrayList<>();

        for (TopicSlot topicSlot : topicSlots) {
            // A slot's width is subtracted first; it joins the current row only if some width is
            // left and the row holds fewer than three topics.
            remainingTableWidth -= topicSlot.index;
            if (remainingTableWidth > 0 && rowItems.size() < 3) {
                rowItems.add(topicSlot.topic);
            } else {
                // Otherwise the row is closed and the slot starts the next one. A slot at least as
                // wide as the whole table is left out. For example, with a table width of 1000 and
                // slots of 400, 400 and 300, the rows are [400, 400] and [300].
                items.add(new TopicGroup(this, rowItems));
                rowItems.clear();
                remainingTableWidth = tableWidth - topicSlot.index;
                if (remainingTableWidth > 0) {
                    rowItems.add(topicSlot.topic);
                }
            }
        }

        // Flushes the last partial row.
        if (!rowItems.isEmpty()) {
            items.add(new TopicGroup(this, rowItems));
        }

        return items;
    }

    /**
     * Each call builds a new adapter that replaces the old one, so the animate flag takes effect
     * for the whole new set of rows.
     */
    public final void showTopics(List<TopicInfo> topics, boolean showReserveTopics, boolean animate) {
        List<TopicSlot> topicSlots = this.measureTopics(topics, showReserveTopics);
        List<TopicGroup> arrangedTopics = this.layoutRows(topicSlots);
        this.adapter = new CategoryPickerAdapter(this, this.getContext(), arrangedTopics, animate);
        this.setAdapter(this.adapter);
    }

    public final void clearTopics() {
        if (this.adapter != null) {
            this.adapter.clear();
        }

    }

    /**
     * Returns the live map, so callers read and change the cloud's own selections.
     */
    public Map<String, TopicInfo> getSelectedTopics() {
        return this.selectedTopics;
    }

    /**
     * When excludeReserve is false, topics that have a saved selection are dropped. Topics that
     * are null, untitled or already subscribed are always dropped.
     */
    final List<TopicSlot> measureTopics(List<TopicInfo> topics, boolean excludeReserve) {
        // One unattached label view is inflated and reused to measure every title.
        FLTextView textView = (FLTextView) LayoutInflater.from(this.getContext()).inflate(R.layout.category_picker_topic_textview, this, false);
        List<TopicSlot> topicSlots = new ArrayList<>();
        int topicBuffer = this.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);

        for (TopicInfo topicInfo : topics) {
            TopicSlot topicSlot = new TopicSlot(this);
            TopicInfo topicMatched = null;
            if (!excludeReserve && this.savedSelections != null && !this.savedSelections.isEmpty()) {
                topicMatched = this.savedSelections.get(topicInfo.remoteid);
            }

            if (topicInfo != null && topicInfo.title != null && !this.subscribedTopicIds.contains(topicInfo.remoteid) && topicMatched == null) {
                textView.setText(topicInfo.title);
                // Mode 0 is UNSPECIFIED, so the label is measured at its natural single-line
                // width.
                textView.measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));
                // The slot's width adds the spacing on both sides; for example, a 200-pixel label
                // with spacing 8 gives 216.
                topicSlot.index = textView.getMeasuredWidth() + topicBuffer * 2;
                topicSlot.topic = topicInfo;
                topicSlots.add(topicSlot);
            }
        }

        return topicSlots;
    }

    public int getShownItemsCount() {
        return this.shownTopicIds.size();
    }
}
