/*
 * Fetches one page of ModelPaoMaDeng entries, sending page, size, the fixed app value and a type1
 * code based on the reader's gender preference. runTask returns the running task to the caller.
 * parseJson decodes the value array, clears the local flag on the book inside each entry, and
 * passes the list and this task to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPmdList extends
		HttpRequestBaseTask<List<ModelPaoMaDeng>> {

	/**
	 * Returns the task after starting it, so the caller keeps a handle to the request.
	 */
	public static HttpGetPmdList runTask(int page, int size,OnHttpRequestListener<List<ModelPaoMaDeng>> listener) {
		HttpGetPmdList task = new HttpGetPmdList();
		task.getUrlParameters().put("page", page + "");
		task.getUrlParameters().put("size", size + "");
		task.getUrlParameters().put("app", "wxreader1");
		// type1 is 2 when BusinessUtil.likeFemale() is true and 1 otherwise.
		if (BusinessUtil.likeFemale() ) {
			task.getUrlParameters().put("type1", "2");
		} else {
			task.getUrlParameters().put("type1", "1");
		}
		task.setListener(listener);
		task.executeMyExecutor();

		return task;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v22/getPmdList.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A missing value key throws JSONException before the listener is reached.
		String json = jsonObject.getString("value");
		Gson gson = new Gson();
		Type elementType = new TypeToken<List<ModelPaoMaDeng>>() {
		}.getType();
		
		List<ModelPaoMaDeng> array = gson.fromJson(json, elementType);
		for (ModelPaoMaDeng pmd : array) {
			// The flag is set on the book each entry carries, not on the entry itself.
			pmd.getBook().setLocalBook(false);
		}
		
		if (mListener != null) {
			mListener.responseSuccess(array, this);
		}
	}

}
