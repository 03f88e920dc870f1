/*
 * Loads a list of ModelWeb entries as a background request and delivers it to the listener. The
 * request carries no query parameters of its own. parseJson decodes the "value" string with Gson
 * and falls back to an empty list on any error.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.wxreader.model.ModelWeb;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetWebList extends HttpRequestBaseTask<List<ModelWeb>> {

	public static void runTask(OnHttpRequestListener<List<ModelWeb>> listener) {
		HttpGetWebList task = new HttpGetWebList();
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getWebList.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Type type = new TypeToken<List<ModelWeb>>() {
		}.getType();
		// Any exception from a missing "value" field or bad JSON is caught and printed, so the
		// listener receives this empty list rather than a parse failure.
		List<ModelWeb> novels = new ArrayList<ModelWeb>();		
		Gson gson = new Gson();
		try {
			novels = gson.fromJson(jsonObject.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		if (mListener != null) {
			mListener.responseSuccess(novels);
		}
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
