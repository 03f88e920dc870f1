/*
 * Asks the server for the playable address of one audio chapter and tells it whether to buy the
 * chapter automatically. runTask picks autoBy from a one-shot preference or from
 * BusinessUtil.isAutoBuyAudio, adds openId when a user is signed in, and always runs as a
 * background request; getUrl picks the endpoint by type. parseJson reads the address from "value",
 * keeps the optional "ext" on the task, and updates the signed-in user's coin balance from
 * "leftCoin" before calling the listener.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAudioUrl extends HttpRequestBaseTask<String> {
    private int chapterId;
    private String ext;
    private int type;

    public static void runTask(int chapterId, int bookId, int type, OnHttpRequestListener<String> listener) {
        HttpGetAudioUrl task = new HttpGetAudioUrl();
        task.setChapterId(chapterId);
        task.setType(type);
        task.getUrlParameters().put("chapterId", chapterId + "");
        // buyAudioChapterOnce is used up here: when it is true, autoBy is 1 for this one request
        // and the flag is cleared, so the next call falls back to the per-book setting. For
        // example, with the flag true and a book that is not auto-buy, this call sends 1 and the
        // next one sends 0.
        if (PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("buyAudioChapterOnce")) {
            task.getUrlParameters().put("autoBy", "1");
            PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("buyAudioChapterOnce", false);
        } else {
            if (BusinessUtil.isAutoBuyAudio(bookId)) {
                task.getUrlParameters().put("autoBy", "1");
            } else {
                task.getUrlParameters().put("autoBy", "0");
            }
        }
        task.setBackgroundRequest(true);
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // With no listener the reply is not read at all, so ext stays null and the coin balance is
        // not updated.
        if (mListener != null) {
            String audioUrl = jsonObject.getString("value");
            // ext and leftCoin are optional, and a missing key only prints the stack trace; a
            // missing "value" already threw above, before either was read.
            try {
                ext = jsonObject.getString("ext");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (AccountManager.getInstance().getUserInfo() != null) {
                    double leftCoin = jsonObject.getDouble("leftCoin");
                    AccountManager.getInstance().getUserInfo().setCoin(leftCoin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mListener.responseSuccess(audioUrl, this);
        }

    }

    @Override
    protected String getUrl() {
        // type 0 selects the first endpoint, and any other value selects the V1 one.
        if (type == 0) {
            return ConstantsUtil.URL_BASE + "/BestNovel/audio/txtreader/getAudioUrl.php";
        } else {
            return ConstantsUtil.URL_BASE + "/BestNovel/audio/txtreader/getAudioUrlV1.php";
        }
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
