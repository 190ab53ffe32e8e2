package flipboard.gui;

/**
 * Told when the user acts in a bottom sheet, so the sheet can open fully.
 */
public interface SheetActionListener extends CommentaryActionListener {
}
