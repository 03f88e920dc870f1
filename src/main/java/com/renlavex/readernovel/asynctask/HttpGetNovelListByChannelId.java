/*
 * Requests one page of novels for a channel. Every filter except page, size and the fixed app
 * value is optional, and requestTag stays on the task. parseJson turns the value array into
 * non-local ModelBook objects and passes them with this task to the listener, which can read the
 * tag back through getRequestTag.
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

public class HttpGetNovelListByChannelId extends
		HttpRequestBaseTask<List<ModelBook>> {

	public static void runTask(String requestTag,String sort,int page, int size,String channelId,int end,OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetNovelListByChannelId task = new HttpGetNovelListByChannelId();
		// The tag is stored on the task only; it is not sent to the server.
		task.setRequestTag(requestTag);
		task.getUrlParameters().put("page", page + "");
		task.getUrlParameters().put("size", size + "");
		task.getUrlParameters().put("app", "wxreader1");
		// end is sent only when it is zero or more, so a negative value such as -1 leaves it out.
		if(end>=0) {
			task.getUrlParameters().put("end", end + "");
		}
		if(channelId!=null) {
			task.getUrlParameters().put("channelId", channelId);
		}
		// A null sort means no sort parameter, which leaves ordering to the server's default.
		if(sort!=null) {
			task.getUrlParameters().put("sort", sort);
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/vv/getNovelListByChannelId.php";
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws JSONException {
		// If value is missing, JSONException is thrown before the listener runs.
		String json = jsonObject.getString("value");
		Gson gson = new Gson();
		Type elementType = new TypeToken<List<ModelBook>>() {
		}.getType();
		
		List<ModelBook> array = gson.fromJson(json, elementType);
		// Flags every channel book as not local before delivery.
		for (ModelBook book : array) {
			book.setLocalBook(false);
		}
		
		if (mListener != null) {
			mListener.responseSuccess(array, this);
		}
	}

	/**
	 * Set by runTask and returned unchanged, which lets a listener tell apart replies from calls
	 * with different tags.
	 */
	private String requestTag;

	public String getRequestTag() {
		return requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

}
