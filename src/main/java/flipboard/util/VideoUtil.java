package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.activities.VideoAdActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.app.R;
import flipboard.model.Ad$VideoInfo;
import flipboard.model.FeedItem;

import java.util.regex.Pattern;

public final class VideoUtil {
    public static void openVideo(Activity activity, FeedItem item, String section, boolean fromSection) {
        if (YouTubeSupport.isYouTubeAvailable() && item.service.equals("youtube")) {
            String url = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
            String videoId = Uri.parse(url).getQueryParameter("v");
            // The activity must be a FlipboardActivity, because it is cast to one below.
            Intent intent = new Intent(activity, YouTubePlayerActivity.class);
            intent.putExtra("youtube_video_id", videoId);
            intent.putExtra("sid", section);
            intent.putExtra("extra_current_item", item.getIdString());
            intent.putExtra("fromSection", fromSection);
            if (item.sectionID != null) {
                // A later putExtra with the same key replaces the earlier value, so the item's own
                // section id wins over the passed section, and item.id replaces the id string.
                intent.putExtra("sid", item.sectionID);
            }
            intent.putExtra("extra_current_item", item.id);
            ((FlipboardActivity) activity).startActivity(intent);
            ((FlipboardActivity) activity).overridePendingTransition(R.anim.fade_in, 0);
            return;
        }
        Log.getLog("usage");
        String url2 = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
        // turn vimeo player links into plain vimeo page links
        if (url2.contains("player.vimeo.com")) {
            int i = url2.indexOf("video/");
            if (i != -1) {
                url2 = url2.substring(i + 6);
                int j = url2.indexOf(63);
                if (j != -1) {
                    url2 = url2.substring(0, j);
                }
                url2 = "http://vimeo.com/" + url2;
            }
        }
        // A direct h264 URL, or a page URL ending in ".mp4", marks the stream as h264, and the
        // direct URL is preferred as the encoded url parameter.
        String videoType = (item.h264URL != null || url2.endsWith(".mp4")) ? "h264" : "video";
        Uri uri = Uri.parse("flvideo://" + videoType + "?url=" + Uri.encode(item.h264URL != null ? item.h264URL : url2));
        Intent intent2 = new Intent(activity, VideoActivity.class);
        intent2.putExtra("uri", uri);
        intent2.putExtra("extra_current_item", item.id);
        // The embed HTML is sent only when there is no direct h264 URL.
        if (!(item.videoEmbedHTML == null || item.h264URL != null)) {
            intent2.putExtra("videoEmbedHTML", item.videoEmbedHTML);
        }
        if (item.original_width > 0 && item.original_height > 0) {
            intent2.putExtra("height", item.original_height);
            intent2.putExtra("width", item.original_width);
        }
        if (item.videoEmbedHTML != null ? Pattern.matches(".*<video.*\\s+loop\\s*.*>.*", item.videoEmbedHTML) : false) {
            intent2.putExtra("should_loop", true);
        }
        intent2.putExtra("fromSection", fromSection);
        // The result comes back to the calling activity with request code 101.
        activity.startActivityForResult(intent2, 101);
    }

    public static void openVideoAd(Context context, Ad$VideoInfo videoInfo) {
        Intent intent = new Intent(context, VideoAdActivity.class);
        intent.putExtra("url", videoInfo.url);
        intent.putExtra("impressionValues", videoInfo.metric_values);
        context.startActivity(intent);
    }
}
