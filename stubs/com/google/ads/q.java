// Stand-in for Google Mobile Ads' native ad loader's check of custom event extras (ProGuard name
// com.google.ads.q): extras go with the request only when every value is a plain value.
package com.google.ads;

import android.os.Bundle;

public final class q {
    public q() {
    }

    boolean a(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && !(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) {
                return false;
            }
        }
        return true;
    }
}
