/*
 * Fetches one page of books that belong to one subject, keyed by subjectId, with page, size and
 * the fixed app value wxreader1 in the query. The value array of the reply becomes a list of
 * ModelBook objects marked as not local, and the list and this task go to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelSubjectBookList extends
		HttpRequestBaseTask<List<ModelBook>> {

	public static void runTask(int page, int size,int subjectId,OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetNovelSubjectBookList task = new HttpGetNovelSubjectBookList();
		task.getUrlParameters().put("page", page + "");
		task.getUrlParameters().put("size", size + "");
		// subjectId is required here and is always sent, unlike the optional filters of the other
		// list requests.
		task.getUrlParameters().put("subjectId", subjectId + "");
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
		return ConstantsUtil.URL_BASE + "/BestNovel/getNovelSubjectBookList.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A reply without value throws JSONException, so the listener is not called.
		String json = jsonObject.getString("value");
		Gson gson = new Gson();
		Type elementType = new TypeToken<List<ModelBook>>() {
		}.getType();
		
		List<ModelBook> array = gson.fromJson(json, elementType);
		// Each book is marked as not local before it reaches the listener.
		for (ModelBook book : array) {
			book.setLocalBook(false);
		}
		
		if (mListener != null) {
			mListener.responseSuccess(array, this);
		}
	}

}
