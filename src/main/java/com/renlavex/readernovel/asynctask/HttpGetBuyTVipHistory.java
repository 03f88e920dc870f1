/*
 * Fetches the TVip purchase history for this device and, when available, for the account. runTask
 * sends the device id as clientId, adds the openId only when AccountManager has user info, and
 * asks for a single page 0 of size 1000. parseJson replaces an empty list with the parsed value
 * array and keeps the empty list on any parse failure. It then passes the list and the task to the
 * listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelRechargeHistory;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取购买TVip记录
 *
 */
public class HttpGetBuyTVipHistory extends HttpRequestBaseTask<List<ModelRechargeHistory>> {

    public static void runTask(OnHttpRequestListener<List<ModelRechargeHistory>> listener) {
        HttpGetBuyTVipHistory task = new HttpGetBuyTVipHistory();
        task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
        // When getUserInfo returns null, the openId parameter is left out and the server sees only
        // clientId, page and size.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.getUrlParameters().put("page", "0");
        task.getUrlParameters().put("size", "1000");

        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getBuyTVipHistory.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        Gson gson = new Gson();
        Type classType = new TypeToken<List<ModelRechargeHistory>>() {
        }.getType();
        List<ModelRechargeHistory> value = new ArrayList<>();
        // Any exception from getString or Gson is printed and swallowed, so the listener is still
        // called, with the empty list.
        try {
            value = gson.fromJson(baseResult.getString("value"), classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            // The task itself is passed along with the list, unlike HttpGetBuyCoinHistory, which
            // sends only the list.
            mListener.responseSuccess(value, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
