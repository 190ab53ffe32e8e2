package flipboard.gui.flipping;

import flipboard.toolbox.rx.EnumHolder;

/**
 * The message that encompasses the flipping view, index and message type.
 */
public final class FlipMessage implements EnumHolder {
    /**
     * The flipping view
     */
    public FlipContainer view;
    /**
     * The view index
     */
    public int viewIndex;
    /**
     * The current view.
     */
    public FlippingContainer currentView;
    /**
     * The direction of the flip.
     */
    public FlipUtil$Direction direction;
    /**
     * The message type.
     */
    public FlipUtil$Message message;

    /**
     * Get the message type.
     */
    @Override
    public Enum getEnum() {
        // Typed dispatch uses the message kind as the key.
        return message;
    }

    private FlipMessage() {
    }

    /**
     * Create a message with the given flipping view, message type and direction.
     */
    public static FlipMessage create(FlipContainer view, FlipUtil$Message message, FlipUtil$Direction direction) {
        FlipMessage m = new FlipMessage();
        m.message = message;
        m.view = view;
        m.direction = direction;
        m.viewIndex = view.getCurrentViewIndex();
        m.currentView = view.getCurrentView();
        return m;
    }
}
