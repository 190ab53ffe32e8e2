/*
 * A horizontal row built one item at a time by addMetric: each item is a vertical pair of labels,
 * value over uppercased name, tagged with its Metric. updateClickable reads that tag to decide
 * whether the item takes the stored listener. setClickableMetricTypes reapplies that check to
 * every item, so the types can be set before or after the items are added. The text color comes
 * from the android:textColor attribute read once in the constructor.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import flipboard.model.Metric;

/**
 * A row of counts, such as followers and magazines: each shows its value over its name, and the
 * ones whose type is among the clickable types answer taps. Each count's view has its Metric as
 * tag. The layout's android:textColor colors the text.
 */
public class MetricBar extends LinearLayout {
    /**
     * Null until set, which makes every item unclickable.
     */
    private List<String> clickableMetricTypes;
    /**
     * One field for all items, so it holds the listener from the most recent addMetric call.
     */
    private View.OnClickListener listener;
    /**
     * Null when the layout gives no text color; the labels then keep their own colors.
     */
    private final ColorStateList textColor;

    public MetricBar(Context context) {
        this(context, null);
    }

    public MetricBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        textColor = a.getColorStateList(0);
        a.recycle();
    }

    /**
     * Adds a count at the end of the row; a tap on it goes to the listener if its type is
     * clickable.
     */
    public void addMetric(Metric metric, View.OnClickListener listener) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // 8 dp converted to pixels; at a density of 2 that is 16 pixels on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        item.setPadding(padding, 0, padding, 0);

        FLLabelTextView value = new FLLabelTextView(context);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        value.setText(metric.value);
        FLLabelTextView name = new FLLabelTextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // A null display name stays null instead of being uppercased.
        name.setText(metric.displayName != null ? metric.displayName.toUpperCase() : null);
        if (textColor != null) {
            value.setTextColor(textColor);
            name.setTextColor(textColor);
        }
        item.addView(value);
        item.addView(name);

        // The tag must be set before updateClickable, which reads the Metric back from it.
        item.setTag(metric);
        // Replaces the stored listener, so a later setClickableMetricTypes gives this one to every
        // clickable item.
        this.listener = listener;
        updateClickable(item);
        addView(item);
    }

    public void clear() {
        // Only the items go; the clickable types and the listener are kept for items added later.
        removeAllViews();
    }

    /**
     * The metric types that answer taps; null makes none clickable.
     */
    public void setClickableMetricTypes(List<String> clickableMetricTypes) {
        this.clickableMetricTypes = clickableMetricTypes;
        for (int i = 0; i < getChildCount(); i++) {
            updateClickable(getChildAt(i));
        }
    }

    private void updateClickable(View item) {
        Metric metric = (Metric) item.getTag();
        // A metric with no type is never clickable; the match uses the list's contains.
        boolean clickable = clickableMetricTypes != null && metric.type != null && clickableMetricTypes.contains(metric.type);
        // Unclickable items also lose any listener set before, so a tap on them does nothing.
        item.setOnClickListener(clickable ? listener : null);
        item.setClickable(clickable);
    }
}
