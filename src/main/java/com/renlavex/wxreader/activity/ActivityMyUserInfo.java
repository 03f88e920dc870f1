/*
 * Shows the signed-in user's profile and handles logout, profile editing, sex change, phone
 * binding and account cancellation. setValuesForViews first fills the labels from the cached
 * AccountManager user, then initOver calls updateData, which fetches fresh data with
 * HttpGetMyInfo, keeps it in mUserInfo and redraws through setInfoValue. initViews must run before
 * setValuesForViews and setListeners, because both use the views it looks up. Edit, phone-binding
 * and cancellation screens report back through onActivityResult, or through onResume for phone
 * binding, and the screen then refreshes or closes. Sex changes and logout each go through a
 * confirm dialog before their request is sent.
 */
package com.renlavex.wxreader.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpChangeSex;
import com.renlavex.wxreader.asynctask.HttpGetMyInfo;
import com.renlavex.wxreader.asynctask.HttpUnBindAccount;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.PhoneLoginManager;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

/**
 * 描述:个人资料 ，或称作我的
 */
public class ActivityMyUserInfo extends ActivityFrame {

	private Button btnUnbind, btnUpdate;
	/**
	 * Stays null until the first successful fetch in updateData; the edit button refuses to open
	 * the editor while it is null.
	 */
	private ModelUserInfo mUserInfo;
	private TextView tvLoginWay, tvSex;
	private TextView tvNickName, tvNumber, tvQQ, tvWeiXin, tvWeiBo, tvPhoneNum, tvSign;
	private View llSex;
	private LinearLayout llCancelAccount;
	private Button btnBindPhone;
	/**
	 * Set just before leaving for phone login; onResume consumes it so the data is fetched again
	 * exactly once on return.
	 */
	private boolean updateFlag;
	public static final int CODE_BIND_PHONE = 0x1234;
	public static final int CODE_APPLY_CANCEL_ACCOUNT = 0x1235;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_binded_home_page);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
		llCancelAccount = (LinearLayout) findViewById(R.id.llCancelAccount);
		tvLoginWay = (TextView) findViewById(R.id.tvLoginWay);
		tvSign = (TextView) findViewById(R.id.tvSign);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		tvWeiXin = (TextView) findViewById(R.id.tvWeiXin);
		tvWeiBo = (TextView) findViewById(R.id.tvWeiBo);
		btnUnbind = (Button) findViewById(R.id.btnUnbind);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnBindPhone = (Button) findViewById(R.id.btnBindPhone);
		llSex = findViewById(R.id.llSex);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("我的资料");

		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("编辑资料");

		// The cached account user is used without a null check, so someone must already be signed
		// in when this runs.
		ModelUserInfo userInfo = AccountManager.getInstance().getUserInfo();
		tvNickName.setText(userInfo.getNickName() + "");
		tvNumber.setText(userInfo.getYuetingNumber());
		// A null or empty signature shows as blank text instead of "null".
		if (userInfo.getSignature() == null || userInfo.getSignature().length() == 0) {
			tvSign.setText("");
		} else {
			tvSign.setText(userInfo.getSignature() + "");
		}

		// The login way comes from the first non-empty id: QQ wins over WeChat, and anything else
		// is shown as Weibo. Both id getters must return non-null strings here.
		if (userInfo.getQqId().length() > 0) {
			tvLoginWay.setText("QQ登录");
		} else if (userInfo.getWeiXinId().length() > 0) {
			tvLoginWay.setText("微信登录");
		} else {
			tvLoginWay.setText("微博登录");
		}

		// Sex 0 shows male and any other value shows female; startChangeSexRequest uses the same
		// mapping.
		if (userInfo.getSex() == 0) {
			tvSex.setText("男");
		} else {
			tvSex.setText("女");
		}
	}

	@Override
	protected void setListeners() {
		btnUnbind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the confirm button has a listener, so cancelling just closes the dialog
				// without sending the logout request.
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "您确定要退出登录吗?", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startUnbindRequest();
							}
						}, "取消", null, true);
			}
		});

		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateData();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The editor receives mUserInfo, last set by updateData or by the editor's own
				// result, not the cached account user. Its result comes back in onActivityResult
				// under request code 273.
				if (mUserInfo == null) {
					MethodsUtil.showToast("没有获取到数据,请退出重试");
					return;
				}

				Intent intent = new Intent(mActivityFrame, ActivityEditMyInfo.class);
				intent.putExtra("userInfo", mUserInfo);
				startActivityForResult(intent, 273);
			}
		});

		llSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChangeSexDialog();
			}
		});

		findViewById(R.id.llHead).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityManageUserHead.class));
			}
		});

		llCancelAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityCancelAccount.class);
				startActivityForResult(intent, CODE_APPLY_CANCEL_ACCOUNT);
			}
		});

		btnBindPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raised before leaving so that onResume reloads the data, which picks up a newly
				// bound phone number.
				updateFlag = true;
				PhoneLoginManager.getInstance().jumpToPhoneLogin(true, mActivityFrame);
			}
		});
	}

	@Override
	protected void initOver() {
		updateData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (updateFlag) {
			// The flag is cleared before the click, so later resumes do not fetch again; the click
			// runs updateData.
			updateFlag = false;
			btnUpdate.performClick();
		}
	}

	/**
	 * Redraws every profile field from a server or editor model. The phone number decides between
	 * the bind button and the bound-status label, e.g. an empty number shows the button and hides
	 * the label.
	 */
	private void setInfoValue(ModelUserInfo info) {
		tvNickName.setText(info.getNickName());
		if (info.getSignature() == null || info.getSignature().length() == 0) {
			tvSign.setText("");
		} else {
			tvSign.setText(info.getSignature() + "");
		}

		tvQQ.setText(info.getQq());
		tvWeiXin.setText(info.getWeixin());
		tvWeiBo.setText(info.getWeibo());
		tvPhoneNum.setText(info.getPhoneNum());
		tvNumber.setText(info.getYuetingNumber());

		if (info.getPhoneNum() == null || info.getPhoneNum().length() <= 0) {
			btnBindPhone.setVisibility(View.VISIBLE);
			findViewById(R.id.tvBindStatus).setVisibility(View.GONE);
		} else {
			btnBindPhone.setVisibility(View.GONE);
			findViewById(R.id.tvBindStatus).setVisibility(View.VISIBLE);
		}
	}

	/** 开始退出登录的请求 */
	private void startUnbindRequest() {
		showProgressDialog("正在发送请求...", null);
		// Only the single-argument success callback acts; the two-argument one merely checks
		// whether the activity is finishing.
		HttpUnBindAccount.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if (isFinishing()) {
					return;
				}
			}

			@Override
			public void responseSuccess(String result) {
				// Clears the global blacklist, the cached user, every stored login key and the TTS
				// state, so no login data from this account stays in memory or in preferences.
				GlobalManager.getInstance().setTopicBlackListArray(null);
				AccountManager.getInstance().setUserInfo(null);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
				// 用户头像的 url
				PreferencesUtil.getInstance(MyApp.mInstance).putString("headUrl", null);
				// 用户的个性签名
				PreferencesUtil.getInstance(MyApp.mInstance).putString("signature", null);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");
				TtsManager.getInstance().resetTts();

				// The progress dialog is dismissed before the finishing check, so it is closed
				// even if the activity is already going away.
				dismissProgressDialog();
				if (isFinishing()) {
					return;
				}
				finish();
			}

			@Override
			public void responseFailed(ModelHttpFailed backInfo, Object flag) {
				dismissProgressDialog();
				if (isFinishing()) {
					return;
				}
				// A null failure object just closes the progress dialog; otherwise the server's
				// message is shown, with "null" text if its value is null.
				if (backInfo != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", backInfo.getValue() + "", "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object flag) {
				dismissProgressDialog();
				if (isFinishing()) {
					return;
				}
				if (e != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage() + "", "知道了", null, true);
				}
			}
		});
	}

	/** 重新向服务器请求获取数据,并刷新界面 */
	private void updateData() {
		showProgressDialog("正在获取数据", null);
		// The request is keyed by the cached user's open id. On failure only the progress dialog
		// closes, so mUserInfo keeps its old value, or stays null on the first load.
		HttpGetMyInfo.runTask(AccountManager.getInstance().getUserInfo().getOpenId(), new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
			@Override
			public void responseSuccess(ModelUserInfo info, HttpRequestBaseTask<ModelUserInfo> task) {
			}

			@Override
			public void responseSuccess(ModelUserInfo info) {
				dismissProgressDialog();
				mUserInfo = info;
				setInfoValue(info);
			}

			@Override
			public void responseFailed(ModelHttpFailed backInfo, Object flag) {
				dismissProgressDialog();
				// 失败
			}

			@Override
			public void responseException(Exception e, Object flag) {
				dismissProgressDialog();
				// 失败
			}
		});
	}

	public void showChangeSexDialog() {
		Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View v = getLayoutInflater().inflate(R.layout.view_dialog_change_sex, null);
		// The dialog width is the screen width minus 40 dp, e.g. 1080 px at density 3 gives 1080 −
		// 120 = 960 px.
		int dw = (int) (MethodsUtil.getScreenWidth() - 40 * MethodsUtil.getScreenDensity());
		dialog.setContentView(v, new ViewGroup.LayoutParams(dw, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);

		TextView tv;
		tv = (TextView) v.findViewById(R.id.tv1);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chooser closes before the confirm dialog opens; tv1 maps to sex 0 and tv2 to
				// sex 1.
				dialog.dismiss();
				changeSex(0, "男");
			}
		});

		tv = (TextView) v.findViewById(R.id.tv2);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				changeSex(1, "女");
			}
		});

		dialog.show();
	}

	private void changeSex(final int sex, String sexName) {
		String msg = "\n你确定要将性别修改为 " + sexName + " 吗?" + "\n";
		// Here the cancel button comes first and the confirm button second, the reverse of the
		// logout dialog; only confirm sends the request.
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "取消", null, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startChangeSexRequest(sex);
			}
		}, true);
	}

	/** 开始修改性别的请求 */
	private void startChangeSexRequest(final int sex) {
		showProgressDialog("正在发送请求...", null);
		HttpChangeSex.runTask(sex, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
			}

			@Override
			public void responseSuccess(String result) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// The cached user, the sex label and the stored "sex" preference are updated
				// together, so all three agree after a successful change.
				AccountManager.getInstance().getUserInfo().setSex(sex);
				if (sex == 0) {
					tvSex.setText("男");
				} else {
					tvSex.setText("女");
				}
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", sex);
				MethodsUtil.showToast("修改成功");
			}

			@Override
			public void responseFailed(ModelHttpFailed backInfo, Object flag) {
				// 失败
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// The server message is shown only when it is non-empty; otherwise the failure
				// passes silently once the progress dialog closes.
				if (backInfo != null && backInfo.getValue() != null && backInfo.getValue().length() > 0) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示", backInfo.getValue(), "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object flag) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// 失败
				if (e != null) {
					try {
						// Shows the exception's class rather than its message. If showing the
						// dialog throws, the original exception's stack trace is printed.
						String msg = "修改失败," + e.getClass();
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg, "知道了", null, true);
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑用户资料 的返回结果
		if (-1 == resultCode && requestCode == 273) {
			ModelUserInfo info = (ModelUserInfo) data.getSerializableExtra("userInfo");
			mUserInfo = info;
			AccountManager.getInstance().setUserInfo(info);
			setInfoValue(info);
		} else if (requestCode == CODE_BIND_PHONE && -1 == resultCode) {
			// A successful phone binding refreshes through the update button, which runs
			// updateData.
			btnUpdate.performClick();
		} else if (requestCode == CODE_APPLY_CANCEL_ACCOUNT && resultCode == RESULT_OK) {
			// An approved account cancellation also closes this profile screen.
			finish();
		}
	}
}
