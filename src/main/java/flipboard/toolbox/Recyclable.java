/*
 * RecycleBin calls onAddToBin before storing and onRemoveFromBin after taking out.
 */
package flipboard.toolbox;

/**
 * An object a RecycleBin keeps for reuse; it is told when it goes in and when it is handed out.
 */
public interface Recyclable {
    void onAddToBin(RecycleBin bin);

    void onRemoveFromBin(RecycleBin bin);
}
