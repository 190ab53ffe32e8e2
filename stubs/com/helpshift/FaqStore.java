// Part of the Helpshift SDK stand-in: the FAQ questions, read from the app's local data. They come
// from the asset helpshift/faqs.json when the app has it, a JSON array of
// {"id", "title", "body" (HTML), "tags": [...], "feedback": true|false}; otherwise from a small
// built-in set. There is no Helpshift server to fetch them from.
package com.helpshift;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FaqStore {
    static final String ASSET = "helpshift/faqs.json";

    private static List<Faq> faqs;

    private FaqStore() {
    }

    public static synchronized List<Faq> all(Context context) {
        if (faqs == null) {
            List<Faq> loaded = fromAsset(context);
            faqs = Collections.unmodifiableList(loaded != null ? loaded : builtIn());
        }
        return faqs;
    }

    public static Faq find(Context context, String id) {
        for (Faq faq : all(context)) {
            if (faq.id.equals(id)) {
                return faq;
            }
        }
        return null;
    }

    /** The questions that contain every search term (in the title, body or tags). */
    public static List<Faq> search(Context context, List<String> terms) {
        List<Faq> found = new ArrayList<>();
        for (Faq faq : all(context)) {
            String text = com.helpshift.web.Normalizer.normalize(
                    (faq.title + " " + faq.body.replaceAll("<[^>]*>", " ") + " " + faq.tags).toLowerCase());
            boolean all = true;
            for (String term : terms) {
                if (!text.contains(com.helpshift.web.Normalizer.normalize(term))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                found.add(faq);
            }
        }
        return found;
    }

    private static List<Faq> fromAsset(Context context) {
        try {
            InputStream in = context.getAssets().open(ASSET);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            List<Faq> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                List<String> tags = new ArrayList<>();
                JSONArray tagArray = o.optJSONArray("tags");
                for (int t = 0; tagArray != null && t < tagArray.length(); t++) {
                    tags.add(tagArray.getString(t));
                }
                list.add(new Faq(o.optString("id", String.valueOf(i)), o.getString("title"),
                        o.optString("body", ""), tags, o.optBoolean("feedback", true)));
            }
            return list;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static List<Faq> builtIn() {
        return Arrays.asList(
                new Faq("1", "How do I add topics to my feed?",
                        "<p>Open the content guide, pick a topic and tap <b>Follow</b>. Stories from the topic then appear in your home feed.</p>",
                        Arrays.asList("topic", "follow", "feed"), true),
                new Faq("2", "How do I collect stories in a magazine?",
                        "<p>Tap the <b>+</b> button under a story and choose a magazine, or create a new one by giving it a name. The story is added at once.</p>",
                        Arrays.asList("magazine", "flip", "save"), true),
                new Faq("3", "How do I change which notifications I get?",
                        "<p>Open <b>Settings</b> and then <b>Notifications</b>, and switch each kind on or off.</p>",
                        Arrays.asList("notification", "push", "settings"), true),
                new Faq("4", "Why does a section not load?",
                        "<p>Check that the device is online, then pull down on the section to refresh it. If it still fails, try again later.</p>",
                        Arrays.asList("error", "offline", "loading"), true));
    }
}
