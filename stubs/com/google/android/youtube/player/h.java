// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (ProGuard name
// player.h). The player service is missing here: initializing tells the listener SERVICE_MISSING
// on the main thread.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class h extends Fragment {
    /** newInstance(). */
    public static h a() {
        return new h();
    }

    /** initialize(developerKey, listener). */
    public void a(String developerKey, final f listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(h.this, a.a(getActivity()));
            }
        });
    }
}
