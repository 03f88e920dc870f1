/*
 * Fetches the coin purchase order history from the URL_BASE_READER server, whereas the other tasks
 * here use URL_BASE. runTask always sends the device id as clientId and asks for page 0 with size
 * 1000 in a single request. The openId is added only when AccountManager has user info. parseJson
 * falls back to an empty list on a missing or malformed value and passes only the list to the
 * listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelBuyCoinHistory;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取挂单记录
 *
 */
public class HttpGetBuyCoinHistory extends HttpRequestBaseTask<List<ModelBuyCoinHistory>> {

    public static void runTask(OnHttpRequestListener<List<ModelBuyCoinHistory>> listener) {
        HttpGetBuyCoinHistory task = new HttpGetBuyCoinHistory();
        task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
        task.getUrlParameters().put("page", "0");
        task.getUrlParameters().put("size", "1000");
        // When getUserInfo returns null, the request carries only clientId, page and size.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE_READER + "/api/getBuyCoinHistory.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        Gson gson = new Gson();
        Type classType = new TypeToken<List<ModelBuyCoinHistory>>() {
        }.getType();
        List<ModelBuyCoinHistory> value = new ArrayList<>();
        try {
            // Any exception from getString or Gson is printed and swallowed, and the empty list
            // created above is delivered instead.
            value = gson.fromJson(baseResult.getString("value"), classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(value);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
