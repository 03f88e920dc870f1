/*
 * The sleep timer of ActivityTimerClose. startTimer counts down the given minutes, telling the
 * listeners the time left once a second; at zero it stops reading aloud (novel reader, preview
 * reader) and pauses the audiobook player, then reports 0. Time is counted on the monotonic
 * clock, so a change of the wall clock does not move the end.
 */
package com.renlavex.readernovel.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;

import java.util.ArrayList;
import java.util.List;

public class TimerCloseManger {

	public interface OnTimerChange {
		/** Time left in milliseconds; 0 or less means the timer is off. */
		void onTimerChange(long remainTime);

		void onCloseChapterPlayOver();
	}

	private static TimerCloseManger instance;

	public static TimerCloseManger getInstance(Context context) {
		if (instance == null) {
			synchronized (TimerCloseManger.class) {
				if (instance == null) {
					instance = new TimerCloseManger();
				}
			}
		}
		return instance;
	}

	private List<OnTimerChange> mOnTimerChanges = new ArrayList<>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private long mEndTime;
	private boolean mRunning;

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long remain = mEndTime - SystemClock.elapsedRealtime();
			if (remain <= 0) {
				mRunning = false;
				stopReading();
				notifyChange(0);
				return;
			}
			notifyChange(remain);
			mHandler.postDelayed(this, 1000);
		}
	};

	public List<OnTimerChange> getOnTimerChanges() {
		return mOnTimerChanges;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public long getRemainTime() {
		return mRunning ? mEndTime - SystemClock.elapsedRealtime() : 0;
	}

	public void startTimer(int minute) {
		mHandler.removeCallbacks(mTick);
		mEndTime = SystemClock.elapsedRealtime() + minute * 60 * 1000L;
		mRunning = true;
		mTick.run();
	}

	public void closeTimer() {
		mHandler.removeCallbacks(mTick);
		mRunning = false;
		notifyChange(0);
	}

	private void notifyChange(long remain) {
		for (OnTimerChange l : new ArrayList<>(mOnTimerChanges)) {
			l.onTimerChange(remain);
		}
	}

	/**
	 * 定时到了, 停止朗读和播放
	 */
	private void stopReading() {
		if (PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING) {
			PlayerEngineManager.getInstance().stopSpeak(true);
			PlayerEngineManager.getInstance().setManualStop(true);
		}
		if (NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
			NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
			NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
		}
		if (AudioPlayerManager.getInstance().getState() == AudioPlayerManager.PlayState.PLAYING) {
			AudioPlayerManager.getInstance().pause();
		}
	}
}
