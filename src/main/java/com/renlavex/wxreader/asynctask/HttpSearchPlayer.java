/*
 * Finds users by nickname or 阅听号 (ActivitySearchPlayerForBlackList): keyword, page and size go
 * in the query. The value is decoded into a ModelPlayer list (empty when it cannot be read) and
 * goes, with this task, to the listener's two-argument callback.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelPlayer;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSearchPlayer extends HttpRequestBaseTask<List<ModelPlayer>> {

	public static void runTask(String keyword,int page,int size,
			OnHttpRequestListener<List<ModelPlayer>> listener){
		HttpSearchPlayer task=new HttpSearchPlayer();
		task.getUrlParameters().put("keyword", keyword);
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/searchPlayer.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelPlayer>>() {}.getType();
		List<ModelPlayer> list=new ArrayList<ModelPlayer>();
		try{
			list = new Gson().fromJson(json.getString("value"), type);
		}catch(Exception e){e.printStackTrace();}
		if(mListener!=null)
			mListener.responseSuccess(list, this);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
