/*
 * Base FragmentActivity that runs a fixed set-up sequence from onCreate: content view, status bar
 * color, values, the shared title-bar views, subclass views, view values, back button, listeners,
 * adapters and initOver. Each instance joins BusinessUtil.fragmentActivitys on create and leaves
 * it on destroy. It also offers a main-thread Handler that forwards to handleMyMessage and
 * progress-dialog helpers that share one mProgressDialog field. On resume it applies the
 * night-mode background, and after a result from the unknown-sources settings screen it installs
 * an APK.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;

/**
 *
 * 此类主要用于封装一些方法
 */
public abstract class ActivityFragmentFrame extends FragmentActivity {

	/**
	 * Request code used when opening the unknown-sources permission screen, matched in
	 * onActivityResult.
	 */
	public static final int ACTION_MANAGE_UNKNOWN_APP_SOURCES = 8873249;//允许安装未知来源的应用

	/**
	 * 完成初始化的第一步：处理显示的内容View
	 */
	protected abstract void setMyContentView();

	/**
	 * 完成初始化的第二步：初始化值变量
	 */
	protected abstract void initValues();

	/**
	 * 完成初始化的第三步：初始化View变量
	 */
	protected abstract void initViews();

	/**
	 * 完成初始化的第四步：初始化显示在View中的值
	 */
	protected abstract void setValuesForViews();

	/**
	 * 完成初始化的第五步：给View设置监听
	 */
	protected abstract void setListeners();

	/**
	 * 完成初始化的第六步：给View设置Adapter
	 */
	protected abstract void setAdapters();

	/**
	 * 完成初始化的最后一步：可选
	 */
	protected abstract void initOver();
	
	/**
	 * Set to this at the start of onCreate, before any hook runs; it stays null if only
	 * superCreate is used.
	 */
	protected ActivityFragmentFrame mActivityFrame;

	protected LinearLayout mLlTitle;

	protected Button btnBack;
	protected TextView tvTitle;
	/**
	 * findViewById gives null when a layout lacks this id. Only btnBack is null-checked here, so
	 * subclasses that use btnRight or tvTitle need these ids in their layout.
	 */
	protected TextView btnRight;

	protected View llRoot;

	// 进度条
	protected ProgressDialog mProgressDialog;

	/**
	 * Runs the platform onCreate and registers the activity, but skips the set-up hooks and
	 * mActivityFrame. This suits a subclass that builds itself in its own onCreate.
	 */
	public void superCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        //添加到列表中，便于需要的时候统一关闭
        BusinessUtil.fragmentActivitys.add(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//添加到列表中，便于需要的时候统一关闭
		BusinessUtil.fragmentActivitys.add(this);

		mActivityFrame = this;

		// The content view must exist before any findViewById below, or every lookup returns null.
		setMyContentView();

		BusinessUtil.setStatusBarColor(this);

		// Runs before any view is looked up, so work in initValues must not touch views.
		initValues();

		// 初始化 公用标题栏控件
		btnBack = (Button)findViewById(R.id.btnBack);
		// The title-bar views are looked up before initViews so that setValuesForViews and
		// setListeners in subclasses can use them.
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		btnRight = (TextView)findViewById(R.id.btnRight);

		initViews();

		setValuesForViews();

		// The back button is optional; when present it just finishes the activity.
		if (null != btnBack) {
			btnBack.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		setListeners();

		setAdapters();

		initOver();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Looked up and recolored on every resume, so a night-mode change made on another screen
		// shows on return.
		llRoot = findViewById(R.id.llRoot);
		if(llRoot != null) {
			// 显示模式
			if(BusinessUtil.isNightMode()) {
				llRoot.setBackgroundColor(Color.BLACK);
			} else {
				llRoot.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
			}
		}
	}

	protected void handleMyMessage(Message msg) {
		
	}

	/**
	 * Built without an explicit Looper, so it binds to the thread that creates the activity, the
	 * main thread. handleMyMessage does nothing unless overridden.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handleMyMessage(msg);
		}
	};

	/**
	 * data is optional; when null the message carries only what.
	 */
	protected void sendHandlerMessage(int what, Bundle data) {
		Message md = mHandler.obtainMessage();
		md.what = what;
		if (data != null) {
			md.setData(data);
		}
		mHandler.sendMessage(md);
	}

    protected void sendDelayHandlerMessage(int what, Bundle data, int delay) {
        Message md = mHandler.obtainMessage();
        md.what = what;
        if (data != null) {
            md.setData(data);
        }
        // delay is in milliseconds.
        mHandler.sendMessageDelayed(md, delay);
    }
	
	public void showProgressDialog(int resId, DialogInterface.OnCancelListener cancelListener) {
		try {
			// Errors while building or showing the dialog are logged and swallowed, so callers get
			// no signal that it failed.
			dismissProgressDialog();
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(this.getText(resId));
			mProgressDialog.setOnCancelListener(cancelListener);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
		try {
			dismissProgressDialog();
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setOnCancelListener(cancelListener);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showProgressDialog(String message, boolean cancel, DialogInterface.OnCancelListener cancelListener) {
		try {
			dismissProgressDialog();
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			// cancel decides whether the back key can dismiss the dialog and so trigger
			// cancelListener.
			mProgressDialog.setCancelable(cancel);
			mProgressDialog.setOnCancelListener(cancelListener);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nulling the field makes repeated calls harmless and stops updateProgressDialog from acting
	 * on a closed dialog.
	 */
	public void dismissProgressDialog() {
		if(mProgressDialog != null) {
			try{
				mProgressDialog.dismiss();
			} catch(Exception e) {
				e.printStackTrace();
			}
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		//从列表中移除
		BusinessUtil.fragmentActivitys.remove(this);
		
		// The activity leaves the shared list before platform teardown runs.
		super.onDestroy();
	}
	
	public void showProgressDialog(String message, int style, DialogInterface.OnCancelListener cancelListener) {
		try {
			dismissProgressDialog();
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			// Pass a style such as ProgressDialog.STYLE_HORIZONTAL so that updateProgressDialog
			// values are shown.
			mProgressDialog.setProgressStyle(style);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(cancelListener);
			mProgressDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showProgressDialog(String message, int style, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {
		try {
			dismissProgressDialog();
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(message);
			mProgressDialog.setProgressStyle(style);
			mProgressDialog.setOnCancelListener(cancelListener);
			mProgressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			mProgressDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no dialog is open.
	 */
	public void updateProgressDialog(int value) {
		if(mProgressDialog != null) {
			mProgressDialog.setProgress(value);
		}
	}
	
	/**
     * 登录失败
     */
    public void loginFailed() {
    	
    }
    
    /**
     * 登录成功
     */
    public void loginSuccess() {
    	
    }
    
    /**
     * 退出登录
     */
    public void logoutSuccess() {
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// On RESULT_OK, installs the APK whose path is in this activity's own launching intent
    	// under "apkLocalPath". If that extra is absent, installApp receives null.
    	if(requestCode == ACTION_MANAGE_UNKNOWN_APP_SOURCES) {//允许安装未知来源的应用
    		if (resultCode == Activity.RESULT_OK) {//允许安装
    			if(getIntent()!=null) {
    				String apkLocalPath = getIntent().getStringExtra("apkLocalPath");
    				BusinessUtil.installApp(mActivityFrame, apkLocalPath);
    			}
    		}
		}
    }
}
