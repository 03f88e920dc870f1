/*
 * The launcher. On the first run it asks for privacy consent (the policy opens in ActivityYinSiWx);
 * refusing leaves the app without starting anything, agreeing stores the flag, finishes the
 * application's setup and continues as every later start does: the start-up calls that
 * ActivityFromOutAppStart also makes, then ActivityMainTab.
 */
package com.renlavex.wxreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpGetCoinCount;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpGetAdHost;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelWeb;
import com.renlavex.wxreader.tts.TtsManager;

public class ActivityLoading extends ActivityFragmentFrame {

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_loading);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setValuesForViews() {
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
		if (BusinessUtil.isAgreePrivacy()) {
			startApp();
		} else {
			showPrivacyDialog();
		}
	}

	private void showPrivacyDialog() {
		TextView tvMessage = new TextView(this);
		tvMessage.setPadding(48, 32, 48, 0);
		tvMessage.setText("欢迎使用" + MyApp.appName + "！请你在使用前仔细阅读《隐私政策》，我们将严格按照政策收集、使用和保护你的个人信息。点此查看《隐私政策》");
		tvMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelWeb web = new ModelWeb();
				web.setTitle("隐私政策");
				web.setUrl("https://privacy.example/pages/Html/yinsi/yinsiWx.html");
				Intent intent = new Intent(mActivityFrame, ActivityYinSiWx.class);
				intent.putExtra("web", web);
				startActivity(intent);
			}
		});
		new AlertDialog.Builder(this).setTitle("隐私政策").setView(tvMessage).setCancelable(false)
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BusinessUtil.setAgreePrivacy(mActivityFrame, true);
						MyApp.mInstance.initAfterAgree();
						startApp();
					}
				}).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/** The start-up calls that ActivityFromOutAppStart makes too, then the main tabs. */
	private void startApp() {
		GlobalManager.getInstance();
		OnlineConfigManager.getInstance().updateOnlineConfig();
		HttpGetCoinCount.runTask(true, null);
		HttpGetAdHost.runTask(null);
		TtsManager.getInstance();
		startActivity(new Intent(mActivityFrame, ActivityMainTab.class));
		finish();
	}
}
