/*
 * Buys several chapters of an audio book with coins. ids are the chapter ids joined by '#'
 * ("12#40"). The value is the bought chapters, each with its audioUrl now set; "leftCoin" (the
 * balance after paying) is stored on the signed-in user. Too few coins comes back as the failure
 * "阅币余额不足#<balance>#<needed>". runTask returns the task so the caller can drop stale
 * replies.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpBuyAudioChapters extends HttpRequestBaseTask<List<ModelAudioChapter>> {

    public static HttpBuyAudioChapters runTask(String ids, int bookId, OnHttpRequestListener<List<ModelAudioChapter>> listener) {
        HttpBuyAudioChapters task = new HttpBuyAudioChapters();
        task.getUrlParameters().put("ids", ids);
        task.getUrlParameters().put("bookId", bookId + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/txtreader/buyAudioChapters.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        List<ModelAudioChapter> chapters = new Gson().fromJson(jsonObject.getString("value"),
                new TypeToken<List<ModelAudioChapter>>() {
                }.getType());
        if (AccountManager.getInstance().getUserInfo() != null) {
            AccountManager.getInstance().getUserInfo().setCoin(jsonObject.getDouble("leftCoin"));
        }
        if (mListener != null) {
            mListener.responseSuccess(chapters, this);
        }
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }
}
