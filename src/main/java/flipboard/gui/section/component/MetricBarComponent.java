/*
 * Fills a MetricBar with an item's profile metrics and forwards taps on them. loadMetrics stores
 * an optional article listener and requests activity for the feed item; the callback then rebuilds
 * the bar on the UI thread. With an article listener set, metrics of type "articles" go to that
 * listener instead of the bar, and the rest are added up to maxMetrics. MetricBarRefresher applies
 * the same rule to sidebar data using this component's fields.
 */
package flipboard.gui.section.component;

import android.view.View;

import flipboard.gui.MetricBar;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.Metric;
import flipboard.service.FlipboardManager;
import flipboard.service.CommentaryCallback;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MetricBarComponent implements View.OnClickListener {
    ArticleMetricListener articleMetricListener;
    public final MetricBar metricBar;
    /**
     * Cap on bar entries; it is computed against the whole metric list, article metrics included.
     */
    final int maxMetrics;
    public MetricClickListener clickListener;
    public final CommentaryCallback metricsCallback = new CommentaryCallback() {
        @Override // flipboard.service.ResultCallback2
        public final void notifySuccess(CommentaryResult obj) {
            final List<Metric> profileMetrics = ((CommentaryResult) obj).getProfileMetrics();
            if (profileMetrics != null) {
                FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Posted to the UI thread because it changes views; clearing first makes
                        // repeated loads replace the bar rather than append.
                        MetricBarComponent.this.metricBar.clear();
                        // With maxMetrics 3, a listener set and metrics articles, a, b, c, d: the
                        // article count goes to the listener and a, b, c are shown. With only
                        // articles and a, min is 2 and just a is shown.
                        int min = Math.min(MetricBarComponent.this.maxMetrics, profileMetrics.size());
                        Iterator i = profileMetrics.iterator();
                        int i2 = 0;
                        while (i.hasNext()) {
                            Metric metric = (Metric) i.next();
                            if (MetricBarComponent.this.articleMetricListener == null || !"articles".equals(metric.type)) {
                                if (i2 < min) {
                                    MetricBarComponent.this.metricBar.addMetric(metric, MetricBarComponent.this);
                                    i2++;
                                }
                            } else {
                                MetricBarComponent.this.articleMetricListener.onArticleMetric(metric.displayName, metric.value);
                            }
                        }
                    }
                });
            }
        }

        @Override // flipboard.service.ResultCallback2
        public final void notifyFailure(String str) {
        }
    };

    public MetricBarComponent(MetricBar metricBar2, int i) {
        this.metricBar = metricBar2;
        this.maxMetrics = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.clickListener != null) {
            // The tapped view's tag is cast to Metric, so only views whose tag holds a Metric may
            // use this listener; taps are ignored while clickListener is null.
            this.clickListener.onMetricClicked((Metric) view.getTag());
        }
    }

    public final void loadMetrics(FeedItem feedItem, ArticleMetricListener articleMetricListener2) {
        // Stored before the fetch so the callback sees it when results arrive.
        this.articleMetricListener = articleMetricListener2;
        FlipboardManager.sharedInstance.fetchActivityWithCallback(Collections.singletonList(feedItem), this.metricsCallback);
    }
}
