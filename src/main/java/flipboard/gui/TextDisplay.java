/*
 * Text, size, margins, shadow, colour and visibility operations of a view that shows text.
 */
package flipboard.gui;

public interface TextDisplay {
    CharSequence getText();

    float getTextSize();

    void setMargins(int start, int end);

    void setShadowLayer(float radius, float dx, float dy, int color);

    void setText(CharSequence text);

    void setTextColor(int color);

    void setVisibility(int visibility);
}
