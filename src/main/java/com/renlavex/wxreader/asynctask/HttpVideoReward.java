/*
 * Claims the coins for a rewarded video the user watched to the end. It sends the ad's id, the
 * type (0) and the SDK's extra data. The value is the new coin balance, which is stored on the
 * signed-in user; "rewardCoin" (coins got this time) and "prompt" (a note such as the rewards
 * left today) are kept on the task, which runTask returns.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVideoReward extends HttpRequestBaseTask<Double> {
	private int rewardCoin;
	private String prompt;

	public static HttpVideoReward runTask(String adId,int type,String sdkExtraData,
			OnHttpRequestListener<Double> listener){
		HttpVideoReward task=new HttpVideoReward();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
		task.getUrlParameters().put("adId", adId);
		task.getUrlParameters().put("type", type+"");
		task.getUrlParameters().put("sdkExtraData", sdkExtraData);
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/videoReward.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		double coin=json.getDouble("value");
		rewardCoin=json.getInt("rewardCoin");
		prompt=json.getString("prompt");
		if(AccountManager.getInstance().getUserInfo()!=null)
			AccountManager.getInstance().getUserInfo().setCoin(coin);
		if(mListener!=null)
			mListener.responseSuccess(coin, this);
	}

	public int getRewardCoin() {
		return rewardCoin;
	}

	public String getPrompt() {
		return prompt;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
