/*
 * Asks the server whether a newer build is out. It sends the app name, the channel and this
 * build's version code; the reply's value is a ModelAppUpdate whose isHasUpate() says whether
 * there is one. background marks the automatic check at start (no dialog), false the manual one
 * from 关于.
 */
package com.renlavex.wxreader.asynctask;

import com.google.gson.Gson;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.BuildConfig;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.model.ModelAppUpdate;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCheckAppUpdate extends HttpRequestBaseTask<ModelAppUpdate> {
	public static void runTask(boolean background,
			OnHttpRequestListener<ModelAppUpdate> listener){
		HttpCheckAppUpdate task=new HttpCheckAppUpdate();
		task.getUrlParameters().put("app", "wxreader");
		task.getUrlParameters().put("channel", GlobalManager.getInstance().getChannelId());
		task.getUrlParameters().put("version", BuildConfig.VERSION_CODE+"");
		task.setBackgroundRequest(background);
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE+"/BestNovel/checkAppUpdate.php";
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		ModelAppUpdate update=new Gson().fromJson(json.getString("value"), ModelAppUpdate.class);
		if(mListener!=null)
			mListener.responseSuccess(update, this);
	}

	@Override
	public String getStringEntryPostData() {
		return null;
	}
}
