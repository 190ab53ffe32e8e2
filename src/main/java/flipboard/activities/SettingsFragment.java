/*
 * Builds and runs the app's settings screens from one preference fragment. An integer argument
 * from 0 to 7 picks which screen it shows, and each screen loads its own XML resource and wires
 * its entries. Values are read from and written to the "flipboard_settings" shared preferences
 * held in prefs, while some choices also go straight to singletons such as NetworkManager,
 * FlipboardWidgetManager and FlipboardApplication. Clicks arrive in onPreferenceTreeClick, which
 * opens nested screens, activities or dialogs; string edits flow through changeListener, and
 * checkbox-style edits through onPreferenceChange. The created flag is set only at the end of
 * onCreate, so shared listeners can tell initial binding from user edits, and launchedFromDialog
 * makes some dialogs finish the host activity after a choice.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.AsyncBitmapDrawable;
import flipboard.gui.FLEditText;
import flipboard.gui.dialog.CenteredDialog;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.EditTextDialog;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.gui.settings.FLPreference;
import flipboard.io.DownloadCache;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionPageTemplate;
import flipboard.model.UserState;
import flipboard.model.UserState$State;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.Account;
import flipboard.service.FlaggedText;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.HipChatClient$HipChatNetwork;
import flipboard.service.HipChatClient$1;
import flipboard.service.HockeyAppCrashListener;
import flipboard.service.RemoteFileListener;
import flipboard.service.RemoteFileWatcher;
import flipboard.service.Section;
import flipboard.service.SectionSync;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.FlipboardNavigator;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;
import flipboard.widget.FlipboardWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.ExceptionHandler;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Preference screens for the app settings; each section is loaded from an xml/prefs_*.xml resource.
 */
public final class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

	/**
	 * True when the VM heap limit is above 63 MiB (66060288 bytes); a 64 MiB limit of 67108864
	 * bytes gives true. The advanced screen uses it both as the GIF animation default and to
	 * decide whether that entry stays on screen.
	 */
	public static final boolean hasLargeHeap = Runtime.getRuntime().maxMemory() > 63 * 1024 * 1024;

	/**
	 * In this class only the length of this array is read; a length of zero disables the Labs
	 * entry on the general screen and gives it an explanatory summary.
	 */
	private static final String[] labKeys = {
		"always_allow_rotation",
		"detail_to_detail_on_phone",
		"pref_key_enable_conversations",
		"pref_key_test_activity_lab"
	};
	/**
	 * Empty, so whenever the internal category is kept on the general screen, the Experiments
	 * entry is disabled.
	 */
	private static final String[] experimentKeys = {
	};

	/**
	 * Built-in server hosts that showServerUrlDialog merges into the stored extra hosts each time
	 * it opens, so they always appear in the picker; Reset empties only the stored extras.
	 */
	public static final HashSet<String> defaultServerUrls = new HashSet<String>(Arrays.asList(
		"https://prod.feedapp.example",
		"https://dev1.feedapp.example",
		"https://dev2.feedapp.example",
		"https://dev3.feedapp.example",
		"https://china.feedapp.example",
		"https://staging.feedapp.example",
		"https://beta.feedapp.example",
		"https://prod2.feedapp.example"));

	public static final String appVersion = FlipboardApplication.getVersionString();
	/**
	 * Splits a version string into a numeric base, an optional "-override" marker and an optional
	 * trailing suffix; for "5.2.1-override-beta" the groups are "5.2.1", "-override" and "-beta",
	 * and for plain "5.2.1" groups 2 and 3 are null.
	 */
	private static final Pattern versionPattern = Pattern.compile("([0-9\\.]+)(-override)*(-.*)*");
	/**
	 * Numeric part of appVersion, e.g. "5.2.1" for "5.2.1-beta"; the version dialog compares the
	 * user's entry with it to decide whether an override is stored at all.
	 */
	static final String baseVersion;
	static {
		// matches() has to run on the matcher before group(1) can be read from it.
		Matcher matcher = versionPattern.matcher(appVersion);
		matcher.matches();
		baseVersion = matcher.group(1);
	}

	/**
	 * Built-in ad hosts merged into the stored extra ad hosts by showAdServerDialog, just as
	 * defaultServerUrls are for the main server.
	 */
	public static final HashSet<String> defaultAdServerUrls = new HashSet<String>(Arrays.asList(
		"https://ad-beta.feedapp.example",
		"https://ad.feedapp.example"
	));

	/**
	 * Returns the beta ad host when useBackgroundExecutor is true and the production ad host
	 * otherwise; it seeds adserver_baseurl on the tools screen and is what the ad server Reset
	 * button writes.
	 */
	public static String defaultAdServerUrl() {
		return FlipboardManager.sharedInstance.useBackgroundExecutor ? "https://ad-beta.feedapp.example" : "https://ad.feedapp.example";
	}

	/**
	 * showLocaleDialog treats the first entry as clearing the override and the last as opening a
	 * free-text prompt, and matches a stored value only against the entries from index 1 onward.
	 */
	public static final String[] localeOptions = new String[] {
		"System Provided",
		"en_US",
		"en_UK",
		"en_AU",
		"en_CA",
		"fr_FR",
		"de_DE",
		"es_ES",
		"it_IT",
		"nl_NL",
		"ja_JP",
		"zh_CN",
		"zh_TW",
		"zh_HK",
		"ko_KR",
		"pt_BR",
		"pt_PT",
		"Custom..."
	};

	/**
	 * Row 0 removes the location override and row 1 stores a fixed value; updateSummary shows
	 * "China" for any stored value.
	 */
	public static final String[] locationOptions = new String[] {
		"No Override",
		"China",
	};

	final FlipboardManager manager = FlipboardManager.sharedInstance;
	/**
	 * context and activity both point at the host set in onCreate; the cast there means the host
	 * has to be a FlipboardActivity.
	 */
	Context context;
	FlipboardActivity activity;
	/**
	 * False while onCreate binds preferences, so changeListener skips saving the app mode and
	 * showing restart prompts during that first pass.
	 */
	boolean created = false;
	/**
	 * Set when the fragment is opened with a preference key to click; the widget, data-usage and
	 * content-guide choices then finish the activity with RESULT_OK.
	 */
	boolean launchedFromDialog = false;
	SharedPreferences prefs;
	/**
	 * The first font size call, made by bindPreference, only sets this flag; every later change
	 * restarts the activity.
	 */
	boolean fontSizeChanged = false;

	/**
	 * Static, so a template picked on the tools screen stays forced for every instance in the
	 * process until "Not forced" is chosen; updateSummary shows its name.
	 */
	public static SectionPageTemplate forcedSectionTemplate;

	/**
	 * Example: ("rss", "42") gives "pref_key_rss_feed_shown_42".
	 */
	public static String getFeedShownKey(String type, String id) {
		return String.format("pref_key_%s_feed_shown_%s", type, id);
	}

	/**
	 * key picks the screen in onCreate (0 general, 1 notifications, 2 advanced, 3 content cache, 4
	 * tools, 5 labs, 6 logs, 7 experiments), and any other value adds no preferences; preference
	 * may be null, otherwise it names an entry that onCreate clicks once the screen is built.
	 */
	public static SettingsFragment newInstance(int key, String preference) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle bundle = new Bundle(1);
		bundle.putInt("pref_section_key", key);
		bundle.putString("pref_dialog", preference);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Loads the screen chosen by pref_section_key and wires its entries, one switch case per
	 * screen, and then clicks the optional pref_dialog key as if the user had tapped it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		activity = (FlipboardActivity) context;
		// prefs opens the same file that the preference manager is pointed at below, so values
		// written through prefs and values persisted by the preference widgets end up together.
		prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
		/**
		 * Store the preferences of these screens in flipboard_settings instead of the default file.
		 */
		getPreferenceManager().setSharedPreferencesName("flipboard_settings");

		Bundle arguments = getArguments();
		int key = arguments.getInt("pref_section_key");
		String dialogKey = arguments.getString("pref_dialog");

		switch (key) {
			case 0: {
				addPreferencesFromResource(R.xml.prefs_general);

				/**
				 * Populate the About summary and launch AboutActivity from it.
				 */
				PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_cat_general");
				Preference about = findPreference("pref_about");
				updateSummary(about);
				// These intents are started by the preference framework, because
				// onPreferenceTreeClick returns false for keys it doesn't list.
				about.setIntent(new Intent(context, AboutActivity.class));

				/**
				 * Edit profile, sign up, sign in, and sign out.
				 */
				Preference editProfile = findPreference("pref_edit_profile");
				Preference signUp = findPreference("pref_sign_up");
				Preference signIn = findPreference("pref_sign_in");
				Preference signOut = findPreference("pref_sign_out");

				// Each branch removes the two entries that don't apply, so only one pair of
				// account actions stays visible.
				if (manager.currentUser.isLoggedOut()) {
					/**
					 * If the user is logged out, remove Edit Profile and Sign Out and point Sign Up
					 * and Sign In at their activities.
					 */
					generalCategory.removePreference(editProfile);
					generalCategory.removePreference(signOut);

					signUp.setIntent(new Intent(context, CreateAccountActivity.class)
							.putExtra("extra_nav_from", "settings"));
					signIn.setIntent(new Intent(context, LoginActivity.class));
				} else {
					/**
					 * If the user is logged in, remove Sign Up and Sign In.
					 */
					generalCategory.removePreference(signUp);
					generalCategory.removePreference(signIn);
				}

				/**
				 * Remove authorization code capture when it is not enabled.
				 */
				if (!FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
					Preference authorize = findPreference("pref_authorize_web_login");
					generalCategory.removePreference(authorize);
				}

				PreferenceCategory optionsCategory = (PreferenceCategory) findPreference("pref_cat_options");

				/**
				 * Read Later
				 */
				Preference readLater = findPreference("pref_read_later");
				updateSummary(readLater);
				readLater.setIntent(new Intent(context, ReadLaterActivity.class));

				/**
				 * Blocked Users
				 */
				Preference blockedUsers = findPreference("pref_blocked_users");
				// Same intent mechanism as About: the click isn't handled in
				// onPreferenceTreeClick, so the framework starts the activity.
				blockedUsers.setIntent(new Intent(context, ManageBlockedUsersActivity.class));

				/**
				 * The China release has no international content guides.
				 */
				if (FlipboardManager.isChinaRelease) {
					optionsCategory.removePreference(findPreference("pref_international_content_guides"));
				} else {
					// Load and populate content guides
					loadContentGuide(false);
				}

				/**
				 * Font size, muted sources, widget updates, data usage, app mode and content cache.
				 */
				bindPreference(findPreference("pref_font_size"));
				// These keys get text from updateSummary rather than a change listener because
				// they are edited through dialogs or activities in onPreferenceTreeClick, which
				// refresh the summary afterwards.
				updateSummary(findPreference("pref_muted_sources"));
				updateSummary(findPreference("pref_widget_updates"));
				updateSummary(findPreference("pref_reduce_data"));


				ListPreference appModePref = (ListPreference) findPreference("pref_app_mode");
				// showAppMode defaults to false, so the app mode picker is removed from the
				// general screen unless that flag was stored; the tools screen binds it without
				// this check.
				if (prefs.getBoolean("showAppMode", false)) {
					bindPreference(appModePref);
				} else {
					optionsCategory.removePreference(appModePref);
				}

				updateSummary(findPreference("pref_content_cache"));

				populateAccountSettings();

				/**
				 * Labs
				 */
				if (manager.useBackgroundExecutor) {
					if (labKeys.length == 0) {
						Preference labs = findPreference("pref_key_labs");
						labs.setEnabled(false);
						labs.setSummary("No labs available right now");
					}

					if (experimentKeys.length == 0) {
						Preference experiments = findPreference("pref_key_experiments");
						experiments.setEnabled(false);
						experiments.setSummary("No experiments available right now");
					}
				} else {
					PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen_general");
					PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("pref_cat_internal");
					preferenceScreen.removePreference(preferenceCategory);
				}

				break;
			}
			case 1: {
				addPreferencesFromResource(R.xml.prefs_notifications);
				populateNotificationSettings();
				break;
			}
			case 2: {
				addPreferencesFromResource(R.xml.prefs_advanced);
				PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("pref_cat_advanced");

				// Animate GIFs
				Preference animateGifs = findPreference("animate_gifs");
				// The default follows hasLargeHeap, and with a small heap the entry is removed, so
				// it can't be turned on from this screen.
				animateGifs.setDefaultValue(hasLargeHeap);
				if (!hasLargeHeap) {
					advancedCategory.removePreference(animateGifs);
				}

				Preference fullscreen = findPreference("fullscreen");
				// fullscreen is handled by this fragment's onPreferenceChange, which applies the
				// window flag at once.
				fullscreen.setOnPreferenceChangeListener(this);

				Preference fetchForOffline = findPreference("pref_fetch_for_offline");
				// Removed from the advanced screen every time it is loaded.
				advancedCategory.removePreference(fetchForOffline);
				break;
			}
			case 3: {
				addPreferencesFromResource(R.xml.prefs_content_cache);

				Preference cacheStatus = findPreference("pref_content_cache_status");
				// The summary shows the cache's tracked size and entry count, and a total that
				// adds the measured size of downloadDir to the tracked size; tracked 10 MB plus 30
				// MB measured shows a total of 40 MB.
				File downloadDir = DownloadCache.instance.downloadDir;
				long downloadDirSize = DownloadCache.instance.totalSize;
				String displaySize = StringUtil.formatFileSize(downloadDirSize);
				String numObjects = String.valueOf(DownloadCache.instance.entryCount);
				long totalSize = 0;
				try {
					totalSize = ViewUtil.getDirectorySize(downloadDir);
				} catch (Exception e) {
					ExceptionHandler.saveException(e, new HockeyAppCrashListener());
				}
				String totalDisplaySize = StringUtil.formatFileSize(totalSize + downloadDirSize);
				cacheStatus.setSummary(Format.format(getString(R.string.settings_content_cache_header_format), displaySize, numObjects, totalDisplaySize));

				bindPreference(findPreference("cache_location"));
				bindPreference(findPreference("cache_size"));

				// Records a pending OK result with request code 2 on the host, which must be a
				// SettingsActivity for this cast; request code 2 is the branch in onActivityResult
				// that refreshes the content cache summary.
				SettingsActivity settingsActivity = (SettingsActivity) activity;
				settingsActivity.pendingRequestCode = 2;
				settingsActivity.pendingResultCode = Activity.RESULT_OK;
				settingsActivity.hasPendingResult = true;

				break;
			}
			case 4: {
				addPreferencesFromResource(R.xml.prefs_tools);

				Preference host = findPreference("server_baseurl");
				// Seeding the default before bindPreference makes the first summary show a real
				// host instead of the empty string that bindPreference uses for missing keys; the
				// version, proxy and ad host entries below are seeded the same way.
				if (!prefs.contains("server_baseurl")) {
					prefs.edit().putString("server_baseurl", "https://prod.feedapp.example").apply();
				}
				bindPreference(host);

				Preference appVersionPref = findPreference("app_version_value");
				if (!prefs.contains("app_version_value")) {
					prefs.edit().putString("app_version_value", appVersion).apply();
				}
				bindPreference(appVersionPref);

				Preference flipMagProxy = findPreference("flipmag_proxy_server");
				if (!prefs.contains("flipmag_proxy_server")) {
					prefs.edit().putString("flipmag_proxy_server", "http://cdn.feedapp.example/mag-beta/mag").apply();
				}
				bindPreference(flipMagProxy);

				Preference adServerUrl = findPreference("adserver_baseurl");
				if (!prefs.contains("adserver_baseurl")) {
					prefs.edit().putString("adserver_baseurl", defaultAdServerUrl()).apply();
				}
				bindPreference(adServerUrl);

				updateSummary(findPreference("locale_override"));
				updateSummary(findPreference("location_override"));
				updateSummary(findPreference("override_rss_html"));

				bindPreference(findPreference("pref_app_mode"));
				bindPreference(findPreference("pref_key_text_override"));
				bindPreference(findPreference("pref_key_flip_orientation"));

				updateSummary(findPreference("pref_key_force_section_template"));

				// The leak detection and video ad replacement toggles are removed from the tools
				// screen's general category right after loading.
				Preference leakCanary = findPreference("pref_key_enable_leak_canary");
				((PreferenceCategory)findPreference("pref_cat_general")).removePreference(leakCanary);

				Preference replaceNativeAdsWithVideo = findPreference("pref_key_replace_native_ads_with_video");
				((PreferenceCategory)findPreference("pref_cat_general")).removePreference(replaceNativeAdsWithVideo);

				break;
			}
			case 5: {
				addPreferencesFromResource(R.xml.prefs_labs);
				Preference testActivity = findPreference("pref_key_test_activity_lab");
				// The intent is started by the framework, since onPreferenceTreeClick doesn't
				// handle this key.
				testActivity.setIntent(new Intent(activity, TestActivity.class));
				Preference converstations = findPreference("pref_key_enable_conversations");
				// Routed through changeListener, which offers a restart once created is true.
				converstations.setOnPreferenceChangeListener(changeListener);
				break;
			}
			case 6: {
				addPreferencesFromResource(R.xml.prefs_configure_logs);
				populateLogSettings();
				break;
			}
			case 7: {
				addPreferencesFromResource(R.xml.prefs_experiments);
				break;
			}
		}

		// From here on changeListener treats calls as user edits: it saves the app mode and may
		// show restart dialogs.
		created = true;
		if (dialogKey != null) {
			launchedFromDialog = true;
			Preference preference = findPreference(dialogKey);
			if (preference != null) {
				// Calling onPreferenceTreeClick directly runs only this fragment's own handling,
				// so an intent attached to the preference is not started; a key that isn't on the
				// loaded screen is ignored.
				onPreferenceTreeClick(getPreferenceScreen(), preference);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// findPreference returns null on every screen except the general one, hence the check
		// before refreshing.
		Preference about = findPreference("pref_about");
		/** Update the about summary when returning */
		if (about != null) {
			updateSummary(about);
		}
	}

	/**
	 * Watcher returned by manager.loadFile and the listener registered on it; loadContentGuide
	 * replaces both, and onDestroy detaches the listener so callbacks stop once the fragment is
	 * gone.
	 */
	RemoteFileWatcher contentGuideRequest;
	RemoteFileListener contentGuideListener;


	@Override
	public void onDestroy() {
		super.onDestroy();

		if (contentGuideRequest != null && contentGuideListener != null) {
			contentGuideRequest.removeListener(contentGuideListener);
			contentGuideRequest = null;
			contentGuideListener = null;
		}

		// Notification toggles only change notificationSettings in memory; they are handed to the
		// user object here, once, and only if at least one toggle was clicked.
		if (notificationsChanged) {
			manager.currentUser.setPushNotificationSettings(notificationSettings);
		}
	}

	boolean notificationsChanged;
	/**
	 * Working copy of the push settings, filled by populateNotificationSettings and changed by
	 * each toggle.
	 */
	FLObject notificationSettings;

	/**
	 * Adds one checkbox per key in the config's PushNotificationSettings list, titled with that
	 * key's dynamic string and checked from notificationSettings; a null list adds nothing, and
	 * toggles are written to notificationSettings rather than to prefs.
	 */
	private void populateNotificationSettings() {
		UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.general)
				.set(UsageEvent$CommonEventData.type, "notification_settings")
				.submit();

		notificationSettings = manager.currentUser.getPushNotificationSettings();
		// Missing settings start as an empty object, so each checkbox's starting state comes from
		// getBoolean on an absent key.
		if (notificationSettings == null) {
			notificationSettings = new FLObject();
		}

		PreferenceCategory notificationCategory = (PreferenceCategory) findPreference("pref_cat_notifications");
		List<String> settingsList = manager.getConfigSetting().PushNotificationSettings;
		if (settingsList != null) {
			for (final String key : settingsList) {
				FLCheckBoxPreference preference = new FLCheckBoxPreference(context);
				// Not persistent, so the framework doesn't store these toggles in
				// flipboard_settings.
				preference.setPersistent(false);
				preference.setKey(key);
				preference.setTitle(manager.getDynamicString(key));
				preference.setChecked(notificationSettings.getBoolean(key));

				preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
						// The new state is the opposite of the stored setting. If the key is
						// missing, the state before this toggle is used as the stored value.
						boolean enableType = !notificationSettings.getBoolean(checkBoxPreference.getKey(), !checkBoxPreference.isChecked());
						// A stored true gives enableType false, which is written back under the
						// same key, and the reverse.
						notificationSettings.set(checkBoxPreference.getKey(), enableType);

						notificationsChanged = true;

						// The event type comes from the displayed title, lower-cased with spaces
						// turned into underscores, so "Breaking News" becomes "breaking_news"; the
						// action follows the box's current checked state.
						String type = checkBoxPreference.getTitle().toString().toLowerCase().replaceAll(" ", "_");
						UsageEvent$EventAction action = checkBoxPreference.isChecked() ? UsageEvent$EventAction.subscribe : UsageEvent$EventAction.unsubscribe;
						UsageEvent.create(action, UsageEvent$EventCategory.push_message)
								.set(UsageEvent$CommonEventData.type, type)
								.submit();

						return true;
					}
				});

				notificationCategory.addPreference(preference);
			}
		}
	}

	/**
	 * Add an entry for each logged-in service that has a settings class.
	 */
	private void populateAccountSettings() {
		final PreferenceCategory accountCategory = (PreferenceCategory) findPreference("pref_cat_account_settings");

		List<ConfigService> settingServices = null;
		for (ConfigService service : manager.getLoggedInServices()) {
			// Setting services have corresponding classes specific to each service. That way
			// we know which classes we should load.
			String className = Format.format("flipboard.settings.%s%s", service.id.substring(0, 1).toUpperCase(), service.id.substring(1));

			try {
				// The class name upper-cases the first letter of the service id, so id "abc" looks
				// for flipboard.settings.Abc; a service without such a class is skipped without
				// any message.
				Class.forName(className);
				if (settingServices == null) {
					settingServices = new ArrayList<ConfigService>();
				}

				settingServices.add(service);
			} catch (ClassNotFoundException e) {
			}
		}

		// settingServices stays null until the first match, so having no match and having an empty
		// list both remove the account category.
		if (settingServices != null && !settingServices.isEmpty()) {
			for (final ConfigService service : settingServices) {
				// Skip the Flipboard service itself.
				if (!"flipboard".equals(service.id)) {
					// The account is fetched for each listed service; its userService screen name
					// becomes the summary and is also passed as an extra on click.
					final Account account = manager.currentUser.getAccount(service.id);

					FLPreference preference = new FLPreference(context);
					preference.setPersistent(false);
					preference.setTitle(service.getName());
					preference.setSummary(account.userService.screenname);
					preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Started from the host activity with request code 10, carrying the
							// service's name, id and the account's image and username.
							activity.startActivityForResult(new Intent(activity, ServiceSettingsActivity.class)
									.putExtra("account_name", service.getName())
									.putExtra("account_image", account.userService.getProfileImage())
									.putExtra("account_username", account.userService.screenname)
									.putExtra("account_id", service.id),
									10);
							return true;
						}
					});
					AsyncBitmapDrawable drawable = new AsyncBitmapDrawable(service.getIcon());
					preference.setIcon(drawable);

					accountCategory.addPreference(preference);
				}
			}
		} else {
			/**
			 * Remove account category if there are no other services.
			 */
			PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen_general");
			preferenceScreen.removePreference(accountCategory);
		}
	}

	/**
	 * One checkbox per known log, keyed "pref_key_log_" plus the log name and titled with that
	 * name; onPreferenceChange reads the name back from the title. These stay persistent, so the
	 * framework also saves the checked state.
	 */
	private void populateLogSettings() {
		PreferenceCategory cat = (PreferenceCategory) findPreference("pref_cat_key_configure_logs");
		for (String name : Log.getLogNames()) {
			FLCheckBoxPreference preference = new FLCheckBoxPreference(context);
			preference.setKey("pref_key_log_" + name);
			preference.setTitle(name);
			preference.setChecked(Log.getLog(name).enabled);
			preference.setOnPreferenceChangeListener(this);
			cat.addPreference(preference);
		}
	}

	/**
	 * The key has to exist on the current screen, because updateSummary reads the key of the
	 * preference it is given.
	 */
	private void updateSummaryForKey(String key) {
		Preference preference = findPreference(key);
		updateSummary(preference);
	}

	/**
	 * Computes summary text for keys whose display isn't a plain stored string; an unknown key
	 * returns without touching the summary, and each known key ends in one setSummary call, which
	 * may pass null.
	 */
	private void updateSummary(Preference preference) {
		String summary = null;

		switch (preference.getKey()) {
			case "pref_about": {
				// Title, version name and version code, e.g. "App 5.2.1, 4200".
				summary = Format.format("%s %s, %d", getString(R.string.flipboard_app_title),
						FlipboardApplication.getVersionName(), FlipboardApplication.getVersionCode());
				break;
			}
			case "pref_read_later": {
				User user = manager.currentUser;

				StringBuilder summaryBuilder = new StringBuilder();
				// Lists the names of services the user has an account on, in serviceList order and
				// joined with ", "; if there are none, the "none" string is shown.
				for (ConfigService service : manager.serviceList) {
					Account account = user.getAccount(service.id);
					if (account != null) {
						if (summaryBuilder.length() > 0) {
							summaryBuilder.append(", ");
						}

						summaryBuilder.append(service.getName());
					}
				}

				if (summaryBuilder.length() == 0) {
					summaryBuilder.append(getResources().getString(R.string.settings_read_later_none));
				}
				summary = summaryBuilder.toString();
				break;
			}
			case "pref_international_content_guides": {
				if (manager.currentEdition != null) {
					summary = manager.currentEdition.displayName;
				} else {
					summary = getResources().getString(R.string.settings_content_guide_none);
				}
				break;
			}
			case "pref_muted_sources": {
				// Counts entries from a copy of the user state: globally muted authors, authors
				// muted for the cover stories section and muted domains; 2 + 1 + 0 = 3 picks the
				// plural format, and exactly 1 picks the singular.
				int mutedAuthorCount = 0;

				UserState userState = null;
				userState = manager.currentUser.copyUserState();
				UserState$State state = userState.state;
				// state.data may be missing
				if (state.data != null) {
					if (state.data.mutedAuthors != null) {
						mutedAuthorCount += state.data.mutedAuthors.size();
					}
					if (state.data.mutedAuthorsForSectionIdentifiers != null) {
						List<UserState$MutedAuthor> identifiersMuted = state.data.mutedAuthorsForSectionIdentifiers.get(Section.COVER_STORIES_REMOTEID);
						if (identifiersMuted != null) {
							mutedAuthorCount += identifiersMuted.size();
						}
					}
					mutedAuthorCount += state.data.mutedSourceDomains.size();
				}

				if (mutedAuthorCount > 0) {
					String base = getResources().getString(mutedAuthorCount == 1 ? R.string.settings_muted_authors_singular_format : R.string.settings_muted_authors_plural_format);
					summary = Format.format(base, mutedAuthorCount);
				} else {
					summary = getResources().getString(R.string.settings_muted_authors_none);
				}
				break;
			}
			case "pref_widget_updates": {
				long updateInterval = FlipboardWidgetManager.getInstance().getUpdateInterval();
				// The thresholds line up with the widget dialog: 43200000 (its third row) is above
				// 36000000 and reads daily, 3600000 (second row) reads hourly, and 0 or a negative
				// value reads manual.
				if (updateInterval > 36000000L) {
					summary = getResources().getString(R.string.widget_config_daily);
				} else if (updateInterval > 0L) {
					summary = getResources().getString(R.string.widget_config_hourly);
				} else {
					summary = getResources().getString(R.string.widget_config_manually);
				}
				break;
			}
			case "pref_reduce_data": {
				// The setting string maps to 0, 1 or 2; any other string leaves -1, no case
				// matches, and the summary is set to null. China releases use their own disabled
				// text.
				int index = -1;
				switch (NetworkManager.instance.mobileDataSetting) {
					case "enabled": {
						index = 0;
						break;
					}
					case "ondemand": {
						index = 1;
						break;
					}
					case "disabled": {
						index = 2;
						break;
					}
				}

				switch (index) {
					case 0: {
						summary = getString(R.string.settings_mobile_data_enabled);
						break;
					}
					case 1: {
						summary = getString(R.string.settings_mobile_data_ondemand);
						break;
					}
					case 2: {
						summary = (FlipboardManager.isChinaRelease) ? getString(R.string.settings_mobile_data_disabled_china) : getString(R.string.settings_mobile_data_disabled);
						break;
					}
				}
				break;
			}
			case "pref_content_cache": {
				// An unset location counts as external and an unset size as "128MB", so internal
				// with "256MB" reads as the internal label followed by ", 256MB".
				String location = prefs.getString("cache_location", "external");
				String size = prefs.getString("cache_size", "128MB");
				summary = ("external".equals(location) ? getResources().getString(R.string.settings_content_cache_external) : getResources().getString(R.string.settings_content_cache_internal)) + ", " + size;
				break;
			}
			case "locale_override": {
				String string = prefs.getString("locale_override", "System Provided");
				summary = string;
				break;
			}
			case "location_override": {
				String string = prefs.getString("location_override", null);
				// Any stored value, not only the one the dialog writes, shows as "China".
				summary = (string == null) ? "Disabled" : "China";
				break;
			}
			case "override_rss_html": {
				// Shows the stored override, otherwise the config's template URL, otherwise the
				// localhost placeholder.
				summary = prefs.getString("override_rss_html", manager.getConfigSetting().FeedTemplateHTMLURLString != null ?
					manager.getConfigSetting().FeedTemplateHTMLURLString : "http://localhost/template.html");
				break;
			}
			case "pref_key_force_section_template": {
				summary = (forcedSectionTemplate == null) ? "Not forced" : forcedSectionTemplate.name;
				break;
			}
			default: {
				return;
			}
		}

		preference.setSummary(summary);
	}

	/**
	 * Handles clicks for every screen by key. Returning true consumes the click; a false return,
	 * which every unlisted key gets, lets the framework go on and start an intent attached in
	 * onCreate, such as About, Sign up or Read Later. Several tool and nested-screen keys act and
	 * still return false.
	 */
	@Override
	public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference) {
		boolean handled = false;

		switch (preference.getKey()) {
			case "pref_help": {
				Activity activity = this.activity;
				HelpshiftHelper.openHelp(activity, null);
				handled = true;
				break;
			}
			case "pref_authorize_web_login": {
				FlipboardNavigator.openWebLogin(activity, null);
				handled = true;
				break;
			}
			case "pref_edit_profile": {
				startActivityForResult(new Intent(context, UpdateAccountActivity.class), 7747);
				handled = true;
				break;
			}
			case "pref_sign_out": {
				// The service name is fixed, so the title names the app's own account; confirming
				// passes the host activity to restartToFirstRun.
				String service = "Flipboard";
				new DialogBuilder(context).setTitle(Format.format(getString(R.string.confirm_sign_out_title_format), service))
						.setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								manager.restartToFirstRun(activity);
							}
						})
						.setNegativeButton(R.string.cancel_button, null)
						.setContent(R.string.confirm_sign_out_msg_flipboard)
						.show();
				handled = true;
				break;
			}
			case "pref_international_content_guides": {
				loadContentGuide(true);
				handled = true;
				break;
			}
			case "pref_notification_settings": {
				FlipboardNavigator.openSettings(context, 1, null);
				handled = true;
				break;
			}
			case "pref_muted_sources": {
				startActivityForResult(new Intent(context, MuteActivity.class), 4);
				handled = true;
				break;
			}
			case "pref_widget_updates": {
				// When shouldShowDataUseDialog is true the click does nothing here, and handled
				// stays false on both paths.
				if (!manager.shouldShowDataUseDialog) {
					final FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
					long interval = widgetManager.getUpdateInterval();
					int selected = 0;
					// Maps the current interval to a row: negative gives 1, 0 gives 0, below
					// 7200000 gives 1, otherwise 2; 43200000 preselects row 2 and 3600000 row 1.
					if (interval < 0) {
						selected = 1;
					} else if (interval == 0) {
						selected = 0;
					} else if (interval > 0 && interval < 7200000L) {
						selected = 1;
					} else if (interval > 0) {
						selected = 2;
					}

					DialogBuilder builder = new DialogBuilder(context).setTitle(R.string.widget_config_title);
					builder.setSingleChoiceItems(builder.context.getResources().getTextArray(R.array.pref_widget_updates), selected, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Row 0 keeps 0, row 1 uses 3600000 ms (one hour) and row 2
									// uses 43200000 ms (twelve hours); the alarm is rescheduled
									// before the summary is refreshed.
									long interval = 0L;
									switch (which) {
										case 1: {
											interval = 3600000L;
											break;
										}
										case 2: {
											interval = 43200000L;
											break;
										}
									}

									widgetManager.scheduleAlarm(interval, true);

									updateSummaryForKey("pref_widget_updates");

									// When the screen was opened to answer this one dialog, the
									// choice also finishes the settings activity with RESULT_OK.
									if (launchedFromDialog) {
										activity.setResult(Activity.RESULT_OK);
										activity.finish();
									}
								}
							}).show();
				}
				break;
			}
			case "pref_reduce_data": {
				String[] items;
				if (FlipboardManager.isChinaRelease) {
					items = getResources().getStringArray(R.array.pref_data_usage_china);
				} else {
					items = getResources().getStringArray(R.array.pref_data_usage);
				}

				// Same string-to-row mapping as updateSummary; an unknown setting leaves no row
				// preselected.
				int selected = -1;
				switch (NetworkManager.instance.mobileDataSetting) {
					case "enabled": {
						selected = 0;
						break;
					}
					case "ondemand": {
						selected = 1;
						break;
					}
					case "disabled": {
						selected = 2;
						break;
					}
				}

				new DialogBuilder(context).setTitle(R.string.settings_mobile_data)
						.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								switch (i) {
									case 0: {
										NetworkManager.instance.setMobileDataSetting("enabled");
										break;
									}
									case 1: {
										NetworkManager.instance.setMobileDataSetting("ondemand");
										break;
									}
									case 2: {
										NetworkManager.instance.setMobileDataSetting("disabled");
										break;
									}
								}

								updateSummaryForKey("pref_reduce_data");

								if (launchedFromDialog) {
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
								}
							}
						})
						.show();
				break;
			}
			case "pref_key_wipe_hints_usage": {
				// Reports how many cached hint usage events were removed, e.g. "Removed 3 cached
				// events".
				int removed = HintManager.instance.wipeUsageEvents();
				activity.getMessageBanner().showWithIcon(R.drawable.progress_check, Format.format("Removed %d cached events", removed));
				break;
			}
			case "pref_content_cache": {
				FlipboardNavigator.openSettings(context, 3, null);
				handled = true;
				break;
			}
			case "pref_content_cache_clear": {
				new DialogBuilder(context).setTitle(R.string.settings_content_cache)
						.setContent(R.string.settings_content_cache_confirm)
						.setNegativeButton(R.string.cancel_button, null)
						.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// After clearCache(false) runs, the restart prompt is shown.
								DownloadCache.instance.clearCache(false);
								showRestartDialog();
							}
						})
						.show();
				handled = true;
				break;
			}
			case "pref_fetch_for_offline": {
				// Builds a sync over all of the current user's sections and starts it.
				SectionSync sync = new SectionSync(activity, manager.currentUser.sections);
				sync.startSync();
				break;
			}
			case "pref_advanced": {
				FlipboardNavigator.openSettings(context, 2, null);
				handled = true;
				break;
			}
			case "pref_key_labs": {
				// Labs, Experiments, the request log, log configuration and tools each open their
				// own screen or activity but leave handled false.
				FlipboardNavigator.openSettings(context, 5, null);
				break;
			}
			case "pref_key_experiments": {
				FlipboardNavigator.openSettings(context, 7, null);
				break;
			}
			case "pref_key_requests_log": {
				startActivity(GenericFragmentActivity.createIntent(context, "Request Log", 3));
				break;
			}
			case "pref_key_flua_link": {
				final FlipboardActivity activity = this.activity;
				// Dialog that sends this device's event URL to an email address; it starts with
				// the last address that got a 204 reply, or with an email hint when none is saved.
				final EditTextDialog dialog = new EditTextDialog();
				String currentEmail = FlipboardManager.sharedInstance.prefs.getString("pref_key_flua_link_email", null);
				if (currentEmail != null) {
					dialog.text = currentEmail;
				} else {
					dialog.hint = "Hipchat Login Email";
				}

				dialog.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				dialog.singleLine = true;
				dialog.cancelable = false;
				dialog.title = "Send your device's FLUA url to hipchat";
				dialog.setPositiveTextRes(R.string.ok_button);
				dialog.setNegativeTextRes(R.string.cancel_button);
				dialog.callback = new ForwardingDialogCallbacks() {
					@Override
					public void onPositive(android.support.v4.app.DialogFragment dialogFragment) {
						final FLEditText editText = dialog.editText;
						if (editText != null) {
							final String email = editText.getText().toString();
							if (Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(email).matches()) {
								// The URL ends with the device udid followed by "-android".
								final String url = "http://flua.live.feedapp.example:3000/events/" + FlipboardManager.sharedInstance.udid + "-android";
								FlaggedText message = new FlaggedText(url);
								// A one-off Retrofit client over the shared OkHttp client posts
								// the message; the call runs on the background scheduler and
								// results come back on the main thread, where the banner and field
								// animation touch views. Full request logging is on only when
								// useBackgroundExecutor is true.
								new RestAdapter.Builder()
										.setClient(new OkClient(NetworkManager.instance.httpClient))
										.setEndpoint("https://api.hipchat.com")
										.setExecutors(FlipboardManager.backgroundExecutor, FlipboardManager.backgroundExecutor)
										.setLogLevel(FlipboardManager.sharedInstance.useBackgroundExecutor ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
										.setRequestInterceptor(new HipChatClient$1())
										.build()
										.create(HipChatClient$HipChatNetwork.class)
										.messageUser(email, message)
										.subscribeOn(FlipboardManager.backgroundScheduler)
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new SimpleSubscriber<Response>() {
											@Override
											public void onNext(final Response response) {
												// Only status 204 counts as success: the address is
												// saved for next time and the dialog is closed,
												// while any other status shakes the field and shows
												// the response reason.
												if (response.getStatus() == 204) {
													FlipboardManager.sharedInstance.prefs.edit().putString("pref_key_flua_link_email", email).apply();
													dialog.dismiss();
													activity.getMessageBanner().showWithIcon(R.drawable.progress_check, "success");
												} else {
													ViewUtil.shakeAnimator(editText).start();
													activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, response.getReason());
												}
											}


											@Override
											public void onError(Throwable e) {
												String errorMessage = e.getMessage();
												// A message containing "404" is replaced with a hint
												// to check the address; other errors show their own
												// message, which may be null.
												if (e.getMessage() != null && e.getMessage().contains("404")) {
													errorMessage = "Please ensure your email is correct";
													ViewUtil.shakeAnimator(editText).start();
												}
												activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, errorMessage);
											}
										});
							} else {
								ViewUtil.shakeAnimator(editText).start();
							}
						}
					}

					@Override
					public void onNegative(android.support.v4.app.DialogFragment dialogFragment) {
						dialog.dismiss();
					}

					@Override
					public void onDismiss(android.support.v4.app.DialogFragment dialogFragment) {
						// Hides the keyboard on every dismissal, including the one after a
						// success.
						ViewUtil.hideSoftKeyboard(activity);
					}
				};
				dialog.showSafely(activity, "flua_dialog");
				break;
			}
			case "pref_key_changelog": {
				// Shows the bundled changelog asset in a WebView inside a dialog.
				WebView webView = new WebView(activity);
				webView.loadUrl("file:///android_asset/changelog.html");
				new DialogBuilder(activity).setTitle("Changelog").setCustomView(webView).setPositiveButton("Done", null).show();
				break;
			}
			case "pref_key_configure_logs": {
				FlipboardNavigator.openSettings(context, 6, null);
				break;
			}
			case "pref_tools": {
				FlipboardNavigator.openSettings(context, 4, null);
				break;
			}
			case "server_baseurl": {
				showServerUrlDialog();
				break;
			}
			case "app_version_value": {
				// Edits the app version override: the field accepts only digits and dots and
				// starts with the numeric part of the stored value, while any suffix after it is
				// kept aside as extraString.
				View dialogView = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
				final FLEditText edit = (FLEditText) dialogView.findViewById(R.id.edit_text);
				edit.setHint(R.string.enter_app_version);
				edit.setRawInputType(InputType.TYPE_CLASS_PHONE);
				edit.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
				String value = prefs.getString("app_version_value", appVersion);
				String extra = "";
				// A stored "4.2-override-beta" shows "4.2" and keeps "-beta"; a stored value that
				// doesn't match leaves the field empty and the suffix empty.
				Matcher matcher = versionPattern.matcher(value);
				if (matcher.matches()) {
					value = matcher.group(1);
					edit.setText(value);
					edit.setSelection(value.length());
					extra = matcher.group(3) != null ? matcher.group(3) : "";
				}
				final String extraString = extra;
				new DialogBuilder(context)
						.setTitle(R.string.pref_app_version_value)
						.setCustomView(dialogView)
						.setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String value = edit.getText().toString().trim().replace(" ", "");

								// Entering the build's own base version stores appVersion as is,
								// dropping any override; anything else is stored as value +
								// "-override" + suffix, so "4.3" with "-beta" becomes
								// "4.3-override-beta". Both branches update the summary and clear
								// the user agent and manager version fields.
								if (baseVersion.equals(value)) {
									prefs.edit().putString("app_version_value", appVersion).apply();
									changeListener.onPreferenceChange(findPreference("app_version_value"), appVersion);
									FlipboardApplication.instance.userAgent = null;
									FlipboardManager.sharedInstance.appVersion = null;
								} else {
									prefs.edit().putString("app_version_value", value + "-override" + extraString).apply();
									changeListener.onPreferenceChange(findPreference("app_version_value"), value + "-override" + extraString);
									FlipboardApplication.instance.userAgent = null;
									FlipboardManager.sharedInstance.appVersion = null;
								}
							}
						})
						.setNegativeButton(R.string.cancel_button, null)
						.setNeutralButton(R.string.default_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Default restores appVersion and clears the same two fields as
								// Done.
								prefs.edit().putString("app_version_value", appVersion).apply();
								changeListener.onPreferenceChange(findPreference("app_version_value"), appVersion);
								FlipboardApplication.instance.userAgent = null;
								FlipboardManager.sharedInstance.appVersion = null;
							}
						})
						.applyBrandColor()
						.show();
				break;
			}
			case "flipmag_proxy_server": {
				// Free-text proxy URL; spaces are stripped before saving, and Default writes the
				// fixed default URL back and updates the summary.
				View dialogView = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
				final FLEditText edit = (FLEditText) dialogView.findViewById(R.id.edit_text);
				edit.setHint(R.string.enter_url);
				edit.setRawInputType(
						InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
				edit.setText(prefs.getString("flipmag_proxy_server", "http://cdn.feedapp.example/mag-beta/mag"));
				new DialogBuilder(context)
						.setTitle(R.string.pref_flipmag_proxy_host)
						.setCustomView(dialogView)
						.setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String value = edit.getText().toString().trim().replace(" ", "");
								prefs.edit().putString("flipmag_proxy_server", value).apply();
								changeListener.onPreferenceChange(findPreference("flipmag_proxy_server"), value);
							}
						})
						.setNegativeButton(R.string.cancel_button, null)
						.setNeutralButton(R.string.default_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								prefs.edit().putString("flipmag_proxy_server", "http://cdn.feedapp.example/mag-beta/mag").apply();
								changeListener.onPreferenceChange(findPreference("flipmag_proxy_server"), "http://cdn.feedapp.example/mag-beta/mag");
							}
						})
						.applyBrandColor()
						.show();
				break;
			}
			case "adserver_baseurl": {
				showAdServerDialog();
				break;
			}
			case "locale_override": {
				showLocaleDialog();
				break;
			}
			case "location_override": {
				// Row 1 is preselected when NetworkManager already holds an override.
				int index = (NetworkManager.instance.locationOverride == null) ? 0 : 1;
				new DialogBuilder(context)
						.setTitle(R.string.pref_location_override)
						.setSingleChoiceItems(locationOptions, index, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Row 0 removes the override from prefs and from NetworkManager;
								// row 1 writes the same fixed value to both, so the two stay in
								// step.
								if (which == 0) {
									prefs.edit().remove("location_override").apply();
									NetworkManager.instance.locationOverride = null;
								} else {
									prefs.edit().putString("location_override", "58.14.0.0").apply();
									NetworkManager.instance.locationOverride = "58.14.0.0";
								}
								updateSummaryForKey("location_override");
							}
						})
						.show();
				break;
			}
			case "override_rss_html": {
				View dialogView = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
				final FLEditText edit = (FLEditText) dialogView.findViewById(R.id.edit_text);
				edit.setHint(R.string.enter_url);
				// The field starts with the stored override or empty, and the second setHint
				// replaces the resource hint set just above.
				edit.setText(prefs.getString("override_rss_html", ""));
				edit.setHint("http://localhost/template.html");
				new DialogBuilder(context)
					.setTitle(R.string.pref_rss_html_location)
					.setCustomView(dialogView)
					.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String value = edit.getText().toString().trim().replace(" ", "");
							// An empty entry removes the key, so the summary falls back to the
							// config URL; Default removes it too and puts the config URL in the
							// field.
							if (value.isEmpty()) {
								prefs.edit().remove("override_rss_html").apply();
							} else {
								edit.setText(value);
								prefs.edit().putString("override_rss_html", value).apply();
							}
							updateSummaryForKey("override_rss_html");
						}
					})
					.setNeutralButton(R.string.default_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							edit.setText(manager.getConfigSetting().FeedTemplateHTMLURLString);
							prefs.edit().remove("override_rss_html").apply();
							updateSummaryForKey("override_rss_html");
						}
					})
					.setNegativeButton(R.string.cancel_button, null)
					.show();
				break;
			}
			case "pref_key_crash": {
				// Throws on purpose from the click handler.
				throw new RuntimeException("Test crash");
			}
			case "pref_key_update_prompt": {
				manager.showUpdateDialog(activity);
				break;
			}
			case "pref_key_force_section_template": {
				showSectionTemplateDialog();
				break;
			}
			default: {
				break;
			}
		}

		return handled;
	}

	/**
	 * Shared listener for string-valued entries: it sets the summary first, then applies side
	 * effects by key. A ListPreference shows the entry label for the value, and other preferences
	 * show the raw value. Returning true lets the framework keep the new value.
	 */
	final Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String value = newValue.toString();
			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(value);
				// A value such as "" that isn't one of the list's values gives index -1 and a null
				// summary.
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			} else {
				preference.setSummary(value);
			}

			switch (preference.getKey()) {
				case "pref_app_mode": {
					// Writes only user edits, since during onCreate the value was just read from
					// prefs.
					if (created) {
						prefs.edit().putString("pref_app_mode", value).apply();
					}
					// An unset mode parses as 2; mode 0 locks portrait and any other value follows
					// the user's rotation setting.
					if (Integer.parseInt(prefs.getString("pref_app_mode", "2")) == 0) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}

					// Update the device mode.
					boolean currentTabletMode = FlipboardApplication.instance.tablet;
					// The tablet flag is read before updateDeviceMode so a switch between modes
					// can be detected, and the restart prompt appears only after created.
					FlipboardApplication.instance.updateDeviceMode(prefs);

					// If the user switched modes, tell them that we need to restart.
					if (created && currentTabletMode != FlipboardApplication.instance.tablet) {
						showRestartDialog();
					}

					break;
				}
				case "pref_font_size": {
					// The font scale is applied on every call, including the first from
					// bindPreference; the activity restarts only on later calls, once
					// fontSizeChanged is set.
					FlipboardApplication.instance.applyFontScale();
					if (fontSizeChanged) {
						activity.restartActivity();
					}
					fontSizeChanged = true;
					break;
				}
				case "pref_key_enable_conversations":
				case "pref_key_text_override": {
					if (created) {
						showRestartDialog();
					}
					break;
				}
			}

			return true;
		}
	};

	/**
	 * Attaches changeListener and runs it once with the stored string, or "" when unset, so the
	 * summary is filled at once; because created is still false during onCreate, this pass saves
	 * nothing and shows no restart prompt.
	 */
	private void bindPreference(Preference preference) {
		preference.setOnPreferenceChangeListener(changeListener);
		changeListener.onPreferenceChange(preference, prefs.getString(preference.getKey(), ""));
	}

	/**
	 * Listener for checkbox-style entries: fullscreen, the restart-only toggles and the per-log
	 * switches. True saves the new value; any other key returns false, so the framework rejects
	 * that change.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object o) {
		boolean shouldPersist = true;
		String key = preference.getKey();

		switch (key) {
			case "fullscreen": {
				// The value arrives as a Boolean for this checkbox, and the flag is applied to the
				// current window immediately.
				if (((Boolean) o).booleanValue()) {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				break;
			}
			case "pref_key_replace_native_ads_with_video":
			case "pref_key_enable_leak_canary": {
				showRestartDialog();
				break;
			}
			default: {
				// Keys made by populateLogSettings: the log is looked up by the preference title,
				// which holds its name, and switched right away.
				if (key.contains("pref_key_log_")) {
					String logName = preference.getTitle().toString();
					boolean value = (Boolean) o;
					Log log = Log.getLog(logName);
					log.setEnabled(value);
				} else {
					shouldPersist = false;
				}

				break;
			}
		}
		return shouldPersist;
	}

	/**
	 * Refreshes the summary that belongs to the returning screen: result code 10 refreshes Read
	 * Later, request code 2 the content cache and request code 4 muted sources, with the result
	 * code checked first.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10) {
			updateSummaryForKey("pref_read_later");
		} else if (requestCode == 2) {
			updateSummaryForKey("pref_content_cache");
		} else if (requestCode == 4) {
			updateSummaryForKey("pref_muted_sources");
		}
	}

	/**
	 * Registers a fresh listener for contentGuide.json after dropping the previous one. With
	 * showPicker true the parsed editions open the picker; with false they become the current
	 * edition, the summary is refreshed and a progress dialog from an earlier pick is closed.
	 * Invalid JSON or string content reports a load error, and onError cancels pending manager
	 * work.
	 */
	private void loadContentGuide(final boolean showPicker) {
		if (contentGuideRequest != null) {
			contentGuideRequest.removeListener(contentGuideListener);
		}

		contentGuideListener = new RemoteFileListener() {
			@Override
			public void onContentBytes(String key, byte[] bytes, boolean currentFile) {
				final ConfigContentGuide contentGuide = JsonMapper.fromJson(bytes, ConfigContentGuide.class);
				if (contentGuide != null && contentGuide.editions != null) {
					if (showPicker) {
						// Show the edition picker
						contentGuideRequest.removeListener(contentGuideListener);
						manager.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showContentGuideDialog(contentGuide.editions);
							}
						});
					} else {
						// Store the editions.
						manager.setCurrentEdition(contentGuide.editions);
						manager.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The progress fragment is found by the "progress" tag that
								// showContentGuideDialog registers; dismissAllowingStateLoss still
								// works if the activity has already saved its state.
								ProgressDialogFragment progress = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress");
								if (progress != null) {
									progress.dismissAllowingStateLoss();
								}

								updateSummaryForKey("pref_international_content_guides");

								// Only an edition pick shows the progress dialog; the store-only
								// load at setup leaves the screen open for the pick it was opened for.
								if (launchedFromDialog && progress != null) {
									activity.setResult(Activity.RESULT_OK);
									activity.finish();
								}
							}
						});
					}
				} else {
					Log.mainLog.error("Failed to load valid content guide, it or its sections is null");
					getString(R.string.generic_social_error_message_generic);
					FlipboardManager.onLoadError();
				}
			}

			@Override
			public void onContentString(String content) {
				FlipboardActivity.activitiesLog.warn("fail loading sections.json: %s", content);
				getString(R.string.generic_social_error_message_generic);
				FlipboardManager.onLoadError();
			}

			@Override
			public void onError(String message) {
				FlipboardActivity.activitiesLog.warn("fail loading sections.json, maintenance: %s", message);
				manager.cancelPending();
			}
		};
		contentGuideRequest = manager.loadFile("contentGuide.json", contentGuideListener);
	}

	/**
	 * Adds a "System Default" edition at index 0 and shows every edition as a single-choice list,
	 * preselecting the last one flagged currentEdition, or the system entry if none is flagged. A
	 * pick moves the flag, stores that edition's language and locale (the system entry removes
	 * both keys), reloads the cached guide and loads it again with showPicker false.
	 */
	private void showContentGuideDialog(final List<ConfigEdition> editions) {
		// Add a "System Default" option
		ConfigEdition systemEdition = new ConfigEdition();
		systemEdition.displayName = getString(R.string.settings_content_guide_system_default);
		systemEdition.language = "language_system";
		systemEdition.locale = "locale_system";
		// The list passed in is modified, so its rows are shifted by one relative to the guide's
		// own editions.
		editions.add(0, systemEdition);

		int i = 0;
		int selectedIndex = 0;
		CharSequence[] items = new CharSequence[editions.size()];
		for (ConfigEdition edition : editions) {
			items[i] = edition.displayName != null ? edition.displayName : "";
			if (edition.currentEdition) {
				selectedIndex = i;
			}
			i++;
		}

		final ConfigEdition selectedEdition = editions.get(selectedIndex);
		new DialogBuilder(context).setTitle(R.string.settings_content_guide_title)
				.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ConfigEdition clickedEdition = editions.get(i);
						selectedEdition.currentEdition = false;
						clickedEdition.currentEdition = true;

						ProgressDialogFragment progressDialog = new ProgressDialogFragment();
						progressDialog.setMessageRes(R.string.loading);
						progressDialog.show(activity.getSupportFragmentManager(), "progress");
						// executePendingTransactions commits the progress fragment right away, so
						// the lookup by tag in loadContentGuide's callback can find it.
						activity.getSupportFragmentManager().executePendingTransactions();

						String language = clickedEdition.language;
						String locale = clickedEdition.locale;
						SharedPreferences.Editor editor = manager.prefs.edit();
						if (language.equals("language_system") && locale.equals("locale_system")) {
							editor.remove("content_guide_language").remove("content_guide_locale");
						} else {
							editor.putString("content_guide_language", language).putString("content_guide_locale", locale);
						}
						editor.apply();
						// fileCacheEntries stays locked while the cached guide entry is looked up
						// and reloaded.
						synchronized (manager.fileCacheEntries) {
							if (manager.fileCacheEntries.get("contentGuide.json") != null) {
								manager.fileCacheEntries.get("contentGuide.json").reload();
							}
						}
						loadContentGuide(false);
					}
				})
				.show();
	}

	private void showAddServerUrlDialog() {
		View dialogView = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
		final FLEditText edit = (FLEditText) dialogView.findViewById(R.id.edit_text);
		edit.setHint(R.string.enter_url);
		edit.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
		edit.setText("https://.feedapp.example");
		edit.setSelection(8);
		new DialogBuilder(context)
				.setTitle(R.string.settings_server_baseurl_title)
				.setCustomView(dialogView)
				.setPositiveButton(R.string.add_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashSet<String> serverBaseUrls = (HashSet<String>) prefs.getStringSet("server_base_urls", new HashSet<String>());
						serverBaseUrls.add(edit.getText().toString().trim().replace(" ", ""));
						prefs.edit()
								.remove("server_base_urls")
								.putStringSet("server_base_urls", serverBaseUrls)
								.putInt("server_base_urls_size", serverBaseUrls.size())
								.apply();
					}
				})
				.setNegativeButton(R.string.cancel_button, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						showServerUrlDialog();
					}
				})
				.show();
	}

	private void showAddAdServerDialog() {
		View dialogView = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
		final FLEditText edit = (FLEditText) dialogView.findViewById(R.id.edit_text);
		edit.setHint(R.string.enter_url);
		edit.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);
		edit.setText("http://.feedapp.example");
		edit.setSelection(7);
		new DialogBuilder(context)
				.setTitle(R.string.settings_server_baseurl_title)
				.setCustomView(dialogView)
				.setPositiveButton(R.string.add_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashSet<String> serverBaseUrls = (HashSet<String>) prefs.getStringSet("ad_server_base_urls", new HashSet<String>());
						serverBaseUrls.add(edit.getText().toString().trim().replace(" ", ""));
						prefs.edit()
								.remove("ad_server_base_urls")
								.putStringSet("ad_server_base_urls", serverBaseUrls)
								.putInt("ad_server_base_urls_size", serverBaseUrls.size())
								.apply();
					}
				})
				.setNegativeButton(R.string.cancel_button, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						showAdServerDialog();
					}
				})
				.show();
	}

	/**
	 * Lists the stored extra servers merged with the built-in ones, plus a Custom label, sorted
	 * alphabetically, with the current server preselected, or no row when it isn't listed. Done
	 * saves a changed choice together with the merged set and offers a restart; Reset restores the
	 * default host and clears the extras.
	 */
	final void showServerUrlDialog() {
		final HashSet<String> serverBaseUrls = (HashSet<String>) prefs.getStringSet("server_base_urls",
				new HashSet<String>());

		serverBaseUrls.addAll(defaultServerUrls);

		final String serverBaseUrl = prefs.getString("server_baseurl", "https://prod.feedapp.example");

		// The array is one longer than the set so the last slot can hold the Custom label before
		// sorting; 8 built-in hosts plus 1 extra give 10 rows.
		final String[] items = serverBaseUrls.toArray(new String[serverBaseUrls.size() + 1]);
		items[items.length - 1] = getString(R.string.custom);
		Arrays.sort(items);
		int selectedIndex = Arrays.asList(items).indexOf(serverBaseUrl);
		new DialogBuilder(context)
				.setTitle(R.string.pref_server_host)
				.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tapping the row that sorts first opens the add dialog; any other row
						// only moves the selection until Done.
						if (which == 0) {
							dialog.dismiss();
							showAddServerUrlDialog();
						}
					}
				})
				.setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Done reads the dialog's selected row and saves only when it differs from
						// the current server; the stored set then includes the built-in hosts.
						int selection = ((CenteredDialog) dialog).getSelectedIndex();
						String serverUrl = items[selection];
						if (!serverUrl.equals(serverBaseUrl)) {
							prefs.edit()
									.putString("server_baseurl", serverUrl)
									.putStringSet("server_base_urls", serverBaseUrls)
									.putInt("server_base_urls_size", serverBaseUrls.size())
									.apply();
							changeListener.onPreferenceChange(findPreference("server_baseurl"), serverUrl);

							showRestartDialog();
						}
					}
				})
				.setNegativeButton(R.string.cancel_button, null)
				.setNeutralButton(R.string.reset_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						prefs.edit().putString("server_baseurl", "https://prod.feedapp.example")
								.putStringSet("server_base_urls", new HashSet<String>())
								.putInt("server_base_urls_size", 0)
								.apply();
						changeListener.onPreferenceChange(findPreference("server_baseurl"), "https://prod.feedapp.example");

						showRestartDialog();
					}
				})
				.applyBrandColor()
				.show();
	}

	/**
	 * Ad host counterpart of showServerUrlDialog, using the ad keys, with defaultAdServerUrl as
	 * both the fallback and the Reset value.
	 */
	final void showAdServerDialog() {
		final HashSet<String> serverBaseUrls = (HashSet<String>) prefs.getStringSet("ad_server_base_urls", new HashSet<String>());

		serverBaseUrls.addAll(defaultAdServerUrls);

		final String serverBaseUrl = prefs.getString("adserver_baseurl", defaultAdServerUrl());

		final String[] items = serverBaseUrls.toArray(new String[serverBaseUrls.size() + 1]);
		items[items.length - 1] = getString(R.string.custom);
		Arrays.sort(items);
		int selectedIndex = Arrays.asList(items).indexOf(serverBaseUrl);
		new DialogBuilder(context)
				.setTitle(R.string.pref_ad_server)
				.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							dialog.dismiss();
							showAddAdServerDialog();
						}
					}
				})
				.setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int selection = ((CenteredDialog) dialog).getSelectedIndex();
						String serverUrl = items[selection];
						if (!serverUrl.equals(serverBaseUrl)) {
							prefs.edit()
									.putString("adserver_baseurl", serverUrl)
									.putStringSet("ad_server_base_urls", serverBaseUrls)
									.putInt("ad_server_base_urls_size", serverBaseUrls.size())
									.apply();
							changeListener.onPreferenceChange(findPreference("adserver_baseurl"), serverUrl);

							showRestartDialog();
						}
					}
				})
				.setNegativeButton(R.string.cancel_button, null)
				.setNeutralButton(R.string.reset_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						prefs.edit()
								.putString("adserver_baseurl", defaultAdServerUrl())
								.putStringSet("ad_server_base_urls", new HashSet<String>())
								.putInt("ad_server_base_urls_size", 0)
								.apply();
						changeListener.onPreferenceChange(findPreference("adserver_baseurl"), defaultAdServerUrl());

						showRestartDialog();
					}
				})
				.applyBrandColor()
				.show();
	}

	/**
	 * Preselects the stored override among localeOptions; the search starts at 1, so an unset
	 * override selects "System Provided". A stored value not in the list becomes an extra first
	 * row, shifting the rest by one, so "sv_SE" gives 19 rows with row 0 selected. A choice stores
	 * the value, or removes the key for "System Provided", then refreshes the summary and offers a
	 * restart.
	 */
	final void showLocaleDialog() {
		final String initialLocale = prefs.getString("locale_override", null);
		int index = 0;
		for (int i = 1; i < localeOptions.length; i++) {
			if (localeOptions[i].equals(initialLocale)) {
				index = i;
			}
		}

		final String[] options;
		if (index == 0 && initialLocale != null && !initialLocale.equals(localeOptions[0])) {
			options = new String[localeOptions.length + 1];
			options[0] = initialLocale;
			System.arraycopy(localeOptions, 0, options, 1, localeOptions.length);
		} else {
			options = localeOptions;
		}

		new DialogBuilder(context)
				.setTitle(R.string.pref_locale_override)
				.setSingleChoiceItems(options, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = options[which];
						// "Custom..." opens a text prompt filled with the stored value; an empty
						// entry removes the override, and Cancel returns to this list.
						if ("Custom...".equals(value)) {
							dialog.dismiss();
							View dialogView = View.inflate(getActivity(), R.layout.basic_edittext_dialog, null);
							final FLEditText edit = (FLEditText) dialogView.findViewById(R.id.edit_text);
							edit.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
							edit.setHint("en_US");
							edit.setText(initialLocale);
							new DialogBuilder(context)
									.setTitle("Enter a locale:")
									.setCustomView(dialogView)
									.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											String value = edit.getText().toString().trim().replace(" ", "");
											if (value.isEmpty()) {
												prefs.edit().remove("locale_override").apply();
											} else {
												prefs.edit().putString("locale_override", value).apply();
											}
											edit.setText(value);
											updateSummaryForKey("locale_override");
											showRestartDialog();
										}
									})
									.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											showLocaleDialog();
										}
									})
									.show();
						} else {
							if ("System Provided".equals(value)) {
								prefs.edit().remove("locale_override").apply();
							} else {
								prefs.edit().putString("locale_override", value).apply();
							}
							updateSummaryForKey("locale_override");
							showRestartDialog();
						}
					}
				})
				.show();
	}

	/**
	 * Rows are "Not forced" followed by each landscape template name, so row n > 0 picks template
	 * n - 1 and row 0 clears the static override.
	 */
	private void showSectionTemplateDialog() {
		String[] templates = new String[FlipboardApplication.instance.landscapeTemplates.size() + 1];
		templates[0] = "Not forced";
		List<SectionPageTemplate> sectionPageTemplates = FlipboardApplication.instance.landscapeTemplates;
		for (int i = 0; i < sectionPageTemplates.size(); i++) {
			templates[i + 1] = sectionPageTemplates.get(i).name;
		}
		new DialogBuilder(context)
				.setTitle(R.string.pref_force_section_template)
				.setItems(templates, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int position) {
						if (position == 0) {
							forcedSectionTemplate = null;
						} else {
							forcedSectionTemplate = FlipboardApplication.instance.landscapeTemplates.get(position - 1);
						}
						updateSummaryForKey("pref_key_force_section_template");
					}
				}).show();
	}

	/**
	 * Offers an immediate restart through LaunchActivity; Later only closes the dialog.
	 */
	final void showRestartDialog() {
		new DialogBuilder(context)
				.setContent(R.string.restart_dialog_text)
				.setNegativeButton(R.string.restart_dialog_button_later, null)
				.setPositiveButton(R.string.restart_dialog_button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
					}
				})
				.show();
	}
}
