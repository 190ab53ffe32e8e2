package flipboard.util;

/**
 * Interface for a view that can appear
 * as if it has a scale applied to it.
 */
public interface Scalable {
    /**
     * ViewLayoutAnimation widens its redraw bounds only when this returns more than 1.
     */
    public float getScale();
    public void setScale(float scale);
}
