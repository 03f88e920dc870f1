/*
 * Sends a reward for an audio book as a POST whose body is the caller's string passed through
 * Cryptor.encode. getContentType returns null and isPost returns true. parseJson reads "value" as
 * a number and reports it through the listener's one-argument responseSuccess.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.cryptonode.jncryptor.Cryptor;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRewardAudioBook extends HttpRequestBaseTask<Double> {
    private String body;

    public static void runTask(String body, OnHttpRequestListener<Double> listener) {
        HttpRewardAudioBook task = new HttpRewardAudioBook();
        task.setListener(listener);
        // The body has to be set before executeMyExecutor, because getStringEntryPostData reads it
        // to produce the encoded POST data.
        task.setBody(body);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        return Cryptor.encode(body);
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/rewardAudioBook.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        if (mListener != null) {
            // A missing or non-numeric "value" throws JSONException, so the listener is not
            // called.
            double value = jsonObject.getDouble("value");
            mListener.responseSuccess(value);
        }
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
