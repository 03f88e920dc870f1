/*
 * Fetches the 读书会员 (YVip) purchase history for this device and, when signed in, the account,
 * in one page of up to 1000 rows, as HttpGetBuyTVipHistory does for TVip. A missing or malformed
 * value gives an empty list. The list goes to the listener with the task.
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
 * 获取购买YVip记录
 *
 */
public class HttpGetBuyYVipHistory extends HttpRequestBaseTask<List<ModelRechargeHistory>> {

    public static void runTask(OnHttpRequestListener<List<ModelRechargeHistory>> listener) {
        HttpGetBuyYVipHistory task = new HttpGetBuyYVipHistory();
        task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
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
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getBuyYVipHistory.php";
    }

    @Override
    protected void parseJson(JSONObject baseResult) throws JSONException {
        Type classType = new TypeToken<List<ModelRechargeHistory>>() {
        }.getType();
        List<ModelRechargeHistory> value = new ArrayList<>();
        try {
            value = new Gson().fromJson(baseResult.getString("value"), classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.responseSuccess(value, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
