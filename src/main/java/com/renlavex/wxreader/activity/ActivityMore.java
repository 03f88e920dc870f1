/*
 * Settings screen whose rows open other screens, an app-store page, a share chooser or an account
 * action. refresh() sets the login row text, the signed-in name, whether the VIP and write-novel
 * rows are visible, and the VIP label, all from current account and global state. It runs on every onResume, after a
 * bind reported through the AccountManager listener, and after a successful cancel-account result.
 * The activity registers as a bind listener in setListeners and removes itself in onDestroy.
 * Logging out sends an unbind request, and on success clears the stored account fields before
 * refreshing.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpUnBindAccount;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

/**
 * 更多
 * 
 */
public class ActivityMore extends ActivityFrame implements AccountManager.OnBindListener {

	/**
	 * Request code for the cancel-account screen, checked in onActivityResult together with
	 * RESULT_OK.
	 */
	public static final int CODE_APPLY_CANCEL_ACCOUNT = 0x1235;

	private View llVip;
	private View llWriteNovel;

	private View llAbacus;
	private View llShare;
	private View llGoodComment;
	private View llAbout;// 关于
	private View llLogin;
	private TextView tvLogin;
	private View llCancelAccount;

	private TextView tvVip;

	private TextView tvNightMode;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_more_reader);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
		llVip = findViewById(R.id.llVip);
		llWriteNovel = findViewById(R.id.llWriteNovel);
		llAbacus = findViewById(R.id.llAbacus);
		llShare = findViewById(R.id.llShare);
		llGoodComment = findViewById(R.id.llGoodComment);
		llAbout = findViewById(R.id.llAbout);
		llLogin = findViewById(R.id.llLogin);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		llCancelAccount = findViewById(R.id.llCancelAccount);

		tvVip = (TextView)findViewById(R.id.tvVip);

		tvNightMode = (TextView)findViewById(R.id.tvNightMode);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("更多");

		// Whenever isHideBook returns anything other than 0, the global PmdBooks list is emptied,
		// if it exists, each time this screen sets its views.
		if (BusinessUtil.isHideBook() != 0) {
			if (GlobalManager.getInstance().getPmdBooks() != null) {
				GlobalManager.getInstance().getPmdBooks().clear();
			}
		}

		// This only makes the row visible. refresh, which runs later in onResume, sets both the
		// VIP and write-novel rows from isPardon again.
		if (!GdtUtil.isPardon()) {
			llWriteNovel.setVisibility(View.VISIBLE);
		}

		if (BusinessUtil.isNightMode()){
			tvNightMode.setText("白天模式");
		}else{
			tvNightMode.setText("夜间模式");
		}
	}

	@Override
	protected void setListeners() {
		llLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A bound account gets a confirmation before logging out; otherwise the same row
				// starts the login prompt.
				if (BusinessUtil.isBindAccount()) {

					DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
							"你确定要退出当前登录的帐号吗?", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									startUnbindRequest();
								}
							}, "取消", null, true);
				} else {
					AccountManager.promptLogin(mActivityFrame);
				}
			}
		});

		llVip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BusinessUtil.gotoVipCenter(mActivityFrame, 1);
			}
		});

		llWriteNovel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessUtil.jumpToAppStore(mActivityFrame, "com.renlavex.writenovel");
			}
		});

		llShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/*");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"可以把文字转换成语音的朗读助手,非常好用,下载地址 http://a.app.qq.com/o/simple.jsp?pkgname=com.renlavex.wxreader");
				// The send intent carries the NEW_TASK flag, and the chooser uses the activity
				// title as its title.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));
			}
		});
		llGoodComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BusinessUtil.jumpToAppStore(mActivityFrame, MyApp.mInstance
						.getApplicationInfo().packageName);
			}
		});
		llAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivityFrame, ActivityAboutWx.class);
				startActivity(intent);
			}
		});
		llAbacus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		llCancelAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling an account requires a logged-in account. The result returns through
				// onActivityResult with CODE_APPLY_CANCEL_ACCOUNT.
				if (BusinessUtil.isBindAccount()) {
					Intent intent = new Intent(mActivityFrame,
							ActivityCancelAccount.class);
					startActivityForResult(intent, CODE_APPLY_CANCEL_ACCOUNT);
				} else {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							"你还没有登录，请先登录你要注销的帐号", "知道了", null, true);
				}
			}
		});

		findViewById(R.id.llReport).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityAddReport.class));
			}
		});

		findViewById(R.id.llCoin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coin screen also requires a bound account; without one, the login prompt
				// appears instead.
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}

				startActivity(new Intent(mActivityFrame, ActivityMyCoin.class));
			}
		});

		// The profile (我的资料) and the messages (我的消息) need a bound account, like the coins.
		findViewById(R.id.llUserInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				startActivity(new Intent(mActivityFrame, ActivityMyUserInfo.class));
			}
		});

		findViewById(R.id.llMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				startActivity(new Intent(mActivityFrame, ActivityMessage.class));
			}
		});

		findViewById(R.id.llNightMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored mode and relabels the row to offer the opposite mode. The
				// onResume call then runs refresh again.
				BusinessUtil.setNightMode(!BusinessUtil.isNightMode());
				if (BusinessUtil.isNightMode()){
					tvNightMode.setText("白天模式");
				}else{
					tvNightMode.setText("夜间模式");
				}

				onResume();
			}
		});

		// Registration here is paired with removal in onDestroy, so bindSuccess only reaches a
		// screen that has not been destroyed.
		AccountManager.getInstance().getBindListeners().add(this);

	}

	@Override
	protected void initOver() {

	}

	@Override
	protected void setAdapters() {

	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();

	}

	private void refresh() {
		if (BusinessUtil.isBindAccount()) {
			tvLogin.setText("退出当前帐号");
		} else {
			tvLogin.setText("登录帐号");
		}
		((TextView) findViewById(R.id.tvUserName)).setText(BusinessUtil.isBindAccount() ? AccountManager.getInstance().getUserInfo().getNickName() : "");

		if (GdtUtil.isPardon()) {
			llVip.setVisibility(View.GONE);
			llWriteNovel.setVisibility(View.GONE);
		} else {
			llVip.setVisibility(View.VISIBLE);
			llWriteNovel.setVisibility(View.VISIBLE);
		}

		if (GlobalManager.getInstance().isExpired()) {
			tvVip.setText("开通会员去广告");
		} else {
			tvVip.setText("我的VIP会员");
		}
	}

	/**
	 * 解除绑定
	 * 
	 */
	private void startUnbindRequest() {
		showProgressDialog("正在发送请求...", null);// 显示进度对话框
		HttpUnBindAccount.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String t,
										HttpRequestBaseTask<String> task) {
			}

			@Override
			public void responseSuccess(String qqId) {
				// Clears the in-memory user and blacklist, writes empty, null or 0 to each stored
				// account preference, and resets TTS. All of this runs even if the activity is
				// finishing; the isFinishing check skips only the UI updates that follow.
				GlobalManager.getInstance().setTopicBlackListArray(null);

				AccountManager.getInstance().setUserInfo(null);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName",
						null);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
				PreferencesUtil.getInstance(MyApp.mInstance)
						.putInt("reportRight", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
				PreferencesUtil.getInstance(MyApp.mInstance).putString("headUrl",
						null);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("signature",
						null);
				PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "");

				TtsManager.getInstance().resetTts();
				dismissProgressDialog();
				if (isFinishing()) {
					return;
				}

				refresh();

				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "退出登录成功",
						"知道了", null, true);
			}

			@Override
			public void responseFailed(ModelHttpFailed failedbean,
					Object summary) {
				dismissProgressDialog();
				if (isFinishing()) {
					return;
				}

				// A null failure bean here, or a null exception below, shows no dialog, but the
				// progress dialog has already been dismissed.
				if (failedbean != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							failedbean.getValue() + "", "知道了", null, true);
				}
			}

			@Override
			public void responseException(Exception e, Object summary) {
				dismissProgressDialog();
				if (isFinishing()) {
					return;
				}

				if (e != null) {
					DialogUtil.showOneButtonDialog(mActivityFrame, "提示",
							e.getMessage() + "", "知道了", null, true);
				}
			}
		});
	}

	@Override
	public void bindSuccess() {
		refresh();
	}

	@Override
	protected void onDestroy() {
		AccountManager.getInstance().getBindListeners().remove(this);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Refreshes after the cancel request succeeds, so the login row and VIP state show the
		// account change.
		if (requestCode == CODE_APPLY_CANCEL_ACCOUNT
				&& resultCode == Activity.RESULT_OK) {// 申请注销帐号成功
			refresh();
		}
	}
}
