/*
 * Fetches the 特权会员 purchase history for this device and, when signed in, the account, in one
 * page of up to 1000 rows. A missing or malformed value gives an empty list. The list goes to
 * the listener with the task.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelRechargeHistory;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRechargeHistory extends HttpRequestBaseTask<List<ModelRechargeHistory>> {
	public static void runTask(
			OnHttpRequestListener<List<ModelRechargeHistory>> listener){
		HttpGetRechargeHistory task=new HttpGetRechargeHistory();
		task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("page", "0");
		task.getUrlParameters().put("size", "1000");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getRechargeHistory.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelRechargeHistory>>() {}.getType(); 
		List<ModelRechargeHistory> list=new ArrayList<ModelRechargeHistory>();
		try{
			list=new Gson().fromJson(json.getString("value"), type);
		}catch(Exception e){e.printStackTrace();}
		if(mListener!=null)
			mListener.responseSuccess(list, this);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
