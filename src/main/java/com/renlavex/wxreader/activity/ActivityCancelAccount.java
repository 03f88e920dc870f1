/*
 * Lets the logged-in user apply to cancel their account after confirming in a dialog.
 * setValuesForViews builds the warning text, using the number of days taken from online config.
 * The apply button opens a confirm dialog whose positive button calls startRequest. startRequest
 * shows a cancellable progress dialog and keeps the running task in mHttpApplyCancelAccount. Each
 * callback acts only if its task is still that field, so results from a cancelled request are
 * ignored. On success the local account data is wiped, the activity returns RESULT_OK and
 * finishes, and the server's message is shown later on whichever activity is on top.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpApplyCancelAccount;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.PreferencesUtil;

/**
 * 注销账号界面
 */
public class ActivityCancelAccount extends ActivityFrame {

	private TextView tvPrompt;//提示
	private Button btnApply;//申请注销按钮
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_cancel_account);
	}

	@Override
	protected void initValues() {//初始化初始值
	}

	@Override
	protected void initViews() {//初始化视图对象
		btnApply = (Button) findViewById(R.id.btnApply);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
	}

	@Override
	protected void setValuesForViews() {
		String dateIntervalStr = OnlineConfigManager.getConfigParams(mActivityFrame, "cancelAccountDay");
		String defaultInterval = "15";
		// When the config value is empty, the default applies: with "" the fourth line reads
		// "15天内再次登录该帐号…".
		if(dateIntervalStr.length() == 0){
			dateIntervalStr = defaultInterval;
		}
		String strPrompt = "1，帐号注销后无法恢复，请谨慎操作。"
			+"\n2，帐号注销后该帐号下的所有收藏全部清除。"
			+"\n3，该帐号中若还有未消耗的阅币、未过期的会员，也将一并清空。"
			+"\n4，" + dateIntervalStr + "天内再次登录该帐号，注销申请将自动失效。";
		
		tvPrompt.setText(strPrompt);
	}

	@Override
	protected void setAdapters() {//ListView,GridView,Spinner
		
	}

	@Override
	protected void setListeners() {//注册监听器
		
		btnApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确认要申请注销当前登录帐号吗？", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						startRequest();
						
					}
				}, "取消", null, true);
			}
		});
	}

	/**
	 * Identity token for the current request: set by startRequest and cleared when the progress
	 * dialog is cancelled, so each callback compares its task against it.
	 */
	private HttpApplyCancelAccount mHttpApplyCancelAccount;
	/**
	 * 开始请求
	 */
	private void startRequest(){
		
		showProgressDialog("正在请求数据...", new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Clearing the field makes any later callback from this request fail the identity
				// check, so a cancelled request never logs the user out or shows a dialog.
				mHttpApplyCancelAccount = null;
			}
		});
		
		mHttpApplyCancelAccount = HttpApplyCancelAccount.runTask(new HttpRequestBaseTask.OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(final String response,
					HttpRequestBaseTask<String> httpRequestBaseTask) {
				// Once the activity is finishing, the response is dropped so no dialogs are shown
				// on a dead window.
				if(isFinishing()){
					return;
				}
				
				if(httpRequestBaseTask == mHttpApplyCancelAccount){
					
					//清除数据
					GlobalManager.getInstance().setTopicBlackListArray(null);
					AccountManager.getInstance().setUserInfo(null);//账户信息
					
					PreferencesUtil.getInstance(MyApp.mInstance).putString("qqId", "");
					PreferencesUtil.getInstance(MyApp.mInstance).putString("weiXinId", "");
					PreferencesUtil.getInstance(MyApp.mInstance).putString("sinaId", "");
					PreferencesUtil.getInstance(MyApp.mInstance).putString("nickName", null);
					PreferencesUtil.getInstance(MyApp.mInstance).putInt("sex", 0);
					PreferencesUtil.getInstance(MyApp.mInstance).putInt("reportRight", 0);
					PreferencesUtil.getInstance(MyApp.mInstance).putInt("userId", 0);
					PreferencesUtil.getInstance(MyApp.mInstance).putString("openId", "");
					PreferencesUtil.getInstance(MyApp.mInstance).putString("headUrl", null);
					PreferencesUtil.getInstance(MyApp.mInstance).putString("signature", null);
					
					
					dismissProgressDialog();
					// RESULT_OK tells the caller the cancellation went through.
					setResult(Activity.RESULT_OK);//返回成功
					finish();
					
					//延迟显示提示
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							ActivityFrame activityFrame = BusinessUtil.getTopActivity();
							if(activityFrame != null){
								DialogUtil.showOneButtonDialog(activityFrame, "提示", response+"", "知道了", null, true);
							}
						}
					}, 800);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed modelHttpFailed,
					Object httpControl) {
				if(isFinishing()){
					return;
				}
				
				if(httpControl == mHttpApplyCancelAccount){
					dismissProgressDialog();
					
					// A failure dialog appears only when the server returned a non-empty message;
					// otherwise the progress dialog just closes.
					if(modelHttpFailed != null && modelHttpFailed.getValue() != null && modelHttpFailed.getValue().length() > 0){
						DialogUtil.showOneButtonDialog(mActivityFrame, "提示", modelHttpFailed.getValue(), "知道了", null, true);
					}
				}
			}

			@Override
			public void responseException(Exception exception, Object httpControl) {
				if(isFinishing()){
					return;
				}
				
				if(httpControl == mHttpApplyCancelAccount){
					dismissProgressDialog();
					if(exception != null){
						try {
							String message = "";
							// Only the exception's class is shown, e.g. "class
							// java.net.SocketTimeoutException", since Class.toString adds the
							// "class " prefix.
							message += exception.getClass();
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", message, "知道了", null, true);
						} catch (Exception e2) {
							exception.printStackTrace();
						}	
					}
				}
			}

			// Success is handled by the two-argument overload above, which also supplies the task
			// for the identity check; this overload does nothing.
			@Override
			public void responseSuccess(String response) {

			}
		});
	}
	
	@Override
	protected void initOver() {
		
	}

}
