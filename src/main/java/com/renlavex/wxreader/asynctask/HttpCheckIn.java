/*
 * Checks the signed-in user in for today. The reply's value is the new coin balance; "days" (the
 * run of consecutive days) and "totalCoin" (coins got from check-in so far) are kept on the task,
 * which runTask returns and the listener gets back.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckIn extends HttpRequestBaseTask<Double> {
	private int days;
	private int totalCoin;

	public static HttpCheckIn runTask(
			OnHttpRequestListener<Double> listener){
		HttpCheckIn task=new HttpCheckIn();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/checkIn.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		double coin=json.getDouble("value");
		days=json.getInt("days");
		totalCoin=json.getInt("totalCoin");
		if(mListener!=null)
			mListener.responseSuccess(coin, this);
	}

	public int getDays() {
		return days;
	}

	public int getTotalCoin() {
		return totalCoin;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
