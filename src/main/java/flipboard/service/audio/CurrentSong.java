/*
 * A plain holder of a track's text fields: the constructor sets title, artist and url, and
 * description and albumArt stay null until assigned.
 */
package flipboard.service.audio;

/**
 * The track the service is playing or has loaded, as shown in the notification, on the lock screen
 * and in the audio player.
 */
public final class CurrentSong {
    public String title;
    public String artist;
    public String url;
    public String description;
    public String albumArt;

    public CurrentSong(String title, String artist, String url) {
        this.title = title;
        this.artist = artist;
        this.url = url;
    }
}
