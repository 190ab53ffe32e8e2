/*
 * Exposes a getter and a setter for the unknown JSON data a model carries.
 */
package flipboard.model;

/**
 * A model that keeps the JSON keys it has no field for, so they are written back unchanged.
 */
public interface PreserveUnknownElements {
    FLObject getUnknownElements();

    void setUnknownElements(FLObject data);
}
