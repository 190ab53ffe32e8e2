/*
 * Drives the audio player, the video screen (file and embedded HTML) and the video ad screen under
 * Robolectric, using media URLs on the local test server. setUp points the app at that server, and
 * media() then registers a length for each URL with the shadow media player, so playback can reach
 * its end without real decoding. The audio test binds the created MediaPlayerService by hand so
 * the audio manager can reach it. The video tests catch the intent the app would start, launch the
 * target activity themselves and end playback by calling onCompletion directly.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;
import android.widget.VideoView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.app.R;
import flipboard.json.JsonMapper;
import flipboard.model.Ad$MetricValues;
import flipboard.model.Ad$VideoInfo;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.testing.AppHost;
import flipboard.util.VideoUtil;

/**
 * Playing media: the audio player's controls, a video, and a video ad with its impressions. The
 * media files are on the local server; Robolectric's media player is told their length.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    @Before
    public void setUp() throws Exception {
        // Must run before media() is called, because media() builds its URLs from the server's
        // base URL.
        AppHost.pointAtLocalServer();
    }

    /**
     * Builds the URL for a file under /media/ and registers it with ShadowMediaPlayer, with the
     * given length and a preparation delay of 0. The player must later be given exactly this
     * string, because the shadow looks its info up by data source. For example, media("clip.mp4",
     * 5000) returns the base URL plus "/media/clip.mp4" and gives it a length of 5 s.
     */
    private static String media(String name, int millis) throws Exception {
        String url = AppHost.server().getBaseUrl() + "/media/" + name;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return url;
    }

    /** Job: the audio player shows the playing song and its buttons pause, play and skip. */
    @Test
    public void audioPlayerControlsPlayback() throws Exception {
        Application app = JobHost.app();
        Intent serviceIntent = new Intent(app, MediaPlayerService.class);
        // The service is created directly rather than through a real bind, so its binder is
        // available to register on the next line.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, serviceIntent).create().get();
        // Without this registration Robolectric has no service to connect when the app calls
        // bindService for MediaPlayerService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(serviceIntent));

        // The items list is set by hand, so this section is never fetched from the server.
        Section section = new Section("flipboard/feed/podcasts", "Podcasts", "flipboard", null, false);
        section.items = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // Two audio items, each with a registered URL one minute long, so the first cannot end
            // on its own during the test and a move to "Episode 2" can only come from the next
            // button.
            section.items.add(JsonMapper.fromJson("{\"id\":\"episode-" + i + "\",\"type\":\"audio\",\"title\":\"Episode " + i
                    + "\",\"artist\":\"The Hosts\",\"canAutoplay\":true,\"audioURL\":\"" + media("episode-" + i + ".mp3", 60000) + "\"}", FeedItem.class));
        }
        FLAudioManager audio = FlipboardManager.sharedInstance.getAudioManager();
        // Playback starts before the player screen opens, so the screen has a current song to show
        // when it is created.
        audio.play(section.items.get(0), section, "test");
        JobHost.await("playing", audio::isPlaying);

        AudioPlayerActivity player = JobHost.start(AudioPlayerActivity.class, JobHost.intent(AudioPlayerActivity.class));
        // The joined screen texts are passed as the assertion message, so a failure shows what was
        // actually on screen.
        assertFalse(player.isFinishing());
        String texts = String.join(" | ", JobHost.allTexts(player.getWindow().getDecorView()));
        assertTrue(texts, texts.contains("Episode 1") && texts.contains("The Hosts"));

        android.widget.ImageView button = (android.widget.ImageView) player.findViewById(R.id.playPauseButton);
        // The pause drawable's colour is used as a marker: the button's current drawable matches
        // it only while the pause state is shown.
        int pause = ((GradientDrawable) player.getResources().getDrawable(R.drawable.audio_pause)).getColor().getDefaultColor();
        java.util.function.BooleanSupplier pauseShown = () -> button.getDrawable().getCurrent() instanceof GradientDrawable
                && ((GradientDrawable) button.getDrawable().getCurrent()).getColor().getDefaultColor() == pause;
        button.performClick();
        // The test first waits for the audio manager to change state and only then checks the
        // icon, so a slow icon update is not mistaken for a playback failure.
        JobHost.await("paused", () -> !audio.isPlaying());
        JobHost.await("play shown", () -> !pauseShown.getAsBoolean());
        button.performClick();
        JobHost.await("playing again", audio::isPlaying);
        JobHost.await("pause shown", pauseShown::getAsBoolean);

        // The test requires both the manager's current song and the screen text to show the second
        // episode, so a stale label or a stale manager state would each fail it.
        player.findViewById(R.id.nextButton).performClick();
        JobHost.await("next song", () -> "Episode 2".equals(audio.getCurrentSong().title)
                && String.join(" | ", JobHost.allTexts(player.getWindow().getDecorView())).contains("Episode 2"));
    }

    /** Job: a video item plays in the video screen; its end closes the screen with the watch time. */
    @Test
    public void videoPlaysAndReturnsActiveTime() throws Exception {
        String url = media("clip.mp4", 5000);
        // h264URL and sourceURL are both the registered URL, and the VideoView is later expected
        // to hold exactly this string.
        FeedItem item = JsonMapper.fromJson("{\"id\":\"clip-1\",\"type\":\"video\",\"title\":\"A clip\",\"service\":\"flipboard\",\"h264URL\":\"" + url
                + "\",\"sourceURL\":\"" + url + "\"}", FeedItem.class);
        // AboutActivity is used only as a started activity to launch from; JobHost.next then
        // returns the intent it was asked to start.
        AboutActivity from = JobHost.start(AboutActivity.class, JobHost.intent(AboutActivity.class));
        VideoUtil.openVideo(from, item, "flipboard/feed/harbor-tech", false);
        Intent intent = JobHost.next(from);
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

        VideoActivity video = JobHost.start(VideoActivity.class, intent);
        VideoView view = JobHost.find(video.getWindow().getDecorView(), VideoView.class);
        assertNotNull(view);
        assertEquals(url, shadowOf(view).getVideoURIString());
        // A null player stands in for the end of playback. The activity has to finish on its own,
        // with result code 3 and the active-time extra.
        video.onCompletion(null);
        assertTrue(video.isFinishing());
        assertEquals(3, shadowOf(video).getResultCode());
        assertTrue(shadowOf(video).getResultIntent().hasExtra("extra_result_active_time"));
    }

    /** An embedded player gets the item's embed HTML sized to the screen. */
    @Test
    public void videoEmbedShowsHtml() throws Exception {
        // The embed URL is URI-encoded inside the flvideo query. The HTML template has {width} and
        // {height} placeholders, and the intent gives a 640×360 size.
        Intent intent = JobHost.intent(VideoActivity.class)
                .putExtra("uri", android.net.Uri.parse("flvideo://video?url=" + android.net.Uri.encode("http://127.0.0.1/embed/7")))
                .putExtra("videoEmbedHTML", "<iframe width=\"{width}px\" height=\"{height}px\" src=\"x\"></iframe>")
                .putExtra("width", 640).putExtra("height", 360);
        VideoActivity video = JobHost.start(VideoActivity.class, intent);
        WebView web = JobHost.find(video.getWindow().getDecorView(), WebView.class);
        assertNotNull(web);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The loaded data must have its width set to 100% and no {height}px placeholder left.
        assertTrue(html, html.contains("width=\"100%\"") && !html.contains("{height}px"));
    }

    /** The metric reports the ad server has taken. */
    private static int metrics() throws Exception {
        // All "metric " events the server holds are counted, including ones from earlier work, so
        // callers compare a before and after count rather than an absolute number.
        int count = 0;
        for (String event : AppHost.server().getAdEvents()) {
            if (event.startsWith("metric ")) {
                count++;
            }
        }
        return count;
    }

    /** Job: a video ad tapped in a page plays and, at its end, reports each quartile to the ad server. */
    @Test
    public void videoAdReportsQuartiles() throws Exception {
        Ad$VideoInfo info = new Ad$VideoInfo();
        // An 8 s ad, registered so the VideoView can be given its URL.
        info.url = media("ad.mp4", 8000);
        info.metric_values = new Ad$MetricValues();
        // Each quartile and the duration get their own metric value, so every report can be told
        // apart on the server.
        info.metric_values.playback_percent_0 = "vad-q0";
        info.metric_values.playback_percent_25 = "vad-q25";
        info.metric_values.playback_percent_50 = "vad-q50";
        info.metric_values.playback_percent_75 = "vad-q75";
        info.metric_values.playback_percent_100 = "vad-q100";
        info.metric_values.playback_duration = "vad-duration";
        AboutActivity from = JobHost.start(AboutActivity.class, JobHost.intent(AboutActivity.class));
        VideoUtil.openVideoAd(from, info);
        Intent intent = JobHost.next(from);

        VideoAdActivity ad = JobHost.start(VideoAdActivity.class, intent);
        assertNotNull(JobHost.find(ad.getWindow().getDecorView(), VideoView.class));
        // Baseline taken before completion, so only reports caused by this playback are counted.
        int before = metrics();
        ad.onCompletion(null);
        assertTrue(ad.isFinishing());
        assertEquals(3, shadowOf(ad).getResultCode());
        // Five new metric events are expected for this playback.
        JobHost.await("five quartiles reported", () -> metrics() - before == 5);
        // A second completion must report nothing more. settle() lets any late requests reach the
        // server before the count is checked again.
        ad.onCompletion(null);
        JobHost.settle();
        assertEquals("each quartile once", 5, metrics() - before);
    }
}
