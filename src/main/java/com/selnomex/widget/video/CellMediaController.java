package com.selnomex.widget.video;

import android.content.Context;

/**
 * The controller of a video played inside a list cell (PlayerHelper): the video view tells it when
 * playback starts, and it passes that on to its listener.
 */
public class CellMediaController {

	private StartPlayAndPlayScheduleListener listener;

	public CellMediaController(Context context, String coverUrl, String videoUrl) {
	}

	public void setStartPlayAndPlayScheduleListener(StartPlayAndPlayScheduleListener listener) {
		this.listener = listener;
	}

	public void onStartPlay() {
		if (listener != null) {
			listener.startPlay();
		}
	}

	public interface StartPlayAndPlayScheduleListener {
		void startPlay();

		void playSchedule(int scheduleProgress);
	}
}
