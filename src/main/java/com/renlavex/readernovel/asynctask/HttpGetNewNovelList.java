/*
 * Requests one page of the new novel list, sending page, size, the fixed app value wxreader1 and
 * an optional channelId as URL parameters. parseJson turns the value array into ModelBook objects,
 * marks each as not local, and hands the list and this task to the listener.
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

public class HttpGetNewNovelList extends
		HttpRequestBaseTask<List<ModelBook>> {

	public static void runTask(int page, int size,String channelId,OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetNewNovelList task = new HttpGetNewNovelList();
		task.getUrlParameters().put("page", page + "");
		task.getUrlParameters().put("size", size + "");
		task.getUrlParameters().put("app", "wxreader1");
		// channelId is optional; passing null leaves the parameter out of the query entirely.
		if(channelId!=null) {
			task.getUrlParameters().put("channelId", channelId);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	private List<ModelBook> array;

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/vv/getNewNovelList.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// A missing value key throws JSONException before any callback.
		String json = jsonObject.getString("value");
		Gson gson = new Gson();
		Type elementType = new TypeToken<List<ModelBook>>() {
		}.getType();
		
		// This local list is what the listener receives, and the array field is never assigned.
		List<ModelBook> array = gson.fromJson(json, elementType);
		for (ModelBook book : array) {
			// Each decoded book is flagged as not local before it is delivered.
			book.setLocalBook(false);
		}
		
		if (mListener != null) {
			mListener.responseSuccess(array, this);
		}
	}

}
