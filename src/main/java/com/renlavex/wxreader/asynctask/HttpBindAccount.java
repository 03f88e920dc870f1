/*
 * Signs in with a QQ identity (qqId) or a phone number, each with its accessToken, or, given the
 * signed-in account's openId, binds the phone number to it. The server finds or creates the account
 * and answers its profile as getMyInfo does, decoded as HttpGetMyInfo decodes it.
 */
package com.renlavex.wxreader.asynctask;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

public class HttpBindAccount extends HttpGetMyInfo {
	public static void runTask(String qqId, String accessToken, String phoneNum, String openId,
			HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo> listener){
		HttpBindAccount task=new HttpBindAccount();
		if(qqId!=null)
			task.getUrlParameters().put("qqId", qqId);
		task.getUrlParameters().put("accessToken", accessToken);
		if(phoneNum!=null)
			task.getUrlParameters().put("phoneNum", phoneNum);
		if(openId!=null)
			task.getUrlParameters().put("openId", openId);
		task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
		task.setListener(listener);
		task.executeMyExecutor();
	}

	@Override
	protected String getUrl() {
		return ConstantsUtil.URL_BASE_READER+"/api/bindAccount.php";
	}
}
