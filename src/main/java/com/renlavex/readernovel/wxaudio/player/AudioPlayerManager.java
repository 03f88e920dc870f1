/*
 * The audiobook play engine. It holds the book, the chapter playing and the chapter list, and plays
 * through an AudioPlayer from PlayerFactory (MediaPlayer). A chapter plays from its downloaded file
 * when DownloadManager has one, else from its audioUrl; a chapter with no audioUrl asks the server
 * for it first (HttpGetAudioUrl, which buys it when auto-buy is on; a refusal is shown as a toast).
 * When a chapter ends the next one in the list follows. Listeners hear the state, the progress
 * (once a second while playing), buffering and info events. The position is saved to
 * PlayHistoryDao every 10 s, on pause and on stop; each chapter started adds a play count.
 */
package com.renlavex.readernovel.wxaudio.player;

import android.os.Handler;
import android.os.Looper;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.wxaudio.PlayCountDao;
import com.renlavex.readernovel.wxaudio.PlayHistoryDao;
import com.renlavex.readernovel.wxaudio.download.DownloadManager;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioUrl;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.model.ModelPlayHistory;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerManager {

	public enum PlayState {
		IDLE, PREPARING, PLAYING, PAUSE
	}

	public enum PlayType {
		BOOK, DOWNLOAD_BOOK, LOCAL_MUSIC_FILE
	}

	public interface OnPlayStateListener {
		void playStateChanged(PlayState state);

		/** Position and length of the chapter, in milliseconds. */
		void playProgressChanged(long current, long total);

		void onBufferingUpdate(int percent);

		void onInfo(int what, int extra);
	}

	private static AudioPlayerManager instance;

	public static AudioPlayerManager getInstance() {
		if (instance == null) {
			synchronized (AudioPlayerManager.class) {
				if (instance == null) {
					instance = new AudioPlayerManager();
				}
			}
		}
		return instance;
	}

	private List<OnPlayStateListener> mListeners = new ArrayList<>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private AudioPlayer mPlayer;
	private PlayState mState = PlayState.IDLE;
	private PlayType mPlayType;
	private ModelAudioBook mBook;
	private ModelAudioChapter mChapter;
	private List<ModelAudioChapter> mChapters = new ArrayList<>();
	// Where to start the chapter once it is prepared
	private long mStartPos;
	// Bumped for each chapter so replies and callbacks of an older one are dropped
	private int mPlaySeq;
	private int mTickCount;

	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (mState != PlayState.PLAYING || mPlayer == null) {
				return;
			}
			long cur = mPlayer.getCurrentPosition();
			long total = mPlayer.getDuration();
			for (OnPlayStateListener l : new ArrayList<>(mListeners)) {
				l.playProgressChanged(cur, total);
			}
			if (++mTickCount % 10 == 0) {
				saveHistory();
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	public List<OnPlayStateListener> getListeners() {
		return mListeners;
	}

	public ModelAudioBook getBook() {
		return mBook;
	}

	public ModelAudioChapter getChapter() {
		return mChapter;
	}

	public List<ModelAudioChapter> getChapters() {
		return mChapters;
	}

	public PlayState getState() {
		return mState;
	}

	public PlayType getPlayType() {
		return mPlayType;
	}

	/**
	 * 播放有声书的一章, from startPos milliseconds; chapters is the book's list, used for next/previous.
	 */
	public void startPlay(ModelAudioBook book, ModelAudioChapter chapter, List<ModelAudioChapter> chapters, PlayType playType, long startPos) {
		if (mBook != null && mChapter != null && mPlayType != PlayType.LOCAL_MUSIC_FILE) {
			saveHistory();
		}
		mBook = book;
		mChapter = chapter;
		mChapters = chapters == null ? new ArrayList<ModelAudioChapter>() : new ArrayList<>(chapters);
		mPlayType = playType;
		mStartPos = startPos;
		playChapter();
	}

	/**
	 * 播放本地音频文件, as a one-chapter book.
	 */
	public void startPlayLocal(ModelAudioBook book, String path) {
		ModelAudioChapter chapter = new ModelAudioChapter();
		chapter.setId(book.getId());
		chapter.setTitle(book.getName());
		chapter.setAudioUrl(path);
		List<ModelAudioChapter> chapters = new ArrayList<>();
		chapters.add(chapter);
		startPlay(book, chapter, chapters, PlayType.LOCAL_MUSIC_FILE, 0L);
	}

	private void playChapter() {
		releasePlayer();
		final int seq = ++mPlaySeq;
		setState(PlayState.PREPARING);
		if (mPlayType != PlayType.LOCAL_MUSIC_FILE) {
			String local = DownloadManager.getInstance().getFinishedFilePath(mBook.getId(), mChapter.getId());
			if (local != null) {
				prepare(local, seq);
				return;
			}
		}
		if (mChapter.getAudioUrl() != null && mChapter.getAudioUrl().length() > 0) {
			prepare(mChapter.getAudioUrl(), seq);
			return;
		}
		final ModelAudioChapter chapter = mChapter;
		HttpGetAudioUrl.runTask(chapter.getId(), mBook.getId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				String ext = ((HttpGetAudioUrl) task).getExt();
				if (ext != null && ext.length() > 0) {
					MethodsUtil.showToast(ext);
				}
				chapter.setAudioUrl(result);
				if (seq == mPlaySeq) {
					prepare(result, seq);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (seq != mPlaySeq) {
					return;
				}
				setState(PlayState.IDLE);
				MethodsUtil.showToast(failed.getValue() == null ? "获取音频失败" : failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (seq != mPlaySeq) {
					return;
				}
				setState(PlayState.IDLE);
				MethodsUtil.showToast("获取音频失败,请检查网络");
			}
		});
	}

	private void prepare(String source, final int seq) {
		mPlayer = PlayerFactory.getPlayer(mPlayType);
		mPlayer.setOnPreparedListener(new AudioPlayer.OnPreparedListener() {
			@Override
			public void onPrepared() {
				if (seq != mPlaySeq) {
					return;
				}
				if (mStartPos > 0 && mStartPos < mPlayer.getDuration()) {
					mPlayer.seekTo(mStartPos);
				}
				mStartPos = 0;
				mPlayer.start();
				setState(PlayState.PLAYING);
				if (mPlayType != PlayType.LOCAL_MUSIC_FILE) {
					PlayCountDao.getInstance().addPlayCount(mBook.getId(), mChapter.getId());
				}
			}
		});
		mPlayer.setOnCompletionListener(new AudioPlayer.OnCompletionListener() {
			@Override
			public void onCompletion() {
				if (seq != mPlaySeq) {
					return;
				}
				if (!playNext()) {
					stop();
				}
			}
		});
		mPlayer.setOnErrorListener(new AudioPlayer.OnErrorListener() {
			@Override
			public boolean onError(int what, int extra) {
				if (seq == mPlaySeq) {
					releasePlayer();
					setState(PlayState.IDLE);
					MethodsUtil.showToast("播放失败");
				}
				return true;
			}
		});
		mPlayer.setOnInfoListener(new AudioPlayer.OnInfoListener() {
			@Override
			public void onInfo(int what, int extra) {
				for (OnPlayStateListener l : new ArrayList<>(mListeners)) {
					l.onInfo(what, extra);
				}
			}
		});
		mPlayer.setOnBufferingUpdateListener(new AudioPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(int percent) {
				for (OnPlayStateListener l : new ArrayList<>(mListeners)) {
					l.onBufferingUpdate(percent);
				}
			}
		});
		try {
			mPlayer.setDataSource(source);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			releasePlayer();
			setState(PlayState.IDLE);
			MethodsUtil.showToast("播放失败");
		}
	}

	public void pause() {
		if (mState != PlayState.PLAYING) {
			return;
		}
		mPlayer.pause();
		setState(PlayState.PAUSE);
		saveHistory();
	}

	/** Goes on after pause; replays the chapter when the player has stopped. */
	public void resume() {
		if (mState == PlayState.PAUSE && mPlayer != null) {
			mPlayer.start();
			setState(PlayState.PLAYING);
		} else if (mState == PlayState.IDLE && mChapter != null) {
			playChapter();
		}
	}

	public void playOrPause() {
		if (mState == PlayState.PLAYING) {
			pause();
		} else {
			resume();
		}
	}

	public void stop() {
		saveHistory();
		mPlaySeq++;
		releasePlayer();
		setState(PlayState.IDLE);
	}

	/** Plays the chapter after the current one; false when there is none. */
	public boolean playNext() {
		int index = indexOfChapter();
		if (index < 0 || index + 1 >= mChapters.size()) {
			return false;
		}
		saveHistory();
		mChapter = mChapters.get(index + 1);
		mStartPos = 0;
		playChapter();
		return true;
	}

	/** Plays the chapter before the current one; false when there is none. */
	public boolean playPrevious() {
		int index = indexOfChapter();
		if (index <= 0) {
			return false;
		}
		saveHistory();
		mChapter = mChapters.get(index - 1);
		mStartPos = 0;
		playChapter();
		return true;
	}

	public void seekTo(long msec) {
		if (mPlayer != null && (mState == PlayState.PLAYING || mState == PlayState.PAUSE)) {
			mPlayer.seekTo(msec);
		}
	}

	public long getCurrentPosition() {
		if (mPlayer != null && (mState == PlayState.PLAYING || mState == PlayState.PAUSE)) {
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}

	public long getDuration() {
		if (mPlayer != null && (mState == PlayState.PLAYING || mState == PlayState.PAUSE)) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	/** Index of the chapter playing in getChapters(); -1 when none. */
	public int indexOfChapter() {
		if (mChapter == null) {
			return -1;
		}
		for (int i = 0; i < mChapters.size(); i++) {
			if (mChapters.get(i).getId() == mChapter.getId()) {
				return i;
			}
		}
		return -1;
	}

	private void releasePlayer() {
		mHandler.removeCallbacks(mProgressRunnable);
		if (mPlayer != null) {
			try {
				mPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
	}

	private void setState(PlayState state) {
		mState = state;
		mHandler.removeCallbacks(mProgressRunnable);
		if (state == PlayState.PLAYING) {
			mHandler.post(mProgressRunnable);
		}
		for (OnPlayStateListener l : new ArrayList<>(mListeners)) {
			l.playStateChanged(state);
		}
	}

	/**
	 * 保存播放记录
	 */
	private void saveHistory() {
		if (mBook == null || mChapter == null || mPlayType == PlayType.LOCAL_MUSIC_FILE) {
			return;
		}
		ModelPlayHistory history = new ModelPlayHistory();
		history.setBookId(mBook.getId());
		history.setLastPlayChapterId(mChapter.getId());
		history.setLastPlayChapterTitle(mChapter.getTitle());
		history.setLastPlayChapterUrl(mChapter.getAudioUrl());
		history.setLastPlayChapterOrderId(indexOfChapter());
		history.setLastPlayPos(getCurrentPosition());
		history.setLastPlayTime(System.currentTimeMillis());
		PlayHistoryDao.getInstance().saveHistory(history);
	}
}
