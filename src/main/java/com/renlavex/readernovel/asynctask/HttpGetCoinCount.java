/*
 * Refreshes the account's coins and memberships from the server. It sends the device id and,
 * when signed in, the openId. The value is the account (ModelUserInfo): its coin balance and the
 * 读书/听书会员 end dates are copied onto AccountManager's user, and "memberEndDate" (the 特权会员
 * end date, "" when none) goes to GlobalManager, because callers redraw from those two only.
 * background=true is the silent refresh at start and after a payment.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取阅币数和会员到期日
 *
 */
public class HttpGetCoinCount extends HttpRequestBaseTask<ModelUserInfo> {

    public static void runTask(boolean background, OnHttpRequestListener<ModelUserInfo> listener) {
        HttpGetCoinCount task = new HttpGetCoinCount();
        task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setBackgroundRequest(background);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/getCoinCount.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        JSONObject value = baseResult.getJSONObject("value");
        ModelUserInfo info = new Gson().fromJson(value.toString(), ModelUserInfo.class);
        GlobalManager.getInstance().setMemberEndDate(baseResult.getString("memberEndDate"));
        ModelUserInfo user = AccountManager.getInstance().getUserInfo();
        if (user != null) {
            user.setCoin(value.getDouble("coin"));
            user.setyVipExpireDate(value.getString("yVipExpireDate"));
            user.settVipExpireDate(value.getString("tVipExpireDate"));
        }
        if (mListener != null) {
            mListener.responseSuccess(info, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
