/*
 * Clickable region of an ad asset, given by x, y, width and height in asset pixels, with its click
 * targets and tracking URLs.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

public class Ad$HotSpot extends JsonModel {
    public List<String> click_tracking_urls;
    public String click_url;
    public String click_url_browser_safe;
    public String click_value;
    public int height;
    public String id;
    public boolean video_supported;
    public int width;
    public int x;
    public int y;
}
