/*
 * Creates a book list (书单), opened from ActivityBL's btnRight. The user types its name and
 * introduction; btnRight sends them (HttpCreateBL) once a bound account is signed in, else asks the
 * user to log in. On success the server's message is shown and the screen closes; the new list
 * then appears on ActivityBL's "mine" page when that page is loaded again.
 */
package com.renlavex.readernovel.txtbl;

import android.view.View;
import android.widget.EditText;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.MethodsUtil;

/**
 * 创建书单
 */
public class ActivityCreateBL extends ActivityFrame {

	private EditText etTitle, etDescription;
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wxbl_activity_create_bl);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
		etTitle = (EditText) findViewById(R.id.etTitle);
		etDescription = (EditText) findViewById(R.id.etDescription);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("创建书单");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("创建");
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createBL();
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

	private void createBL() {
		String title = etTitle.getText().toString().trim();
		String description = etDescription.getText().toString().trim();
		if (title.length() == 0) {
			MethodsUtil.showToast("请输入书单名称");
			return;
		}
		if (!BusinessUtil.isBindAccount()) {
			AccountManager.promptLogin(mActivityFrame);
			return;
		}
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		showProgressDialog("正在创建...", null);
		HttpCreateBL.runTask(title, description, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast(result == null || result.length() == 0 ? "创建成功" : result);
				finish();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "创建失败," + failed.getValue(), "知道了", null, true);
			}

			@Override
			public void responseException(Exception e, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("创建失败,请检查网络");
			}
		});
	}
}
