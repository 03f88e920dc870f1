/*
 * Fetches one page of the books in a book list. runTask sends page, size, sort, list id and an
 * optional openId as URL parameters and starts the task. parseJson decodes the "value" array into
 * ModelBLBook objects with Gson and clears the local flag on each inner book. It then records the
 * favorite and selfBook integers from the same reply and hands the list, with this task, to the
 * listener.
 */
package com.renlavex.readernovel.txtbl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetBLBookList extends HttpRequestBaseTask<List<ModelBLBook>>{
	private int favorite;
	private int selfBook;
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/booklist/txtreader/getBLBookList.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelBLBook>>() {  }.getType();
		List<ModelBLBook> books = new ArrayList();
		Gson gson = new Gson();
		// A missing or undecodable value is rethrown as a JSONException, so the listener is not
		// handed the empty list created above as a success.
		try {
			books = gson.fromJson(json.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
		for(ModelBLBook eBook:books){
			if(eBook.getBook()!=null){
				eBook.getBook().setLocalBook(false);
			}
		}
		// Read after the books but before the callback, so a listener can query them through
		// getFavorite and getSelfBook on the task it receives; a missing key throws and the
		// listener is never called.
		favorite = json.getInt("favorite");
		selfBook = json.getInt("selfBook");
		if(mListener!=null){
			mListener.responseSuccess(books,this);
		}
		return;
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
	public static void runTask(int page,int size,String sort,int blId,OnHttpRequestListener<List<ModelBLBook>> listener){
		HttpGetBLBookList task = new HttpGetBLBookList();
		task.setBackgroundRequest(true);
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("sort", sort);
		task.getUrlParameters().put("blId", blId+"");
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	public int getFavorite() {
		return favorite;
	}
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}
	public int getSelfBook() {
		return selfBook;
	}
	public void setSelfBook(int selfBook) {
		this.selfBook = selfBook;
	}
	
}
