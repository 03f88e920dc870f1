/*
 * Shows a text saved to the cloud favourites (extra "content", a ModelFaviriteUrl of type 1, from
 * ActivityMyFavoriteUrls) and reads it aloud, as ActivityTextView does for a local record. While
 * something is being read the user may queue it instead. A favourite that came without its text
 * has it fetched by id with HttpGetUserFavoriteContentById.
 */
package com.renlavex.wxreader.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.asynctask.HttpGetUserFavoriteContentById;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NovelPreviewMananger;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelFaviriteUrl;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.util.MethodsUtil;

public class ActivityTextViewServer extends ActivityFrame {

	private ModelFaviriteUrl mFavorite;
	/** The text to read; null until it is known. */
	private String mContent;

	private TextView tvContent;
	private Button btnMore;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_textview_server);
	}

	@Override
	protected void initValues() {
		mFavorite = (ModelFaviriteUrl) getIntent().getSerializableExtra("content");
		// An empty string counts as no text, so mContent stays null and initOver fetches the text
		// by id; for example, a favourite with content "" still triggers loadContent.
		if (mFavorite.getContent() != null && mFavorite.getContent().length() > 0) {
			mContent = mFavorite.getContent();
		}
	}

	@Override
	protected void initViews() {
		tvContent = (TextView) findViewById(R.id.tvContent);
		btnMore = (Button) findViewById(R.id.btnMore);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		if (mFavorite.getTitle() != null && mFavorite.getTitle().length() > 0) {
			tvTitle.setText(mFavorite.getTitle());
		} else {
			tvTitle.setText("收藏内容");
		}
		// The placeholder stays until loadContent answers: success puts the text here, and a
		// failure or exception replaces it with the failure message.
		tvContent.setText(mContent == null ? "正在获取内容..." : mContent);
	}

	@Override
	protected void setListeners() {
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both addToWait and preview use mContent directly, so this check keeps them from
				// running before the text is known.
				if (mContent == null) {
					MethodsUtil.showToast("还没有获取到内容");
					return;
				}
				// Only the PLAYING state offers the choice between queueing and reading now; any
				// other state starts reading at once and replaces nothing in a queue.
				if (NovelPreviewPlayerEngineManager.PlayState.PLAYING == NovelPreviewPlayerEngineManager.getInstance().getPlayState()) {
					String str = "\n当前正在朗读中,是否将此内容加入朗读队列?\n";
					DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", str, "加入队列", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addToWait();
						}
					}, "立即朗读", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							preview();
						}
					}, true);
				} else {
					preview();
				}
			}
		});
	}

	/** Queues the text as a new local record (type 0, wait 1), as the favourites list does. */
	private void addToWait() {
		ModelReadRecord record = new ModelReadRecord();
		record.setContent(mContent);
		record.setTime(System.currentTimeMillis());
		// The list preview keeps at most the first 80 characters plus "...": a 100-character text
		// becomes 83 characters, while an 80-character text is kept whole.
		record.setShortContent(mContent.length() > 80 ? mContent.substring(0, 80) + "..." : mContent);
		record.setType(0);
		record.setWait(1);
		ReadRecordDao.getInstance().insertRecord(record);
		// The queue screen is told to refresh only when a listener is registered; the record is
		// stored in the database either way.
		if (GlobalManager.getInstance().getReadWaitListener() != null) {
			GlobalManager.getInstance().getReadWaitListener().onChanged();
		}
		StateNotifyManager.getInstance().showNotifyDialog("已加入朗读队列");
	}

	private void preview() {
		// Leading and trailing whitespace is dropped before reading, and the fixed label is passed
		// as the reading's title.
		NovelPreviewMananger.getInstance().startReadText("文字朗读助手", mContent.trim());
		StateNotifyManager.getInstance().showNotifyDialog(MethodsUtil.getStartSpeakPromptStr());
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
		// A favourite that arrived with its text needs no request.
		if (mContent == null) {
			loadContent();
		}
	}

	private void loadContent() {
		HttpGetUserFavoriteContentById.runTask(mFavorite.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String content, HttpRequestBaseTask<String> task) {
				// The answer can come after the screen has closed, so each callback returns early
				// instead of touching the views of a finishing activity.
				if (isFinishing()) {
					return;
				}
				// Storing the text here is what lets the read button work; after a failure
				// mContent stays null and the button keeps showing its toast.
				mContent = content;
				tvContent.setText(content);
			}

			@Override
			public void responseSuccess(String content) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if (isFinishing()) {
					return;
				}
				tvContent.setText("获取内容失败," + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing()) {
					return;
				}
				tvContent.setText("获取内容失败," + e.getMessage());
			}
		});
	}
}
