/*
 * Shows the web page of a read record of type 1 (extra "record", from the reading history or the
 * queue) and reads it aloud through LoadUrlContentManager. While something is being read the user
 * may queue the page instead.
 */
package com.renlavex.wxreader.activity;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.LoadUrlContentManager;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelReadRecord;

public class ActivityWebView extends ActivityFrame {

	private ModelReadRecord mRecord;

	private WebView webView;
	private Button btnRead;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_webview);
	}

	@Override
	protected void initValues() {
		mRecord = (ModelReadRecord) getIntent().getSerializableExtra("record");
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.webView);
		btnRead = (Button) findViewById(R.id.btnRead);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		if (mRecord.getShortContent() != null && mRecord.getShortContent().length() > 0) {
			tvTitle.setText(mRecord.getShortContent());
		} else {
			tvTitle.setText(mRecord.getUrl() + "");
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links stay in this view; other schemes (app links) are not opened.
				return !(url.startsWith("http://") || url.startsWith("https://"));
			}
		});
		webView.loadUrl(mRecord.getUrl());
	}

	@Override
	protected void setListeners() {
		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NovelPreviewPlayerEngineManager.PlayState.PLAYING == NovelPreviewPlayerEngineManager.getInstance().getPlayState()) {
					String str = "\n当前正在朗读中,是否将此网页加入朗读队列?\n";
					DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", str, "加入队列", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addToWait();
						}
					}, "立即朗读", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoadUrlContentManager.getInstance().loadUrl(mRecord);
						}
					}, true);
				} else {
					// A queued record leaves the queue when its reading starts.
					LoadUrlContentManager.getInstance().loadUrl(mRecord);
				}
			}
		});
	}

	/** Queues the link as a new record (type 1, wait 1) and has its page fetched ahead. */
	private void addToWait() {
		ModelReadRecord record = new ModelReadRecord();
		record.setUrl(mRecord.getUrl());
		record.setShortContent(mRecord.getShortContent());
		record.setTags(mRecord.getTags());
		record.setType(1);
		record.setTime(System.currentTimeMillis());
		record.setWait(1);
		ReadRecordDao.getInstance().insertRecord(record);
		if (GlobalManager.getInstance().getReadWaitListener() != null) {
			GlobalManager.getInstance().getReadWaitListener().onChanged();
		}
		StateNotifyManager.getInstance().showNotifyDialog("已加入朗读队列");
		LoadUrlContentManager.getInstance().loadWaitUrl(record);
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
