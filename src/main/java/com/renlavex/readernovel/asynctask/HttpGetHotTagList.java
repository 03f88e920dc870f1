/*
 * Fetches the hot tag list. runTask attaches the listener and starts the task without adding any
 * URL parameters. parseJson decodes the value field into strings and passes them to the listener,
 * if one is set.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetHotTagList
		extends
		HttpRequestBaseTask<List<String>> {

	/**
	 * 执行该方法时，记得重写 setListener()，并在manager中做处理，免得内存泄露
	 * @param listener
	 */
	public static void runTask(
			OnHttpRequestListener<List<String>> listener) {
		HttpGetHotTagList task = new HttpGetHotTagList();
		task.setListener(listener);
		task.executeMyExecutor();
	}

	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getHotTags.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<String>>() {
		}.getType();
		Gson gson = new Gson();
		String s = json.getString("value");
		List<String> names = gson.fromJson(s, type);
		if (mListener != null) {
			// Only the list is passed here, without the task, unlike the hot search request.
			mListener.responseSuccess(names);
		}
	}
}
