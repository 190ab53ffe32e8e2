/*
 * Static helpers shared by the app's screens, all reading global state through
 * FlipboardManager.sharedInstance and FlipboardApplication.instance. Feed helpers filter items by
 * followed-author sections, pick a cover item and resolve a magazine target. View helpers describe
 * a view tree, push flip offsets to ScrollStateListeners, walk descendants or ancestors with a
 * callback, and move a view to a rect. Config-driven helpers choose icon resources, rewrite CDN
 * hosts per country, and check locale and device traits. The share path runs from
 * getImagePathFromUri or downscaleImageForShare into saveShareImage, which always writes the
 * single cache file share_image.jpg and can copy EXIF tags onto it; flipIntoMagazine and
 * broadcastUserSync drive network and broadcast work.
 */
package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ProgressDialogBuilder;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.HomeFeedTuningMenu;
import flipboard.gui.HomeFeedTuningMenuList;
import flipboard.gui.HomeFeedTuningMenuListener;
import flipboard.gui.ImageToast;
import flipboard.gui.ScrollStateListener;
import flipboard.gui.TextDisplay;
import flipboard.gui.flipping.FlipContainer;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlapException;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.AsyncComputation;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$EventDataType;
import flipboard.usage.UsageEventFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import rx.functions.Func1;

public final class FlipboardUtil {

    /**
     * Packages that receive the user sync broadcast.
     */
    private static final String[] API_PACKAGE_NAMES = {
        "sstream.app",
        "com.sec.android.magazinewidget",
        "com.samsung.android.internal.headlines",
        "com.samsung.android.app.headlines",
        "com.samsung.android.internal.providers.news",
        "flipboard.boxer.debug",
        "flipboard.boxer.internal",
        "flipboard.boxer.app"
    };

    /**
     * isAnyBoxerInstalled compares each installed package name against these exact strings; the
     * same three names also end API_PACKAGE_NAMES, in another order.
     */
    private static final String[] BOXER_PACKAGE_NAMES = {
        "flipboard.boxer.app",
        "flipboard.boxer.internal",
        "flipboard.boxer.debug"
    };

    /**
     * Keeps every item except those whose remoteid resolves, among the current user's sections, to
     * a section that is a followed author; items with no matching section are kept. Order is
     * preserved and the input list is left unchanged. Requires
     * FlipboardManager.sharedInstance.currentUser to be set.
     */
    public static List<FeedItem> filterVisibleItems(List<FeedItem> allItems) {
        List<FeedItem> ret = new ArrayList<FeedItem>();
        for (FeedItem item : allItems) {
            Section section = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(item.remoteid);
            if (section == null || !section.isFollowedAuthor()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Get the "Double team" page template.
     */
    public static SectionPageTemplate getDoubleTeamTemplate() {
        return FlipboardApplication.instance.findTemplateByName("Double team");
    }

    /**
     * Only the first ten candidates are considered. An empty list returns null; otherwise index 0
     * is the fallback and is returned whenever no later candidate scores above 0, even if index 0
     * fails the coverable test.
     */
    public static FeedItem pickCoverItem(List<FeedItem> candidates, int preferredMinNumPixels) {
        if (candidates.isEmpty()) {
            return null;
        } else {
            int numFirst = Math.min(10, candidates.size());
            int maxScore = 0;
            int maxIndex = 0;
            for (int i = 0; i < numFirst; i++) {
                FeedItem fi = candidates.get(i);

                // An item qualifies only if it is not hidden from covers, has nsfw of 0 or less,
                // passes canShowOnCover, and has an image that is not a graphic.
                boolean coverable = !fi.hideOnCover && fi.nsfw <= 0 && fi.canShowOnCover() && fi.hasImage() && !fi.getImage().isGraphic();
                if (coverable) {
                    Image img = fi.getImage();
                    int score = 0;
                    if (i != 0) {
                        // Index 0 keeps a score of 0. For i from 1 to 9, i / 10 is integer
                        // division giving 0, so the factor is 1 and the score is the pixel count
                        // capped at preferredMinNumPixels. With a cap of 100000, an image of 40000
                        // pixels scores 40000 and one of 250000 pixels scores 100000.
                        score = Math.min(preferredMinNumPixels, img.getNumPixels()) * (1 - i / 10);
                    }
                    // The comparison is strict, so the earliest index wins a tie; two images both
                    // above the cap score the same, and the first one is kept.
                    if (score > maxScore) {
                        maxScore = score;
                        maxIndex = i;
                    }
                }
            }
            return candidates.get(maxIndex);
        }
    }

    /**
     * Builds a description of the given view and walks its children.
     */
    private static void appendViewDescription(View view, boolean expanded, int indent) {

        // Builds one line per view, prefixed by indent spaces; each level of recursion adds two
        // more spaces.
        StringBuilder desc = new StringBuilder();

        for (int i = 0; i < indent; i++) {
            desc.append(" ");
        }
        desc.append(view.toString());
        desc.append(" ");

        /* identifier */
        final int id = view.getId();
        if (id != View.NO_ID) {
            String idName = null;
            final Resources resources = view.getResources();
            if (resources != null) {
                try {
                    idName = resources.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    idName = null;
                }
            }

            // When resources are null or the id has no resource entry, the id is written in hex
            // instead, so an id of 255 appears as id(0xff).
            desc.append(idName == null ? Format.format("id(0x%x)", id) : idName);
            desc.append(",");
        }

        /* left,top,width,height */
        desc.append(view.getLeft()).append(",").append(view.getTop()).append(",").append(view.getWidth()).append("x").append(view.getHeight());
        // Geometry reads as left,top,widthxheight followed by the measured size in parentheses,
        // for example 10,20,300x40(300x40).
        desc.append("(").append(view.getMeasuredWidth()).append('x').append(view.getMeasuredHeight()).append(")");

        // At most one visibility note is added. A view that is not VISIBLE itself gets the first
        // note; a VISIBLE view that isShown reports false for, because an ancestor hides it, gets
        // shown=false.
        if (view.getVisibility() != View.VISIBLE) {
            desc.append(",visibile=false");
        } else if (!view.isShown()) {
            desc.append(",shown=false");
        }

        if (view.getAlpha() != 1.0f) {
            desc.append(",alpha=").append(view.getAlpha());
        }

        /* flags */
        if (view.isLayoutRequested()) {
            desc.append(",layout=true");
        }
        if (view.isFocusable()) {
            desc.append(",focusable");
        }
        if (view.isFocused()) {
            desc.append(",focused");
        }
        if (view.isOpaque()) {
            desc.append(",opaque");
        }
        // hasOnClickListeners exists from API 15, so the SDK check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= 15 && view.hasOnClickListeners()) {
            desc.append(",onclick");
        }

        /* number of view group children */
        if (view instanceof ViewGroup) {
            int n = ((ViewGroup) view).getChildCount();
            if (n > 0) {
                desc.append(",nchildren=").append(n);
            }
        }

        /* text */
        if (view instanceof TextView) {
            desc.append(",size=").append(((TextView) view).getTextSize());
            CharSequence text = ((TextView) view).getText();
            // Text longer than 64 characters is cut with StringUtil.truncate before it is
            // appended; null text is recorded literally as text=null.
            if (text != null && text.length() > 64) {
                text = StringUtil.truncate(text.toString(), 64);
            }
            if (text == null) {
                desc.append(",text=null");
            } else {
                desc.append(",text='").append(text).append("'");
            }
        }

        // recurse
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // In collapsed mode the children of a hidden group are skipped, although the group's
            // own line is still built. A FlippingContainer is judged by its visible field, any
            // other group by VISIBLE state and alpha above zero. Expanded mode descends into every
            // child.
            if (!expanded) {
                boolean visible;
                if (view instanceof FlippingContainer) {
                    visible = ((FlippingContainer) view).visible;
                } else {
                    visible = view.getVisibility() == View.VISIBLE && view.getAlpha() > 0f;
                }
                if (!visible) {
                    return;
                }
            }
            int n = g.getChildCount();
            for (int i = 0; i < n; i++) {
                appendViewDescription(g.getChildAt(i), expanded, indent + 2);
            }
        }
    }

    /**
     * Walks up to the root of the given view and describes the whole hierarchy.
     */
    public static void logViewTree(View view) {
        View top = view;

        // Climbs while the parent is a View. The parent of an attached root is a ViewParent that
        // is not a View, so the loop stops at the topmost View.
        while (top.getParent() instanceof View) {
            top = (View) top.getParent();
        }

        // An attached root starts at indent 2, under a description of its non-View parent; a
        // detached root starts at indent 0. Collapsed mode is used, so hidden subtrees are not
        // walked.
        if (top.getParent() != null) {
            ViewParent parent = top.getParent();
            StringBuilder descParent = new StringBuilder().append(parent.getClass().getName());
            if (parent.isLayoutRequested()) {
                descParent.append(",layout=true");
            }
            appendViewDescription(top, false, 2);
        } else {
            appendViewDescription(top, false, 0);
        }
    }

    /**
     * A null style defaults to thumbsUp. Any other unrecognised style matches no case and returns
     * 0, so callers must cope with a 0 resource id.
     */
    public static int getLikeIconRes(ConfigService configService, boolean liked) {
        int likeIconRes = 0;
        String likeIconStyle = configService.likeIconStyle != null ? configService.likeIconStyle : "thumbsUp";
        switch (likeIconStyle) {
            case "heart":
                likeIconRes = liked ? R.drawable.actionbar_hearted : R.drawable.actionbar_like_heart;
                break;
            case "thumbsUp":
                likeIconRes = liked ? R.drawable.actionbar_liked : R.drawable.actionbar_like_like;
                break;
            case "star":
                likeIconRes = liked ? R.drawable.actionbar_starred : R.drawable.actionbar_like_star;
                break;
            case "plusOne":
                likeIconRes = liked ? R.drawable.actionbar_plussed : R.drawable.actionbar_like_plus;
                break;
        }
        return likeIconRes;
    }

    /**
     * A null style means retweet; a style other than reblog or retweet returns 0.
     */
    public static int getShareIconRes(ConfigService configService) {
        int shareIconRes = 0;
        String shareIconStyle = configService.shareIconStyle != null ? configService.shareIconStyle : "retweet";
        if (shareIconStyle.equals("reblog")) {
            shareIconRes = R.drawable.actionbar_reblog;
        } else if (shareIconStyle.equals("retweet")) {
            shareIconRes = R.drawable.actionbar_retweet;
        }
        return shareIconRes;
    }

    /**
     * Get the action bar reply icon for the given service.
     * @param configService The service to get the icon for.
     * @return The resource id of the drawable.
     */
    public static int getReplyIconRes(ConfigService configService) {
        // The service id is compared exactly, so every other service, and a null id, gets the
        // comment icon.
        return "twitter".equals(configService.id) ? R.drawable.actionbar_reply : R.drawable.actionbar_comment;
    }

    /**
     * Unlike getLikeIconRes, an unknown style falls back to the star icon instead of returning 0.
     */
    public static int getSocialLikeIconRes(ConfigService configService) {
        int socialLikeIcon = 0;
        String likeIconStyle = configService.likeIconStyle != null ? configService.likeIconStyle : "thumbsUp";
        switch (likeIconStyle) {
            case "heart":
                socialLikeIcon = R.drawable.social_heart;
                break;
            case "thumbsUp":
                socialLikeIcon = R.drawable.social_like;
                break;
            case "star":
                socialLikeIcon = R.drawable.social_star;
                break;
            case "plusOne":
                socialLikeIcon = R.drawable.social_plus;
                break;
            default:
                socialLikeIcon = R.drawable.social_star;
                break;
        }
        return socialLikeIcon;
    }

    public static void styleAttributionView(FLChameleonImageView fLChameleonImageView, boolean isDarkMode, boolean subscribed) {
        // The default tint follows the theme: white in dark mode and the attribution grey
        // otherwise. The checked color is link blue.
        int flipboardColor = isDarkMode ? R.color.white : R.color.grey_text_attribution;
        int serviceBrandingColor = fLChameleonImageView.getResources().getColor(flipboardColor);
        int flipToColor = fLChameleonImageView.getResources().getColor(R.color.link_blue);
        fLChameleonImageView.defaultColor = serviceBrandingColor;
        fLChameleonImageView.tintDefault = true;
        fLChameleonImageView.checkedColor = flipToColor;
        fLChameleonImageView.tintChecked = false;
        fLChameleonImageView.tintPressed = false;
        // The tint settings are applied before setChecked, so the checked state is drawn with the
        // colors set above.
        fLChameleonImageView.updateTint();

        fLChameleonImageView.setChecked(subscribed);
    }

    public static int getSocialReplyIconRes(ConfigService configService) {
        return "twitter".equals(configService.id) ? R.drawable.social_reply : R.drawable.social_comment;
    }

    public static int getSocialShareIconRes(ConfigService configService) {
        String shareIconStyle = configService.shareIconStyle != null ? configService.shareIconStyle : "retweet";
        // Null, or any style other than reblog, gives the retweet icon, so this never returns 0.
        return "reblog".equals(shareIconStyle) ? R.drawable.social_reblog : R.drawable.social_retweet;
    }

    public static int getSocialFlipIconRes() {
        return R.drawable.social_flip;
    }

    /**
     * Dispatches onStateChanged to the ScrollStateListeners in the given view tree.
     */
    public static void updateFlippableViews(View view, boolean flipping) {
        // if this view is a ScrollStateListener, notify it
        if (view instanceof ScrollStateListener) {
            ((ScrollStateListener) view).onStateChanged(flipping, 0);
        }
        // for a FlipContainer, notify each flippable view with its offset from the current view
        if (view instanceof FlipContainer) {
            FlipContainer container = (FlipContainer) view;
            // Offsets are relative to the container's current view. With current index 2 and four
            // flippables, they receive -2, -1, 0 and 1, so the page on screen gets 0.
            int stateChange = -container.getCurrentViewIndex();
            List<FlippingContainer> flippables = container.getFlippableViews();
            int n = flippables.size();
            // Under a FlipContainer only the flippable views are visited, not its other children,
            // and each flippable's whole subtree gets that flippable's offset.
            for (int i = 0; i < n; i++, stateChange++) {
                FlippingContainer fc = flippables.get(i);
                updateFlippableViewsFrom((View) fc, flipping, stateChange);
            }
        } else if (view instanceof ViewGroup) {
            // recurse
            ViewGroup g = (ViewGroup) view;
            int n = g.getChildCount();
            for (int i = 0; i < n; i++) {
                View c = g.getChildAt(i);
                updateFlippableViews(c, flipping);
            }
        }
    }

    /**
     * Dispatches onStateChanged to a ScrollStateListener and any of its descendants.
     */
    public static void updateFlippableViewsFrom(View view, boolean flipping, int stateChange) {
        // The offset is passed down unchanged to the whole subtree; a FlipContainer further down
        // is not re-indexed here.
        if (view instanceof ScrollStateListener) {
            ((ScrollStateListener) view).onStateChanged(flipping, stateChange);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            int n = g.getChildCount();
            for (int i = 0; i < n; i++) {
                View c = g.getChildAt(i);
                updateFlippableViewsFrom(c, flipping, stateChange);
            }
        }
    }

    /**
     * Open a detail view for the specified url.
     * @param context The context.
     * @param openURL The URL to open.
     */
    public static void openDetailActivity(Context context, String openURL, String sid) {
        // The sid extra is added only when sid is non-null, so the detail activity receives no sid
        // otherwise.
        Intent intent = new Intent(context, DetailActivityStayOnRotation.class);
        intent.putExtra("detail_open_url", openURL);
        if (sid != null) {
            intent.putExtra("sid", sid);
        }
        context.startActivity(intent);
    }

    public static void openDetailActivityForResult(Activity parent, String openURL) {
        Intent intent = new Intent(parent, DetailActivityStayOnRotation.class);
        intent.putExtra("detail_open_url", openURL);
        // Turns off the wide viewport and starts for a result, so the outcome arrives in parent's
        // onActivityResult with request code 101.
        intent.putExtra("use_wide_viewport", false);
        parent.startActivityForResult(intent, 101);
    }

    public static void openFlipmagArticle(Context context, String articleURLString) {
        // Same intent as openDetailActivity, but never carries a sid.
        Intent intent = new Intent(context, DetailActivityStayOnRotation.class);
        intent.putExtra("detail_open_url", articleURLString);
        context.startActivity(intent);
    }

    public static boolean isFlipboardContextReady(View v) {
        Context context = v.getContext();
        // Any context that is not a FlipboardActivity counts as ready; a FlipboardActivity counts
        // as ready only while its resumed flag is set.
        return !(context instanceof FlipboardActivity) || ((FlipboardActivity) context).resumed;
    }

    /**
     * Sets the background alpha of the given text display.
     */
    public static void setViewBackgroundAlpha(TextDisplay view, int backgroundAlpha) {
        ViewUtil.setBackgroundAlpha((View) view, backgroundAlpha);
    }

    /**
     * Whether the user's language is written right to left.
     */
    public static boolean isRtl() {
        // Looks only at the default locale, not at the layout direction of any view or
        // configuration.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Whether the device has less than 512 MiB of memory, the bound FlipContainer also uses.
     */
    public static boolean isLowEndDevice() {
        // The limit is 536870912 bytes, compared as a long.
        return FlipboardApplication.instance.getTotalMemory() < 512L * 1024 * 1024;
    }

    /**
     * Sets the visibility of the given text display, if it is not already so.
     */
    public static void setVisibility(TextDisplay view, int visibility) {
        ViewUtil.setVisibility((View) view, visibility);
    }

    public static boolean shouldUseDefaultClearMessage() {
        String clearMsg = FlipboardApplication.instance.getString(R.string.compose_clear_msg);
        String defaultLangCode = Locale.getDefault().getLanguage();

        // True when the device language is English, or when the clear-message string differs from
        // its English text, which shows a translated resource was loaded. A non-English locale
        // that falls back to the English string gives false.
        return defaultLangCode.equals("en") || !clearMsg.equals("All text and attachments will be removed.");
    }

    /**
     * Whether the app speaks the user's language: English, or a language its strings are
     * translated into.
     */
    public static boolean hasOwnLocale() {
        return shouldUseDefaultClearMessage();
    }

    public static boolean isArabicLayoutSupported() {
        // Both Arabic layout checks require an Arabic default language and a non-tablet device;
        // they differ only in the minimum SDK.
        return isArabicLocaleAtSdk(true) && !FlipboardApplication.instance.tablet;
    }

    public static boolean isArabicLayoutLegacy() {
        return isArabicLocaleAtSdk(false) && !FlipboardApplication.instance.tablet;
    }

    private static boolean isArabicLocaleAtSdk(boolean supportApi) {
        // The supported layout needs SDK 17 and the legacy one SDK 16, so from SDK 17 upward both
        // checks are true for the same locale.
        int sdk = supportApi ? 17 : 16;
        return Build.VERSION.SDK_INT >= sdk && Locale.getDefault().getLanguage().startsWith("ar");
    }

    /**
     * When both session tokens are held, one sync intent is sent to each package in
     * API_PACKAGE_NAMES. Otherwise, for a uid that is neither null nor "0", the manager is asked
     * for an API token and only the outcome is logged; no broadcast follows. With no tokens and a
     * uid of null or "0", nothing happens.
     */
    public static void broadcastUserSync(String uid, String tuuid,
                String serviceName, boolean logout) {
        // Broadcast the session tokens so the api lib packages can sync the user.
        final String accessToken = FlipboardManager.sharedInstance.accessToken;
        final String refreshToken = FlipboardManager.sharedInstance.refreshToken;
        if (refreshToken != null && accessToken != null) {
            Intent intent = new Intent("flipboard.app.broadcast.SYNC_USER_CHANGE");
            intent.putExtra("uid", uid);
            intent.putExtra("tuuid", tuuid);
            intent.putExtra("service_name", serviceName);
            // The action id is 1 for a sync and 0 for a logout.
            intent.putExtra("sstream.api.action.id", logout ? 0 : 1);
            intent.addFlags(32);
            intent.putExtra("sstream.api.access.token", accessToken);
            intent.putExtra("sstream.api.refresh.token", refreshToken);
            for (String packageName : API_PACKAGE_NAMES) {
                // The same intent object is reused, and setPackage retargets it on each pass.
                // Sending with a permission limits delivery to receivers that hold
                // sstream.app.broadcast.SYNC_USER.
                intent.setPackage(packageName);
                FlipboardApplication.instance.sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER");
                // Tokens reach the log only through Log.maskSecret, called with 6 as its first
                // argument.
                Log.logApi(Log$Level.DEBUG, "Broadcast sync intent to api lib package %s [userid: %s]  [service: %s]  [logout: %s] [accessToken: %s]  [refreshToken: %s]",
                    packageName, uid, serviceName, logout, Log.maskSecret(6, accessToken), Log.maskSecret(6, refreshToken));
            }
        } else if (uid != null && !uid.equals("0")) {
            Log.logApi(Log$Level.DEBUG, "Send request to fetch api accesstoken from flap (uid is %s)", uid);
            FlipboardManager.sharedInstance.requestApiToken(new ResultCallback2() {
                @Override
                public void notifySuccess(Object result) {
                    Log.logApi(Log$Level.DEBUG, "Successfully fetched api accesstoken from flap");
                }

                @Override
                public void notifyFailure(String message) {
                    Log.logApi(Log$Level.ERROR, "Failed to fetch api accesstoken from flap: %s", message);
                }
            });
        }
    }

    /**
     * Scans every installed package and returns at the first exact match with BOXER_PACKAGE_NAMES,
     * so the cost grows with the number of installed packages.
     */
    public static boolean isAnyBoxerInstalled() {
        PackageManager pm = FlipboardApplication.instance.getApplicationContext().getPackageManager();
        List<PackageInfo> pInfoList = pm.getInstalledPackages(0);
        for (PackageInfo pi : pInfoList) {
            for (String packageName : BOXER_PACKAGE_NAMES) {
                if (pi.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the literal host cdn.app.example with a per-country CDN host from the config. The
     * url is returned unchanged when it, the config, the base CDN host or the country map is null,
     * or when the country has no entry with a CDN host.
     */
    public static String rewriteCdnUrl(String url, boolean largeImage) {
        ConfigSetting configSetting = FlipboardManager.sharedInstance.getConfigSetting();
        // China builds always look up the cn entry. Other builds look up the user's countryCode,
        // which must also be non-null.
        if (FlipboardManager.isChinaRelease) {
            if (url == null || configSetting == null || configSetting.FlipboardCDNHost == null || configSetting.geoCountryCode == null) {
                return url;
            }
            ConfigSetting.GeoCountryCode geoCountryCodeCN = configSetting.geoCountryCode.get("cn");
            if (geoCountryCodeCN == null || geoCountryCodeCN.FlipboardCDNHost == null) {
                return url;
            }
            final String magicValue = "cdn.app.example";
            // largeImage selects the image CDN host; otherwise the general CDN host is used.
            String cdnHost = !largeImage ? geoCountryCodeCN.FlipboardCDNHost : geoCountryCodeCN.FlipboardImageCDNHost;
            int index = url.indexOf("//" + magicValue);
            if (index >= 0) {
                url = url.substring(0, index + 2) + cdnHost + url.substring(index + 2 + magicValue.length());
            }
            // Every URL-encoded occurrence, such as one inside a query parameter, is replaced; the
            // offset of 6 skips the encoded %2F%2F.
            while (true) {
                // the encoded host may appear more than once
                index = url.indexOf("%2F%2F" + magicValue);
                if (index < 0) {
                    break;
                }
                url = url.substring(0, index + 6) + cdnHost + url.substring(index + 6 + magicValue.length());
            }
        } else {
            if (url == null || configSetting == null || configSetting.FlipboardCDNHost == null || configSetting.geoCountryCode == null
                || FlipboardManager.sharedInstance.countryCode == null) {
                return url;
            }
            ConfigSetting.GeoCountryCode geoCountryCode = configSetting.geoCountryCode.get(FlipboardManager.sharedInstance.countryCode);
            if (geoCountryCode == null || geoCountryCode.FlipboardCDNHost == null) {
                return url;
            }
            final String magicValue = "cdn.app.example";
            String cdnHost = !largeImage ? geoCountryCode.FlipboardCDNHost : geoCountryCode.FlipboardImageCDNHost;
            int index = url.indexOf("//" + magicValue);
            if (index >= 0) {
                url = url.substring(0, index + 2) + cdnHost + url.substring(index + 2 + magicValue.length());
            }
            while (true) {
                // the encoded host may appear more than once
                index = url.indexOf("%2F%2F" + magicValue);
                if (index < 0) {
                    break;
                }
                url = url.substring(0, index + 6) + cdnHost + url.substring(index + 6 + magicValue.length());
            }
        }
        return url;
    }

    public static void executeOnThreadPool(AsyncTask task) {
        // Runs the task on FlipboardManager.backgroundExecutor instead of AsyncTask's default
        // executor. An AsyncTask can be executed only once, so a task that has already run must
        // not be passed here.
        task.executeOnExecutor(FlipboardManager.backgroundExecutor);
    }

    /**
     * Prints the stack trace of the exception when the manager's flag is set.
     */
    public static void logDebugException(Exception e) {
        if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
            e.printStackTrace();
        }
    }

    public static void logOkHttpRequest(Request request) {
        request.method();
        request.url();
        for (String name : request.headers().names()) {
            request.header(name);
        }
    }

    public static void logOkHttpResponse(Response response) {
        response.protocol().toString();
        response.code();
        response.message();
        for (String name : response.headers().names()) {
            response.header(name);
        }
    }

    /**
     * Returns the first e-mail address found among the device's Google accounts, or null.
     */
    public static String getGoogleAccountEmail(Context context) {
        try {
            // Account names are checked in the order AccountManager returns them, and the first
            // e-mail match found inside a name wins. Any failure, such as a missing accounts
            // permission, ends in null.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (Account account : accounts) {
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(account.name);
                if (matcher.find()) {
                    return matcher.group();
                }
            }
            return null;
        } catch (Throwable t) {
            // accounts are not accessible
        }
        return null;
    }

    /**
     * Calls the callback for every descendant of the given group.
     */
    public static void forEachDescendant(ViewGroup group, Callback<View> callback) {
        // Pre-order walk: each child is passed to the callback before its own descendants. The
        // group itself is never passed.
        int n = group.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = group.getChildAt(i);
            callback.onResult(child);
            if (child instanceof ViewGroup) {
                forEachDescendant((ViewGroup) child, callback);
            }
        }
    }

    /**
     * Calls the callback for every descendant of the given group that is of the given type.
     */
    public static <T extends View> void forEachDescendantOfType(ViewGroup group, Class<T> type, Callback<T> callback) {
        int n = group.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = group.getChildAt(i);
            // A matching group is reported and still searched, so nested matches are all reported,
            // outer ones first.
            if (type.isInstance(child)) {
                callback.onResult((T) child);
            }
            if (child instanceof ViewGroup) {
                forEachDescendantOfType((ViewGroup) child, type, callback);
            }
        }
    }

    /**
     * Calls the callback for the nearest ancestor of the given view group that is of the given type.
     */
    public static <T extends View> void applyToAncestorOfType(View view, Class<T> type, Callback<T> callback) {
        // Runs only when view is itself a ViewGroup, so a plain View never gets a callback. The
        // search stops at the first match, or at a parent that is not a View or not a ViewGroup;
        // when nothing matches, the callback is never called.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            while (group.getParent() instanceof View) {
                View parent = (View) group.getParent();
                if (type.isInstance(parent)) {
                    callback.onResult((T) parent);
                    return;
                }
                if (!(parent instanceof ViewGroup)) {
                    return;
                }
                group = (ViewGroup) parent;
            }
        }
    }

    /**
     * Sets HTML text on the text view and replaces its links with FlURLSpans.
     */
    public static void setHtmlText(TextView textView, String html) {
        // Html.fromHtml turns anchors into URLSpans. Each one is then swapped in turn for an
        // FlURLSpan with the same URL and range.
        Spanned spanned = Html.fromHtml(html);
        textView.setText(spanned);
        if (spanned.length() > 0) {
            // Span positions are read from the original spanned. They stay valid because each
            // replacement keeps the same characters.
            URLSpan[] spans = spanned.getSpans(0, spanned.length() - 1, URLSpan.class);
            if (spans.length > 0) {
                for (URLSpan span : spans) {
                    int start = spanned.getSpanStart(span);
                    int end = spanned.getSpanEnd(span);
                    FlURLSpan flSpan = new FlURLSpan(span.getURL());
                    // Each pass copies the view's current text, which already holds the earlier
                    // swaps, removes one URLSpan, adds the FlURLSpan and sets the result back.
                    SpannableString text = new SpannableString(textView.getText());
                    text.removeSpan(span);
                    text.setSpan(flSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(text);
                }
                // Without LinkMovementMethod, the link spans would not respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Link span used by setHtmlText.
     */
    public static final class FlURLSpan extends URLSpan {

        public FlURLSpan(String url) {
            super(url);
        }
    }

    /**
     * Checks to see if we should show a "launcher icon".
     * @return True if the user should see the launcher icon (default). False if they should not.
     */
    public static boolean shouldShowLauncherIcon() {
        // Default is to show the icon
        boolean showLauncherIcon = true;
        try {
            // A missing show_launcher_icon resource leaves the default of true.
            showLauncherIcon = FlipboardApplication.instance.getResources().getBoolean(R.bool.show_launcher_icon);
        } catch (Resources.NotFoundException nfe) {
            // Doesn't matter; just need to know yes | no here.
        }

        return showLauncherIcon;
    }

    public static void logMagazineUsage(Magazine magazine, String navFrom) {
        // Records a magazine create event. magazine_type is set only for default magazines, as
        // default_ plus the title, and type is public_mag or private_mag according to
        // isMagazineVisible.
        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.create, UsageEvent$EventCategory.magazine);
        String magazineId = magazine.getAuthStrippedRemoteId();
        if (magazine.magazineIsDefault) {
            String cover_name = ViewUtil.concat("default_", magazine.title);
            event.set(UsageEvent$CommonEventData.magazine_type, cover_name);
        }
        event.set(UsageEvent$CommonEventData.magazine_id, magazineId)
            .set(UsageEvent$CommonEventData.magazine_category, magazine.magazineCategory)
            .set(UsageEvent$CommonEventData.magazine_name, magazine.title)
            .set(UsageEvent$CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent$EventDataType.public_mag : UsageEvent$EventDataType.private_mag).set(UsageEvent$CommonEventData.nav_from, navFrom).submit();
    }

    /**
     * Returns the original path when the image has numPixels pixels or fewer. Otherwise it writes
     * a scaled JPEG carrying selected EXIF tags to the cache and returns that new path.
     */
    public static String downscaleImageForShare(Context context, String imagePath, int numPixels) throws IOException {
        // Setup options to check size of current image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        double numPixelsTarget = numPixels;

        double numPixelsCurrent = options.outWidth * options.outHeight;
        double ratioToTarget = numPixelsCurrent / numPixelsTarget;

        // If greater than 1, are too big! Pick back down to our target size
        if (ratioToTarget > 1.0) {
            // Decode the full image and keep its exif data
            Bitmap fileCopy = BitmapFactory.decodeFile(imagePath);
            // EXIF is read from the source file, because the scaled file is written from the
            // bitmap and gets the tags copied onto it afterwards.
            ExifInterface exif = new ExifInterface(imagePath);

            // Each side is divided by the square root of the pixel ratio, so the area lands on the
            // target. A 4000x3000 image has 12000000 pixels; with numPixels of 3000000 the ratio
            // is 4 and its root 2, giving 2000x1500.
            double sqrtRatioToTarget = Math.sqrt(ratioToTarget);
            int destWidthHeight[] = {(int) (options.outWidth / sqrtRatioToTarget),
                (int) (options.outHeight / sqrtRatioToTarget)
            };

            Bitmap bitmap = Bitmap.createScaledBitmap(fileCopy, destWidthHeight[0], destWidthHeight[1], true);
            // The full-size decode is recycled once the scaled copy exists; saveShareImage later
            // recycles the scaled bitmap.
            fileCopy.recycle();
            return saveShareImage(context, bitmap, exif);
        }
        return imagePath;
    }

    public static String getImagePathFromUri(Uri selectedImageUri, Activity activity) {
        if (selectedImageUri == null) {
            return null;
        }

        try {
            String imagePath = null;
            String shareURI = selectedImageUri.toString();
            // Content URIs from the com.android.gallery3d.provider authority are rewritten to the
            // com.google.android.gallery3d authority before the query runs.
            if (shareURI.startsWith("content://com.android.gallery3d.provider")) {
                shareURI = shareURI.replace("com.android.gallery3d", "com.google.android.gallery3d");
                selectedImageUri = Uri.parse(shareURI);
            }

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to the activity's lifecycle. A null cursor makes the
            // method take the path straight from the URI.
            Cursor cursor = activity.managedQuery(selectedImageUri, filePathColumn, null, null, null);

            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // An empty result returns null at once, without trying the stream fallback below.
                cursor.moveToFirst();
                if (cursor.getCount() == 0) {
                    return null;
                }
                imagePath = cursor.getString(column_index);
            } else {
                imagePath = selectedImageUri.getPath();
            }

            // When no path is known, the content is decoded from the resolver stream and saved as
            // the cache share image, so the caller still gets a file path.
            if (imagePath == null) {
                try {
                    Bitmap bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImageUri));
                    if (bm != null) {
                        imagePath = saveShareImage(activity, bm, null);
                    }
                } catch (IOException e) {
                    Log.mainLog.warn("Error sharing image to somewhere else, %s", e);
                    imagePath = null;
                }
            }
            return imagePath;
        } catch (Exception e) {
            // Any other failure, including a missing DATA column, gives null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Save a bitmap as the share image in the cache directory
     *
     * @param context the context
     * @param bitmap the bitmap to share in the form of a Bitmap
     * @param exif the meta data to assign to the image
     * @return String path to the newly created image
     * @throws IOException if there is an error making the new Exif info
     */
    @SuppressLint("InlinedApi")
    private static String saveShareImage(Context context, Bitmap bitmap, ExifInterface exif) throws IOException {
        // The target is always the same file, share_image.jpg in the cache directory. Each call
        // replaces the previous share image, so an earlier returned path now points to the new
        // picture.
        File imageDir = context.getCacheDir();

        // Check for proper path and add it if needed
        StringBuilder imagePath = new StringBuilder(imageDir.getAbsolutePath());
        // A separator is added only when the cache path does not already end in one.
        if (imagePath.charAt(imagePath.length() - 1) != '/') {
            imagePath.append("/");
        }
        imagePath.append("share_image.jpg");

        File imageFile = new File(imagePath.toString());

        // Delete any old temporary share image
        imageFile.delete();

        // The old file is deleted and a new one created before writing; the results of both calls
        // are ignored.
        imageFile.createNewFile();

        // Create a file on disk from the bitmap being shared
        FlipboardUtil.saveBitmapToFile(bitmap, imageFile);
        // The bitmap is recycled here, so callers hand over ownership and must not use it
        // afterwards.
        bitmap.recycle();

        // EXIF is copied only when a source was given. getImagePathFromUri passes null, so no tags
        // are copied for those images.
        if (exif != null) {
            // Copy over the information!
            ExifInterface newExif = new ExifInterface(imageFile.getAbsolutePath());

            List<String> attributes = new ArrayList<String>();
            attributes.add(ExifInterface.TAG_F_NUMBER);
            attributes.add(ExifInterface.TAG_EXPOSURE_TIME);

            attributes.add(ExifInterface.TAG_ISO_SPEED_RATINGS);

            attributes.add(ExifInterface.TAG_GPS_ALTITUDE);
            attributes.add(ExifInterface.TAG_GPS_ALTITUDE_REF);

            attributes.add(ExifInterface.TAG_DATETIME);

            attributes.add(ExifInterface.TAG_FLASH);

            attributes.add(ExifInterface.TAG_FOCAL_LENGTH);

            attributes.add(ExifInterface.TAG_GPS_DATESTAMP);

            attributes.add(ExifInterface.TAG_GPS_LATITUDE);
            attributes.add(ExifInterface.TAG_GPS_LATITUDE_REF);

            attributes.add(ExifInterface.TAG_GPS_LONGITUDE);
            attributes.add(ExifInterface.TAG_GPS_LONGITUDE_REF);

            attributes.add(ExifInterface.TAG_GPS_PROCESSING_METHOD);

            attributes.add(ExifInterface.TAG_GPS_TIMESTAMP);

            attributes.add(ExifInterface.TAG_IMAGE_LENGTH);
            attributes.add(ExifInterface.TAG_IMAGE_WIDTH);

            attributes.add(ExifInterface.TAG_MAKE);
            attributes.add(ExifInterface.TAG_MODEL);
            attributes.add(ExifInterface.TAG_ORIENTATION);
            attributes.add(ExifInterface.TAG_WHITE_BALANCE);

            // Tags that are missing from the source are skipped inside copyExifAttributes.
            copyExifAttributes(exif, newExif, attributes);
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Copy the exif data from one file to another
     *
     * @param oldExif the source of the an EXIF-JPEG file with meta data
     * @param newExif the an EXIF-JPEG file to apply the meta data to
     * @param attributes a list of meta data tags to copy
     * @throws IOException if there is an error writing the new meta data
     */
    private static void copyExifAttributes(ExifInterface oldExif, ExifInterface newExif,  List<String> attributes) throws IOException {
        // Null values are skipped so absent tags stay unset. All values are set first and then
        // written to the file in one saveAttributes call.
        for (String attr : attributes) {
            String value = oldExif.getAttribute(attr);
            if (value == null) {
                continue;
            }
            newExif.setAttribute(attr, value);
        }

        // Save it!
        newExif.saveAttributes();
    }

    /**
     * Save a bitmap to a specified file
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            try {
                // Writes JPEG at quality 80. The stream is closed in the finally block even if
                // compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80 /* quality */, outputStream);
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            // Write errors are logged and not rethrown, so callers get no signal that the file may
            // be incomplete.
            Log.mainLog.error("%-E", e);
        }
    }

    /**
     * Flip into selected magazine
     */
    public static void flipIntoMagazine(final FlipboardActivity activity, final Magazine magazine, final String magazineTarget, String url) {
        // The request targets magazine.magazineTarget.
        List<String> magazines = new ArrayList<>();
        magazines.add(magazine.magazineTarget);
        // The progress dialog shows the sending message and the user can cancel it.
        ProgressDialogBuilder progressBuilder = activity.createActivityState().setMessage(R.string.sending);
        progressBuilder.cancelable = true;
        // compose sends url into the magazine's service and remoteid. A result whose success flag
        // is false is turned into a FlapException, which sends the flow to onError.
        FlapService.getFlapNetwork().compose(null, magazine.service, url, magazine.remoteid, magazines, null).map(new Func1<FlapObjectResult<String>, String>() {
            @Override
            public String call(FlapObjectResult<String> result) {
                if (result.success) {
                    return result.result;
                } else {
                    throw new FlapException("Flap returned false");
                }
            }
        }).compose(Transformers.forLifecycle(activity)).compose(new AsyncComputation()).compose(progressBuilder.transformer()).subscribe(new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                // On success the hasFlippedIntoMagazine preference is set and a toast names the
                // magazine title; the stream has already been bound to the activity lifecycle,
                // AsyncComputation and the progress dialog.
                FlipboardManager.sharedInstance.prefs.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
                String flip_success_format = activity.getApplicationContext().getString(R.string.flipped_into_format);
                String message = String.format(flip_success_format, magazine.title);
                ImageToast.showSuccessToast(activity, message);
            }

            @Override
            public void onCompleted() {
                // Under Rx rules this runs only after a stream that did not fail, never after
                // onError, so a failed flip leaves the activity open.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onError(Throwable error) {
                // The message depends on connectivity when the failure happens: the offline text
                // when NetworkManager reports no connection, and the generic text otherwise.
                String errorMessage = NetworkManager.instance.isOnline() ? activity.getString(R.string.flip_error_generic) :
                        activity.getString(R.string.flip_error_offline);
                activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, errorMessage);
            }
        });
    }

    public static void showFeedTuningMenu(Section section, FeedItem item, View feedItemView) {
        // The popover is anchored to feedItemView and uses the scrolling tuning menu layout.
        final FLPopoverWindow popover = new FLPopoverWindow(feedItemView, R.layout.feed_tuning_menu_scrolling);

        HomeFeedTuningMenu homeFeedMuteMenu = (HomeFeedTuningMenu) popover.contentView.findViewById(R.id.home_feed_tuning_menu);
        // The menu dismisses the popover through this listener; the popover variable is final so
        // the listener can capture it.
        homeFeedMuteMenu.setHomeFeedTuningMenuListener(new HomeFeedTuningMenuListener() {
            @Override
            public void onMenuDismissed() {
                popover.dismiss();
            }
        });
        // The menu and its list both receive the same item and section before the popover is
        // shown.
        homeFeedMuteMenu.feedItem = item;
        homeFeedMuteMenu.section = section;

        HomeFeedTuningMenuList homeFeedTuningMenuList = homeFeedMuteMenu.homeFeedTuningMenuList;
        homeFeedTuningMenuList.feedItem = item;
        homeFeedTuningMenuList.section = section;

        // The mute option shows the item's sourceDomain.
        homeFeedTuningMenuList.muteSourceTextView.setText(item.sourceDomain);

        // Setup the popover look
        int popoverColorNavBorder = feedItemView.getResources().getColor(R.color.white);
        int popoverColorNavBG = feedItemView.getResources().getColor(R.color.hf_tuning_unselected_tile);
        // setOffset receives the white border color and the unselected tile color.
        popover.setOffset(popoverColorNavBorder, popoverColorNavBG);

        // Make it pointier
        int popoverArrowLength = feedItemView.getResources().getDimensionPixelSize(R.dimen.popover_arrow_base);
        int popoverArrowDistance = feedItemView.getResources().getDimensionPixelSize(R.dimen.popover_arrow_height);
        // setSize receives the arrow base and arrow height dimensions, in pixels.
        popover.setSize(popoverArrowLength, popoverArrowDistance);

        popover.show();

        // After the popover shows, an open_tuner item event is logged along with a
        // caretButtonTapped hint action.
        UsageEventFactory.create(
                UsageEvent$EventCategory.item,
                UsageEvent$EventAction.open_tuner,
                section,
                item,
                null
        ).submit();
        HintManager.instance.logHintAction("caretButtonTapped");
    }

    public static void animateViewToRect(
            View view, Rect targetRect,
            int duration, Rect startRect) {
        // Same as the callback variant, with no callback.
        animateViewToRectWithCallback(view, targetRect, duration, startRect, null);
    }

    public static void animateViewToRectWithCallback(
            final View view, final Rect targetRect,
            int duration, final Rect startRect, final Runnable callback) {
        final int initialViewLocationX = view.getLeft();
        final int initialViewLocationY = view.getTop();

        // When the view's left and top already equal the target's, nothing animates: the view is
        // laid out at targetRect at once, which can still change its size, and the callback goes
        // to runOnUiThread. Otherwise a ViewLayoutAnimation is built with the view, duration, both
        // rects and the callback, and no reference to it is kept here.
        boolean observerForcedNow = (initialViewLocationX == targetRect.left && initialViewLocationY == targetRect.top);
        if (observerForcedNow) {
            view.layout(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
            if (callback != null) {
                // Run the callback on the UI thread
                FlipboardManager.sharedInstance.runOnUiThread(callback);
            }
        } else {
            // Animate!
            new ViewLayoutAnimation(view, duration, targetRect, startRect, callback);
        }
    }

    public static boolean isFlipItShortLink(String urlString) {
        // HttpUrl.parse returns null for strings it cannot parse, which gives false. The host must
        // equal short.example exactly, so subdomains do not match.
        HttpUrl url = HttpUrl.parse(urlString);
        return url != null && "short.example".equals(url.host());
    }

    /**
     * Determine the magazineTarget for the given section and feedItem. We prefer the feedItem's
     * magazineTarget, and if unavailable we use the section's magazineTarget instead.
     * @param section
     * @param item
     * @return A magazineTarget, or null if none can be determined
     */
    public static String resolveMagazineTarget(Section section, FeedItem item) {
        // item may be null but section may not. The sources are tried in order: the item's target,
        // then the tocSection's target, then the target of the current user's magazine with the
        // tocSection's remoteid.
        String magazineTarget = null;
        if (item != null) {
            magazineTarget = item.magazineTarget;
        }

        if (magazineTarget == null && section.tocSection != null) {
            magazineTarget = section.tocSection.magazineTarget;
        }

        // Runs only when both earlier sources gave null and tocSection exists.
        if (magazineTarget == null && section.tocSection != null) {
            Magazine magazine = FlipboardManager.sharedInstance.currentUser.getMagazineByRemoteId(section.tocSection.remoteid);
            if (magazine != null) {
                magazineTarget = magazine.magazineTarget;
            }
        }

        return magazineTarget;
    }

}
