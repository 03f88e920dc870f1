/*
 * The audio book player screen. It shows what AudioPlayerManager holds (started before this screen
 * opens: BusinessUtil.playAudioBook / gotoAudioPlayer, ActivityExportMp3.playFile): the cover, the
 * book and chapter, the progress with seeking, play/pause, previous and next chapter, the chapter
 * list of the player (AdapterBookChapterForPlayerList, tapping a row plays it) and the stop timer
 * (ActivityTimerClose, its countdown shown here). 打赏 rewards the book with coins of the signed-in
 * reader (HttpRewardAudioBook); 下载 (btnRight) opens the downloads (ActivityAudioDownloadManager). It
 * listens to the player and the timer while it exists.
 */
package com.renlavex.readernovel.wxaudio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityTimerClose;
import com.renlavex.readernovel.adapter.AdapterBookChapterForPlayerList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.manager.TimerCloseManger;
import com.renlavex.readernovel.model.ModelChapter;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.wxaudio.download.ActivityAudioDownloadManager;
import com.renlavex.readernovel.wxaudio.http.HttpRewardAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书播放界面
 */
public class ActivityBookPlayer extends ActivityFrame implements AudioPlayerManager.OnPlayStateListener,
		TimerCloseManger.OnTimerChange {

	private ImageView ivBookCover;
	private TextView tvChapterTitle, tvAnchor, tvTimer, tvCurTime, tvTotalTime, tvChapterCount;
	private SeekBar seekBar;
	private Button btnPlay, btnPrevious, btnNext, btnChapters, btnTimer, btnCloseChapters, btnReward;

	/** The coins a reader may give in one reward. */
	private static final int[] REWARD_COINS = { 10, 50, 100 };
	private View llChapters;
	private ListView lvChapters;

	/** Rows of the chapter list: the player's chapters by title, in the player's order. */
	private List<ModelChapter> mChapterRows;
	private AdapterBookChapterForPlayerList mChapterAdapter;
	/** True while the user drags the seek bar, so progress ticks do not move it. */
	private boolean isTracking;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_audio_activity_book_player);
	}

	@Override
	protected void initValues() {
		mChapterRows = new ArrayList<>();
		mChapterAdapter = new AdapterBookChapterForPlayerList(mChapterRows, mActivityFrame);
	}

	@Override
	protected void initViews() {
		ivBookCover = (ImageView) findViewById(R.id.ivBookCover);
		tvChapterTitle = (TextView) findViewById(R.id.tvChapterTitle);
		tvAnchor = (TextView) findViewById(R.id.tvAnchor);
		tvTimer = (TextView) findViewById(R.id.tvTimer);
		tvCurTime = (TextView) findViewById(R.id.tvCurTime);
		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnChapters = (Button) findViewById(R.id.btnChapters);
		btnTimer = (Button) findViewById(R.id.btnTimer);
		llChapters = findViewById(R.id.llChapters);
		lvChapters = (ListView) findViewById(R.id.lvChapters);
		tvChapterCount = (TextView) findViewById(R.id.tvChapterCount);
		btnCloseChapters = (Button) findViewById(R.id.btnCloseChapters);
		btnReward = (Button) findViewById(R.id.btnReward);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		showBook();
		showTimer(TimerCloseManger.getInstance(mActivityFrame).getRemainTime());
	}

	@Override
	protected void setListeners() {
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioPlayerManager.getInstance().playOrPause();
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AudioPlayerManager.getInstance().playPrevious()) {
					MethodsUtil.showToast("已经是第一章了");
				}
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AudioPlayerManager.getInstance().playNext()) {
					MethodsUtil.showToast("已经是最后一章了");
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					tvCurTime.setText(MethodsUtil.formatSongTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isTracking = false;
				AudioPlayerManager.getInstance().seekTo(seekBar.getProgress());
			}
		});
		btnChapters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (llChapters.getVisibility() == View.VISIBLE) {
					llChapters.setVisibility(View.GONE);
				} else {
					showChapters();
				}
			}
		});
		btnCloseChapters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llChapters.setVisibility(View.GONE);
			}
		});
		lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playChapter(position);
			}
		});
		btnTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityTimerClose.class));
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityAudioDownloadManager.class));
			}
		});
		btnReward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseReward();
			}
		});

		// Both are removed again in onDestroy.
		AudioPlayerManager.getInstance().getListeners().add(this);
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().add(this);
	}

	@Override
	protected void setAdapters() {
		lvChapters.setAdapter(mChapterAdapter);
	}

	@Override
	protected void initOver() {
		// Nothing to show when the player holds no book (it was stopped and cleared meanwhile).
		if (AudioPlayerManager.getInstance().getBook() == null) {
			MethodsUtil.showToast("没有正在播放的内容");
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The book may have changed while another screen was on top.
		if (AudioPlayerManager.getInstance().getBook() != null) {
			showBook();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioPlayerManager.getInstance().getListeners().remove(this);
		TimerCloseManger.getInstance(mActivityFrame).getOnTimerChanges().remove(this);
	}

	/**
	 * Fills every view from the player: book, chapter, state and position.
	 */
	private void showBook() {
		AudioPlayerManager manager = AudioPlayerManager.getInstance();
		ModelAudioBook book = manager.getBook();
		if (book == null) {
			return;
		}
		tvTitle.setText(book.getName());
		// A local music file is no book of the store, so it cannot be rewarded.
		btnReward.setVisibility(manager.getPlayType() == AudioPlayerManager.PlayType.LOCAL_MUSIC_FILE ? View.GONE : View.VISIBLE);
		MethodsUtil.setBookCoverImage(book.getName(), book.getCoverImage(), ivBookCover);
		if (book.getAnchor() == null || book.getAnchor().length() == 0) {
			tvAnchor.setVisibility(View.GONE);
		} else {
			tvAnchor.setVisibility(View.VISIBLE);
			tvAnchor.setText("主播: " + book.getAnchor());
		}
		showChapterTitle();
		showPlayState(manager.getState());
		showProgress(manager.getCurrentPosition(), manager.getDuration());
		if (llChapters.getVisibility() == View.VISIBLE) {
			showChapters();
		}
	}

	private void showChapterTitle() {
		ModelAudioChapter chapter = AudioPlayerManager.getInstance().getChapter();
		tvChapterTitle.setText(chapter == null ? "" : chapter.getTitle());
	}

	private void showPlayState(AudioPlayerManager.PlayState state) {
		if (state == AudioPlayerManager.PlayState.PLAYING) {
			btnPlay.setText("暂停");
		} else if (state == AudioPlayerManager.PlayState.PREPARING) {
			btnPlay.setText("加载中");
		} else {
			btnPlay.setText("播放");
		}
	}

	/** current and total in milliseconds; a total of 0 (nothing prepared) empties the bar. */
	private void showProgress(long current, long total) {
		if (isTracking) {
			return;
		}
		seekBar.setMax((int) total);
		seekBar.setProgress((int) current);
		tvCurTime.setText(MethodsUtil.formatSongTime(current));
		tvTotalTime.setText(MethodsUtil.formatSongTime(total));
	}

	/** remain in milliseconds; 0 or less hides the countdown. */
	private void showTimer(long remain) {
		if (remain > 0) {
			tvTimer.setVisibility(View.VISIBLE);
			tvTimer.setText(MethodsUtil.formatSongTime(remain) + " 后停止播放");
		} else {
			tvTimer.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the chapter list with the player's chapters, the playing one marked and scrolled to.
	 */
	private void showChapters() {
		List<ModelAudioChapter> chapters = AudioPlayerManager.getInstance().getChapters();
		mChapterRows.clear();
		for (ModelAudioChapter chapter : chapters) {
			ModelChapter row = new ModelChapter();
			row.setChapterName(chapter.getTitle());
			mChapterRows.add(row);
		}
		int index = AudioPlayerManager.getInstance().indexOfChapter();
		mChapterAdapter.setCurChapterIndex(index);
		mChapterAdapter.notifyDataSetChanged();
		tvChapterCount.setText("目录(共" + chapters.size() + "章)");
		llChapters.setVisibility(View.VISIBLE);
		if (index >= 0) {
			lvChapters.setSelection(index);
		}
	}

	/**
	 * Plays the chapter at position of the list; the one already playing is left as it is.
	 */
	private void playChapter(int position) {
		AudioPlayerManager manager = AudioPlayerManager.getInstance();
		List<ModelAudioChapter> chapters = new ArrayList<>(manager.getChapters());
		if (position >= chapters.size()) {
			return;
		}
		llChapters.setVisibility(View.GONE);
		ModelAudioChapter chapter = chapters.get(position);
		if (manager.getChapter() != null && manager.getChapter().getId() == chapter.getId()
				&& manager.getState() != AudioPlayerManager.PlayState.IDLE) {
			return;
		}
		manager.startPlay(manager.getBook(), chapter, chapters, manager.getPlayType(), 0L);
	}

	/**
	 * Asks how many coins to give the playing book; the reader must be signed in.
	 */
	private void chooseReward() {
		if (!BusinessUtil.isBindAccount()) {
			AccountManager.promptLogin(mActivityFrame);
			return;
		}
		String[] items = new String[REWARD_COINS.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = REWARD_COINS[i] + "阅币";
		}
		new AlertDialog.Builder(mActivityFrame)
				.setTitle("打赏主播 (当前阅币: " + AccountManager.getInstance().getUserInfo().getCoinStr() + ")")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reward(REWARD_COINS[which]);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Sends the reward as the form "openId=..&bookId=..&coin=.."; the reply is the reader's new
	 * balance.
	 */
	private void reward(final int coin) {
		final ModelUserInfo user = AccountManager.getInstance().getUserInfo();
		ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
		if (user == null || book == null) {
			return;
		}
		showProgressDialog("正在打赏...", null);
		String body = "openId=" + user.getOpenId() + "&bookId=" + book.getId() + "&coin=" + coin;
		HttpRewardAudioBook.runTask(body, new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
			@Override
			public void responseSuccess(Double leftCoin) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				user.setCoin(leftCoin);
				MethodsUtil.showToast("打赏成功,感谢你的支持!当前阅币: " + user.getCoinStr());
			}

			@Override
			public void responseSuccess(Double leftCoin, HttpRequestBaseTask<Double> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				if (failed.getValue() != null && failed.getValue().contains("阅币余额不足")) {
					BusinessUtil.showBuyCoinDialog(mActivityFrame);
				}
				MethodsUtil.showToast("打赏失败," + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("打赏失败,请检查网络");
			}
		});
	}

	@Override
	public void playStateChanged(AudioPlayerManager.PlayState state) {
		showPlayState(state);
		// A new chapter (next, previous, the list, the end of the last one) starts with PREPARING.
		showChapterTitle();
		if (state == AudioPlayerManager.PlayState.PREPARING) {
			showProgress(0, 0);
		}
		if (llChapters.getVisibility() == View.VISIBLE) {
			mChapterAdapter.setCurChapterIndex(AudioPlayerManager.getInstance().indexOfChapter());
			mChapterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void playProgressChanged(long current, long total) {
		showProgress(current, total);
	}

	@Override
	public void onBufferingUpdate(int percent) {
		seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
	}

	@Override
	public void onInfo(int what, int extra) {
	}

	@Override
	public void onTimerChange(long remainTime) {
		showTimer(remainTime);
	}

	@Override
	public void onCloseChapterPlayOver() {
	}
}
