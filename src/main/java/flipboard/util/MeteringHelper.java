/*
 * Meters how many articles a reader who is not a subscriber may open from each content service
 * within a time period. Each service gets its own SharedPreferences file, loaded lazily by
 * ensurePrefs into a static map; the file holds one entry per article (scheme-trimmed URL mapped
 * to read time), a read count and the period start time. getAccessType decides whether an article
 * is free, counted or blocked, and markItemRead records a newly read article.
 * getItemsReadThisPeriod resets the count when the period has rolled over, and getMeteringFooter
 * uses it to build the "n of max" message. Every method that reads servicePrefs calls ensurePrefs
 * first, since the map and its entries are created on demand.
 */
package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.json.JsonModel;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class MeteringHelper {
    /**
     * Maps a service or section id to its metering preferences file; it is null until the first
     * ensurePrefs call.
     */
    public static Map<String, SharedPreferences> servicePrefs;
    static Log LOG = Log.getLog("metering");

    /**
     * How the reader left a metered view, reported as the method of its usage event.
     */
    public enum ExitPath {
        cancel,
        readArticle
    }

    /**
     * Which metered view a usage event is about, reported as its display style.
     */
    public enum MeteringViewUsageType {
        roadblockPage,
        interstitialPage
    }

    /**
     * Holds the formatted meter message shown under a metered article.
     */
    public static class MeteringFooter extends JsonModel {
        public final String meterMessage;

        public MeteringFooter(String meterMessage) {
            this.meterMessage = meterMessage;
        }
    }

    public static void clearMetering(Context context, String sectionId) {
        ensurePrefs(context, sectionId);
        // commit writes synchronously and removes every key, so the count, the period start and
        // all article marks are reset together.
        servicePrefs.get(sectionId).edit().clear().commit();
    }

    public static MeteringFooter getMeteringFooter(Context context, FeedItem feedItem) {
        int articlesRead;
        if (!feedItem.meteringEnabled) {
            return null;
        }
        ConfigService configService = feedItem.getContentConfigService();
        if (configService == null) {
            return null;
        }
        Account account = FlipboardManager.sharedInstance.currentUser.getAccount(configService.id);
        if (account != null && account.isSubscriber()) {
            return null;
        }
        // The count is read through getItemsReadThisPeriod, so an expired period is reset before
        // it is used.
        int isAlreadyCounted = getItemsReadThisPeriod(context, feedItem.contentService);
        ensurePrefs(context, feedItem.contentService);
        if (!servicePrefs.get(feedItem.contentService).contains(trimUrl(feedItem.sourceURL))) {
            // An article not yet stored is counted ahead of time, so the footer shows the count as
            // it will be once the article is marked read.
            articlesRead = isAlreadyCounted + 1;
        } else {
            articlesRead = isAlreadyCounted;
        }
        ConfigService configService2 = feedItem.getContentConfigService();
        if (configService2 == null) {
            return null;
        }
        String msg = getStatusMessage(configService2);
        if (msg == null || articlesRead < configService2.minimumReadArticlesBeforeMeteringShown) {
            return null;
        }
        // The shown count is capped at the maximum: with 7 read and a maximum of 5 it shows 5 of
        // 5.
        return new MeteringFooter(Format.format(msg, Integer.valueOf(Math.min(articlesRead, configService.meteringMaxArticleCountPerSession)), Integer.valueOf(configService.meteringMaxArticleCountPerSession), configService.displayName()));
    }

    public static String explanationFormat(ConfigService configService) {
        int i;
        // A null or "day" unit selects the daily text, "week" the weekly one, and any other value
        // falls back to the monthly text.
        if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
            i = R.string.metering_explanation_day;
        } else if (configService.meteringTimeUnit.equals("week")) {
            i = R.string.metering_explanation_week;
        } else {
            i = R.string.metering_explanation_month;
        }
        return FlipboardApplication.instance.getString(i);
    }

    public static String getStatusMessage(ConfigService configService) {
        int i;
        if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
            i = R.string.metering_status_day;
        } else if (configService.meteringTimeUnit.equals("week")) {
            i = R.string.metering_status_week;
        } else {
            i = R.string.metering_status_month;
        }
        return FlipboardApplication.instance.getString(i);
    }

    public static MeteringHelper$AccessType getAccessType(Context context, FeedItem feedItem) {
        boolean isAlreadyCounted = false;
        if (feedItem == null || !feedItem.meteringEnabled || feedItem.contentService == null) {
            return MeteringHelper$AccessType.FULL;
        }
        Account account = FlipboardManager.sharedInstance.currentUser.getAccount(feedItem.contentService);
        if (account != null && account.isSubscriber()) {
            return MeteringHelper$AccessType.FULL;
        }
        ensurePrefs(context, feedItem.contentService);
        ConfigService configService = FlipboardManager.sharedInstance.getConfigService(feedItem.contentService);
        SharedPreferences prefs = servicePrefs.get(feedItem.contentService);
        String trim = trimUrl(feedItem.sourceURL);
        if (prefs.contains(trim)) {
            long markTime = prefs.getLong(trim, -1);
            long elapsed = System.currentTimeMillis() - markTime;
            // the expiration time is given in seconds
            if (elapsed > configService.meteringReadArticleExpirationTime * 1000L) {
                prefs.edit().remove(trim).apply();
            } else {
                isAlreadyCounted = true;
            }
        }
        // Called even for an article already counted, so the period reset still happens as a side
        // effect.
        int articlesReadThisPeriod = getItemsReadThisPeriod(context, feedItem.contentService);
        if (isAlreadyCounted) {
            return MeteringHelper$AccessType.FULL;
        }
        // Below the maximum the article is readable but uses one slot of the allowance; at or
        // above it, access is refused.
        if (articlesReadThisPeriod < configService.meteringMaxArticleCountPerSession) {
            return MeteringHelper$AccessType.COUNTED;
        }
        return MeteringHelper$AccessType.NONE;
    }

    public static void markItemRead(Context context, FeedItem feedItem) {
        if (feedItem.meteringEnabled && feedItem.getContentConfigService() != null) {
            ensurePrefs(context, feedItem.contentService);
            SharedPreferences prefs = servicePrefs.get(feedItem.contentService);
            String trim = trimUrl(feedItem.sourceURL);
            // A stored article is not counted twice. The first read of a period also sets
            // start_of_period, which getItemsReadThisPeriod later uses to detect rollover.
            if (!prefs.contains(trim)) {
                int read = getItemsReadThisPeriod(context, feedItem.contentService) + 1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("items_read_this_period", read);
                long now = System.currentTimeMillis();
                editor.putLong(trim, now);
                if (!prefs.contains("start_of_period")) {
                    editor.putLong("start_of_period", now);
                }
                editor.apply();
            }
        }
    }

    private static void ensurePrefs(Context context, String sectionId) {
        if (servicePrefs == null) {
            servicePrefs = new HashMap<>(10);
        }
        if (!servicePrefs.containsKey(sectionId)) {
            servicePrefs.put(sectionId, context.getSharedPreferences("shared_prefs_metering_" + sectionId, 0));
        }
    }

    public static int getItemsReadThisPeriod(Context context, String sectionId) {
        int field;
        ensurePrefs(context, sectionId);
        SharedPreferences prefs = servicePrefs.get(sectionId);
        if (prefs.contains("start_of_period")) {
            long startOfPeriod = prefs.getLong("start_of_period", 0);
            ConfigService configService = FlipboardManager.sharedInstance.getConfigService(sectionId);
            Calendar startingPeriod = Calendar.getInstance();
            startingPeriod.setTimeInMillis(startOfPeriod);
            Calendar now = Calendar.getInstance();
            // Calendar fields: 6 day of year, 3 week of year, 2 month, 1 year
            if (configService.meteringTimeUnit == null || configService.meteringTimeUnit.equals("day")) {
                field = 6;
            } else if (configService.meteringTimeUnit.equals("week")) {
                field = 3;
            } else {
                field = 2;
            }
            // Compares calendar field values, not elapsed time. With unit "week" and one unit per
            // session, a start in week 10 and now in week 11 gives 1 >= 1, so the count resets. A
            // change of year always resets, which covers day or week numbers wrapping back to the
            // start of the year.
            if (now.get(field) - startingPeriod.get(field) >= configService.meteringUnitsPerSession || now.get(1) > startingPeriod.get(1)) {
                prefs.edit().remove("start_of_period").remove("items_read_this_period").apply();
            }
        }
        return prefs.getInt("items_read_this_period", 0);
    }

    // Drops the scheme so that the same article is matched across schemes.
    private static String trimUrl(String sourceURL) {
        if (sourceURL == null) {
            return null;
        }
        int idx = sourceURL.indexOf(':');
        if (idx > 0) {
            return sourceURL.substring(idx);
        }
        return sourceURL;
    }
}
