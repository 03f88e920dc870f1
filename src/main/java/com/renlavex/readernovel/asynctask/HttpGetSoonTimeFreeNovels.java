/*
 * Fetches ModelTimeFreeNovel entries from the getSoonTimeFreeNovels endpoint and delivers them to
 * the listener. runTask returns the started task so the caller keeps a handle on it. parseJson
 * decodes the "value" string with Gson and clears the local flag on each wrapped novel before
 * calling the listener with the list and the task.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelTimeFreeNovel;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetSoonTimeFreeNovels extends
		HttpRequestBaseTask<List<ModelTimeFreeNovel>> {

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/vv/getSoonTimeFreeNovels.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		Type type = new TypeToken<List<ModelTimeFreeNovel>>() {
		}.getType();
		Gson gson = new Gson();
		List<ModelTimeFreeNovel> freeNovels = gson.fromJson(jsonObject.getString("value"), type);
		for (ModelTimeFreeNovel timeFreeNovel : freeNovels) {
			// The flag lives on the novel returned by getNovel, not on the wrapper entry.
			timeFreeNovel.getNovel().setLocalBook(false);
		}
		if (mListener != null) {
			mListener.responseSuccess(freeNovels, this);
		}
	}

	public static HttpGetSoonTimeFreeNovels runTask(OnHttpRequestListener<List<ModelTimeFreeNovel>> listener) {
		HttpGetSoonTimeFreeNovels task = new HttpGetSoonTimeFreeNovels();
		// The listener is attached before execution starts, so a response that arrives quickly
		// still finds it.
		task.setListener(listener);
		task.getUrlParameters().put("app", "wxreader1");
		task.executeMyExecutor();
		return task;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}


}
