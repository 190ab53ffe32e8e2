package flipboard.service;

/**
 * Holds text together with an enabled flag. The no-argument form leaves text null and enabled
 * false.
 */
public final class FlaggedText {
    public String text;

    public boolean enabled;

    public FlaggedText() {

    }

    /**
     * Create a new flagged text instance.
     */
    public FlaggedText(String s) {
        enabled = true;
        text = s;
    }
}
