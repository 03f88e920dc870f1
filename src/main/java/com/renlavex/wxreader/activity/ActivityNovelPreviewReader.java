/*
 * The 预览 screen of ActivityOutPopRead and ActivityOutAppRead: shows the text that
 * NovelPreviewMananger is reading aloud, the sentence being spoken and the play state, with
 * pause/continue and stop. The callers open it only when a text is loaded. While the screen is in
 * front it looks at the player once a second, so a queued text that starts next is shown too.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.manager.NovelPreviewMananger;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.model.ModelTxtBook;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ActivityNovelPreviewReader extends ActivityFrame {

	private TextView tvState, tvSentence, tvContent;
	private Button btnPlay, btnStop;

	/** The text on screen; compared with the manager's so that a new text is loaded. */
	private ModelTxtBook mBook;

	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_novel_preview_reader);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
		tvState = (TextView) findViewById(R.id.tvState);
		tvSentence = (TextView) findViewById(R.id.tvSentence);
		tvContent = (TextView) findViewById(R.id.tvContent);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnStop = (Button) findViewById(R.id.btnStop);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	protected void setListeners() {
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NovelPreviewPlayerEngineManager player = NovelPreviewPlayerEngineManager.getInstance();
				if (player.getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
					player.pauseSpeak();
				} else if (player.getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PAUSE) {
					player.resumeSpeak();
				} else if (NovelPreviewMananger.getInstance().getBook() != null) {
					// After a stop the text is read again from its beginning.
					player.setManualStop(false);
					NovelPreviewMananger.getInstance().startReadBook(NovelPreviewMananger.getInstance().getBook(), 0, false);
				}
				refresh();
			}
		});
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
				NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
				refresh();
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.post(mRefreshRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRefreshRunnable);
	}

	/** Shows the current text, sentence and play state. */
	private void refresh() {
		ModelTxtBook book = NovelPreviewMananger.getInstance().getBook();
		if (book != null && book != mBook) {
			mBook = book;
			tvTitle.setText(book.getBookName() + "");
			tvContent.setText(readText(book.getDownloadPath()));
		}

		NovelPreviewPlayerEngineManager.PlayState state = NovelPreviewPlayerEngineManager.getInstance().getPlayState();
		if (state == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
			tvState.setText("朗读中");
			btnPlay.setText("暂停");
		} else if (state == NovelPreviewPlayerEngineManager.PlayState.PAUSE) {
			tvState.setText("已暂停");
			btnPlay.setText("继续");
		} else {
			tvState.setText("未朗读");
			btnPlay.setText("从头朗读");
		}

		String sentence = NovelPreviewMananger.getInstance().getCurrentSentence();
		tvSentence.setText(sentence == null || state == NovelPreviewPlayerEngineManager.PlayState.STOP ? "" : sentence);
		tvSentence.setVisibility(tvSentence.getText().length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** The text file of the book; the read screens write it in GBK. */
	private String readText(String path) {
		StringBuilder sb = new StringBuilder();
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(path), "GBK");
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
