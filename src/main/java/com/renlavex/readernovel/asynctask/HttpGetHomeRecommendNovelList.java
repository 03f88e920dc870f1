/*
 * Requests a page of home recommendation channels for a tab and a home channel. runTask sends
 * typeTab as type1 and the channel as type2, records the page and returns the task. For page 0,
 * parseJson takes PaoMaDeng items from element 0. If element 1 has id 6001, it rebuilds that
 * element as an audio channel, which is appended after the rest. The listener receives the list
 * and the task, and the task's getters expose the extra data.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetHomeRecommendNovelList
		extends
		HttpRequestBaseTask<List<ModelRecommendChannel>> {

	private List<ModelPaoMaDeng> mPaoMaDengs;
	private int page;
	/**
	 * This is set only by the page-0 path or by setAudioChannel. Otherwise it stays null and no
	 * audio channel is appended.
	 */
	private ModelRecommendChannel mAudioChannel;

	/**
	 * @param typeTab 1表示男生，2表示女生
	 * @param type1 主页频道
	 */
	public static HttpGetHomeRecommendNovelList runTask(
			int typeTab,int type1,int page,OnHttpRequestListener<List<ModelRecommendChannel>> listener) {
		HttpGetHomeRecommendNovelList task = new HttpGetHomeRecommendNovelList();
		// The names shift here: typeTab goes out as type1, and the type1 argument goes out as
		// type2.
		task.getUrlParameters().put("type1", typeTab+"");
		task.getUrlParameters().put("type2", type1+"");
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
		return ConstantsUtil.URL_BASE + "/BestNovel/vv/getHomeRecommendNovelListV3.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		Gson gson = new Gson();
		String value=null;
		if(page==0){
			JSONArray array=json.getJSONArray("value");
			JSONArray realArray=new JSONArray();
			for(int i=0;i<array.length();i++){
				// Element 0 is used for the PaoMaDeng items and is never added to realArray.
				if(i==0){
					String str=array.getJSONObject(0).getString("books");
					List<ModelPaoMaDeng> list=gson.fromJson(str, new TypeToken<List<ModelPaoMaDeng>>() {}.getType());
					mPaoMaDengs=list;
					for(ModelPaoMaDeng pmd:list)
						pmd.getBook().setLocalBook(false);
				}else if(i==1){//处理有声频道的数据
					JSONObject audioChannelJSON=array.getJSONObject(i);
					// Only id 6001 is treated as audio; any other second element is kept as an
					// ordinary channel.
					if(audioChannelJSON.getInt("id")==6001){
						mAudioChannel=new ModelRecommendChannel();
						mAudioChannel.setTitle(audioChannelJSON.getString("title"));
						mAudioChannel.setHasMore(audioChannelJSON.getBoolean("hasMore"));
						mAudioChannel.setId(audioChannelJSON.getInt("id"));
						List<ModelAudioBook> abs=gson.fromJson(
								audioChannelJSON.getString("books"), 
								new TypeToken<List<ModelAudioBook>>(){}.getType());
						List<ModelBook> books=new ArrayList<ModelBook>();
						// Each audio book is wrapped through ModelBook's ModelAudioBook
						// constructor, so this channel holds the same element type as the others.
						for(ModelAudioBook ab:abs)
							books.add(new ModelBook(ab));
						
						mAudioChannel.setBooks(books);
					}else{
						realArray.put(array.getJSONObject(i));
					}
					
				}else
					realArray.put(array.getJSONObject(i));
			}
			value=realArray.toString();
		}else{
			value=json.getString("value");
		}
		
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
		// Example: with 5 elements and id 6001 at element 1, the channels come from elements 2 to
		// 4 and the audio channel is added last, giving 4 in all.
		if(mAudioChannel!=null)
			ncs.add(mAudioChannel);
		
		if (mListener != null) {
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
	public ModelRecommendChannel getAudioChannel() {
		return mAudioChannel;
	}
	public void setAudioChannel(ModelRecommendChannel mAudioChannel) {
		this.mAudioChannel = mAudioChannel;
	}
}
