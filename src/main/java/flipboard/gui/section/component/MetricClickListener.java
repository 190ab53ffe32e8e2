/*
 * Callback for taps on metric bar entries, and the metric types that accept taps.
 */
package flipboard.gui.section.component;

import flipboard.model.Metric;

import java.util.List;

public interface MetricClickListener {
    List<String> getClickableMetricTypes();

    void onMetricClicked(Metric metric);
}
