/*
 * Builds request URLs for the backend and the ad server, and starts the request and task objects
 * that use them. The constructor reads the server base URL and audio flag from the settings
 * preferences and registers a listener that keeps serverBaseUrl and adServerBaseUrl current when
 * those settings change. buildUrl, getResolvedUrl and buildAdUrl each start from a cached base
 * URL, add device, version and locale query parameters, and then pass caller pairs to
 * appendParams, which also adds the trailing flags. The public request methods create a request or
 * task, set its fields and start it, while cancelRequests searches pendingRequests for a user's
 * section loaders. requestFlap and execute send a finished request synchronously through
 * NetworkManager.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.SettingsFragment;
import flipboard.json.JsonMapper;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.model.Commentary;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.toolbox.Format;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Flap {
    /**
     * names of the flap static files
     */
    static final List<String> staticFileNames = Arrays.asList("contentGuide.json", "services.json", "config.json",
            "dynamicStrings.json", "popularSearches.json", "hints.json", "externalLibraryFeeds.json",
            "apiClients.json", "firstLaunchFeedDirect.json");

    public static final Log log = Log.getLog("flap");

    /**
     * A Flap is usable only as a FlipboardManager: this cast runs during construction and throws
     * ClassCastException for any other runtime type. The URL builders read prefs, udid and tuuid
     * through it.
     */
    public final FlipboardManager flipboardManager = (FlipboardManager) this;

    final Context context;

    /**
     * cancelRequests locks this list and removes matching loaders from it in place.
     */
    final List<SectionLoader> pendingRequests = new ArrayList<>();

    /**
     * Set once from the tablet flag to "apad" or "aphone"; it forms the first part of
     * getDeviceInfo.
     */
    public final String deviceType;

    /**
     * Built lazily by getDeviceInfo and reused after that, because the build values it is made
     * from do not change while the process runs.
     */
    private String deviceInfo;

    public String appVersion;

    // cache the server's base url
    String serverBaseUrl;

    // cache the ad server's base url
    String adServerBaseUrl;

    /**
     * Query suffix carrying the advertising id and limit-tracking flag. Once set, buildAdUrl
     * reuses it for the life of this object and does not look the id up again.
     */
    private String advertisingParams;

    /**
     * Counts failed advertising id lookups; after the third failure buildAdUrl stops trying.
     */
    private int adIdFailures;

    protected boolean audioEnabled;

    /**
     * The "manufacturer-model" pair for ad URLs, cached on first use; unlike deviceInfo it has no
     * device type or SDK level.
     */
    private String deviceModel;

    // held here, since the preferences keep their listeners only weakly
    private final PreferenceListener preferenceListener = new PreferenceListener(this);

    public String buildType;

    /**
     * Reads the base URL and audio flag once. Later edits to server_baseurl reach serverBaseUrl
     * only through the listener registered last, and adServerBaseUrl is not read here but on first
     * use in buildAdUrl.
     */
    Flap(Context context) {
        this.context = context;
        deviceType = FlipboardApplication.instance.tablet ? "apad" : "aphone";
        SharedPreferences preferences = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        serverBaseUrl = preferences.getString("server_baseurl", "https://fbprod.flipboard.com");
        audioEnabled = preferences.getBoolean("enable_audio", true);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * For example a phone on SDK level 23 yields "aphone-<manufacturer>-<model>-23"; the value is
     * not URL-encoded here, so callers encode it before putting it into a query.
     */
    public final String getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = Format.format("%s-%s-%s-%s", deviceType, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
        }

        return deviceInfo;
    }

    /**
     * The app version up to the first space, followed by the build version
     */
    public final String getAppVersion() {
        // For example an app version of "4.1.2 beta" with build version 1234 becomes "4.1.2.1234";
        // the result is cached in the public field, so later calls skip the work.
        if (appVersion == null) {
            String appVersion = FlipboardApplication.getAppVersion();
            int ix = appVersion.indexOf(' ');
            // ix > 0 keeps a version that starts with a space whole instead of cutting it down to
            // an empty string.
            if (ix > 0) {
                appVersion = appVersion.substring(0, ix);
            }
            appVersion = appVersion + "." + FlipboardApplication.getBuildVersion();
            this.appVersion = appVersion;
        }
        return appVersion;
    }

    /**
     * The null check throws before a loader exists, so nothing is created for a missing user.
     */
    public final SectionLoader createSectionLoader(User user, boolean force) {
        if (user == null) {
            throw new IllegalArgumentException("null user is not supported!");
        }

        return new SectionLoader(this, user, force);
    }

    public CreateAccountRequest createAccount(User user, String password, String email, String realName, String image, String providerName, UserInfoCallback callback) {
        CreateAccountRequest request = new CreateAccountRequest(this, user);
        request.callback = callback;
        request.password = password;
        request.email = email;
        request.realName = realName;
        request.image = image;
        // A null provider name makes the account request's from value fall back to the literal
        // shown.
        request.from = providerName == null ? "flipboard" : providerName;
        request.execute();

        return request;
    }

    public final LoginRequest loginWithToken(String token, String providerName, ResultCallback2<UserInfo> callback) {
        // Uses whoever is the current user at call time, not a user passed by the caller.
        LoginRequest request = new LoginRequest(this, flipboardManager.currentUser);
        return request.login(token, providerName, null, "/v1/flipboard/loginWithToken", callback);
    }

    /**
     * Execute a search.
     *
     * @param user user to return results for
     * @param query search query
     * @param searchType type of search to perform
     * @param callback query results callback
     * @param seeMoreKey key fetch more results
     * @param offset offset for fetching more results 
     * @return async task executing the query
     */
    public final SearchTask search(User user, String query, Flap$SearchType searchType,
                                   SearchCallback callback, String seeMoreKey, int offset) {
        SearchTask task = new SearchTask(this, user);
        task.query = query;
        task.searchType = searchType;
        task.listener = callback;

        // offset is applied only together with seeMoreKey; for a first search it stays at the
        // task's own default.
        if (seeMoreKey != null) {
            task.seeMoreKey = seeMoreKey;
            task.offset = offset;
        }

        // The current time in milliseconds serves as the request id, so two searches started in
        // the same millisecond share an id.
        task.requestId = System.currentTimeMillis();
        task.execute();
        return task;
    }

    public final CommentaryRequest getCommentary(User user, List<String> items, CommentaryCallback callback) {
        final CommentaryRequest request = new CommentaryRequest(this, user);
        return request.request(items, "/v1/social/commentary", callback);
    }

    public final void postShare(String oid, String text, String service,
                                    List<String> targets, String url, Section trackingSection,
                                    UsageEvent$SocialActionNavFrom trackingNav, ServiceReloginHandler reloginHandler) {

        // The sender is always the shared instance's current user; no user parameter is taken.
        final SocialComposeRequest request = new SocialComposeRequest(this, FlipboardManager.sharedInstance.currentUser,
                oid, trackingSection, trackingNav);
        request.request(text, service, targets, url, reloginHandler);
    }

    /**
     * The request method comes from the config service's subsectionMethodName. The task is not
     * returned, so results reach the caller only through the callback.
     */
    public final void requestSectionList(User user, ConfigService configService, String keyword, SectionListCallback callback) {
        final SectionPageTask task = new SectionPageTask(this, user);
        task.configure(configService.subsectionMethodName, keyword, callback);
    }

    public final ShareListsTask fetchShareTargets(User user, ConfigService configService, SectionListCallback callback) {
        final ShareListsTask task = new ShareListsTask(this, user);
        return task.configure(configService, callback);
    }

    public final void reportItem(User user, Section section, FeedItem item, Commentary comment, String message,
                               ResultCallback2<FLObject> callback) {
        // The item's own report section wins; only when it has none is the remote id of the
        // section's table-of-contents entry used.
        String sectionToReport = item.getSectionIdToReportWhenFlagged();
        if (sectionToReport == null) {
            sectionToReport = section.tocSection.remoteid;
        }

        final FlagItemRequest request = new FlagItemRequest(this, user);
        // A null comment sends a null comment id, which reports the item itself rather than one
        // comment on it.
        request.setArguments(sectionToReport, item.getSocialId(), comment == null ? null : comment.id,
                item.sourceURL == null ? null : item.sourceURL, message, callback);
    }

    public final MoveMagazineRequest moveMagazine(User user, String albumid, String topitem, ResultCallback2<FLObject> callback) {
        MoveMagazineRequest request = new MoveMagazineRequest(this, user);
        return request.start(albumid, topitem, callback);
    }

    /**
     * Same as execute(request, false), that is, without the special client.
     */
    static Response execute(Request request) throws IOException {
        return execute(request, false);
    }

    static Response execute(Request request, boolean useSpecialClient) throws IOException {
        return NetworkManager.instance.execute2(request, useSpecialClient);
    }

    public final void cancelRequests(User user) {
        // Returns without taking the lock when there is nothing to cancel.
        if (pendingRequests.size() <= 0) {
            return;
        }

        synchronized (pendingRequests) {
            // Walks from the end so that remove(i) shifts only entries that have already been
            // checked.
            for (int i = pendingRequests.size() - 1; i >= 0; i--) {
                SectionLoader request = pendingRequests.get(i);
                // Matches by identity, so a different User object with the same uid is not
                // cancelled.
                if (request.user == user) {
                    pendingRequests.remove(i);
                    request.cancel();
                }
            }
        }
    }

    /**
     * Only the locale string is checked: "zh_TW" and "zh_HK" give "zh-Hant", any other locale
     * starting with "zh" such as "zh_CN" gives "zh-Hans", and every other locale returns the
     * language argument unchanged, so "en_US" with language "en" gives "en".
     */
    public static String toContentLocale(String language, String locale) {
        if (locale.startsWith("zh")) {
            if (locale.equals("zh_TW") || locale.equals("zh_HK")) {
                return "zh-Hant"; // traditional

            } else {
                return "zh-Hans"; // simplified
            }

        } else {
            return language;
        }
    }

    public static boolean isStaticFile(String assetName) {
        return staticFileNames.contains(assetName);
    }

    /**
     * Builds serverBaseUrl + "/v1/static/" + the file name plus the shared query; the name must be
     * one of staticFileNames or an IllegalArgumentException is thrown.
     */
    final String getResolvedUrl(String staticFile, User user, Object... arguments) {
        if (!staticFileNames.contains(staticFile)) {
            throw new IllegalArgumentException("flap static files must be one of Flap.{SECTIONS,SERVICES,CONFIG,POPULAR_SEARCHES}_JSON");
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append(serverBaseUrl);
        sb.append("/v1/static/");
        sb.append(staticFile);
        // With no user the userid parameter is "0".
        String userId = String.valueOf(user == null ? 0 : user.uid);
        SharedPreferences preferences = flipboardManager.prefs;

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String localeString = locale.toString();
        String contentLocale = toContentLocale(language, localeString);
        // locale_cg always carries the saved content guide locale, defaulting to the device
        // locale; only for contentGuide.json do lang and locale take the content guide choices as
        // well.
        String cgLocale = preferences.getString("content_guide_locale", localeString);
        // the content guide uses the language and locale chosen for it
        if ("contentGuide.json".equals(staticFile)) {
            contentLocale = preferences.getString("content_guide_language", contentLocale);
            localeString = cgLocale;
        }
        sb.append(Format.format("?ver=%s&userid=%s&udid=%s&tuuid=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s",
                getAppVersion(), userId, flipboardManager.udid, flipboardManager.tuuid,
                UrlUtil.encode(getDeviceInfo()), contentLocale, localeString,
                FlipboardApplication.instance.getScreenDiagonal(), cgLocale));
        // The bundled flag is added before the caller's arguments, so it comes ahead of them in
        // the query.
        if (FlipboardManager.isBundled) {
            sb.append("&bundled=true");
        }
        return appendParams(sb, arguments);
    }

    /**
     * Path is base + method + "/" + uid, then the shared query; for example method
     * "/v1/social/commentary" with uid 42 gives ".../v1/social/commentary/42?userid=42&udid=...",
     * and a null user puts 0 in both places.
     */
    public final String buildUrl(String method, User user, Object... arguments) {
        SharedPreferences preferences = flipboardManager.prefs;

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String localeString = locale.toString();
        String cgLocale = preferences.getString("content_guide_locale", localeString);
        String contentLocale = toContentLocale(language, localeString);

        StringBuilder sb = new StringBuilder(128).append(serverBaseUrl).append(method).append("/");
        String userId = String.valueOf(user == null ? 0 : user.uid);
        sb.append(userId)
                .append(Format.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s", userId,
                        flipboardManager.udid, flipboardManager.tuuid, getAppVersion(),
                        UrlUtil.encode(getDeviceInfo()), contentLocale, localeString,
                        FlipboardApplication.instance.getScreenDiagonal(), cgLocale));
        return appendParams(sb, arguments);
    }

    /**
     * Reads arguments as key/value pairs, or as Boolean/key/value triples where FALSE drops the
     * pair. For example ("q", "news", false, "a", "b", true, "c", "d") adds "&q=news&c=d". Keys go
     * in as written and only values are URL-encoded, so arguments must come in whole pairs or
     * triples, or the index runs past the array.
     */
    private String appendParams(StringBuilder sb, Object... arguments) {
        int i = 0;
        while (i < arguments.length) {
            Object key = arguments[i++];
            if (key instanceof Boolean) { // add a boolean to decide if query part should be added
                if (Boolean.FALSE.equals(key)) {
                    i += 2; // skip next two
                    continue;
                } else {
                    key = arguments[i++]; // add next key
                }
            }
            Object value = arguments[i++];
            // A null value drops its key completely rather than sending an empty parameter.
            if (value == null) {
                continue;
            }

            // Arrays and Lists repeat the key once per element, for example key "id" with ["a",
            // "b"] gives "&id=a&id=b".
            if (value instanceof Object[]) {
                // add multiple parameters for a single key
                Object[] values = (Object[]) value;
                for (Object v : values) {
                    sb.append("&").append(key).append('=').append(UrlUtil.encode(v.toString()));
                }
            } else if (value instanceof List) {
                // add multiple parameters for a single key
                List<?> values = (List<?>) value;
                for (Object o : values) {
                    sb.append("&").append(key).append('=').append(UrlUtil.encode(o.toString()));
                }
            } else {
                sb.append("&").append(key).append('=').append(UrlUtil.encode(value.toString()));
            }
        }

        // These flags are appended after all caller arguments, even when arguments is empty.
        if (flipboardManager.useBackgroundExecutor) {
            sb.append("&flipster=1");
        }

        if (FlipboardManager.isChinaRelease) {
            sb.append("&variant=china");
        }

        return sb.toString();
    }

    /**
     * Sends the URL synchronously on the calling thread and reports through the callback: failure
     * on a non-200 status, a null parse, success false (with the server's errormessage), a
     * NetworkManager exception or an IOException; success with the parsed object only when success
     * is true.
     */
    static void requestFlap(ResultCallback2<FLObject> callback, String url) {
        try {
            // The form-encoded content type is set on the request even though the request has no
            // body.
            Request req = NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
            Response response = execute(req, false);
            if (response.code() != 200) {
                callback.notifyFailure("Unexpected response from flap: " + response.message());
            } else {
                FLObject data = JsonMapper.fromJson(NetworkManager.instance.openStream(response), FLObject.class);
                if (data != null) {
                    if (data.getBoolean("success")) {
                        callback.notifySuccess(data);
                    } else {
                        callback.notifyFailure(data.getString("errormessage"));
                    }
                } else {
                    callback.notifyFailure("Unexpected null response for: " + url);
                }
            }
        } catch (NetworkManager$BaseException e) {
            // The NetworkManager exception's message is passed on unchanged, while any other
            // IOException is also written to the log with its stack.
            callback.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error("%-E", e);
            callback.notifyFailure("unexpected exception: " + e);
        }
    }

    /**
     * user must not be null, since its uid is read directly. Unlike buildUrl, the uid is only a
     * query value, and the path is the ad base URL plus method.
     */
    public final String buildAdUrl(String method, User user, Object... arguments) {
        StringBuilder sb = new StringBuilder(128);
        // The ad base URL is read from the settings once and then kept; later changes arrive
        // through PreferenceListener.
        if (adServerBaseUrl == null) {
            adServerBaseUrl = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("adserver_baseurl", SettingsFragment.defaultAdServerUrl());
        }
        sb.append(adServerBaseUrl);
        sb.append(method);

        if (deviceModel == null) {
            deviceModel = Format.format("%s-%s", Build.MANUFACTURER, Build.MODEL);
        }
        sb.append(Format.format("?device=%s&user_id=%s&model=%s&ver=%s",
                UrlUtil.encode(getDeviceInfo()), user.uid,
                UrlUtil.encode(deviceModel),
                UrlUtil.encode(getAppVersion())));

        SharedPreferences preferences = flipboardManager.prefs;
        // When the preference was never set, the default comes from a boolean resource, so builds
        // can differ in their default.
        if (preferences.getBoolean("disable_ad_budgeting", flipboardManager.appContext.getResources().getBoolean(R.bool.pref_disable_ad_budgeting_default))) {
            sb.append("&disable_budgeting=true");
        }

        // The lookup is skipped during a first launch into the home feed, after an id is already
        // cached, or after three failures.
        if (!BundledHomeFeedOnboarding.isFirstLaunchInHomeFeed() && advertisingParams == null && adIdFailures < 3) {
            try {
                // This lookup is blocking and can throw; any exception is logged and counted
                // instead of breaking the URL, which is then built without advertising parameters.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingParams = Format.format("&advertising_id=%s&limit_ad_tracking=%s",
                        adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                Log.mainLog.warn("%-e", e);
                adIdFailures++;
            }
        }
        if (advertisingParams != null) {
            sb.append(advertisingParams);
        }
        return appendParams(sb, arguments);
    }
}
