/*
 * Saves the signed-in user's nickname and signature (ActivityEditMyInfo). Both may hold any text,
 * so they go in a POST form body with the openId. The value is the user's updated profile, decoded
 * into a ModelUserInfo, which goes with this task to the listener's two-argument callback.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEditMyInfo extends HttpRequestBaseTask<ModelUserInfo> {
	private String postData;

	public static HttpEditMyInfo runTask(String openId,String nickName,String signature,
			OnHttpRequestListener<ModelUserInfo> listener){
		HttpEditMyInfo task=new HttpEditMyInfo();
		try {
			task.postData="openId="+URLEncoder.encode(openId, "utf-8")
					+"&nickName="+URLEncoder.encode(nickName, "utf-8")
					+"&signature="+URLEncoder.encode(signature, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.setListener(listener);
		task.executeMyExecutor();
		return task;
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/editMyInfo.php";
	}

	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	public String getStringEntryPostData() {
		return postData;
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		ModelUserInfo info=new Gson().fromJson(json.getString("value"), ModelUserInfo.class);
		if(mListener!=null)
			mListener.responseSuccess(info, this);
	}
}
