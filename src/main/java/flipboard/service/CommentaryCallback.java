/*
 * Callback type for requests whose result is a CommentaryResult.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

public interface CommentaryCallback extends ResultCallback2<CommentaryResult> {
}
