/*
 * Binder that hands the bound MediaPlayerService to clients through its package-private field.
 */
package flipboard.service.audio;

import android.os.Binder;

public final class ServiceBinder extends Binder {

    MediaPlayerService service;

    public ServiceBinder(MediaPlayerService mediaPlayerService) {
        service = mediaPlayerService;
    }
}
