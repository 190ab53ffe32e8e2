/*
 * Video details for an ad: stream URL, click tracking and playback metric values.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class Ad$VideoInfo extends JsonModel {
    public List<String> clickTrackingUrls;
    public String clickValue;
    public Ad$MetricValues metric_values;
    public String url;
}
