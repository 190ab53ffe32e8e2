/*
 * Ad button data whose color string defaults to black hex and is parsed into an Android color int
 * when getColor is called.
 */
package flipboard.model;

import android.graphics.Color;

import flipboard.json.JsonModel;

public class Ad$Button extends JsonModel {
    public String click_url;
    public String click_value;
    public String color = "#000000";
    public String icon_url;
    public String text;
    public boolean video_supported;

    public int getColor() {
        return Color.parseColor(this.color);
    }
}
