/*
 * Loads one page of ModelUrl entries in the given sort, along with an optional list of books.
 * runTask sends openId when a user is signed in, plus page, size, sort and the device id.
 * parseJson decodes "value" into ModelUrl objects and, if present, "books" into ModelBook objects
 * kept on the task. Parse failures are caught and printed, so the listener is still called with
 * the list and this task.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelUrl;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUrls extends HttpRequestBaseTask<List<ModelUrl>> {
	private List<ModelBook> books;
	
	public static void runTask(int page,int size,String sort,
			OnHttpRequestListener<List<ModelUrl>> listener){
		HttpGetUrls task=new HttpGetUrls();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("sort", sort);
		task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getUrls.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
    	Type type = new TypeToken<List<ModelUrl>>() {}.getType(); 
    	// Starts as an empty list, so an exception while reading or parsing "value" still hands
    	// the listener a non-null empty list.
    	List<ModelUrl>  list=new ArrayList<ModelUrl>();
    	try{
    		list = gson.fromJson(json.getString("value"), type);
    	}catch(Exception e){e.printStackTrace();};
    	// When "books" is absent, books stays null on this task.
    	if(json.has("books")){
    		try{
    			Type listType = new TypeToken<List<ModelBook>>() {}.getType(); 
    			books=gson.fromJson(json.getString("books"), listType);
    			// Every book from this response is marked as not local before callers see it.
    			for(ModelBook book:books)
    				book.setLocalBook(false);
    		}catch(Exception e){e.printStackTrace();};
    	}
		if(mListener!=null)
			mListener.responseSuccess(list, this);
			
	}

	public List<ModelBook> getBooks() {
		return books;
	}

	public void setBooks(List<ModelBook> books) {
		this.books = books;
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
