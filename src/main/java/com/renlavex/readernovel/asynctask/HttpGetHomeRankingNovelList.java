/*
 * Requests the home page ranking channels and delivers them through a Handler. runTask records the
 * app's audit flag on the task, sets the app and type1 parameters and starts the task. parseJson
 * decodes the value field, stores the channels and clears the local flag on each book. It then
 * posts an empty message, and handling that message passes the stored list to the listener.
 */
package com.renlavex.readernovel.asynctask;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetHomeRankingNovelList
 extends HttpRequestBaseTask<List<ModelRecommendChannel>> {

	private List<ModelRecommendChannel> array;
	/**
	 * This is bound to the Looper of the thread that runs runTask, so the listener is called
	 * there. handleMessage relies on parseJson having checked mListener before posting.
	 */
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mListener.responseSuccess(array);
		};
	};
	/**
	 * This is copied from GlobalManager when the task starts and is read back only through
	 * isAudit. It is not sent as a parameter.
	 */
	private boolean isAudit;
	
	public static void runTask(OnHttpRequestListener<List<ModelRecommendChannel>> listener){
		HttpGetHomeRankingNovelList task=new HttpGetHomeRankingNovelList();
		task.setAudit(GlobalManager.getInstance().isAppAudit());
		task.getUrlParameters().put("app", "wxreader1");
		String type1=1+"";
		if(BusinessUtil.likeFemale()){
			type1=2+"";
		}
		task.getUrlParameters().put("type1", type1);
		task.setListener(listener);
		task.executeMyExecutor();
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/v21/getHomeRankingNovelList.php";
	}
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		String array=json.getString("value");
		Gson gson=new Gson();
		List<ModelRecommendChannel> ncs=gson.fromJson(array, new TypeToken<List<ModelRecommendChannel>>(){}.getType());
		// The list is stored before the message is posted so that handleMessage can read it.
		this.array=ncs;
		
		for(ModelRecommendChannel mc:ncs){
			if(mc.getBooks()!=null){
				for(ModelBook b:mc.getBooks()){
					b.setLocalBook(false);
				}
			}
		}
		
		if(mListener!=null){//通过Handler回调结果
			mHandler.sendEmptyMessage(0);
		}
	}
	public boolean isAudit() {
		return isAudit;
	}
	public void setAudit(boolean isAudit) {
		this.isAudit = isAudit;
	}

}
