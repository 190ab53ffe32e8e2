/*
 * Each enabled hint that passes every filter is added to a list for each name it carries. The
 * finished map and the parsed config are then stored on the manager's pendingCache, a HintManager.
 * A null parse throws IOException and keeps the previous hints.
 */
package flipboard.service;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonMapper;
import flipboard.model.ConfigHints;
import flipboard.model.ConfigHints$Hint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * hints.json: the enabled hints that suit this device's language, locale and idiom, filed under
 * each of their tags.
 */
final class FlipboardManager$26 implements RemoteFileListener {
    final FlipboardManager manager;

    FlipboardManager$26(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) throws IOException {
        ConfigHints config = JsonMapper.fromJson(buffer, ConfigHints.class);
        if (config == null) {
            throw new IOException("unreadable " + watchedName);
        }
        HintManager hintManager = manager.pendingCache;
        // Locale and idiom are read once per load, so a language change takes effect only when the
        // file is read again.
        Locale locale = Locale.getDefault();
        String idiom = FlipboardApplication.instance.tablet ? "tablet" : "phone";
        Map<String, List<ConfigHints$Hint>> hintsByName = new HashMap<>();
        if (config.hints != null) {
            for (ConfigHints$Hint hint : config.hints) {
                // A null languages, locales or idioms list means no restriction. For a phone set
                // to en_US, a hint is dropped by languages [fr], by locales [en_GB]
                // (locale.toString() gives en_US), or by idioms [tablet]. The hint manager's
                // inclusion conditions must also hold.
                if (!hint.enabled
                        || (hint.languages != null && !hint.languages.contains(locale.getLanguage()))
                        || (hint.locales != null && !hint.locales.contains(locale.toString()))
                        || (hint.idioms != null && !hint.idioms.contains(idiom))
                        || !hintManager.conditionsMet(hint.inclusionConditions)) {
                    continue;
                }
                // A hint is filed under its tag and under every entry of tags. A hint with neither
                // stays in config but is reachable by no name, and a name found in both appears
                // twice in that list.
                List<String> names = new ArrayList<>();
                if (hint.tag != null) {
                    names.add(hint.tag);
                }
                if (hint.tags != null) {
                    names.addAll(hint.tags);
                }
                for (String name : names) {
                    List<ConfigHints$Hint> hints = hintsByName.get(name);
                    if (hints == null) {
                        hints = new ArrayList<>();
                        hintsByName.put(name, hints);
                    }
                    hints.add(hint);
                }
            }
        }
        // The map is built locally and assigned whole, so readers never see a half-filled map.
        hintManager.config = config;
        hintManager.hintsByName = hintsByName;
    }

    @Override
    public final void onContentString(String message) {
        HintManager.LOG.warn("hints: %s", message);
    }

    @Override
    public final void onError(String message) {
        HintManager.LOG.warn("hints failed: %s", message);
    }
}
