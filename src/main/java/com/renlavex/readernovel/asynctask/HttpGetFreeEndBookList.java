/*
 * Requests a page of books from the free end book list endpoint. runTask stores a caller tag on
 * the task, sets the page, size, app and type1 parameters, attaches the listener and starts the
 * task. parseJson decodes the value field into books and marks each one as not local. It then
 * returns the list together with the task, so the listener can read the tag back.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetFreeEndBookList
		extends
		HttpRequestBaseTask<List<ModelBook>> {

	/**
	 * The tag travels from runTask to the listener through getRequestTag and is not added to the
	 * URL parameters.
	 */
	private String requestTag;

	/**
	 * 执行该方法时，记得重写 setListener()，并在manager中做处理，免得内存泄露
	 * @param requestTag
	 * @param page
	 * @param size
	 * @param listener
	 */
	public static void runTask(String requestTag,int page,int size,
			OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetFreeEndBookList task = new HttpGetFreeEndBookList();
		task.setRequestTag(requestTag);
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("app", "wxreader1");
		// type1 is "2" when likeFemale() is true, otherwise "1".
		if(BusinessUtil.likeFemale()){
			task.getUrlParameters().put("type1", "2");
		}else {
			task.getUrlParameters().put("type1", "1");
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}

	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/v22/getFreeEndBookList.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		String value=null;
		value=json.getString("value");
		List<ModelBook> ncs = gson.fromJson(value,
				new TypeToken<List<ModelBook>>() {
				}.getType());
		
		// Every decoded book is flagged as not local before the listener sees it.
		for(ModelBook b:ncs){
			b.setLocalBook(false);
		}
		
		if (mListener != null) {
			mListener.responseSuccess(ncs,this);
		}
	}
	public String getRequestTag() {
		return requestTag;
	}
	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}
}
