/*
 * Edits the signed-in user's nickname and signature (编辑资料 on ActivityMyUserInfo, extra "userInfo",
 * request code 273). btnRight saves them (HttpEditMyInfo); on success the stored prefs "nickName"
 * and "signature" follow and the server's updated profile goes back as "userInfo" with RESULT_OK,
 * which ActivityMyUserInfo shows and keeps in AccountManager. A failure keeps the screen open.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpEditMyInfo;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

/**
 * 编辑资料
 */
public class ActivityEditMyInfo extends ActivityFrame {

	private EditText etNickName, etSignature;
	private ModelUserInfo mUserInfo;
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_edit_my_info);
	}

	@Override
	protected void initValues() {
		mUserInfo = (ModelUserInfo) getIntent().getSerializableExtra("userInfo");
	}

	@Override
	protected void initViews() {
		etNickName = (EditText) findViewById(R.id.etNickName);
		etSignature = (EditText) findViewById(R.id.etSignature);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("编辑资料");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("保存");
		etNickName.setText(mUserInfo.getNickName() == null ? "" : mUserInfo.getNickName());
		etSignature.setText(mUserInfo.getSignature() == null ? "" : mUserInfo.getSignature());
		etNickName.setSelection(etNickName.getText().length());
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

	private void save() {
		final String nickName = etNickName.getText().toString().trim();
		final String signature = etSignature.getText().toString().trim();
		if (nickName.length() == 0) {
			MethodsUtil.showToast("昵称不能为空");
			return;
		}
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		showProgressDialog("正在保存...", null);
		HttpEditMyInfo.runTask(mUserInfo.getOpenId(), nickName, signature, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
			@Override
			public void responseSuccess(ModelUserInfo result) {
			}

			@Override
			public void responseSuccess(ModelUserInfo result, HttpRequestBaseTask<ModelUserInfo> task) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", result.getNickName());
				PreferencesUtil.getInstance(MyApp.mInstance).putString("signature", result.getSignature());
				MethodsUtil.showToast("保存成功");
				Intent data = new Intent();
				data.putExtra("userInfo", result);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "保存失败," + failed.getValue(), "知道了", null, true);
			}

			@Override
			public void responseException(Exception e, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("保存失败,请检查网络");
			}
		});
	}
}
