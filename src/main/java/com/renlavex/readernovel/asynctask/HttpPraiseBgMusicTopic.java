/*
 * Sends a praise for one background-music topic as a POST whose body holds the topic id, and
 * reports success with no payload. runTask stores the id on the task and marks it a background
 * request, and getStringEntryPostData builds the form body from that id.
 */
package com.renlavex.readernovel.asynctask;

import com.renlavex.wxreader.util.ConstantsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPraiseBgMusicTopic extends HttpRequestBaseTask<String> {

    private int id;

    public static void runTask(int id, HttpRequestBaseTask.OnHttpRequestListener<String> listener) {
        HttpPraiseBgMusicTopic task = new HttpPraiseBgMusicTopic();
        task.setListener(listener);
        task.setBackgroundRequest(true);
        task.setId(id);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // For id 42 the body is "id=42"; the id must be set before execution, as runTask does.
        return "id=" + this.id;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/TxtBook/praiseBgMusicTopic.php";
    }
    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {

        if (mListener != null) {
            // The response content is not read; success is signalled with null.
            mListener.responseSuccess(null);
        }
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
