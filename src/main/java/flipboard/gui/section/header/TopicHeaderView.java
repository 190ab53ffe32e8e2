/*
 * Lays out a topic section header as a title, a follower-count label and a bottom line.
 * onFinishInflate binds the three child fields, and onMeasure and onLayout both depend on them.
 * Measuring sums the children's heights plus padding; layout centres the title and label
 * vertically and pins the line to the bottom edge. setItem sets the title at once and fills the
 * label later from the section's sidebar stream, building the text on a computation thread and
 * applying it on the main thread.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.model.Metric;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Header of a topic {@link Section}: the topic title, its follower count and a bottom line.
 */
public class TopicHeaderView extends FLViewGroup {

    @Bind(R.id.topic_tag) protected FLTextView topicTextView;
    @Bind(R.id.num_followers) protected FLLabelTextView followerCountTextView;
    @Bind(R.id.the_bottom_line) protected View bottomLineView;

    public TopicHeaderView(Context context) {
        super(context);
    }

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to follow inflation so the @Bind fields are non-null before the first
        // measure and layout, which use them without checks.
        ButterKnife.bind(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(topicTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(followerCountTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(bottomLineView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        // The bottom line counts toward the content height even though it is laid out at the
        // bottom edge. For example, 40 + 20 + 1 of content plus 8 + 8 padding asks for 77, which
        // resolveSize then fits to the parent's spec.
        int contentHeight = getTotalOuterHeight(topicTextView, followerCountTextView, bottomLineView);
        int totalVerticalPadding = getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(contentHeight + totalVerticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int availableHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int contentHeight = getTotalOuterHeight(topicTextView, followerCountTextView, bottomLineView);
        int innerLeft = getPaddingLeft();
        int innerRight = right - left - getPaddingRight();
        // center the content vertically
        int originY = getPaddingTop() + (availableHeight - contentHeight) / 2;
        int y = originY;
        // layoutVerticalTop's return value moves y down, so the follower label sits directly below
        // the title.
        y += layoutVerticalTop(topicTextView, y, innerLeft, innerRight, 1);
        layoutVerticalTop(followerCountTextView, y, innerLeft, innerRight, 1);
        // The line is placed against the full view bounds, from 0 to the width with its bottom at
        // the view's height, ignoring padding.
        layoutVerticalBottom(bottomLineView, bottom - top, 0, right - left, 1);
    }

    public void setItem(Section section) {
        String sectionTitle = section.getTitle();
        topicTextView.setText(sectionTitle);
        // Only the title is set synchronously; the follower text is built inside map on the
        // computation scheduler, off the main thread.
        section.getSidebarObservable().observeOn(Schedulers.computation()).map(new Func1<List<SidebarGroup>, String>() {
                    @Override
                    public String call(List<SidebarGroup> rowItems) {
                        // Groups and metrics are scanned in order, and the first "follower" metric
                        // in a group whose groupId contains "topic" wins. A null groupId throws
                        // here and reaches the error action below.
                        for (SidebarGroup group : rowItems) {
                            if (group.groupId.contains("topic") && group.metrics != null) {
                                for (Metric metric : group.metrics) {
                                    if (metric != null && "follower".equals(metric.type)) {
                                        // Only a raw count of exactly 1 takes the singular string;
                                        // every other count, 0 included, formats the plural string
                                        // with metric.value rather than raw.
                                        if (metric.raw == 1) {
                                            return getResources().getString(R.string.follower_header_view_placeholder_singular);
                                        } else {
                                            return Format.format(getResources().getString(R.string.follower_header_view_placeholder_format), metric.value);
                                        }
                                    }
                                }
                            }
                        }
                        // Reached when no topic group holds a follower metric; the subscriber then
                        // hides the label.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String followerString) {
                        // Visibility is set on every emission, so a later value can show a label
                        // an earlier one hid.
                        if (StringUtil.isEmpty(followerString)) {
                            followerCountTextView.setVisibility(View.GONE);
                        } else {
                            followerCountTextView.setVisibility(View.VISIBLE);
                            followerCountTextView.setText(followerString);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure in the stream hides the label instead of leaving earlier
                        // text visible.
                        followerCountTextView.setVisibility(View.GONE);
                    }
                });
    }
}
