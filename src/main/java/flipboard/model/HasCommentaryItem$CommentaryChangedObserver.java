/*
 * Receives a call each time a watched item's commentary is set or announced.
 */
package flipboard.model;

public interface HasCommentaryItem$CommentaryChangedObserver {
    void onCommentaryChanged(HasCommentaryItem item);
}
