/*
 * Callbacks that receive a watched remote file's contents, or an error message.
 */
package flipboard.service;

import java.io.IOException;

public interface RemoteFileListener {
    void onContentString(String message);

    void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) throws IOException;

    void onError(String message);
}
