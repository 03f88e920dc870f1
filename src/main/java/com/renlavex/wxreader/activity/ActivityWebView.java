/*
 * Shows the web page of a read record of type 1 (extra "record", from the reading history or the
 * queue) and reads it aloud through LoadUrlContentManager. While something is being read the user
 * may queue the page instead. btnRight (收藏) saves the link to the cloud favourites with
 * HttpFavoriteUrl (type 0), with a title, tags and whether it is public in 大家都在听.
 */
package com.renlavex.wxreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.asynctask.HttpFavoriteUrl;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.LoadUrlContentManager;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelReadRecord;

public class ActivityWebView extends ActivityFrame {

	private ModelReadRecord mRecord;

	private WebView webView;
	private Button btnRead;

	/** The page's own title once loaded; offered as the favourite's title. */
	private String mPageTitle;

	/** The running favourite request; cleared when its progress dialog is cancelled. */
	private HttpFavoriteUrl mHttpFavoriteUrl;
	private boolean favoriteSuccess;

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
		btnRight.setText("收藏");
		btnRight.setVisibility(View.VISIBLE);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links stay in this view; other schemes (app links) are not opened.
				return !(url.startsWith("http://") || url.startsWith("https://"));
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mPageTitle = title;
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
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favoriteSuccess) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "已经收藏了", "知道了", null, true);
					return;
				}
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				showFavoriteDialog();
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

	private void showFavoriteDialog() {
		View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_favorite_url, null);
		final EditText etTitle = (EditText) v.findViewById(R.id.etTitle);
		final EditText etTags = (EditText) v.findViewById(R.id.etTags);
		final TextView tvOpen = (TextView) v.findViewById(R.id.tvOpen);

		String title = mPageTitle;
		if (title == null || title.length() == 0) {
			title = mRecord.getShortContent();
		}
		etTitle.setText(title == null ? "" : title);
		etTags.setText(mRecord.getTags() == null ? "" : mRecord.getTags());
		// Not public until the user ticks it; the tag of the view holds the choice.
		tvOpen.setTag(0);
		tvOpen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
		tvOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int open = (Integer) tvOpen.getTag() == 1 ? 0 : 1;
				tvOpen.setTag(open);
				tvOpen.setCompoundDrawablesWithIntrinsicBounds(open == 1 ? R.drawable.wx_checkbox_selected : R.drawable.wx_checkbox_unselected, 0, 0, 0);
			}
		});

		new AlertDialog.Builder(mActivityFrame).setTitle("收藏网址到云端").setView(v)
				.setPositiveButton("收藏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startFavoriteUrlRequest(etTitle.getText().toString(), etTags.getText().toString(), (Integer) tvOpen.getTag());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void startFavoriteUrlRequest(String title, String tags, int open) {
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpFavoriteUrl = null;
			}
		});
		mHttpFavoriteUrl = HttpFavoriteUrl.runTask(title, mRecord.getUrl(), tags, open, 0, "", new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String t, HttpRequestBaseTask<String> task) {
				if (isFinishing() || mHttpFavoriteUrl != task) {
					return;
				}
				dismissProgressDialog();
				favoriteSuccess = true;
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", t + "\n\n可以到主页收藏中查看", "知道了", null, true);
			}

			@Override
			public void responseSuccess(String t) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if (isFinishing() || mHttpFavoriteUrl != task) {
					return;
				}
				dismissProgressDialog();
				if (failed.getValue() != null && failed.getValue().length() > 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing() || mHttpFavoriteUrl != task) {
					return;
				}
				dismissProgressDialog();
				if (e != null && e.getMessage() != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage(), "知道了", null, true);
				}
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
