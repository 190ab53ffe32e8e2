/*
 * Builds a settings screen for one connected service account from the launch intent's extras. The
 * account id selects a settings class by reflection. Each public field except STRINGS becomes a
 * row: boolean fields get a checkbox, and enum fields get a tappable value text. Both kinds write
 * to the preferences from Settings.getPrefsFor and to the static field. Labels come from the
 * class's STRINGS map of string resource ids, and sign-out goes through a confirmation dialog.
 */
package flipboard.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.TextDisplay;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.settings.Settings;
import flipboard.toolbox.Format;
import flipboard.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

public class ServiceSettingsActivity extends FlipboardActivity {
    /**
     * Taken from the "account_id" extra; it forms the settings class name, prefixes every label
     * key and identifies the account to remove on sign-out.
     */
    String accountId;
    private ViewGroup itemsContainer;
    /**
     * Preferences for settingsClass; the checkbox and enum-choice listeners commit their values
     * here.
     */
    SharedPreferences prefs2;
    /**
     * Must be set before lookupLabel runs; if it is null, every label falls back to the "label: "
     * text.
     */
    private Class settingsClass;

    @Override
    public final String getScreenName() {
        return "service_settings";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isFinishing()) {
            Bundle extras = this.getIntent().getExtras();
            // Without extras there is no account to describe, so the screen closes instead of
            // rendering empty.
            if (extras == null) {
                this.finish();
            } else {
                this.setContentView(R.layout.service_settings);
                if (FlipboardApplication.instance.tablet) {
                    // On tablets the window takes a fixed width from a dimension resource, and -2
                    // (WRAP_CONTENT) keeps its height fitted to the content.
                    this.getWindow().setLayout(this.getResources().getDimensionPixelSize(R.dimen.service_login_webview_width), -2);
                }

                FLToolbar toolbar = this.getToolbar();
                this.setSupportActionBar(toolbar);
                toolbar.setTitle(extras.getString("account_name"));
                ((FLImageView) this.findViewById(R.id.service_settings_image)).setImage(extras.getString("account_image"));
                ((FLLabelTextView) this.findViewById(R.id.service_settings_username)).setText(extras.getString("account_username"));
                this.accountId = extras.getString("account_id");
                this.itemsContainer = (ViewGroup) this.findViewById(R.id.service_settings_items);

                // The account id names a settings class whose public fields become rows
                String fieldName = Format.format("flipboard.settings.%s%s", accountId.substring(0, 1).toUpperCase(), accountId.substring(1));

                try {
                    // An id such as "abc" yields the class flipboard.settings.Abc. If the class is
                    // missing, the method throws, and the screen shows no rows beyond a logged
                    // warning.
                    settingsClass = Class.forName(fieldName);
                    prefs2 = Settings.getPrefsFor(settingsClass);
                    // getFields returns only public fields, including inherited ones; each is read
                    // statically below.
                    Field[] fields = settingsClass.getFields();

                    for (Field field : fields) {
                        final String name = field.getName();
                        Class type = field.getType();
                        View _view;
                        // STRINGS is the label map that lookupLabel reads, not a user setting, so
                        // it gets no row.
                        if (!name.equals("STRINGS")) {
                            _view = this.getLayoutInflater().inflate(R.layout.settings_click_row, null);
                            TextDisplay text = (TextDisplay) _view.findViewById(R.id.settings_click_row_text);
                            TextDisplay valueView = (TextDisplay) _view.findViewById(R.id.settings_click_row_text_value);
                            CheckBox checkBox = (CheckBox) _view.findViewById(R.id.settings_click_row_checkbox);
                            final View finalView = _view.findViewById(R.id.settings_click_row_image);
                            finalView.setVisibility(View.GONE);
                            text.setText(this.lookupLabel(field.getName()));
                            // Only primitive boolean fields get a checkbox; a Boolean wrapper
                            // falls through to the enum test.
                            Class u = Boolean.TYPE;
                            if (type == u) {
                                checkBox.setVisibility(View.VISIBLE);
                                checkBox.setChecked(field.getBoolean((Object) null));
                                checkBox.setOnClickListener(new ServiceSettingsActivity$1(this, name, checkBox, field));
                            } else if (type.isEnum()) {
                                valueView.setText(this.describeValue(type, field.get((Object) null)));
                                valueView.setVisibility(View.VISIBLE);
                                _view.setOnClickListener(new ServiceSettingsActivity$2(this, field, type, name, valueView));
                            }

                            // Reached for every non-STRINGS field, so a field that is neither
                            // boolean nor enum still shows as a labelled row with no listener.
                            this.itemsContainer.addView(_view);
                        }
                    }

                } catch (Exception e) {
                    // Any failure stops building further rows, while rows already added stay
                    // visible.
                    Log.mainLog.warn("%-e", new Object[]{e});
                }
            }
        }
    }

    /**
     * Prefixes the key with the account id and uses it to look up a string resource id in the
     * settings class's static STRINGS map; for example, account "abc" and key "sync" give
     * "abc_sync". A missing map, a missing key (null unboxing) or a bad id all return "label: "
     * plus the prefixed key.
     */
    String lookupLabel(String stringKey) {
        try {
            stringKey = this.accountId + "_" + stringKey;
            Field field = settingsClass.getDeclaredField("STRINGS");
            Map strings = (Map) field.get((Object) null);
            int id = ((Integer) strings.get(stringKey)).intValue();
            return this.getString(id);
        } catch (Exception e) {
            Log.mainLog.warn("Error looking up label for %s", new Object[]{stringKey});
            return "label: " + stringKey;
        }
    }

    final String describeValue(Class type, Object value) {
        String className = type.getName();
        // Keeps the simple name after the last separator, so a nested enum "pkg.Outer$Mode" gives
        // "Mode". A value LOW then forms "Mode_LOW", which lookupLabel prefixes with the account
        // id.
        int idx = Math.max(className.lastIndexOf(46), className.lastIndexOf('$')) + 1;
        String stringKey = Format.format("%s_%s", className.substring(idx), value);
        return this.lookupLabel(stringKey);
    }

    /**
     * Returns a fallback string instead of throwing; callers that compare it with enum constants
     * find no match.
     */
    static Object readFieldValue(Field field) {
        try {
            return field.get((Object) null);
        } catch (Exception e) {
            Log.mainLog.warn("Failed to get setting value for %s", new Object[]{field});
            return "value: " + field.getName();
        }
    }

    /**
     * Looks up the service's display name for accountId and shows a confirmation dialog with
     * cancel and sign-out buttons; ServiceSettingsActivity$3 performs the sign-out on the positive
     * button.
     */
    public void onSignOutClicked(View view) {
        String serviceName = FlipboardManager.sharedInstance.getConfigService(accountId).getName();

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setNegativeTextRes(R.string.cancel_button);
        dialog.title = Format.format(this.getString(R.string.confirm_sign_out_title_format), new Object[]{serviceName});
        dialog.setPositiveTextRes(R.string.sign_out);
        dialog.message = Format.format(this.getString(R.string.confirm_sign_out_msg_format), new Object[]{serviceName});
        // The callback is attached before show, so the positive button is handled from the
        // dialog's first display.
        dialog.callback = new ServiceSettingsActivity$3(this);

        dialog.show(this.getSupportFragmentManager(), "sign_out");
    }
}
