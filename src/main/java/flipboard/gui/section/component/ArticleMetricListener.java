/*
 * Callback that receives a metric's id and its count, both passed as strings.
 */
package flipboard.gui.section.component;

/**
 * Takes the "articles" metric of a metric bar, to show it somewhere else.
 */
public interface ArticleMetricListener {
    void onArticleMetric(String metricId, String count);
}
