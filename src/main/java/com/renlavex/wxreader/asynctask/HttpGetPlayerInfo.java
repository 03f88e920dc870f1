/*
 * Loads another user's public profile by user id (ActivityPlayerHomePage). The value is decoded
 * into a ModelPlayer and goes, with this task, to the listener's two-argument callback.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelPlayer;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPlayerInfo extends HttpRequestBaseTask<ModelPlayer> {
	public static void runTask(int userId,
			OnHttpRequestListener<ModelPlayer> listener){
		HttpGetPlayerInfo task=new HttpGetPlayerInfo();
		task.getUrlParameters().put("userId", userId+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getPlayerInfo.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		ModelPlayer player=new Gson().fromJson(json.getString("value"), ModelPlayer.class);
		if(mListener!=null)
			mListener.responseSuccess(player, this);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
