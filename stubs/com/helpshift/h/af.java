// Stand-in for the Helpshift SDK's search normalizer under its ProGuard name (h.af), as the FAQ
// page client z calls it.
package com.helpshift.h;

import com.helpshift.web.Normalizer;

public final class af {
    private af() {
    }

    /** The text as search compares it. */
    public static String a(String text) {
        return Normalizer.normalize(text);
    }
}
