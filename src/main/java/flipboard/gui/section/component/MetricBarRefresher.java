/*
 * Rebuilds a MetricBarComponent's bar from a list of SidebarGroup objects received as an RxJava
 * Action1. Only groups whose id contains "magazines" and that carry metrics are used, with the
 * same article routing and maxMetrics cap as the component's own callback.
 */
package flipboard.gui.section.component;

import flipboard.model.Metric;
import flipboard.model.SidebarGroup;

import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

public final class MetricBarRefresher implements Action1 {
    final MetricBarComponent component;

    public MetricBarRefresher(MetricBarComponent metricBarComponent) {
        this.component = metricBarComponent;
    }

    @Override
    public final void call(Object obj) {
        // The cast expects the emitted value to be a List of SidebarGroup.
        List<SidebarGroup> list = (List) obj;
        // A null list is ignored. Each matching group clears the bar, so when several groups
        // match, the last one's metrics remain.
        if (list != null) {
            for (SidebarGroup sidebarGroup : list) {
                if (sidebarGroup.groupId.contains("magazines") && sidebarGroup.metrics != null) {
                    this.component.metricBar.clear();
                    int min = Math.min(this.component.maxMetrics, sidebarGroup.metrics.size());
                    Iterator<Metric> it2 = sidebarGroup.metrics.iterator();
                    int i = 0;
                    while (it2.hasNext()) {
                        Metric next = it2.next();
                        if (this.component.articleMetricListener == null || !"articles".equals(next.type)) {
                            if (i < min) {
                                this.component.metricBar.addMetric(next, this.component);
                                i++;
                            }
                        } else {
                            this.component.articleMetricListener.onArticleMetric(next.displayName, next.value);
                        }
                    }
                }
            }
        }
    }
}
