// Stand-in for the Helpshift SDK's FAQ search result: the question's text, the search terms to
// highlight in it, and the id of the question.
package com.helpshift;

import java.util.ArrayList;

public final class SearchItem {
    public final String id;
    public final String text;
    public final ArrayList<String> keywords;

    public SearchItem(String id, String text, ArrayList<String> keywords) {
        this.id = id;
        this.text = text;
        this.keywords = keywords;
    }

    @Override
    public String toString() {
        return text;
    }
}
