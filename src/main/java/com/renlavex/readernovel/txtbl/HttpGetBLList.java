/*
 * Fetches one page of book lists, each carrying its books. runTask sends page, size and sort, adds
 * bookId only when it is positive and openId only when a user is signed in. parseJson decodes the
 * "value" array into ModelBL objects with Gson and passes them to the listener.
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

public class HttpGetBLList extends HttpRequestBaseTask<List<ModelBL>>{
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/booklist/getBLList.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Type type = new TypeToken<List<ModelBL>>() {  }.getType();
		List<ModelBL> bls = new ArrayList();
		Gson gson = new Gson();
		// On a Gson error the exception is printed and rethrown as a JSONException, so the listener
		// does not receive a result.
		try {
			bls = gson.fromJson(json.getString("value"), type);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JSONException(e.toString());
		}
		// Lists without books, and entries without an inner book, are skipped; every other inner
		// book is marked not local.
		for(ModelBL modelBL:bls){
			if(modelBL.getBooks()!=null){
				for(ModelBLBook eBook:modelBL.getBooks()){
					if(eBook.getBook()!=null){
						eBook.getBook().setLocalBook(false);
					}
				}
			}
		}
		if(mListener!=null){
			mListener.responseSuccess(bls,this);
		}
		return;
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
	public static void runTask(int page,int size,String sort,int bookId,OnHttpRequestListener<List<ModelBL>> listener){
		HttpGetBLList task = new HttpGetBLList();
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("size", size+"");
		task.getUrlParameters().put("sort", sort);
		// With bookId 0 the parameter is left out entirely, so the request carries only paging,
		// sort and possibly openId.
		if(bookId>0){
			task.getUrlParameters().put("bookId", bookId+"");
		}
		if(AccountManager.getInstance().getUserInfo()!=null){
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		}
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
}
