/*
 * Sends a report or feedback (举报反馈, ActivityAddReport): its text and an optional contact, with
 * the device id and, when signed in, the openId, in a POST form body. The reply's value is the
 * message shown; it goes with this task to the listener's two-argument callback.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAddReport extends HttpRequestBaseTask<String> {
	private String postData;

	public static HttpAddReport runTask(String content,String contact,
			OnHttpRequestListener<String> listener){
		HttpAddReport task=new HttpAddReport();
		String openId="";
		if(AccountManager.getInstance().getUserInfo()!=null)
			openId=AccountManager.getInstance().getUserInfo().getOpenId();
		try {
			task.postData="openId="+URLEncoder.encode(openId, "utf-8")
					+"&deviceId="+URLEncoder.encode(MethodsUtil.getDeviceID(), "utf-8")
					+"&content="+URLEncoder.encode(content, "utf-8")
					+"&contact="+URLEncoder.encode(contact, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/addReport.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	public String getStringEntryPostData() {
		return postData;
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if(mListener!=null)
			mListener.responseSuccess(json.getString("value"), this);
	}
}
