/*
 * Shows the text of the ModelReadRecord passed in the intent under RECORD in an editable box. The
 * user can search inside it, add tags, and send it as a cloud favorite. Repeated searches continue
 * from the end of the previous match. Sending checks a length limit taken from online config, then
 * account binding, then asks for confirmation, and only then starts HttpFavoriteUrl. Each callback
 * compares its task with mHttpFavoriteUrl and ignores stale or cancelled requests. After one
 * success, favoriteSuccess blocks further submissions.
 */
package com.renlavex.wxreader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpFavoriteUrl;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelReadRecord;

public class ActivityFavoriteText extends ActivityFrame {
	
	public static final String RECORD = "record";
	
	private EditText etContent;
	private EditText etTags;
	private ImageView ivSearch;
	private EditText etSearch;
	private TextView tvContentTitle;
	
	private HttpFavoriteUrl mHttpFavoriteUrl;
	
	private ModelReadRecord record;
	
	private String mSearchContent;
	/**
	 * Offset where the next search begins. It resets to 0 when the term changes or no further
	 * match exists.
	 */
	private int mSearchPos;
	
	private boolean favoriteSuccess;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_favorite_text);
	}

	@Override
	protected void initValues() {
		Intent intent = getIntent();
		// Must be present: setValuesForViews calls record.getContent() without a null check.
		record = (ModelReadRecord) intent.getSerializableExtra(RECORD);
	}

	@Override
	protected void initViews() {
		etContent = (EditText) findViewById(R.id.etContent);
		etTags = (EditText) findViewById(R.id.etTags);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvContentTitle = (TextView) findViewById(R.id.tvContentTitle);
	}

	@Override
	protected void initOver() {
		
	}

	@Override
	protected void setValuesForViews() {
		etContent.setText(record.getContent());
		// The counter shows String.length(), which counts UTF-16 units rather than visible
		// characters.
		String title = "要收藏的内容("+etContent.getText().toString().length()+")";
		tvContentTitle.setText(title);
	}

	@Override
	protected void setListeners() {
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String search = etSearch.getText().toString();
				if(search.length()==0) {
					return;
				}
				// A new or changed term restarts the search from the beginning of the text.
				if(mSearchContent==null || !mSearchContent.equals(search)) {
					mSearchPos = 0;
				}
				mSearchContent = search;
				// For example, with content "abcabc" and search "bc": the first click selects 1 to
				// 3 and sets mSearchPos to 3. The second selects 4 to 6. The third finds -1, shows
				// "没有了" and resets to 0, so the next click wraps around.
				int findPos = etContent.getText().toString().indexOf(search, mSearchPos);
				if(findPos<0) {
					mSearchPos = 0;
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "没有了", "知道了", null, true);
					return;
				}
				etContent.requestFocus();
				try {
					etContent.setSelection(findPos,
							findPos + search.length());
				} catch(Exception e) {
					e.printStackTrace();
				}
				mSearchPos = findPos + search.length();
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(favoriteSuccess) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "已经收藏了", "知道了", null, true);
					return;
				}
				String maxFavoriteText = OnlineConfigManager.getConfigParams(MyApp.mInstance, "maxFavoriteText");
				int maxCount = 60000;
				try {
					// Falls back to 60000 when the config value is null or not a number, since
					// Integer.valueOf throws in both cases.
					maxCount = Integer.valueOf(maxFavoriteText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String content = etContent.getText().toString();
				final int contentLen = content.length();
				if(contentLen==0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "收藏的内容不能为空", "知道了", null, true);
					return;
				}
				// The limit is inclusive: exactly maxCount characters is accepted.
				if(contentLen>maxCount) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "收藏的内容字数不能超过"+maxCount, "知道了", null, true);
					return;
				}
				// Without a bound account nothing is sent; the login prompt is shown instead.
				if(BusinessUtil.isBindAccount()) {
					DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要将此内容收藏到云端吗？\n", "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Content is captured at click time, but the tags are read only when
							// the request starts after confirmation.
							startFavoriteUrlRequest(content);
						}
					}, "取消", null, true);
				} else {
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});
		
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String title = "要收藏的内容("+etContent.getText().toString().length()+")";
				tvContentTitle.setText(title);
			}
		});
	}

	@Override
	protected void setAdapters() {
		
	}
	
	private void startFavoriteUrlRequest(String content) {
		// Cancelling the progress dialog nulls mHttpFavoriteUrl, so the identity checks below then
		// drop that task's callbacks.
		showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mHttpFavoriteUrl = null;
			}
		});
		mHttpFavoriteUrl = HttpFavoriteUrl.runTask("", "", etTags.getText().toString(), 0, 1, content, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String t, HttpRequestBaseTask<String> task) {
				// Skips dialogs on a closing activity. The identity check that follows ignores
				// callbacks from a task that was cancelled or replaced.
				if(isFinishing()) {
					return;
				}
				if(mHttpFavoriteUrl != task) {
					return;
				}
				dismissProgressDialog();
				// This is the only place favoriteSuccess is set, so failures and exceptions still
				// allow a retry.
				favoriteSuccess = true;
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
						t+"\n\n可以到主页收藏中查看",
						"知道了", null, true);
			}
			@Override
			public void responseSuccess(String t) {
			}
			@Override
			public void responseFailed(ModelHttpFailed modelHttpFailed, Object task) {
				if(isFinishing()) {
					return;
				}
				if(mHttpFavoriteUrl != task) {
					return;
				}
				dismissProgressDialog();
				// With an empty failure message, the progress dialog closes and nothing else is
				// shown.
				if(modelHttpFailed.getValue()!=null && modelHttpFailed.getValue().length()>0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + modelHttpFailed.getValue(),
							"知道了", null, true);
				}
			}
			@Override
			public void responseException(Exception e, Object task) {
				if(isFinishing()) {
					return;
				}
				if(mHttpFavoriteUrl != task) {
					return;
				}
				dismissProgressDialog();
				// Likewise, an exception without a message only closes the progress dialog.
				if(e!=null && e.getMessage()!=null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "" + e.getMessage()
							,
							"知道了", null, true);
				}
			}
		});
	}
}
