/*
 * Pairs a flippable video view with a message enum, exposing the message through the enum holder
 * interface.
 */
package flipboard.gui;

import flipboard.toolbox.rx.EnumHolder;

public final class VideoMessageHolder implements EnumHolder {
	final FLFlippableVideoView videoView;
	public FLFlippableVideoView$Message message;

	@Override
	public Enum getEnum() {
		return message;
	}

	public VideoMessageHolder(FLFlippableVideoView videoView, FLFlippableVideoView$Message playVideo) {
		this.videoView = videoView;
		this.message = playVideo;
	}
}
