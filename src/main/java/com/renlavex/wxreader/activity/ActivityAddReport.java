/*
 * 举报反馈 (the 更多 tab's report row): the user describes what to report or suggest and may leave a
 * contact; btnRight sends it (HttpAddReport, signed in or not). On success the server's message is
 * shown and the screen closes; a failure keeps the text for another try.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.EditText;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.asynctask.HttpAddReport;
import com.renlavex.wxreader.util.MethodsUtil;

/**
 * 举报反馈
 */
public class ActivityAddReport extends ActivityFrame {

	private EditText etContent, etContact;
	/**
	 * Set just before a request and cleared first in each of its callbacks, even when the screen
	 * is already finishing. While it is set, further taps on 提交 do nothing.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_add_report);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
		etContent = (EditText) findViewById(R.id.etContent);
		etContact = (EditText) findViewById(R.id.etContact);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("举报反馈");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("提交");
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

	private void submit() {
		String content = etContent.getText().toString().trim();
		String contact = etContact.getText().toString().trim();
		// The text is trimmed, so content made only of spaces counts as empty. This check comes
		// before the in-flight check, so an empty report always gets the toast. The contact may be
		// left empty.
		if (content.length() == 0) {
			MethodsUtil.showToast("请输入举报或反馈的内容");
			return;
		}
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		showProgressDialog("正在提交...", null);
		HttpAddReport.runTask(content, contact, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				isRequesting = false;
				// The request can end after the user has left. The flag is already cleared, but
				// the dialog and toast are skipped.
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// A null or empty server message falls back to the default thanks, so "" shows
				// 提交成功,感谢你的反馈.
				MethodsUtil.showToast(result == null || result.length() == 0 ? "提交成功,感谢你的反馈" : result);
				finish();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// The typed text stays in the fields, so the user can tap 提交 again after closing
				// this dialog.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "提交失败," + failed.getValue(), "知道了", null, true);
			}

			@Override
			public void responseException(Exception e, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("提交失败,请检查网络");
			}
		});
	}
}
