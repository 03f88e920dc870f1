/*
 * Fetches the stored content of one favorite by its id and hands it to the listener as decoded
 * text. runTask sends favoriteId, plus openId when a user is signed in. parseJson treats "value"
 * as Base64, decodes it with default flags and builds a UTF-8 string from the bytes.
 */
package com.renlavex.wxreader.asynctask;

import android.util.Base64;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetUserFavoriteContentById extends HttpRequestBaseTask<String> {
	public static void runTask(int favoriteId,
			OnHttpRequestListener<String> listener){
		HttpGetUserFavoriteContentById task=new HttpGetUserFavoriteContentById();
		if(AccountManager.getInstance().getUserInfo()!=null)
			task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
		
		task.getUrlParameters().put("favoriteId", favoriteId+"");
		
		task.setListener(listener);
		task.executeMyExecutor();
	}
	
	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/getUserFavoriteContentById.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		String content=json.getString("value");		
		try {
			content=new String(Base64.decode(content, Base64.DEFAULT),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(mListener!=null)
			mListener.responseSuccess(content,this);
			
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}

}
