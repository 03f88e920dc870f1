/*
 * Fetches one page of book subjects, sending page, size and the fixed app value wxreader1. The
 * value array is decoded into ModelBookSubject objects and passed with this task to the listener,
 * with no further changes.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBookSubject;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelSubjectList extends
		HttpRequestBaseTask<List<ModelBookSubject>> {

	public static void runTask(int page, int size,OnHttpRequestListener<List<ModelBookSubject>> listener) {
		HttpGetNovelSubjectList task = new HttpGetNovelSubjectList();
		// Paging uses only page and size; there is no channel or gender filter.
		task.getUrlParameters().put("page", page + "");
		task.getUrlParameters().put("size", size + "");
		task.getUrlParameters().put("app", "wxreader1");
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getNovelSubjectList.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A missing value key throws JSONException and skips the callback.
		String json = jsonObject.getString("value");
		Gson gson = new Gson();
		Type elementType = new TypeToken<List<ModelBookSubject>>() {
		}.getType();
		
		// Unlike the book lists, the subjects are handed on unchanged, because there is no local
		// flag to clear.
		List<ModelBookSubject> array = gson.fromJson(json, elementType);

		if (mListener != null) {
			mListener.responseSuccess(array, this);
		}
	}

}
