/*
 * Edits the signed-in user's nickname and signature (编辑资料 on ActivityMyUserInfo, extra "userInfo",
 * request code 273). btnRight saves them (HttpEditMyInfo); on success the stored prefs "nickName"
 * and "signature" follow and the server's updated profile goes back as "userInfo" with RESULT_OK,
 * which ActivityMyUserInfo shows and keeps in AccountManager. A failure keeps the screen open.
 * 更换头像 picks one local image (ActivityLocalSmallImageList), uploads it (HttpUploadUserHead) and
 * makes it the current head (HttpUpdateUserHead, head id 0), which also lists it among the heads.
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
import com.renlavex.wxreader.asynctask.HttpUpdateUserHead;
import com.renlavex.wxreader.asynctask.HttpUploadUserHead;
import com.renlavex.wxreader.imageselect.ActivityLocalSmallImageList;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.util.List;

/**
 * 编辑资料
 */
public class ActivityEditMyInfo extends ActivityFrame {

	/**
	 * Keeps the head picker's result apart from other results in onActivityResult.
	 */
	private static final int CODE_PICK_HEAD = 274;

	private EditText etNickName, etSignature;
	/**
	 * Must be present: setValuesForViews and save use it without a null check.
	 */
	private ModelUserInfo mUserInfo;
	/**
	 * Guards only save; the head upload chain does not check or set it.
	 */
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
		// Puts the cursor after the existing nickname.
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
		findViewById(R.id.llHead).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityLocalSmallImageList.class);
				// Limits the picker to one image; onActivityResult still uses only the first entry
				// of the list.
				intent.putExtra(ActivityLocalSmallImageList.LIMIT, 1);
				startActivityForResult(intent, CODE_PICK_HEAD);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled picker and a result without data.
		if (requestCode != CODE_PICK_HEAD || resultCode != RESULT_OK || data == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		List<String> images = (List<String>) data.getSerializableExtra(ActivityLocalSmallImageList.SELECTED_IMAGES);
		// A null or empty list starts nothing, so no progress dialog is left open.
		if (images != null && images.size() > 0) {
			uploadHead(images.get(0));
		}
	}

	/**
	 * Runs two steps in a chain: the upload yields the image URL, then that URL is set as the
	 * current head. The progress dialog stays up across both steps and is closed in headDone on
	 * every way either step can end.
	 */
	private void uploadHead(String path) {
		showProgressDialog("正在上传头像...", null);
		HttpUploadUserHead.runTask(path, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String url) {
			}

			@Override
			public void responseSuccess(final String url, HttpRequestBaseTask<String> task) {
				// Head id 0 goes with the uploaded URL. This inner listener acts in its
				// one-argument responseSuccess, unlike the other listeners in this file.
				HttpUpdateUserHead.runTask(0, url, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String result) {
						// Updates the passed-in profile and the signed-in account's profile. Only
						// save sets a result, so a head change alone returns no "userInfo" to the
						// caller.
						mUserInfo.setHeaderUrl(url);
						if (AccountManager.getInstance().getUserInfo() != null) {
							AccountManager.getInstance().getUserInfo().setHeaderUrl(url);
						}
						headDone("头像已更换");
					}

					@Override
					public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object extra) {
						headDone("更换头像失败," + failed.getValue());
					}

					@Override
					public void responseException(Exception e, Object extra) {
						headDone("更换头像失败,请检查网络");
					}
				});
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				headDone("上传头像失败," + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				headDone("上传头像失败," + e.getMessage());
			}
		});
	}

	/**
	 * Every end of the head chain comes here. When the screen is finishing, the dialog and toast
	 * are skipped.
	 */
	private void headDone(String message) {
		if (isFinishing()) {
			return;
		}
		dismissProgressDialog();
		MethodsUtil.showToast(message);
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
		// The nickname is required after trimming; the signature may be empty.
		if (nickName.length() == 0) {
			MethodsUtil.showToast("昵称不能为空");
			return;
		}
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		showProgressDialog("正在保存...", null);
		// The openId comes from the profile this screen was given.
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
				// Stores the server's returned values, not the typed text, so the prefs match what
				// the caller receives.
				PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", result.getNickName());
				PreferencesUtil.getInstance(MyApp.mInstance).putString("signature", result.getSignature());
				MethodsUtil.showToast("保存成功");
				Intent data = new Intent();
				data.putExtra("userInfo", result);
				// The result is set before finish, so it reaches the caller's onActivityResult
				// with RESULT_OK.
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
				// The screen stays open with the typed text, so the user can save again.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "保存失败," + failed.getValue(), "知道了", null, true);
			}

			@Override
			public void responseException(Exception e, Object extra) {
				isRequesting = false;
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// The screen stays open, just as it does on a server failure.
				MethodsUtil.showToast("保存失败,请检查网络");
			}
		});
	}
}
