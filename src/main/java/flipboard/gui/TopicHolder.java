/*
 * Caches the single label view of a topic row.
 */
package flipboard.gui;

final class TopicHolder {
    FLLabelTextView text;
}
