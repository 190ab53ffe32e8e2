/*
 * Binds search results to list rows, giving every occurrence of each keyword in an item's text a
 * background colour. getView reuses a recycled row through the LabelHolder kept in its tag, or
 * inflates a new one. The text is lowercased before searching. If normalization would change the
 * text, matching runs on a normalized copy, and a per-character map translates match offsets back
 * to the original.
 */
package com.helpshift.rows;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.helpshift.ColorIds;
import com.helpshift.LayoutIds;
import com.helpshift.SearchItem;
import com.helpshift.web.Normalizer;
import com.helpshift.web.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends ArrayAdapter {

    private List<SearchItem> items;
    private LayoutInflater inflater;
    private Context context;

    public SearchResultAdapter(Context context, int rid, List<SearchItem> items) {
        super(context, rid, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public final View getView(int pos, View oldView, ViewGroup par) {
        View view = oldView;
        LabelHolder holder = null;
        // No recycled view, so inflate one and cache its label in a LabelHolder tag, letting reuse
        // skip findViewById.
        if (view == null) {
            view = inflater.inflate(LayoutIds.searchRow, null);
            holder = new LabelHolder((byte) 0);
            holder.label = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            holder = (LabelHolder) view.getTag();
        }
        SearchItem item = items.get(pos);
        ArrayList<String> keywords = item.keywords;
        String str = item.text;
        if (keywords != null && keywords.size() > 0) {
            int color = ColorUtils.resolveColor(context, ColorIds.highlight);
            // Spans go on the original-case text; lowercasing below only changes the search copy.
            Spannable spannable = new SpannableString(str);

            // Normalization leaves the text unchanged, so offsets in the lowercased copy index the
            // spannable directly.
            if (str.equals(Normalizer.normalize(str))) {
                str = str.toLowerCase();
                int si;
                for (String s : keywords) {
                    // Keywords shorter than three characters are never highlighted.
                    if (s.length() >= 3) {
                        si = TextUtils.indexOf(str, s, 0);
                        while (si >= 0) {
                            // mark it
                            spannable.setSpan(new BackgroundColorSpan(color), si, si + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Resume after the match so spans never overlap; e.g. "aaa" in
                            // "aaaaaa" marks 0-3, then 3-6.
                            si = TextUtils.indexOf(str, s, si + s.length());
                        }
                    }
                }
            } else {
                // each normalized char remembers the index of the original char it came from
                String normalizedText = "";
                ArrayList<Integer> origPositionMap = new ArrayList<Integer>();
                String norm;
                // Each char is normalized alone, so a char expanding to two output chars records
                // its index twice, e.g. 2, 2.
                for (int i = 0, l = str.length(); i < l; i++) {
                    norm = Normalizer.normalize(String.valueOf(str.charAt(i)));
                    for (int j = 0; j < norm.length(); j++) {
                        normalizedText += norm.charAt(j);
                        origPositionMap.add(i);
                    }
                }

                normalizedText = normalizedText.toLowerCase();
                int si;
                for (String ks : keywords) {
                    ks = ks.toLowerCase();
                    if (ks.length() >= 3) {
                        si = TextUtils.indexOf(normalizedText, ks, 0);
                        // The span runs from the original index of the match's first char to one
                        // past that of its last; e.g. map [0,1,1,2] with a length-2 match at 1
                        // gives span 1 to 2.
                        while (si >= 0) {
                            // mark it
                            spannable.setSpan(new BackgroundColorSpan(color), origPositionMap.get(si), origPositionMap.get(si + ks.length() - 1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            si = TextUtils.indexOf(normalizedText, ks, si + ks.length());
                        }
                    }
                }
            }

            holder.label.setText(spannable);
        } else {
            // Null or empty keywords: plain text, no spans.
            holder.label.setText(str);
        }
        return view;
    }
}
