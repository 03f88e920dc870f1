/*
 * Reads the signed-in user's check-in state. The value is the run of consecutive days; the task
 * keeps "totalCoin" (coins got from check-in so far), "checked" (1 = already checked in today),
 * "rule" (the rule text) and the optional "recommendChannels" (books shown under the check-in).
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetCheckInStatus extends HttpRequestBaseTask<Integer> {
	/**
	 * These fields are set only in parseJson, so the getters return 0 or null until a reply has
	 * been parsed.
	 */
	private int totalCoin;
	private int checked;
	private String rule;
	private List<ModelRecommendChannel> recommendChannels;

	public static void runTask(
			OnHttpRequestListener<Integer> listener){
		HttpGetCheckInStatus task=new HttpGetCheckInStatus();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getCheckInStatus.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// These four reads sit outside the try, so a missing key throws JSONException out of
		// parseJson and the listener is not called.
		int days=json.getInt("value");
		totalCoin=json.getInt("totalCoin");
		checked=json.getInt("checked");
		rule=json.getString("rule");
		// recommendChannels stays null when the key is absent.
		if(json.has("recommendChannels")){
			try{
				Type type = new TypeToken<List<ModelRecommendChannel>>() {}.getType(); 
				recommendChannels=new Gson().fromJson(json.getString("recommendChannels"), type);
				// Each book in each channel is marked with setLocalBook(false) before the listener
				// sees it; channels whose getBooks() is null are skipped.
				for(ModelRecommendChannel channel:recommendChannels){
					if(channel.getBooks()!=null){
						for(ModelBook book:channel.getBooks())
							book.setLocalBook(false);
					}
				}
			}catch(Exception e){e.printStackTrace();}
		}
		// The fields are filled before this call, so a listener can read getTotalCoin(),
		// getChecked(), getRule() and getRecommendChannels() from the task it is passed.
		if(mListener!=null)
			mListener.responseSuccess(days, this);
	}

	public int getTotalCoin() {
		return totalCoin;
	}

	public int getChecked() {
		return checked;
	}

	public String getRule() {
		return rule;
	}

	public List<ModelRecommendChannel> getRecommendChannels() {
		return recommendChannels;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
