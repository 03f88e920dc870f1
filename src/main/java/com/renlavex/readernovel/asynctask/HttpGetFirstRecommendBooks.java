/*
 * Fetches the reader recommendation books as a background request and delivers them through a
 * Handler. parseJson decodes the value field into books, stores them in a field and posts an empty
 * message. handleMessage then passes the stored list to the listener.
 */
package com.renlavex.readernovel.asynctask;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetFirstRecommendBooks
		extends
		HttpRequestBaseTask<List<ModelBook>> {
	
	private List<ModelBook> array;
	/**
	 * This uses the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the task, which is the thread calling runTask. That thread must have a Looper,
	 * and the listener is called on it.
	 */
	public Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mListener.responseSuccess(array);
		};
	};

	/**
	 * 执行该方法时，记得重写 setListener()，并在manager中做处理，免得内存泄露
	 * @param listener
	 */
	public static void runTask(
			OnHttpRequestListener<List<ModelBook>> listener) {
		HttpGetFirstRecommendBooks task = new HttpGetFirstRecommendBooks();
		task.setListener(listener);
		task.setBackgroundRequest(true);
		task.executeMyExecutor();
	}

	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/getReaderRecommendBooks.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		String value=null;
		value=json.getString("value");
		List<ModelBook> ncs = gson.fromJson(value,
				new TypeToken<List<ModelBook>>() {
				}.getType());
		array=ncs;
		
		for(ModelBook b:ncs){
			b.setLocalBook(false);
		}
		
		if (mListener != null) {
			// The check happens here, before posting, because handleMessage calls mListener
			// directly.
			mHandler.sendEmptyMessage(0);
		}
	}
}
