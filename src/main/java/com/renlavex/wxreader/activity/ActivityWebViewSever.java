/*
 * Shows the web page of a cloud link (extra "favoriteUrl", a ModelFaviriteUrl) and reads it aloud
 * or queues it through LoadUrlContentManager, saving a local read record as the other read screens
 * do. From the public list (ActivityUrls, "isMine" false) a read is counted once per link with
 * HttpAddUrlReadCount. For the user's own favourite (ActivityMyFavoriteUrls, "isMine" true,
 * started for a result) btnRight (设置) edits its title and tags and whether it is public, through
 * HttpSetUrlOpen; the changed favourite goes back as the result extra "object".
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpAddUrlReadCount;
import com.renlavex.wxreader.asynctask.HttpSetUrlOpen;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.LoadUrlContentManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelFaviriteUrl;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.util.PreferencesUtilUrlReadCount;

public class ActivityWebViewSever extends ActivityFrame {

	private ModelFaviriteUrl mFavoriteUrl;
	private boolean isMine;

	private WebView webView;
	private Button btnRead;

	/** The running edit request; cleared when its progress dialog is cancelled. */
	private HttpSetUrlOpen mHttpSetUrlOpen;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_webview);
	}

	@Override
	protected void initValues() {
		mFavoriteUrl = (ModelFaviriteUrl) getIntent().getSerializableExtra("favoriteUrl");
		isMine = getIntent().getBooleanExtra("isMine", false);
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.webView);
		btnRead = (Button) findViewById(R.id.btnRead);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		setTitleText();
		if (isMine) {
			btnRight.setText("设置");
			btnRight.setVisibility(View.VISIBLE);
		} else {
			btnRight.setVisibility(View.GONE);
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
		webView.loadUrl(mFavoriteUrl.getUrl());
	}

	private void setTitleText() {
		if (mFavoriteUrl.getTitle() != null && mFavoriteUrl.getTitle().length() > 0) {
			tvTitle.setText(mFavoriteUrl.getTitle());
		} else {
			tvTitle.setText(mFavoriteUrl.getUrl() + "");
		}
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
							read(true);
						}
					}, "立即朗读", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							read(false);
						}
					}, true);
				} else {
					read(false);
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog();
			}
		});
	}

	/**
	 * Saves the link as a read record and reads it now, or queues it (wait 1) with its page fetched
	 * ahead. Reading now needs a network, as on the other read screens.
	 */
	private void read(boolean isWait) {
		ModelReadRecord record = new ModelReadRecord();
		record.setUrl(mFavoriteUrl.getUrl());
		record.setShortContent(mFavoriteUrl.getTitle());
		record.setTags(mFavoriteUrl.getTags());
		record.setType(1);
		record.setTime(System.currentTimeMillis());

		if (isWait) {
			record.setWait(1);
			ReadRecordDao.getInstance().insertRecord(record);
			if (GlobalManager.getInstance().getReadWaitListener() != null) {
				GlobalManager.getInstance().getReadWaitListener().onChanged();
			}
			StateNotifyManager.getInstance().showNotifyDialog("已加入朗读队列");
			LoadUrlContentManager.getInstance().loadWaitUrl(record);
		} else {
			if (!NetworkManager.checkNetworkAvailable(MyApp.mInstance)) {
				StateNotifyManager.getInstance().showNotifyDialog("检测到当前没有网络,无法获取网页内容朗读!");
				return;
			}
			ReadRecordDao.getInstance().insertRecord(record);
			LoadUrlContentManager.getInstance().loadUrl(record);
		}

		if (!isMine) {
			addReadCount();
		}
	}

	/**
	 * Counts a read of a public link at most once per id on this device, as ActivityUrls does; the
	 * mark is removed again when the request fails, so a later read retries.
	 */
	private void addReadCount() {
		final String key = "" + mFavoriteUrl.getId();
		if (PreferencesUtilUrlReadCount.getInstance(mActivityFrame).getBoolean(key)) {
			return;
		}
		PreferencesUtilUrlReadCount.getInstance(mActivityFrame).putBoolean(key, true);
		HttpAddUrlReadCount.runTask(mFavoriteUrl.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
			}

			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				PreferencesUtilUrlReadCount.getInstance(MyApp.mInstance).remove(key);
			}

			@Override
			public void responseException(Exception e, Object task) {
				PreferencesUtilUrlReadCount.getInstance(MyApp.mInstance).remove(key);
			}
		});
	}

	/** The owner's edit: title, tags and public (open 1) or not. */
	private void showEditDialog() {
		View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_favorite_url, null);
		final EditText etTitle = (EditText) v.findViewById(R.id.etTitle);
		final EditText etTags = (EditText) v.findViewById(R.id.etTags);
		final TextView tvOpen = (TextView) v.findViewById(R.id.tvOpen);

		etTitle.setText(mFavoriteUrl.getTitle() == null ? "" : mFavoriteUrl.getTitle());
		etTags.setText(mFavoriteUrl.getTags() == null ? "" : mFavoriteUrl.getTags());
		// The tag of the view holds the choice.
		tvOpen.setTag(mFavoriteUrl.getOpen());
		tvOpen.setCompoundDrawablesWithIntrinsicBounds(mFavoriteUrl.getOpen() == 1 ? R.drawable.wx_checkbox_selected : R.drawable.wx_checkbox_unselected, 0, 0, 0);
		tvOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int open = (Integer) tvOpen.getTag() == 1 ? 0 : 1;
				tvOpen.setTag(open);
				tvOpen.setCompoundDrawablesWithIntrinsicBounds(open == 1 ? R.drawable.wx_checkbox_selected : R.drawable.wx_checkbox_unselected, 0, 0, 0);
			}
		});

		new AlertDialog.Builder(mActivityFrame).setTitle("设置收藏").setView(v)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startSetUrlOpenRequest(etTitle.getText().toString(), etTags.getText().toString(), (Integer) tvOpen.getTag());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void startSetUrlOpenRequest(final String title, final String tags, final int open) {
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpSetUrlOpen = null;
			}
		});
		mHttpSetUrlOpen = HttpSetUrlOpen.runTask(mFavoriteUrl.getId(), open, title, tags, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if (isFinishing() || mHttpSetUrlOpen != task) {
					return;
				}
				dismissProgressDialog();
				// An empty title or tags field leaves the stored one as it was.
				if (title.length() > 0) {
					mFavoriteUrl.setTitle(title);
				}
				if (tags.length() > 0) {
					mFavoriteUrl.setTags(tags);
				}
				mFavoriteUrl.setOpen(open);
				setTitleText();

				Intent intent = new Intent();
				intent.putExtra("object", mFavoriteUrl);
				setResult(Activity.RESULT_OK, intent);

				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + result, "知道了", null, true);
			}

			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object task) {
				if (isFinishing() || mHttpSetUrlOpen != task) {
					return;
				}
				dismissProgressDialog();
				if (failed.getValue() != null && failed.getValue().length() > 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + failed.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object task) {
				if (isFinishing() || mHttpSetUrlOpen != task) {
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
