/*
 * Requests the home page channel list from the new novel endpoint, using the reader's type1
 * preference. runTask sets the type1 and app parameters and starts the task. parseJson decodes the
 * value field into channels and marks every book in them as not local. It then passes the list and
 * the task to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取主页新书频道列表的异步任务
 */
public class HttpGetHomeNewNovelList  extends HttpRequestBaseTask<List<ModelRecommendChannel>>{
	public static void runTask(OnHttpRequestListener<List<ModelRecommendChannel>> listener){
		HttpGetHomeNewNovelList task=new HttpGetHomeNewNovelList();
		// type1 is "2" when likeFemale() is true, otherwise "1".
		String type1="1";
		if(BusinessUtil.likeFemale()){
			type1="2";
		}
		task.getUrlParameters().put("type1", type1);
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
		return ConstantsUtil.URL_BASE+"/BestNovel/v21/getHomeNewNovelList.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		String array=json.getString("value");
		Gson gson=new Gson();
		List<ModelRecommendChannel> ncs=gson.fromJson(array, new TypeToken<List<ModelRecommendChannel>>(){}.getType());
		// Channels without a book list are skipped, so a null list does not fail the loop.
		for(ModelRecommendChannel mc:ncs){
			if(mc.getBooks()!=null){
				for(ModelBook b:mc.getBooks()){
					b.setLocalBook(false);
				}
			}
		}
		if(mListener!=null){
			// The result goes straight to the listener from within parseJson, without a Handler,
			// and the task is passed along with it.
			mListener.responseSuccess(ncs,this);
		}
	}
}
