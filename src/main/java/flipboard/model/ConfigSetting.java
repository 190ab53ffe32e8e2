/*
 * Holds app-wide settings read as a JSON model, with field initializers giving the values of a
 * freshly constructed instance. Most members are plain public fields read directly by callers. The
 * nested GeoCountryCode type groups per-country CDN host values, stored in geoCountryCode under
 * string keys, and getWebViewRefererString is the only method, turning the stored referer pattern
 * into a %s format.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConfigSetting extends JsonModel {
    public boolean finishLaunchActivityIfTaskAlreadyExist = true;
    public boolean allowMetaDataRequestForSections = true;
    /**
     * Static nested type, so instances exist without any enclosing ConfigSetting; each holds the
     * three host and prefix strings stored for one map entry.
     */
    public static class GeoCountryCode extends JsonModel {
        public String FlipboardCDNHost;
        public String FlipboardCDNPrefix;
        public String FlipboardImageCDNHost;
    }

    /**
     * Maps a string key to that key's CDN values; it stays null unless something fills it, so
     * readers must check for null.
     */
    public Map<String, GeoCountryCode> geoCountryCode;

    public List<String> TopicCountryCodes;
    public List<String> TopicLocales;
    public List<String> TopicLanguageCodes;
    /**
     * The first fetch asks for 10 items and each load-more asks for 20.
     */
    public int FeedFetchInitialItemCount = 10;
    public int FeedFetchLoadMoreItemCount = 20;

    public int MaxSavedItemCount = 30;
    public int maxNumberWidgetItems = 30;

    public boolean EnableAuthorizationCodeCapture = false;
    public boolean EnableHelpshift = true;


    public String FlipboardCDNHost;

    public String FeedTemplateHTMLURLString;
    public String HelpURLString;
    public String AccountHelpURLString;
    public String WebViewRefererString;

    public List<ConditionalSection> ConditionalFirstLaunchSections;

    /**
     * Both URLs default to an empty string rather than null, so callers can use them without a
     * null check.
     */
    public String TermsOfUseURLString = "";
    public String PrivacyPolicyURLString = "";

    public int confirmEmailPromptDelayDays = 7;

    public boolean EnableSuggestedFollows;
    public boolean TwitterSSOEnabled;
    public String SearchTabTopicPickerBackgroundImageURLString;
    public int ShortenedURLCharacterCount;

    public boolean DisablePeerToPeerSharing;

    public String FacebookSingleSignOnReadPermissions = "read_stream,user_photos,friends_photos,user_likes,user_groups,read_friendlists,email";
    public String FacebookSingleSignOnPublishPermissions = "publish_stream,manage_pages";

    /**
     * Arrays.asList returns a fixed-size list, so calling add or remove on this default throws
     * UnsupportedOperationException; a replacement list assigned to the field is not bound by
     * that.
     */
    public List<String> PhotoSaveDomainBlacklist = Arrays.asList("www.500px.com");

    public String UsageV2Host = "https://ue.example/usage";
    public String BetaUsageV2Host = "https://ue-test.example/usage";

    public float MarkLastPageReadDelay = 0.5f;
    public float UsageSessionRefreshInterval;
    public long NotificationIdRefreshOnServerInterval;
    public List<String> PushNotificationSettings;
    public FLObject PushNotificationSettingsDefaults;
    public long MagazineFetchInterval = 0;
    public String GoogleNotificationSenderID = String.valueOf("YOUR_GCM_SENDER_ID");
    public int RefetchSectionsAndConfigJSONBackgroundDuration;
    /**
     * 10 * 60 is 600 and 120 * 60 is 7200, so the maximum is twelve times the base interval in the
     * same unit.
     */
    public int DaydreamFeedFetchInterval = 10 * 60;
    public int DaydreamFeedFetchIntervalMax = 120 * 60;
    public int FeedFetchLibraryTimeoutInterval = 100;

    public boolean LogStartFlipTime = true;
    public float PerformanceUsageSample = 0.01f;

    public long PauseNetworkAfterBackgroundedDelay = 60;
    /**
     * Copies the value of the field above while the object is being constructed, which works only
     * because that field's initializer runs first; both start at 60, and a later change to
     * PauseNetworkAfterBackgroundedDelay does not update this field.
     */
    public long PauseNetworkAfterBackgroundedDelayWifi = PauseNetworkAfterBackgroundedDelay;
    public int MinLaunchesToDisplayUpdate;
    public int MinLaunchesToDisplayRateMe;
    public boolean DisplayRateMeOnlyIfHappyUser = true;
    public int HappyUserMinimumDaysSinceLastCrash = 7;
    public int HappyUserMinimumFlipsSinceLastCrash = 70;
    public int HappyUserMinimumDetailViewsSinceLastCrash = 2;
    public int HappyUserMinimumConnectedServices = 0;
    public boolean HappyUserHasOwnLocale = true;
    public int ActiveUserMinimumAppUsesPeriod = 7;
    public int ActiveUserMinimumAppUsesLastPeriod = 4;
    public int ActiveUserMinimumMagazineCount = 1;
    public boolean ActiveUserHasAccount = true;

    public float MinTimeToDisplayRateMe;
    public float MinTimeToDisplayRateMeAfterRateLater;
    public int MaxUpdateAlerts;

    public boolean FirstRunNotificationEnabled = false;
    /**
     * 24 * 60 * 60 is 86,400 and 4 * 24 * 60 * 60 is 345,600, so the repeat delay is four times
     * the initial delay, with at most three repeats by default.
     */
    public long FirstRunNotificationInitialDelay = 24 * 60 * 60;
    public long FirstRunNotificationRepeatDelay = 4 * 24 * 60 * 60;
    public int FirstRunNotificationMaxTimes = 3;

    public boolean forceUpgradeHiddenLauncherIconBuild;
    public int forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount;
    // The time delay of making a saved section will invalid in this duration
    public int SavedSectionStateValidTime = 300;

    public String AppDownloadURL;
    public String AppDownloadURLChina;
    public String AppLatestVersion;
    public String AppMinimumVersion;

    public boolean WidgetLogoHintEnabled = false;
    public boolean ModifyUserAgentForTabletServiceLogin = true;
    public boolean AllowBitmapRegionDecoder = false;
    public boolean RecycleBitmapRegionDecoder = false;
    public boolean useHideOnCoverForWidget;

    public boolean MagazineEnabled = true;

    public int MaxNumberEmailsPerLookupRequest = 100;

    public int MinimumTopicPickerCount = 5;

    public boolean GoogleReaderDisabled;

    public List<String> SystemFontLanguages;

    /**
     * The product is 1,800 seconds.
     */
    public long AutomaticReloadMinimumTimeIntervalAway = 30 * 60; // 30 minutes

    public int MaxFlipHintToastTimes = 3;

    /**
     * All three network timeouts default to 40 seconds.
     */
    public long NetworkConnectionTimeoutSeconds = 40;
    public long NetworkReadTimeoutSeconds = 40;
    public long NetworkWriteTimeoutSeconds = 40;
    public boolean UseCallToActionOnFacebookNativeAds = true;

    public boolean EnableItemEndPage = true;
    public boolean enableItemEndOfArticleHTML = true;
    public boolean enableFollowFlipboardOnServiceDialog = true;
    public boolean allowUnloadSectionPage = true;
    public boolean AlwaysShowOverflowButton = true;
    public boolean UseLayersToHideViewsInFlipUi = true;

    public String DefaultMagazineImageURLString = "http://cdn.example/assets/invite-contributor/empty-page-background.jpg";
    public int PreloadItemContentWindowCellular = 1;
    public short PreloadItemContentWindowWifi = 1;
    public int MaxTimesToDisplayRateMe = 2;

    public String getWebViewRefererString() {
        // Rewrites "%@" to "%s"; for example, "%@ referer" becomes "%s referer".
        if (WebViewRefererString != null)
            return WebViewRefererString.replace("%@", "%s");
        else
            return "";
    }
}
