/*
 * Keeps a Flap's cached server and ad server base URLs in step with the settings preferences,
 * using the same defaults Flap uses.
 */
package flipboard.service;

import android.content.SharedPreferences;

import flipboard.activities.SettingsFragment;

final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final Flap flap;

    PreferenceListener(Flap flap) {
        this.flap = flap;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Other keys are ignored; if either URL key is removed, getString returns the default, so
        // the cached URL falls back to it.
        if (key.equals("server_baseurl")) {
            flap.serverBaseUrl = prefs.getString("server_baseurl", "https://fbprod.flipboard.com");
        } else if (key.equals("adserver_baseurl")) {
            flap.adServerBaseUrl = prefs.getString("adserver_baseurl", SettingsFragment.defaultAdServerUrl());
        }
    }
}
