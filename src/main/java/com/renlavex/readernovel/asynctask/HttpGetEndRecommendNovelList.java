/*
 * Requests a page of recommendation channels from the end endpoint, with type1 chosen by the
 * reader preference. runTask builds the parameters, records the page on the task and returns the
 * task. For page 0, parseJson keeps the first array element's PaoMaDeng items on the task and
 * decodes the remaining elements as channels. Other pages are decoded whole. The listener receives
 * the channels together with the task.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetEndRecommendNovelList
		extends
		HttpRequestBaseTask<List<ModelRecommendChannel>> {

	private List<ModelPaoMaDeng> mPaoMaDengs;
	/**
	 * This must be set before execution, since parseJson reads it to pick the page-0 layout.
	 */
	private int page;

	public static HttpGetEndRecommendNovelList runTask(
			int page,OnHttpRequestListener<List<ModelRecommendChannel>> listener) {
		HttpGetEndRecommendNovelList task = new HttpGetEndRecommendNovelList();
		// type1 is "2" when BusinessUtil.likeFemale() is true, otherwise "1".
		String type1="1";
		if(BusinessUtil.likeFemale()){
			type1="2";
		}
		task.getUrlParameters().put("type1", type1);
		task.getUrlParameters().put("page", page+"");
		task.getUrlParameters().put("app", "wxreader1");
		task.setListener(listener);
		task.setPage(page);
		task.executeMyExecutor();
		return task;
		
	}
	@Override
	public String getStringEntryPostData() {
		return null;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE + "/BestNovel/end/getHomeRecommendNovelList.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		String value=null;
		if(page==0){
			JSONArray array=json.getJSONArray("value");
			JSONArray realArray=new JSONArray();
			for(int i=0;i<array.length();i++){
				// Element 0 is not a channel: its books field is decoded as PaoMaDeng items and
				// then skipped. With 4 elements, the channels come from elements 1 to 3 only.
				if(i==0){
					String str=array.getJSONObject(0).getString("books");
					List<ModelPaoMaDeng> list=gson.fromJson(str,
							new TypeToken<List<ModelPaoMaDeng>>() {
							}.getType());
					mPaoMaDengs=list;
					for(ModelPaoMaDeng pmd:list)
						pmd.getBook().setLocalBook(false);
					continue;
				}
				realArray.put(array.getJSONObject(i));
			}
			value=realArray.toString();
		}else{
			value=json.getString("value");
		}
		
		// Channels whose book list is null are left alone. Every other book is flagged as not
		// local.
		List<ModelRecommendChannel> ncs = gson.fromJson(value,
				new TypeToken<List<ModelRecommendChannel>>() {
				}.getType());
		for (ModelRecommendChannel mc : ncs) {
			if(mc.getBooks()!=null){
				for (ModelBook b : mc.getBooks()) {
					b.setLocalBook(false);
				}
			}
		}
		
		if (mListener != null) {
			// The task is passed back so the listener can call getPaoMaDengs and getPage on it.
			mListener.responseSuccess(ncs,this);
		}
	}
	public List<ModelPaoMaDeng> getPaoMaDengs() {
		return mPaoMaDengs;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	
}
