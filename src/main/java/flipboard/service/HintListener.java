package flipboard.service;

/**
 * Hint activity listener.
 *
 */
public interface HintListener {
    /**
     * Called only after a hint was actually shown, with that hint's id.
     */
    void onHintShown(String hintId);
}
