/*
 * Builds the About screen. initValues fills a list of named entries, each with its own click
 * callback, and a single item click listener dispatches to the entry at the clicked position. The
 * entries cover a version line that doubles as a hidden store-mode toggle, a manual update check,
 * policy pages opened in ActivityYinSiWx, a personal-info page and a feedback line. The update
 * check runs a network request, rewrites a positive result into the JSON shape that
 * ModelUpdateResponse parses, and shows a dialog offering a direct download or the app store. The
 * registration text opens an external web page.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterGuangChangList;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpCheckAppUpdate;
import com.renlavex.wxreader.downloadapp.DownloadApkManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.model.ModelApp;
import com.renlavex.wxreader.model.ModelAppUpdate;
import com.renlavex.wxreader.model.ModelFunction;
import com.renlavex.wxreader.model.ModelUpdateResponse;
import com.renlavex.wxreader.model.ModelWeb;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PackageUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityAboutWx extends ActivityFrame {
	private TextView tvBeiAn;
	private ListView listView;
	
	private AdapterGuangChangList adapter;
	private List<ModelFunction> functions;
	
	/**
	 * Tap counter and window start for the hidden toggle in changeBookStore; firstClickTime starts
	 * at 0, so the first tap always opens a new window.
	 */
	private int clickVersionCount;
	private long firstClickTime;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_aboat);
	}

	@Override
	protected void initValues() {
		functions = new ArrayList<ModelFunction>();
		// The adapter wraps this same list, so entries added below appear in order and list
		// positions match indexes into functions.
		adapter = new AdapterGuangChangList(functions, mActivityFrame);
		
		ModelFunction model = new ModelFunction();
		// The shown text joins the installed version name and the channel id, and tapping it feeds
		// the hidden toggle counter.
		model.setName("当前版本:"+PackageUtil.getVerName(mActivityFrame)+","+GlobalManager.getInstance().getChannelId());
		model.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				changeBookStore();
			}
		});
		functions.add(model);
		
		model = new ModelFunction();
		model.setName("检查更新");
		model.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				checkUpdate(mActivityFrame);
			}
		});
		functions.add(model);
		
		model = new ModelFunction();
		model.setName("隐私政策");
		model.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				ModelWeb web = new ModelWeb();
				web.setTitle("隐私政策");
				web.setUrl("https://privacy.example/pages/Html/yinsi/yinsiWx.html");
				Intent intent = new Intent(mActivityFrame, ActivityYinSiWx.class);
				intent.putExtra("web", web);
				startActivity(intent);
			}
		});
		functions.add(model);
		
		model = new ModelFunction();
		model.setName("服务协议");
		model.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				ModelWeb web = new ModelWeb();
				web.setTitle("服务协议");
				Intent intent = new Intent(mActivityFrame, ActivityYinSiWx.class);
				intent.putExtra("web", web);
				startActivity(intent);
			}
		});
		functions.add(model);
		
		model = new ModelFunction();
		model.setName("问题反馈QQ:123456789");
		model.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
			}
		});
		functions.add(model);
		
		model = new ModelFunction();
		model.setName("个人信息收集清单");
		model.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				Intent intent = new Intent(mActivityFrame, ActivityPersonInfo.class);
				startActivity(intent);
			}
		});
		functions.add(model);
		
		model = new ModelFunction();
		model.setName("第三方信息共享清单");
		model.setListener(new ModelFunction.OnClickListener() {
			@Override
			public void onClicked() {
				ModelWeb web = new ModelWeb();
				web.setTitle("第三方信息共享清单");
				Intent intent = new Intent(mActivityFrame, ActivityYinSiWx.class);
				intent.putExtra("web", web);
				startActivity(intent);
			}
		});
		functions.add(model);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		tvBeiAn = (TextView) findViewById(R.id.tvBeiAn);
	}

	@Override
	protected void initOver() {
	}
	
	@Override
	protected void setValuesForViews() {
		tvTitle.setText("关于");
		btnBack.setVisibility(View.VISIBLE);
		tvBeiAn.setText("备案号：蜀ICP备16012394号-7A　＞");
	}
	
	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null listener makes the entry inert instead of throwing.
				if(functions.get(position).getListener() != null){
					functions.get(position).getListener().onClicked();
				}
			}
		});
		
		tvBeiAn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW throws when no app can show the page, and the catch keeps the tap
				// from crashing the screen.
				try {
				    Intent intent = new Intent();
				    intent.setAction("android.intent.action.VIEW");
				    Uri content_url = Uri.parse("https://beian.miit.gov.cn/");
				    intent.setData(content_url);
				    startActivity(intent);
				} catch (Exception e) {
				    e.printStackTrace();
				}
			}
		});
		
	}
	
	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}
	
	private void checkUpdate(final Activity activity){
		// While the app is flagged as under audit, the check silently does nothing: no dialog and
		// no toast.
		if(GlobalManager.getInstance().isAppAudit()){
			return;
		}
		// The failure, exception and two-argument success callbacks each dismiss this dialog
		// first.
		showProgressDialog("正在发送请求...", null);
		HttpCheckAppUpdate.runTask(false, new HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate>() {
			@Override
			public void responseFailed(ModelHttpFailed failed, Object arg1) {
				dismissProgressDialog();
			}
			
			@Override
			public void responseException(Exception exception, Object arg1) {
				dismissProgressDialog();
			}

			@Override
			public void responseSuccess(final ModelAppUpdate model, HttpRequestBaseTask<ModelAppUpdate> task) {
				dismissProgressDialog();
				// A null model and one without an update both end in the no-new-version toast.
				if(model != null && model.isHasUpate()){
					// 将更新信息拼成Umeng格式的JSON，字符串值经过转义
					String resp = "{"+
							"\"update\": \"Yes\","+
							"\"version\": "+JSONObject.quote(String.valueOf(model.getVersionName()))+","+
							"\"path\": "+JSONObject.quote(String.valueOf(model.getApkUrl()))+","+
							"\"origin\": \"\","+
							"\"update_log\": "+JSONObject.quote(String.valueOf(model.getUpdateLog()))+","+
							"\"proto_ver\": \"1.4\","+
							"\"delta\": false,"+
							"\"new_md5\": "+JSONObject.quote(String.valueOf(model.getMd5()))+","+
							"\"size\": "+JSONObject.quote(String.valueOf(model.getApkSize()))+","+
							"\"patch_md5\": \"\","+
							"\"target_size\": "+JSONObject.quote(String.valueOf(model.getApkSize()))+","+
							"\"display_ads\": false"+
							"}";
					// String.valueOf turns a null field into the text null instead of failing.
					// Parse or model errors are only printed, so the user then sees neither the
					// dialog nor a toast.
					try {
						JSONObject jsonUmeng = new JSONObject(resp);
						ModelUpdateResponse response = new ModelUpdateResponse(jsonUmeng);
						// packageName is passed as null, so the app-store button always falls back
						// to this app's own package.
						showUpdateDialog(activity, response, null, model.getAppstoreEnable());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					MethodsUtil.showToast("没发现新版本");
				}
			}

			@Override
			public void responseSuccess(ModelAppUpdate model) {
			}});
	}
	
	private void showUpdateDialog(final Activity activity, final ModelUpdateResponse response, final String packageName, final int appstoreEnable) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.umeng_update_dialog, null);
		
		// Width is the screen width less 40 density-independent pixels: at 1080 px and density 3.0
		// that is 1080 - 120 = 960 px, and the height wraps the content.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth() - (int)(40 * MethodsUtil.getScreenDensity()), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(contentView, params);
		
		TextView tvContent = (TextView) contentView.findViewById(R.id.umeng_update_content);
		String newVersionSize = response.target_size;
		try {
			// Converts bytes to megabytes with two decimals: 10485760 gives 10485760 / 1024 / 1024
			// = 10.00, shown as 10.00M. A size that is not a whole number, such as the text null,
			// throws, and the raw string is shown instead.
			newVersionSize = String.format("%.2fM", Long.valueOf(response.target_size)/1024.0/1024.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvContent.setText("最新版本:" + response.version + "\n新版本大小:"+ newVersionSize +"\n\n更新内容\n" + response.updateLog);
		
		Button btnUpdate = (Button) contentView.findViewById(R.id.umeng_update_id_ok);
		Button btnUpdateAppStore = (Button) contentView.findViewById(R.id.umeng_update_id_ok_appstore);
		Button btnCancle = (Button) contentView.findViewById(R.id.umeng_update_id_cancel);
		ImageView wifiIndicatorImg = (ImageView) contentView.findViewById(R.id.umeng_update_wifi_indicator);
		
		// The Wi-Fi indicator hides only on Wi-Fi and stays visible for any other network state.
		if(NetworkManager.getInstance(this).networkState == NetworkManager.NetworkState.WIFI){
			wifiIndicatorImg.setVisibility(View.GONE);
		}
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModelApp model = new ModelApp();
				model.setDownloadUrl(response.path);
				model.setName(getString(R.string.app_name));
				// The download runs in DownloadApkManager under the app name, and the dialog
				// closes right away rather than waiting for it.
				DownloadApkManager.getInstance().startDownloadApk(model);
				dialog.dismiss();
			}
		});
		
		btnUpdateAppStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty packageName wins; a null or empty one falls back to the running
				// app's package.
				if(packageName != null && packageName.length() > 0) {
					BusinessUtil.jumpToAppStore(mActivityFrame, packageName);
				}else {
					BusinessUtil.jumpToAppStore(mActivityFrame, MyApp.mInstance.getApplicationInfo().packageName);
				}
				dialog.dismiss();
			}
		});
		// appstoreEnable为0时隐藏应用商店按钮，只显示直接更新
		if(appstoreEnable == 0){
			btnUpdateAppStore.setVisibility(View.GONE);
			btnUpdate.setBackgroundResource(R.drawable.umeng_update_button_ok_bg_selector);
			btnUpdate.setTextColor(Color.parseColor("#FFFFFF"));
		}
		
		// Touches outside do not dismiss it, and each button closes it after acting.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void changeBookStore(){
		// If more than 5000 ms have passed since the window start, a new window opens with this
		// tap counted as the first.
		if(System.currentTimeMillis() - firstClickTime > 5000){
			firstClickTime = System.currentTimeMillis();
			clickVersionCount = 1;
			return;
		}
		clickVersionCount ++;
		// The window is fixed from its first tap, not sliding: taps 2 through 9 inside 5 s only
		// count, and the tenth within 5 s of the first one toggles.
		if(clickVersionCount < 10){
			return;
		}
		
		// Flips the stored bookStore flag (default false), then relaunches ActivityMainTab and
		// finishes this screen so the main tabs start again after the flag changes.
		boolean ifBookStore = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("bookStore", false);
		ifBookStore = !ifBookStore;
		PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("bookStore", ifBookStore);
		startActivity(new Intent(mActivityFrame, ActivityMainTab.class));
		finish();
	}
}
