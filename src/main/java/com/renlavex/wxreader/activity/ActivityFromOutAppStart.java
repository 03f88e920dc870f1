/*
 * Handles intents arriving from other apps. If privacy terms are not accepted, it defers to
 * ActivityLoading. Otherwise it starts global services when the main tab has not yet been created,
 * then routes the intent: http/https VIEW links go to ActivityOutAppRead, supported document types
 * go to ActivityMainTab, and anything else simply opens ActivityMainTab. Every hook except
 * initOver is empty, and each route finishes this activity.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;

import com.renlavex.readernovel.asynctask.HttpGetCoinCount;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.asynctask.HttpGetAdHost;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.tts.TtsManager;

/*
 * 从其它应用来唤起应用
 */
public class ActivityFromOutAppStart extends ActivityFragmentFrame {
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
		// Without agreement, control goes to ActivityLoading, and no initialization or routing
		// happens here.
		if(!BusinessUtil.isAgreePrivacy()) {//如果没有同意隐私条款时
			startActivity(new Intent(this, ActivityLoading.class));
			finish();
			return;
		}
		boolean mainTabInitialized = false;
		// A null ActivityMainTab.mInstance is taken to mean the app is not running yet, so the
		// services the main tab would depend on are started here first.
		if(ActivityMainTab.mInstance == null) {
			GlobalManager.getInstance();
			OnlineConfigManager.getInstance().updateOnlineConfig();
			HttpGetCoinCount.runTask(true, null);
			HttpGetAdHost.runTask(null);
			TtsManager.getInstance();	//如果未打开过软件直接通过外部应用打开软件时，则需要调用此方法进行初始化
			mainTabInitialized = false;
		}
		else {
			mainTabInitialized = true;
		}
		
		final Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		final String scheme = intent.getScheme();
		if(Intent.ACTION_VIEW.equals(action) && scheme != null
				&& (scheme.equals("http") || scheme.equals("https"))) {//解析其它APP传过来的链接
			if(!mainTabInitialized) {		//如果程序未被运行过，要先启动主页面，之后再延时跳转到分享阅读页面
				// The main tab is started first. 500 ms later the intent is stored and the reader
				// opens, and this activity stays alive until that delayed run finishes it.
				startActivity(new Intent(mActivityFrame, ActivityMainTab.class));	
				mHandler.postDelayed(new Runnable() {
					public void run() {
						GlobalManager.getInstance().setFromOutAppIntent(intent);
						startActivity(new Intent(mActivityFrame,ActivityOutAppRead.class));
						finish();
					}
				},500);
			}
			else {		//主页面已经被运行过
				// The intent is stored in GlobalManager before the start, so ActivityOutAppRead
				// can read it from there.
				GlobalManager.getInstance().setFromOutAppIntent(intent);
				startActivity(new Intent(mActivityFrame,ActivityOutAppRead.class));
				finish();
			}
			return;
		}
		if(type != null) {
			// Matches plain text, PDF, .doc and .docx with SEND or VIEW. For example, a VIEW of a
			// .docx file is stored and opened from the main tab, while other types such as images
			// fall through.
			if((type.equals("text/plain") || type.equals("application/pdf") || type.equals("application/msword") || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) && 
					(Intent.ACTION_SEND.equals(action)||Intent.ACTION_VIEW.equals(action))) {
				GlobalManager.getInstance().setFromOutAppIntent(intent);//用来将intent传递到主界面
				startActivity(new Intent(mActivityFrame,ActivityMainTab.class));
				finish();
				return;
			}
		}
		
		// Fallback for every other intent, including one with no action, type or scheme.
		startActivity(new Intent(mActivityFrame, ActivityMainTab.class));
		finish();
	}
}
