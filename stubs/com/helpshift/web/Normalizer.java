// Stand-in for the Helpshift SDK's search normalizer: text as search compares it, with accents
// and other combining marks taken off (so "café" matches "cafe").
package com.helpshift.web;

public final class Normalizer {
    private Normalizer() {
    }

    public static String normalize(String text) {
        return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFKD).replaceAll("\\p{M}+", "");
    }
}
