/*
 * Binds each TopicGroup row to up to four topic chips and records every shown topic id, both in
 * selectedIds and in picker.shownTopicIds. When the row five from the end or the last row is
 * bound, it refills the list. It first moves unseen children of recently picked topics into
 * picker.reserveTopics. It then tops that reserve up to 22 from picker.hierarchyTopics, shuffles
 * it, and posts a UI-thread task that lays the reserve out into new groups and appends them. The
 * chip click listener toggles a topic in picker.selectedTopics and recentTopics, then restyles the
 * picker's hint, subtitle and title views.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Rect;
import android.content.res.Resources;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * Adapter class for binding category topics to the views in the
 * category picker list. Provides lazy data loading for hierarchical
 * categories.
 */
final class CategoryPickerAdapter extends ArrayAdapter<TopicGroup> {
    /**
     * Holds the remoteid of every topic that getView has bound, whether or not it is picked; the
     * refill step uses it to skip topics already on screen.
     */
    HashSet<String> selectedIds = new HashSet<String>();

    /**
     * Highest row position that has been animated so far; a row animates only when it is bound at
     * a higher position, so scrolling back up does not replay the fade-in.
     */
    int lastAnimatedPosition = -1;

    /**
     * Picked topics in click order; the refill step pops them newest first to pull in their
     * children, and unpicking removes the topic again.
     */
    Stack<TopicInfo> recentTopics = new Stack<TopicInfo>();

    /**
     * The same list is handed to ArrayAdapter, which stores it and appends to it in addAll, so
     * getView sees the groups added by a refill.
     */
    List<TopicGroup> groups;

    final CategoryPickerCloud picker;

    boolean loadMoreDisabled;

    /**
     * Constructor for category picker adapter
     * @param picker Cloud layout for picker widget.
     * @param context The current context
     * @param groups List of initial topic groups for now
     * @param loadMoreDisabled When true, no more topics are added while scrolling to the end
     */
    public CategoryPickerAdapter(CategoryPickerCloud picker, Context context, List<TopicGroup> groups, boolean loadMoreDisabled) {
        super(context, R.layout.category_picker_list_item, groups);
        this.picker = picker;
        this.groups = groups;
        this.loadMoreDisabled = loadMoreDisabled;
    }

    /**
     * Provides binding for each group through view holder type; updates the UI from model data
     * whenever group is scrolled into view.
     * @param position Index of topic group
     * @param convertView View for row in the list
     * @param parent Parent list
     * @return Updated view for row in the list
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;

        // A recycled row already carries its holder as a tag, so the four chip views and their
        // click listeners are set up only once per row view.
        if (convertView != null) {
            holder = (TopicViewHolder) convertView.getTag();
        } else {
            holder = new TopicViewHolder();
            ViewGroup layout = (ViewGroup) View.inflate(FlipboardApplication.instance, R.layout.category_picker_list_item, null);
            holder.topicView1 = (FLTextView) layout.findViewById(R.id.topic_1);
            holder.topicView2 = (FLTextView) layout.findViewById(R.id.topic_2);
            holder.topicView3 = (FLTextView) layout.findViewById(R.id.topic_3);
            holder.topicView4 = (FLTextView) layout.findViewById(R.id.topic_4);

            holder.topicView1.setOnClickListener(topicClickListener);
            holder.topicView2.setOnClickListener(topicClickListener);
            holder.topicView3.setOnClickListener(topicClickListener);
            holder.topicView4.setOnClickListener(topicClickListener);

            layout.setTag(holder);
            convertView = layout;
        }

        // All four chips are hidden first, because a recycled row may have shown more topics than
        // this group has.
        holder.topicView1.setVisibility(View.GONE);
        holder.topicView2.setVisibility(View.GONE);
        holder.topicView3.setVisibility(View.GONE);
        holder.topicView4.setVisibility(View.GONE);

        TopicGroup group = groups.get(position);
        ArrayList<TopicInfo> topics = group.topics;
        // Pixel amount by which each chip's touch area is widened on every side.
        int inflate = picker.getResources().getDimensionPixelSize(R.dimen.item_space_mini_adjusted);

        for (int n = 0; n < topics.size(); n++) {
            final TopicInfo topic = topics.get(n);
            selectedIds.add(topic.remoteid);
            picker.shownTopicIds.add(topic.remoteid);

            // Topic n goes to chip n+1; only the first three chips get a wider touch area, and
            // topics past the fourth are recorded as shown but not displayed.
            if (n == 0) {
                FLTextView textView = holder.topicView1;
                bindTopic(textView, topic);
                expandTouchArea(textView, inflate);
            } else if (n == 1) {
                FLTextView textView = holder.topicView2;
                bindTopic(textView, topic);
                expandTouchArea(textView, inflate);
            } else if (n == 2) {
                FLTextView textView = holder.topicView3;
                bindTopic(textView, topic);
                expandTouchArea(textView, inflate);
            } else if (n == 3) {
                FLTextView textView = holder.topicView4;
                bindTopic(textView, topic);
            }
        }

        if (lastAnimatedPosition < position) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.stack_fade_in_pop);
            animation.setStartOffset(0L);
            animation.setDuration(250L);
            convertView.startAnimation(animation);
            lastAnimatedPosition = position;
        }

        // Refill trigger, for example with 20 groups it fires when position 15 or 19 is bound;
        // addAll then raises getCount, so later triggers move further down.
        if (!loadMoreDisabled && (position == getCount() - 5 || position == getCount() - 1)) {
            int count = 0;
            // Each pass pops one topic while n rises, so with three recent topics the loop pops
            // two before n reaches the shrinking size; count is checked only between parents.
            for (int n = 0; n < recentTopics.size() && count < 10; n++) {
                if (!recentTopics.isEmpty()) {
                    TopicInfo recent = recentTopics.pop();
                    List<TopicInfo> children = recent.children;

                    if (children != null && !children.isEmpty()) {
                        for (TopicInfo child : children) {
                            // Children already shown are skipped; moved children leave
                            // hierarchyTopics so the top-up below cannot add them a second time.
                            if (!selectedIds.contains(child.remoteid)) {
                                picker.reserveTopics.add(child);
                                picker.hierarchyTopics.remove(child);
                                count += 1;
                            }
                        }
                    }
                }
            }

            // Top up the reserve with topics from the hierarchy
            if (picker.reserveTopics.size() < 22) {
                // Example: with 15 reserved and 100 in the hierarchy, max is min(7, 100) = 7, so
                // the first seven hierarchy topics are taken.
                int max = Math.min(22 - picker.reserveTopics.size(), picker.hierarchyTopics.size());
                List<TopicInfo> topicsToMove = new ArrayList<TopicInfo>(picker.hierarchyTopics.subList(0, max));

                for (TopicInfo topic : topicsToMove) {
                    if (!selectedIds.contains(topic.remoteid)) {
                        picker.reserveTopics.add(topic);
                    }
                }

                // Topics taken in this step leave the hierarchy even if they were skipped as
                // already shown, so they are not considered again.
                picker.hierarchyTopics.removeAll(topicsToMove);
            }

            if (!picker.reserveTopics.isEmpty()) {
                // Shuffling mixes the children and hierarchy topics before they are laid out into
                // rows.
                Collections.shuffle(picker.reserveTopics, new Random());

                // The reserve must be measured into rows before it is cleared, and it is cleared
                // before addAll so that the next refill starts from an empty reserve.
                FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        List<TopicGroup> newTopics = picker.layoutRows(picker.measureTopics(picker.reserveTopics, true));
                        picker.reserveTopics.clear();
                        addAll(newTopics);
                    }
                });
            }
        }

        convertView.setOnClickListener(null);

        return convertView;
    }

    /**
     * Waits for a posted pass on the parent so the hit rect reflects laid-out bounds. It then
     * grows the rect by inflate on each side, for example 8 px turns a 100×40 chip into 116×56.
     * The result becomes the parent's touch delegate.
     */
    private void expandTouchArea(final View view, final int inflate) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= inflate;
                rect.bottom += inflate;
                rect.left -= inflate;
                rect.right += inflate;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * The tag stores the topic so the click listener can read it back; the background shows the
     * topic's current isSelected state.
     */
    private static void bindTopic(FLTextView view, TopicInfo topic) {
        view.setVisibility(View.VISIBLE);
        view.setText(topic.title.toUpperCase());
        view.setTag(topic);

        if (topic.isSelected) {
            view.setBackgroundResource(R.drawable.picked);
        } else {
            view.setBackgroundResource(R.drawable.tag);
        }
    }

    /**
     * Callback for responding to topic selection state changes
     */
    View.OnClickListener topicClickListener = new View.OnClickListener() {
        // Selection is decided by remoteid membership in picker.selectedTopics; topic.isSelected
        // and recentTopics are kept in step with that map.
        public void onClick(View view) {
            Animation animation = AnimationUtils.loadAnimation(CategoryPickerAdapter.this.getContext(), R.anim.button_pop);
            TopicInfo topic = (TopicInfo) view.getTag();

            if (picker.selectedTopics.containsKey(topic.remoteid)) {
                view.setBackgroundResource(R.drawable.tag);
                topic.isSelected = false;
                picker.selectedTopics.remove(topic.remoteid);
                recentTopics.remove(topic);
            } else {
                view.setBackgroundResource(R.drawable.picked);
                topic.isSelected = true;
                picker.selectedTopics.put(topic.remoteid, topic);
                recentTopics.add(topic);
            }

            // The hint reads as a cancel action while nothing is picked and as an OK action once
            // anything is.
            if (picker.hintView != null) {
                if (picker.selectedTopics.isEmpty()) {
                    picker.hintView.setText(picker.getResources().getString(R.string.cancel_button));
                } else {
                    picker.hintView.setText(picker.getResources().getString(R.string.ok_button));
                }
            }

            if (picker.subtitleView != null) {
                // Exactly one pick shows the singular text. With more, a logged-in user, or a pick
                // count below the minimum, shows the count. Example with a minimum of 3 and a
                // logged-out user: picking the third topic shows the praise text with a pop, and a
                // fourth pick leaves the subtitle unchanged.
                if (!picker.selectedTopics.isEmpty()) {
                    if (picker.selectedTopics.size() == 1) {
                        picker.subtitleView.setText(R.string.following_1_topic);
                    } else {
                        if (!FlipboardManager.sharedInstance.currentUser.isLoggedOut() || picker.selectedTopics.size() < picker.minimumTopicCount) {
                            picker.subtitleView.setText(Format.format(picker.getResources().getString(R.string.following_n_topics), picker.selectedTopics.size()));
                        } else if (picker.selectedTopics.size() == picker.minimumTopicCount && topic.isSelected) {
                            picker.subtitleView.setText(picker.getResources().getString(R.string.first_launch_great_picks));
                            picker.subtitleView.setAnimation(animation);
                        }
                    }
                } else {
                    // With nothing picked, users who already follow topics get a generic prompt;
                    // others are told how many topics to follow.
                    Resources r = picker.getResources();
                    String subtitlePlural = r.getString(R.string.first_launch_follow_n_more_topics, picker.minimumTopicCount);
                    String topicsFollowPlural = Format.format(subtitlePlural);
                    String catalogSubtitle = FlipboardManager.sharedInstance.currentUser.hasFollowedTopics() ? r.getString(R.string.follow_some_topics) : topicsFollowPlural;
                    picker.subtitleView.setText(catalogSubtitle);
                }
            }

            if (picker.titleView != null) {
                // The title looks like a button with dark text once the minimum is reached, and it
                // has medium grey text on a clear background below it.
                if (picker.selectedTopics.size() >= picker.minimumTopicCount) {
                    picker.titleView.setBackgroundResource(R.drawable.paperbutton_round);
                    picker.titleView.setTextColor(picker.getResources().getColor(R.color.gray_dark));
                } else if (picker.selectedTopics.size() < picker.minimumTopicCount) {
                    picker.titleView.setTextColor(picker.getResources().getColor(R.color.gray_medium));
                    picker.titleView.setBackgroundColor(picker.getResources().getColor(android.R.color.transparent));
                }
            }

            // The same pop animation object may also be attached to the subtitle above.
            view.startAnimation(animation);
        }
    };
}
