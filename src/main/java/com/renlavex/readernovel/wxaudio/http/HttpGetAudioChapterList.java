/*
 * Fetches a page of chapters for one audio book, stores them in the local chapter store and
 * reports them. runTask builds the query, adding openId when a user is signed in, and keeps the
 * book id on the task. parseJson decodes the "value" array, replaces the book's chapters through
 * AudioBookChapterManager, records the id in the shared mRequestBookIds list, and only then calls
 * the listener, so listener code already sees the stored chapters.
 */
package com.renlavex.readernovel.wxaudio.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.wxaudio.AudioBookChapterManager;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetAudioChapterList extends HttpRequestBaseTask<List<ModelAudioChapter>> {
    /**
     * Static and shared by every task: it holds, as decimal strings, the id of each book whose
     * chapter list has been received in this process.
     */
    public static List<String> mRequestBookIds = new ArrayList<>();

    private int mBookId;

    public static HttpGetAudioChapterList runTask(int page, int size, int bookId, int sort, boolean isBackgroundRequest, OnHttpRequestListener<List<ModelAudioChapter>> listener) {
        HttpGetAudioChapterList task = new HttpGetAudioChapterList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        task.getUrlParameters().put("bookId", bookId + "");
        task.getUrlParameters().put("sort", sort + "");
        if (AccountManager.getInstance().getUserInfo() != null) {
            task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
        }
        // parseJson uses mBookId to pick the chapter store, so it has to be set before
        // executeMyExecutor.
        task.setBookId(bookId);
        task.setBackgroundRequest(isBackgroundRequest);
        task.setListener(listener);
        task.executeMyExecutor();

        return task;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        Type type = new TypeToken<List<ModelAudioChapter>>() {
        }.getType();
        // If decoding fails, this empty list is kept and resetChapters below is called with it.
        List<ModelAudioChapter> list = new ArrayList<>();
        Gson gson = new Gson();
        try {
            list = gson.fromJson(jsonObject.getString("value"), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AudioBookChapterManager.getInstance().getBookChapterDao(mBookId).resetChapters(list);

        // The contains check means each book id is added only once, however often its chapters are
        // fetched.
        if (!mRequestBookIds.contains("" + mBookId)) {
            mRequestBookIds.add("" + mBookId);
        }
        if (mListener != null) {
            mListener.responseSuccess(list, this);
        }
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/audio/txtreader/getAudioChapterList.php";
    }

    public int getBookId() {
        return mBookId;
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }


}
