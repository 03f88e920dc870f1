/*
 * Lists the audio books the signed-in user has bought, one page at a time. runTask sends page and
 * size and adds openId only when a user is signed in. parseJson decodes the "value" array with
 * Gson and passes it to the listener.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetPurchasedAudioBooks extends HttpRequestBaseTask<List<ModelAudioBook>> {
    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelAudioBook>> requestListener) {
        HttpGetPurchasedAudioBooks task = new HttpGetPurchasedAudioBooks();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // Without a signed-in user the request is still sent, just without openId.
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(requestListener);
        task.executeMyExecutor();
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/txtreader/getPurchasedAudioBooks.php";
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        String data = jsonObject.getString("value");
        Type type = new TypeToken<List<ModelAudioBook>>() {
        }.getType();
        Gson gson = new Gson();
        // There is no fallback here: a missing key throws JSONException and a malformed array
        // makes Gson throw out of parseJson, so in either case the listener is not called.
        List<ModelAudioBook> list = gson.fromJson(data, type);

        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }
}
