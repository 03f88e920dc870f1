/*
 * Background service for reading aloud. While text is being read and the app goes to the
 * background, it plays the background music file (BusinessUtil.getBgMusicPath) quietly in a loop,
 * which keeps the process playing; the music stops when the app comes back or reading stops.
 */
package com.renlavex.wxreader.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;

import java.io.File;

public class ListenService extends Service {

	/** The running service, or null when it is not running. */
	public static ListenService mInstance;

	private MediaPlayer mMediaPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Starts the looping background music, only while the preview player is reading. */
	public void playBgMusic() {
		if (NovelPreviewPlayerEngineManager.getInstance().getPlayState() != NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
			return;
		}
		String path = BusinessUtil.getBgMusicPath();
		if (mMediaPlayer != null || path == null || !new File(path).exists()) {
			return;
		}
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setVolume(0.2f, 0.2f);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stopPlayBgMusic();
		}
	}

	/** Stops the background music and frees its player. */
	public void stopPlayBgMusic() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		stopPlayBgMusic();
		mInstance = null;
		super.onDestroy();
	}
}
