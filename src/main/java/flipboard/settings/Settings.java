/*
 * Loads per-service settings into static fields by reflection. getPrefsFor opens a class's
 * preferences file and, the first time it sees that class, copies each stored boolean or enum
 * value into the public static field of the same name.
 */
package flipboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Per-service settings. A service with settings has a class in this package named after its id
 * with the first letter upper-cased (facebook: Facebook). Its public static fields are the
 * settings: a boolean shows as a checkbox, an enum as a chooser; its static STRINGS map gives
 * the label string of each "service_field" and "service_Enum_CONSTANT" key. A class's values are
 * kept in preferences of its own, under the field names (an enum by its constant's name).
 */
public final class Settings {
    /**
     * Classes whose fields have already been filled; only the synchronized getPrefsFor touches it.
     */
    private static final Set<Class<?>> loaded = new HashSet<Class<?>>();

    private Settings() {
    }

    /**
     * The preferences of a settings class. The first call also reads the stored values into the
     * class's fields.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized SharedPreferences getPrefsFor(Class<?> settingsClass) {
        // The file is "settings_" plus the lower-cased simple class name, so Facebook uses
        // settings_facebook; Locale.US keeps that independent of the device language.
        SharedPreferences prefs = FlipboardApplication.instance.getSharedPreferences(
                "settings_" + settingsClass.getSimpleName().toLowerCase(Locale.US), Context.MODE_PRIVATE);
        // add returns false for a class seen before, so fields are read once; the class is marked
        // before reading, so a failing field is not retried.
        if (loaded.add(settingsClass)) {
            for (Field field : settingsClass.getFields()) {
                String name = field.getName();
                if (!Modifier.isStatic(field.getModifiers()) || !prefs.contains(name)) {
                    continue;
                }
                try {
                    if (field.getType() == Boolean.TYPE) {
                        field.setBoolean(null, prefs.getBoolean(name, false));
                    } else if (field.getType().isEnum()) {
                        // A stored name that matches no constant throws, is logged below and
                        // leaves the field unchanged; fields of other types are skipped.
                        field.set(null, Enum.valueOf((Class) field.getType(), prefs.getString(name, null)));
                    }
                } catch (Exception e) {
                    Log.mainLog.warn("can't read setting %s: %s", field, e);
                }
            }
        }
        return prefs;
    }
}
