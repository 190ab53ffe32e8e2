// Stand-in for Google Mobile Ads' native ad loader's check of custom event extras: extras go with
// the request only when every value is a plain value.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class CustomEventExtrasCheck {
    public CustomEventExtrasCheck() {
    }

    boolean accepts(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && !(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean)) {
                return false;
            }
        }
        return true;
    }
}
