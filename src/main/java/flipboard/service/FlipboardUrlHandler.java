/*
 * Routes links, notification taps and a few system intents to the matching screens of the app.
 * onCreate works out where a launch came from and records it in the shared manager's lastNavFrom.
 * It also builds a small analytics bundle whose "source" entry names that origin, hands the Uri to
 * handleUrl and then finishes, so the activity never shows a screen of its own. handleUrl tests
 * the intent's action first, then the shape of the Uri: no host, the sstream storyitem form, the
 * web-host forms, the short-link host, and finally the app's own scheme, whose host names the
 * action. Most branches return true once they start a screen and false on malformed input. The
 * email-campaign branch calls handleUrl again on the link it unpacks, and the short-link branch
 * does the same later, once the server has lengthened the link.
 */
package flipboard.service;

import static flipboard.service.FlipboardManager.sharedInstance;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardAuthenticatorFragment;
import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.model.LengthenURLResponse;
import flipboard.model.LengthenURLResponse$Result;
import flipboard.notifications.NotificationHelper;
import flipboard.remoteservice.FLFeedItemContentProvider;
import flipboard.remoteservice.RemoteServiceUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$AppEnterNavFrom;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$ProductType;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;
import flipboard.util.Callback2;
import flipboard.util.FlipboardNavigator;
import flipboard.util.Log;
import flipboard.util.Log$Level;
import rx.android.schedulers.AndroidSchedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Activity without a layout: it exists only to receive the external intent, dispatch it and close.
 */
public class FlipboardUrlHandler extends Activity {

    /**
     * Compared case-insensitively with the intent's apiPartner extra in the showsection branch; a
     * match together with apiVersion 2 sets the launched-from-partner flag on the section intent.
     */
    private static String partnerName = "samsung";
    /**
     * Shared logger for the debug and warning lines written while links are handled.
     */
    private static Log log = Log.getLog("urlhandler");

    /**
     * 处理跳转到本App的外部Url连接。
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Declared final without a value; each of the five origin branches below assigns it
        // exactly once, which the compiler requires before handleUrl uses it.
        final Bundle extra;
        /**
         * 接收从外部跳转到本App的Url。
         */
        Uri uri = getIntent().getData();

        // A notification tap carries this bundle. Its presence wins over every Uri-based origin
        // test below, even when the intent also has data.
        final Bundle analyticsData = getIntent().getBundleExtra("extra_notification_usage");
        if (analyticsData != null) {

            UsageEvent usageEvent;

            // Reminder notifications log only a click with type "reminder"; none of the bundle's
            // other keys are copied onto that event.
            if (analyticsData.getBoolean("extra_submit_reminder_notification_usage", false)) {
                usageEvent = UsageEvent.create(UsageEvent$EventAction.click_notification, UsageEvent$EventCategory.firstlaunch);
                usageEvent.set(UsageEvent$CommonEventData.type, "reminder");
            } else {
                usageEvent = UsageEvent.create(UsageEvent$EventAction.system_notification,
                        UsageEvent$EventCategory.push_message);
                usageEvent.set(UsageEvent$CommonEventData.method, "clicked");
                // Every key of the notification bundle is copied onto the event under its own
                // name, so the push payload becomes event fields without any filtering.
                for (String key : analyticsData.keySet()) {
                    usageEvent.set(key, analyticsData.get(key));
                }

                /**
                 * 时间戳；
                 */
                long timeReceived = analyticsData.getLong("timeReceived", 0);
                // A missing timestamp reads as 0 and is skipped. For example, received at 1000 ms
                // and tapped at 4500 ms gives a time_spent of 3500.
                if (timeReceived > 0) {
                    long timeSpent = System.currentTimeMillis() - timeReceived;
                    usageEvent.set(UsageEvent$CommonEventData.time_spent, timeSpent);
                }
            }

            usageEvent.submit();
            extra = new Bundle();
            extra.putString("source", "pushNotification");
            sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.push_notification;
            // Dismisses the tapped notification; when the id extra is absent, -1 is passed.
            NotificationHelper.cancelNotification(this, getIntent().getIntExtra("extra_notification_id", -1));
        } else if (uri != null && uri.getScheme() != null && uri.getScheme().equals("sstream")) {
            extra = new Bundle();
            extra.putString("source", "sstream");
            sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.sstream;
        } else if (uri != null && uri.getQueryParameter("from") != null) {
            extra = new Bundle();
            extra.putString("source", uri.getQueryParameter("from"));
            sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.flipboard_data_lib;
        } else if (uri != null && "email".equals(uri.getQueryParameter("utm_source"))) {
            extra = new Bundle();
            extra.putString("source", "email");
            sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.email;
        } else {
            // Fallback for any other link, and for a null Uri: treated as a shared link from the
            // web, with the referrer parameter passed on only when it is present.
            extra = new Bundle();
            extra.putString("source", "flipitLink");

            if (uri != null) {
                String referrer = uri.getQueryParameter("referrer");
                if (referrer != null) {
                    extra.putString("referrer", referrer);
                }
            }
            sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.web;
        }

        // The boolean result is ignored and the activity finishes either way, so a refused link
        // simply closes this invisible screen.
        handleUrl(this, uri, extra, getIntent());
        finish();
    }

    /**
     * 处理跳转到本App的连接。
     */
    public static boolean handleUrl(final Context context, Uri uri, final Bundle analyticsData, final Intent intent) {
        User user = sharedInstance.currentUser;
        if (user != null) {
            // The user id is masked before logging; nothing is logged when there is no current
            // user.
            log.log(Log$Level.DEBUG, "Handle url, app user id is %s, url is %s", Log.maskSecret(5, user.uid), uri);
        }

        /**
         * 从外部Intent的action, 判断是否match;
         */
        if (intent != null) {
            // Voice or assistant search: once first launch is over, the query extra opens search.
            // The context is cast to this activity class, so this path needs to be reached from
            // onCreate.
            if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
                if (!LaunchActivity.isFirstLaunch()) {
                    String query = intent.getStringExtra("query");
                    FlipboardNavigator.openSearch((FlipboardUrlHandler) context, query);
                } else {
                    // Still in first launch: a toast built from the generic-action message and the
                    // app title is shown, and the launch screen is opened instead of search.
                    ImageToast.makeText(context, Format.format(context.getString(R.string.login_alert_generic_action_msg), context.getString(R.string.flipboard_app_title)), Toast.LENGTH_SHORT).show();
                    Intent launchIntent = new Intent(context, LaunchActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing LaunchActivity instance forward
                    // instead of stacking a second copy.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(launchIntent);
                }
                return true;
            }

            if (Intent.ACTION_MANAGE_NETWORK_USAGE.equals(intent.getAction())) {
                // The system's data-usage settings entry opens the app's settings at page 0,
                // focused on the reduce-data preference key.
                FlipboardNavigator.openSettings(context, 0, "pref_reduce_data");
                return true;
            }

            if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
                // The system's notification-settings entry (MAIN action plus the
                // notification-preferences category) opens settings at page 1 with no preference
                // key.
                FlipboardNavigator.openSettings(context, 1, null);
                return true;
            }
        }

        /**
         * Uri 为空或没有 host 时，直接启动 LaunchActivity。
         */
        if (uri == null || uri.getHost() == null || uri.getHost().length() == 0) {
            // NEW_TASK is added because the context need not be an activity. A
            // confirmedEmailAddress parameter is forwarded to the launch screen and also turns off
            // the notifications redirect below.
            Intent launchIntent = LaunchActivity.getLaunchIntent(context);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            boolean confirmedEmailFlow = false;
            if (uri != null) {
                String confirmedEmailAddress = uri.getQueryParameter("confirmedEmailAddress");
                if (!StringUtil.isEmpty(confirmedEmailAddress)) {
                    launchIntent.putExtra("confirmedEmailAddress", confirmedEmailAddress);
                    confirmedEmailFlow = true;
                }
            }
            context.startActivity(launchIntent);

            /**
             * 判断打开了一个会向用户默认显示通知的一个Tab页面;
             */
            if (!confirmedEmailFlow && context instanceof Activity) {
                // The follow-up is handed to sharedInstance.post rather than run here. It
                // refreshes the notifications section through fetchItems, with a first argument of
                // true and no callback, then opens the notifications view.
                final Activity activity = (Activity) context;
                sharedInstance.post(new Runnable() {
                    @Override
                    public void run() {

                        /**
                         * 获取通知的Section, 执行一次新的Fetch Items操作，将Notifications Section的结果刷新。
                         */
                        Section section = sharedInstance.currentUser.getNotificationsSection();
                        if (section != null) {
                            section.fetchItems(true, (Callback2) null, (Bundle) null);
                        }

                        // Tablets open the notifications category of the content drawer; phones
                        // start MainActivity with start tab index 3.
                        if (FlipboardApplication.instance.tablet) {
                            ContentDrawerTabletActivity.openCategory(activity, "content_drawer_category_notifications");
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("key_start_tab", 3);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
            return true;
        }

        if (uri.getScheme().equals("sstream") && uri.getHost() != null && uri.getHost().equals("storyitem")) {
            log.log(Log$Level.DEBUG, "Handle url from sstream/fliplib: %s", uri.toString());

            String itemId = uri.getLastPathSegment();
            String source = uri.getQueryParameter("source");
            String itemSectionId = uri.getQueryParameter("item_section_id");
            if (itemSectionId == null) {
                itemSectionId = source;
            }
            if (itemSectionId == null) {
                Log.mainLog.warn("Bad sstream URI: uri=%s", uri);
                return false;
            }

            // For an empty local user, the ids carried in the link can be adopted. A user is
            // replaced only when the link's uid is set and differs from a non-null current uid.
            if (sharedInstance.currentUser.isEmptyUser()) {

                String uid = uri.getQueryParameter("uid");
                String udid = uri.getQueryParameter("udid");
                String tuuid = uri.getQueryParameter("tuuid");

                /**
                 * 设置值参数；与传递过来的参数进行比对，如果相等，不作操作；
                 */
                FlipboardManager flipboard = FlipboardManager.sharedInstance;

                if (uid != null && flipboard.currentUser != null && flipboard.currentUser.uid != null && !uid.equals(flipboard.currentUser.uid)) {
                    SharedPreferences prefs = flipboard.getUidPrefs();
                    flipboard.udid = udid;
                    flipboard.tuuid = tuuid;

                    // Each value is written and committed on its own, synchronously, before the
                    // new User is installed.
                    prefs.edit().putString("uid", uid).commit();
                    prefs.edit().putString("udid", udid).commit();
                    prefs.edit().putString("tuuid", tuuid).commit();
                    prefs.edit().putString("uidFrom", "sstream").commit();

                    flipboard.setUser(new User(uid));
                }

                // First-launch mode is cleared for any empty user, whether or not the link's uid
                // was adopted.
                FlipboardManager.sharedInstance.clearFirstLaunch();

                log.log(Log$Level.DEBUG, "app user is fresh. Obtain userid from uri [userid: %s]", uid);
            }

            // An unknown item section is added as a hidden section, so that DetailActivity can
            // resolve it by its sid. Its service name is one of two values chosen by
            // isChinaRelease.
            if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(itemSectionId) == null) {
                String sourceUri = FlipboardManager.isChinaRelease ? "weibo" : "twitter";
                Section section = new Section(itemSectionId, uri.getQueryParameter("title"), sourceUri, uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
            }

            /**
             * 打开用于显示正常条目的Activity；
             */
            Intent detail = new Intent(context, DetailActivity.class);
            // section_fetch_new asks for fresh items; the sstream and activity flags tell
            // DetailActivity how it was reached.
            detail.putExtra("sid", itemSectionId);
            detail.putExtra("extra_current_item", itemId);
            detail.putExtra("section_fetch_new", true);
            detail.putExtra("launched_by_sstream", true);
            detail.putExtra("launched_by_flipboard_activity", true);
            detail.putExtra("extra_content_discovery_from_source", analyticsData);

            // When the item's section differs from source, source is treated as the origin section
            // the item was opened from, and its title and section are prepared here.
            if (!itemSectionId.equals(source)) {
                detail.putExtra("extra_origin_section_id", source);
                //store ourbound flipboard url's title if its available.
                String titleFromUri = uri.getQueryParameter("section_title");
                String ourboundTitle = uri.getQueryParameter("title");

                if (ourboundTitle != null) {
                    detail.putExtra("extra_flipboard_button_title", ourboundTitle);
                }

                /**
                 * 填充Section对象的标题。
                 */
                String parentTitle;
                // Title precedence: section_title, then title, then the content guide string. For
                // example, title=Tech with no section_title gives "Tech".
                if (titleFromUri == null) {
                    if (ourboundTitle == null) {
                        parentTitle = context.getString(R.string.content_guide_title);
                    } else {
                        parentTitle = ourboundTitle;
                    }
                } else {
                    parentTitle = titleFromUri;
                }

                // The origin section is also registered as hidden when the user doesn't already
                // have it, using the same imageURL and private parameters.
                if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(source) == null) {
                    Section section = new Section(source, parentTitle, "flipboard", uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                    FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
                }
            }

            context.startActivity(detail);
            // Set after starting the detail screen, which overwrites whatever origin onCreate
            // recorded.
            FlipboardManager.sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.sstream;
            return true;
        }

        String host = uri.getHost();

        // Links on the service's web host. Paths under the email-campaign prefix are logged and
        // possibly unwrapped; any other path is opened as a section that resolves the web address.
        if (host != null && host.endsWith("newsfold.example")) {
            if (uri.getPath().startsWith(context.getString(R.string.email_campaign_path_prefix))) {
                if (uri.getQueryParameter("section_url") != null) {
                    String sectionURL = uri.getQueryParameter("section_url");
                    String type = uri.getQueryParameter("utm_medium");

                    String part = uri.getQueryParameter("part");
                    String position = uri.getQueryParameter("position");
                    String subpart = uri.getQueryParameter("sub_part");
                    // Builds the event's target id. For example, part=a, position=2, sub_part=x
                    // gives "a/2/x", and position=2 alone gives "/2".
                    StringBuffer partAndPosition = new StringBuffer();
                    if (part != null) {
                        partAndPosition.append(part);
                    }
                    if (position != null) {
                        partAndPosition.append("/").append(position);
                    }
                    if (subpart != null) {
                        partAndPosition.append("/").append(subpart);
                    }

                    uri.getQueryParameter("flab_experiment_id");
                    uri.getQueryParameter("flab_cell_id");
                    
                    UsageEvent usageEvent = UsageEvent.create(UsageEvent$EventAction.click, UsageEvent$EventCategory.email, UsageEvent$ProductType.notification)
                            .set(UsageEvent$CommonEventData.type, type)
                            .set(UsageEvent$CommonEventData.target_id, partAndPosition.toString())
                            .set(UsageEvent$CommonEventData.url, sectionURL);

                    usageEvent.submit();

                    // A section_url that uses the app's own scheme is handled by a recursive call,
                    // and that call's result is returned. Otherwise control falls through to the
                    // checks below.
                    if (sectionURL.startsWith("flipboard://")) {
                        // 用解析出的链接重新处理一遍
                        uri = Uri.parse(sectionURL);
                        return handleUrl(context, uri, analyticsData, intent);
                    }
                }
            } else {
                /**
                 * 打开的是共享的站内连接, 将这部分链接在本App里面的内容当做特殊的Section, 直接创建Intent打开。
                 */
                StringBuilder url = new StringBuilder();
                // The whole incoming link is URL-encoded and appended to a resolve path, and the
                // result is used as a section id, so the app shows its own version of the shared
                // page.
                url.append("resolve/flipboard/url/").append(UrlUtil.encode(uri.toString()));
                context.startActivity(Section.createSectionIntent(context, url.toString(), analyticsData));
            }
            // intentional fall through
        }

        //处理通过短链接分享的文章链接; 通过Url解析，使用系统默认的Web Browsing App打开外部App的连接;
        if (host != null && host.equalsIgnoreCase("nfld.example")) {
            // The short-link host: the server expands the link, with a 3-second timeout. The
            // request runs on the background scheduler and the reply is delivered on the main
            // thread. The method returns true at once, before any reply arrives.
            String originUrlString = uri.toString();

            FlapService.getFlapNetwork().lengthenURL(originUrlString)
                    .timeout(3L, TimeUnit.SECONDS).compose(new FlapService$RequestCondition<LengthenURLResponse>())
                    .subscribeOn(FlipboardManager.backgroundScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<LengthenURLResponse>() {
                @Override
                public void onNext(LengthenURLResponse response) {
                    LengthenURLResponse$Result result = response.result;
                    // A lengthened link in the app's own scheme goes back through handleUrl; any
                    // other scheme is handed to the system with ACTION_VIEW. A failed or empty
                    // reply falls into onError.
                    if (response.success && result != null && result.url != null) {
                        Uri lengthenUri = Uri.parse(response.result.url);
                        if (lengthenUri.getScheme().equals("flipboard")) {
                            handleUrl(context, lengthenUri, analyticsData, intent);
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_VIEW).setData(lengthenUri));
                        }
                    } else {
                        onError(new FlapException());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A timeout or network failure also ends here; the only feedback is the
                    // shorten-error toast.
                    ImageToast imageToast = new ImageToast(context);
                    imageToast.setText(R.string.compose_url_shorten_error);
                    imageToast.show();
                }
            });

            return true;
        }

        /**
         * 处理本App协议的连接；
         */
        if (!"flipboard".equalsIgnoreCase(uri.getScheme())) {
            // From here on only the app's own scheme, compared case-insensitively, is accepted;
            // its host names the action to take.
            Log.mainLog.warn("not a flipboard:// scheme; %s", uri);
            return false;
        }

        /**
         * 处理第三方授权页面的连接;
         */
        if ("authorize".equals(host) && FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
            // The host test is case-sensitive here, unlike the others. When code capture is
            // disabled, an authorize link matches no branch below and ends as false.
            FlipboardNavigator.openWebLogin(context, uri);
            return true;
        }

        /**
         * 搜索连接;
         */
        if (host.equalsIgnoreCase("showsearch")) {
            // Without an activity context nothing opens, but the link still counts as handled.
            if (context instanceof Activity) {
                FlipboardNavigator.openSearch((Activity) context, uri.getQueryParameter("term"));
            }
            return true;
        }

        /**
         * 打开 Friend Finder.
         */
        if (host.equalsIgnoreCase("showFriendFinder")) {
            // Opens the current user's own profile, tagged with the app_link origin.
            FlipboardNavigator.openProfile(context, FlipboardManager.sharedInstance.currentUser.uid, "app_link");
            return true;
        }

        if (host.equalsIgnoreCase("showsection")) {
            new StringBuilder("Launching section from flipboard:// link: ").append(uri);
            log.log(Log$Level.DEBUG, "Handle url open section from flipboard:// link: %s", uri);
            // The section id is the path without its leading slash. For example, /abc gives "abc",
            // while "/" or an empty path is refused.
            String path = uri.getPath();
            if (path.length() <= 1) {
                Log.mainLog.warn("Bad flipboard URI: uri=%s", uri);
                return false;
            }

            String backLink = uri.getQueryParameter("back");
            String sectionId = path.substring(1, path.length());

            /**
             * 用户先验的一个Section对象，没有获取到，直接创建，添加到本地User对象里面去。
             */
            Section section = sharedInstance.currentUser.getSectionByRemoteId(sectionId);
            // For a section the user doesn't have, the title comes from the intent's section_title
            // extra, then the title parameter, and the new section is added as a hidden one.
            String title;
            if (section == null) {
                title = null;
                if (intent != null) {
                    title = intent.getStringExtra("section_title");
                }
                if (title == null) {
                    title = uri.getQueryParameter("title");
                }

                section = new Section(sectionId, title, "flipboard", uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
            }

            Intent selectedIntent;
            // On phones, cover stories open MainActivity at tab 0 with CLEAR_TOP instead of the
            // section's own launch intent.
            if (section.isCoverStories() && !FlipboardApplication.instance.tablet) {
                selectedIntent = new Intent(context, MainActivity.class);
                selectedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                selectedIntent.putExtra("key_start_tab", 0);
            } else {
                selectedIntent = section.createLaunchIntent(context, analyticsData);
            }

            String apiPartner = null;
            if (intent != null) {
                // The pinned item id is always copied to pageKey, even when null. When one is
                // present, the section opens as a fresh task that replaces the existing one.
                String pinnedItemId = intent.getStringExtra("extra_pinned_item_id");
                section.pageKey = pinnedItemId;
                if (pinnedItemId != null) {
                    selectedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    selectedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                apiPartner = intent.getStringExtra("apiPartner");
                int apiVersion = intent.getIntExtra("apiVersion", 0);

                // A partner-supplied intent always records flipboard_data_lib as the origin.
                // Without a partner, a section id containing "sstreamitem" still sets the partner
                // launch flag.
                if (apiPartner != null) {
                    if (apiPartner.equalsIgnoreCase(partnerName) && apiVersion == 2) {
                        selectedIntent.putExtra("extra_launched_from_samsung", true);
                    }
                    FlipboardManager.sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.flipboard_data_lib;
                } else if (sectionId.contains("sstreamitem")) {
                    selectedIntent.putExtra("extra_launched_from_samsung", true);
                }

                log.log(Log$Level.DEBUG, "Handle url [apiVersion: %s] [apiPartner: %s]", apiVersion, apiPartner);
            }

            // The from parameter is consulted only when no apiPartner extra was found, including
            // when there is no intent at all.
            if (apiPartner == null) {
                String from = uri.getQueryParameter("from");
                if (from != null) {
                    if (from.equals("samsung_my_magazine")) {
                        FlipboardManager.sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.flipboard_data_lib;
                        selectedIntent.putExtra("extra_launched_from_samsung", true);
                    }
                }
            }

            // The flip hint shows only on phones in an English locale. A stored counter caps it at
            // the configured maximum. For example, with a maximum of 3 and a count of 2, a
            // showFlipHintToast link shows the hint and stores 3, and later links show none. The
            // flip hint wins if both parameters are set.
            if (!FlipboardApplication.instance.tablet) {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    int maxTimes = FlipboardManager.sharedInstance.getConfigSetting().MaxFlipHintToastTimes;

                    /**
                     * 获取 Toast 已显示的次数;
                     */
                    int times = FlipboardManager.sharedInstance.prefs.getInt("flip_hint_toast_shown_times", 0);
                    if (times < maxTimes) {
                        if (uri.getBooleanQueryParameter("showFlipHintToast", false)) {
                            selectedIntent.putExtra("extra_show_flip_hint_toast", SectionFragment$FLipHintType.flipToast.name());
                            times++;
                        } else if (uri.getBooleanQueryParameter("showFlipOrTapHintToast", false)) {
                            selectedIntent.putExtra("extra_show_flip_hint_toast", SectionFragment$FLipHintType.flipOrTapToast.name());
                            times++;
                        }

                    }
                    // Written back on every English-phone visit, even when the count didn't
                    // change.
                    FlipboardManager.sharedInstance.prefs.edit().putInt("flip_hint_toast_shown_times", times).apply();
                }
            }

            if (backLink != null) {
                // With a back link, two activities are started as a stack, so pressing back from
                // the section lands on the back-link section, tagged single_item_back.
                Bundle backAnalytics = new Bundle(1);
                backAnalytics.putString("source", "single_item_back");
                /**
                 * 跳转到指定的Section.
                 */
                Intent selectedBackIntent = Section.createSectionIntent(context, backLink, backAnalytics);

                TaskStackBuilder.create(context).addNextIntent(selectedBackIntent).addNextIntent(selectedIntent).startActivities();
            } else {
                context.startActivity(selectedIntent);
            }

            if (LaunchActivity.isFirstLaunch()) {
                log.log(Log$Level.DEBUG, "Handle url: opened section but still in first launch mode");
                // The section opened while first launch was still running, so a smart-link message
                // is flagged for later, with a synchronous commit.
                FlipboardManager.sharedInstance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", true).commit();
            }
            return true;
        } else if (host.equalsIgnoreCase("addSection")) {
            new StringBuilder("Add section from flipboard:// link: ").append(uri);
            String path = uri.getPath();
            if (path.length() <= 1) {
                Log.mainLog.warn("Bad flipboard URI: uri=%s", uri);
                return false;
            }

            // Same path rule as showsection. Only a section the user doesn't have is followed,
            // with its origin defaulting to app_link; the following toast still shows for a
            // section already followed.
            String sectionId = path.substring(1, path.length());
            Section section = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sectionId);
            if (section == null) {
                section = new Section(sectionId, uri.getQueryParameter("title"), "flipboard", uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                String from = uri.getQueryParameter("from");
                if (from == null) {
                    from = "app_link";
                }
                FlipboardManager.sharedInstance.currentUser.followAuthorSection(section, true, true, from);
            }

            if (context instanceof FlipboardActivity) {
                ImageToast.showInfoToast((FlipboardActivity) context, context.getResources().getString(R.string.following_title));
            }
            return true;
        } else if (host.equalsIgnoreCase("showSignIn")) {
            Intent signInIntent;
            String service = uri.getQueryParameter("service");
            // A sign-in link must name a service; without one, nothing opens.
            if (service == null) {
                Log.mainLog.warn("No service launching sign in activity: uri=%s", uri);
                return false;
            }

            boolean isSubscribeFlow = "true".equalsIgnoreCase(uri.getQueryParameter("subscribe"));
            signInIntent = new Intent(context, ServiceLoginActivity.class);

            signInIntent.putExtra("service", service);
            String from = uri.getQueryParameter("from");
            if (from == null) {
                from = "usageSocialLoginOriginUrl";
            }
            signInIntent.putExtra("extra_content_discovery_from_source", from);
            // The subscribe extra is added only when the parameter is "true" in any case, so its
            // absence means a plain sign-in.
            if (isSubscribeFlow) {
                signInIntent.putExtra("subscribe", isSubscribeFlow);
            }
            // For one particular service reached from the end-of-article page, the calling detail
            // screen is closed before sign-in opens.
            if ("nytimes".equalsIgnoreCase(service) && "flipmagEndOfArticleHTML".equalsIgnoreCase(uri.getQueryParameter("from")) && context instanceof DetailActivity) {
                ((Activity) context).finish();
            }

            String token = uri.getQueryParameter("token");
            if (token != null) {
                signInIntent.putExtra("extra_query_parameter_token", token);
            }

            context.startActivity(signInIntent);
            return true;
        } else if (host.equalsIgnoreCase("showContentGuide")) {
            // Phones open search with no term; this casts the context to Activity.
            if (FlipboardApplication.instance.isPhone()) {
                FlipboardNavigator.openSearch((Activity) context, (String) null);
            } else {
                String selectionPath = uri.getQueryParameter("selectionPath");
                // On larger screens, the selection opens in place from a TOC or section screen;
                // otherwise the app restarts at the launch screen in a new, cleared task, carrying
                // selection_path.
                if (context instanceof TOCActivity || context instanceof SectionActivity) {
                    ContentDrawerActivity.openSelection((Activity) context, selectionPath);
                } else {
                    Intent launch = LaunchActivity.getLaunchIntent(context);
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    launch.putExtra("selection_path", selectionPath);
                    context.startActivity(launch);
                }
            }
            return true;
        } else if (host.equalsIgnoreCase("showLibraryItem")) {
            // All four parameters are required; a missing one is logged and nothing opens.
            String category = uri.getQueryParameter("category");
            String localeString = uri.getQueryParameter("locale");
            String contentType = uri.getQueryParameter("contentType");
            String itemId = uri.getQueryParameter("itemId");

            log.log(Log$Level.DEBUG, "Handle url from fliplib showLibraryItem  [category: %s]  [contentType: %s]  [locale: %s]  [itemId: %s]", category, contentType, localeString, itemId);

            /**
             * 相关参数的判空处理.
             */
            if (category == null || localeString == null || contentType == null || itemId == null) {
                log.log(Log$Level.WARN, "Can't open item, parameters are not valid: category: %s, locale: %s, contentType: %s, itemId: %s", category, localeString, contentType, itemId);
            } else {
                try {
                    String[] languageAndLocal = localeString.split("_");
                    // Locales are split on "_". For example, "en_US" gives language en and country
                    // US, and "en" gives language only.
                    Locale locale = languageAndLocal.length > 1 ? new Locale(languageAndLocal[0], languageAndLocal[1]) : new Locale(languageAndLocal[0]);
                    // valueOf throws IllegalArgumentException for an unknown type name, which the
                    // catch below turns into a warning.
                    FLFeedItemContentProvider.ContentType type = FLFeedItemContentProvider.ContentType.valueOf(contentType);

                    String sectionId = RemoteServiceUtil.getSectionId(category, locale, type);
                    log.log(Log$Level.DEBUG, "Handle url from fliplib get section [sectionId %s]  [itemId: %s]", sectionId, itemId);
                    if (sectionId != null) {
                        Intent detailIntent = new Intent(context, DetailActivity.class);
                        detailIntent.putExtra("sid", sectionId);
                        detailIntent.putExtra("extra_current_item", itemId);
                        context.startActivity(detailIntent);
                    } else {
                        log.log(Log$Level.WARN, "Could not find the feed this item belongs to. The parameters are invalid or there is a configuration issue on the Newsfold servers. category: %s, locale: %s, contentType: %s, itemId: %s", category, localeString, contentType, itemId);
                    }
                } catch (IllegalArgumentException e) {
                    log.log(Log$Level.WARN, "Can't open item, not a valid ContentType: %s or Locale: %s", contentType, localeString);
                }
            }
            // Returns false in every outcome of this branch, including when the detail screen was
            // started.
            return false;

        } else if (host.equalsIgnoreCase("openUrl")) {
            String url = uri.getQueryParameter("url");
            // Only a web address is opened; a link without one, or with another kind, is refused.
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                log.log(Log$Level.WARN, "Can't open url, not a web address: %s", url);
                return false;
            }
            // The system picks the app that handles the web address; the link counts as handled
            // once the intent is sent.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (host.equalsIgnoreCase("showHomeFeed")) {
            // Opens the home feed, forwarding the caller's analytics bundle.
            FlipboardNavigator.startHome(context, analyticsData);
            return true;
        } else if (host.equalsIgnoreCase("showTopicPicker")) {
            if (LaunchActivity.isFirstLaunch()) {
                // During first launch, these three hosts bring the first-run screen forward;
                // REORDER_TO_FRONT reuses an existing instance instead of creating a new one.
                Intent firstRunIntent = new Intent(context, FirstRunActivity.class);
                firstRunIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(firstRunIntent);
            } else {
                UsageEvent$SectionNavFrom from = UsageEvent$SectionNavFrom.notification;
                // After first launch, the launch screen opens, and the topic fragment is added
                // only in locales that support topics.
                FlipboardNavigator.openLaunch(context);
                if (sharedInstance.isInTopicLocale()) {
                    FlipboardNavigator.openFragmentFrom(context, "app_link");
                }
            }
            return true;
        } else if (host.equalsIgnoreCase("showSignUp")) {
            if (LaunchActivity.isFirstLaunch()) {
                Intent firstRunIntent = new Intent(context, FirstRunActivity.class);
                firstRunIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(firstRunIntent);
            } else {
                // Logged-out users are sent to account creation tagged push_notification;
                // signed-in users just get the launch screen.
                if (sharedInstance.currentUser.isLoggedOut()) {
                    FlipboardNavigator.openCreateAccountFrom(context, "push_notification");
                } else {
                    UsageEvent$SectionNavFrom from = UsageEvent$SectionNavFrom.notification;
                    FlipboardNavigator.openLaunch(context);
                }
            }
            return true;
        } else if (host.equalsIgnoreCase("showProfile")) {
            if (LaunchActivity.isFirstLaunch()) {
                Intent firstRunIntent = new Intent(context, FirstRunActivity.class);
                firstRunIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(firstRunIntent);
            } else {
                // Opens favorites, which needs the context to be an activity.
                FlipboardNavigator.openFavorites((Activity) context);
            }
            return true;
        }

        // Any host of the app's scheme not matched above, such as a misspelled action, is reported
        // as unhandled.
        return false;
    }
}
