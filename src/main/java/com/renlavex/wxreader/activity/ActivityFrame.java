/*
 * Base activity that runs a fixed sequence of subclass hooks in onCreate, keeps itself in
 * GlobalManager's activity list while alive, and tears down ad objects when destroyed. onCreate
 * calls setMyContentView and initValues, then looks up the shared header views, then calls
 * initViews, setValuesForViews, setListeners, setAdapters and initOver, so every view lookup must
 * come after the content view is set. Work sent with sendHandlerMessage or sendDelayHandlerMessage
 * goes through mHandler to handleMyMessage, which subclasses override. The showProgressDialog
 * overloads share the one mProgressDialog, which updateProgressDialog and dismissProgressDialog
 * act on. onResume refreshes the coin count after a trip to the pay page and recolors llRoot for
 * night mode.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.tencent.tauth.Tencent;
import com.renlavex.readernovel.asynctask.HttpGetCoinCount;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.util.PreferencesUtil;

public abstract class ActivityFrame extends Activity {
	/**
	 * onActivityResult compares against this request code. On RESULT_OK it installs the APK whose
	 * path it takes from the intent extra, or else from preferences.
	 */
	public static final int ACTION_MANAGE_UNKNOWN_APP_SOURCES = 8873249;

	/**
	 * Set to this in onCreate, so anonymous listeners and subclasses can pass the activity as a
	 * Context without writing ActivityFrame.this.
	 */
	protected ActivityFrame mActivityFrame;
	
	/**
	 * These three are looked up by id after initValues. Each is null when the layout lacks that
	 * id, so btnBack is checked for null before a listener is attached.
	 */
	protected Button btnBack;
	protected TextView tvTitle;
	protected TextView btnRight;
	protected ProgressDialog mProgressDialog;//进度对话框
	protected View llRoot;
	
	/**
	 * Bound to the thread that builds the activity, normally the main thread, so handleMyMessage
	 * runs there for every message.
	 */
	protected Handler mHandler = new Handler() {//主线程Handler
		public void handleMessage(android.os.Message msg) {
			handleMyMessage(msg);
		};
	};
	
	/**
	 * Runs Activity.onCreate alone. It skips the hook sequence and the registration in
	 * GlobalManager's list that onCreate performs.
	 */
	public void superCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This registration pairs with the removal at the start of onDestroy.
		GlobalManager.getInstance().getActivitys().add(this);
		mActivityFrame = this;
		// Must come before the findViewById calls below, which return null while no content view
		// is set.
		setMyContentView();

		BusinessUtil.setStatusBarColor(this);

		initValues();
		
		//初始化本对象中的所有控件
		btnBack = (Button) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRight = (TextView) findViewById(R.id.btnRight);
		
		// Runs after the shared header views are found, so initViews and the later steps can use
		// tvTitle and btnRight. Both are null if the layout lacks those ids.
		initViews();
		setValuesForViews();//给本对象中的所有控件赋值初始值

		//如果有自己的退出按钮，就不需要实现本监听，如果没有自己的退出按钮，直接实现本监听就够了
		if(btnBack != null)
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Default back action. setListeners runs afterward, so a subclass can replace this
				// listener there.
				finish();
			}
		});
		
		setListeners();
		setAdapters();
		initOver();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//如果充值页面被调出后，重新获取用户币数
		if(GlobalManager.getInstance().isJumpToPay()) {
			// The flag is cleared before the refresh, so the coin count is fetched once per trip
			// to the pay page rather than on every resume.
			GlobalManager.getInstance().setJumpToPay(false);		
			HttpGetCoinCount.runTask(true, null);
		}
		
		// Looked up again on each resume, so a night-mode change made on another screen shows on
		// return: black in night mode, bg_gray_color otherwise.
		llRoot = (View) findViewById(R.id.llRoot);
		if(llRoot != null) {
			if(BusinessUtil.isNightMode()) {
				llRoot.setBackgroundColor(0xFF000000);
			}
			else {
				llRoot.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removed first, so the global list drops this activity even if the ad teardown below
		// throws.
		GlobalManager.getInstance().getActivitys().remove(this);
		
		//退出时需要销毁Banner
		try {
			ViewGroup vgAd = (ViewGroup) findViewById(R.id.llAd);
			// Destroyed only when a UnifiedBannerView is the first child of llAd. Other children
			// are left alone.
			if(vgAd != null && vgAd.getChildCount() > 0 && vgAd.getChildAt(0) instanceof UnifiedBannerView) {
				((UnifiedBannerView)vgAd.getChildAt(0)).destroy(); 
			}			
		
			// Each ad is destroyed in its own try, so a failure in one still lets the others be
			// destroyed. The outer catch swallows anything else, so super.onDestroy is still
			// reached.
			if(this.lastGdtCpAd != null) {
				try {
					this.lastGdtCpAd.destroy();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(this.lastTtCpAd != null) {
				try {
					this.lastTtCpAd.destroy();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(this.ttAd != null) {
				try {
					this.ttAd.destroy();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception e) {}	
		super.onDestroy();
	}
	
	/**
	 * Empty by default. Subclasses override it to act on messages sent through sendHandlerMessage
	 * or sendDelayHandlerMessage, using msg.what and getData().
	 */
	protected void handleMyMessage(Message msg) {
		
	}
	
	//在onCreate中最后调用的方法
	protected abstract void initOver();
	
	
	//子类必须实现的方法，在onCreate中按以下顺序调用：
	/*
01	protected setMyContentView	绑定Activity的内容视图	setContentView(R.layout.activity_set_show);
02	protected initValues	对变量进行初始值(空、外部传值等)			
03	protected initViews	初始化 控件	findViewById			
04	protected setValuesForViews	对控件设置值			
05	protected setListeners	给控件设置监听方法			
06	protected setAdapters	给控件设置适配器方法
	 */
	protected abstract void setMyContentView();
	protected abstract void initValues();
	protected abstract void initViews();
	protected abstract void setValuesForViews();
	protected abstract void setListeners();
	protected abstract void setAdapters();
	
	/**
	 * The message comes from mHandler's pool. The Bundle is attached only when it is non-null, so
	 * getData() on the receiving side returns an empty bundle for null data.
	 */
	protected void sendHandlerMessage(int what,Bundle data) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if(data != null)
		msg.setData(data);		
		mHandler.sendMessage(msg);
	}
	
	/**
	 * delay is in milliseconds. For example, 500 delivers the message to handleMyMessage about
	 * half a second later.
	 */
	protected void sendDelayHandlerMessage(int what,Bundle data,int delay) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		if(data != null)
		msg.setData(data);
		mHandler.sendMessageDelayed(msg, delay);
	}
	
	protected void onPause() {
		super.onPause();
	};
	
	/**
	 * Empty by default. Subclasses override these to react to login and logout outcomes.
	 */
	public void loginSuccess() {
		
	}
	
	public void loginFailed() {
		
	}
	
	public void logoutSuccess() {
		
	}
	
	/**
	 * Every overload dismisses any earlier dialog, then creates a new one in mProgressDialog.
	 */
	public void showProgressDialog(int messageid,DialogInterface.OnCancelListener onCancelListener) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(ActivityFrame.this);
		mProgressDialog.setMessage(getText(messageid));
		mProgressDialog.setOnCancelListener(onCancelListener);
		// Touching outside the dialog does not cancel it, but Back still does, and that triggers
		// onCancelListener.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	
	public void showProgressDialog(String messageStr,boolean cancel) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(ActivityFrame.this);
		mProgressDialog.setMessage(messageStr);
		// This overload sets no cancel listener and leaves outside-touch behavior at its default.
		// cancel=false blocks both Back and outside touches.
		mProgressDialog.setCancelable(cancel);
		mProgressDialog.show();
	}
	
	public void showProgressDialog(String messageStr,DialogInterface.OnCancelListener onCancelListener) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(ActivityFrame.this);
		mProgressDialog.setMessage(messageStr);
		mProgressDialog.setOnCancelListener(onCancelListener);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	
	public void showProgressDialog(String messageStr,boolean cancel,DialogInterface.OnCancelListener onCancelListener) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(ActivityFrame.this);
		mProgressDialog.setMessage(messageStr);
		mProgressDialog.setOnCancelListener(onCancelListener);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(cancel);
		mProgressDialog.show();
	}
	
	public void showProgressDialog(String messageStr,int progressStyle,DialogInterface.OnCancelListener onCancelListener) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(ActivityFrame.this);
		mProgressDialog.setMessage(messageStr);
		// With a horizontal style such as ProgressDialog.STYLE_HORIZONTAL, the values passed to
		// updateProgressDialog show as a bar.
		mProgressDialog.setProgressStyle(progressStyle);
		mProgressDialog.setOnCancelListener(onCancelListener);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	
	public void showProgressDialog(String messageStr,int progressStyle,boolean cancelable,DialogInterface.OnCancelListener onCancelListener) {
		try {
			dismissProgressDialog();
			mProgressDialog = new ProgressDialog(ActivityFrame.this);
			mProgressDialog.setMessage(messageStr);
			mProgressDialog.setProgressStyle(progressStyle);
			mProgressDialog.setOnCancelListener(onCancelListener);
			// Here cancelable controls only cancellation by outside touch. Back cancellation stays
			// at its default. A failure while showing is logged, not thrown.
			mProgressDialog.setCanceledOnTouchOutside(cancelable);
			mProgressDialog.show();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no dialog has been shown or the last one was dismissed.
	 */
	public void updateProgressDialog(int progress) {
		if(mProgressDialog != null)
			mProgressDialog.setProgress(progress);
	}
	
	public void dismissProgressDialog() {
		if(mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			}
			catch(Exception e) {//异常情况处理
				e.printStackTrace();
			}
			// Cleared even when dismiss throws, so the next showProgressDialog starts fresh and
			// updateProgressDialog becomes a no-op.
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handed to Tencent together with AccountManager's QQ login listener, which
		// receives the login outcome.
		if (requestCode == 11101) {//QQ登录的请求码
			Tencent.onActivityResultData(requestCode, resultCode, data, AccountManager.getInstance().getQQLoginListener());
		}
		 else if (requestCode == ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
	        if (resultCode == RESULT_OK) {
	        	if(getIntent() != null) {
		        	String apkLocalPath = getIntent().getStringExtra("apkLocalPath");
		        	// Falls back to the path saved in preferences under "apkLocalPath" when the
		        	// current intent carries no such extra.
		        	if(apkLocalPath == null) {
		        		apkLocalPath = PreferencesUtil.getInstance(MyApp.mInstance).getString("apkLocalPath");
		        	}
		        	BusinessUtil.installApp(mActivityFrame, apkLocalPath);
	        	}
	        }
		 }
	}
	
	/**
	 * Destroyed in onDestroy along with the two interstitial objects below.
	 */
	private TTNativeExpressAd ttAd;//当前界面的广告对象
	public TTNativeExpressAd getTtAd() {
		return ttAd;
	}

	public void setTtAd(TTNativeExpressAd ttAd) {
		this.ttAd = ttAd;
	}
	
	/**
	 * Only the most recent object of each kind is kept, and those are the ones destroyed in
	 * onDestroy.
	 */
	private UnifiedInterstitialAD lastGdtCpAd;//最后一次调用gdt插屏的对象
	private TTNativeExpressAd lastTtCpAd;//最后一次调用tt插屏的对象

	public UnifiedInterstitialAD getLastGdtCpAd() {
		return lastGdtCpAd;
	}
	
	public void setLastGdtCpAd(UnifiedInterstitialAD lastGdtCpAd) {
		this.lastGdtCpAd = lastGdtCpAd;
	}
	
	public TTNativeExpressAd getLastTtCpAd() {
		return lastTtCpAd;
	}
	
	public void setLastTtCpAd(TTNativeExpressAd lastTtCpAd) {
		this.lastTtCpAd = lastTtCpAd;
	}
}
