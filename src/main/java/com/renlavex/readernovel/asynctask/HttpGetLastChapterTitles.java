/*
 * Posts the given book ids with the device id, plus the signed-in user's openId when there is one,
 * and handles the reply off the calling thread. parseJson starts a worker thread that does several
 * things: it stores any recommended book and title, sets result to whether the value array has
 * rows, saves each book's chapter count in PreferencesUtilNewChapterCount, and writes non-empty
 * last chapter names into books that BookDao already holds. When the worker finishes, even after a
 * parse error, it messages mHandler. The handler passes result and this task to the listener, so
 * the recommendation getters are filled by the time that callback runs.
 */
package com.renlavex.readernovel.asynctask;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.PreferencesUtilNewChapterCount;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetLastChapterTitles extends
        HttpRequestBaseTask<Boolean> {
    /**
     * Set only when the reply has a recommendBook key; otherwise it stays null.
     */
    private ModelBook mRecommendBook;
    private String mRecommendTitle;
    private String bookIds;

    public static void runTask(String bookIds,
                               OnHttpRequestListener<Boolean> listener) {
        HttpGetLastChapterTitles task = new HttpGetLastChapterTitles();
        task.setBookIds(bookIds);
        task.setBackgroundRequest(true);
        task.setListener(listener);
        task.executeMyExecutor();
    }

    @Override
    public String getStringEntryPostData() {
        // bookIds is appended verbatim, and the openId pair is added only when AccountManager
        // reports a signed-in user.
        String data = "bookIds=" + bookIds + "&clientId=" + MethodsUtil.getDeviceID();
        if (null != AccountManager.getInstance().getUserInfo()) {
            data += "&openId=" + AccountManager.getInstance().getUserInfo().getOpenId();
        }
        return data;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE
                + "/BestNovel/v21/getLastChapterTitles.php";
    }

    @Override
    protected boolean isPost() {
        return true;
    }

    @Override
    protected void parseJson(final JSONObject jsonObject)
            throws JSONException {
        // The database and preference writes run on a separate thread, and the fields written here
        // reach the listener through mHandler afterwards.
        new Thread() {
            public void run() {
                try {
                    // recommendTitle is read only inside this branch, so a reply that carries it
                    // without recommendBook leaves mRecommendTitle unset.
                    if (jsonObject.has("recommendBook")) {
                        Gson gson = new Gson();
                        String json = jsonObject.getString("recommendBook");
                        mRecommendBook = gson.fromJson(json, ModelBook.class);
                        mRecommendBook.setLocalBook(false);
                        mRecommendTitle = jsonObject
                                .getString("recommendTitle");
                    }

                    // If the value key is missing, a JSONException skips the rest of this block
                    // but still reaches the message send, so the listener gets whatever result
                    // held, which is false for a fresh task.
                    JSONArray rows = jsonObject.getJSONArray("value");
                    if (rows.length() > 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject json = rows.getJSONObject(i);
                        int bookId = json.getInt("bookId");
                        String lastChapterName = null;
                        // A missing lastChapterName is turned into null so that row still stores
                        // its chapter count; a missing bookId or chapterCount throws instead and
                        // ends the loop.
                        try {
                            lastChapterName = json
                                    .getString("lastChapterName");
                        } catch (Exception e) {
                            lastChapterName = null;
                        }
                        int chapterCount = json.getInt("chapterCount");
                        // The key is the id as decimal text; for example, bookId 42 stores its
                        // chapterCount under "42". This runs for every row, even when the name is
                        // empty.
                        PreferencesUtilNewChapterCount.getInstance(MyApp.mInstance).putInt("" + bookId, chapterCount);
                        if (lastChapterName == null || lastChapterName.length() == 0) {

                        } else {
                            // Only books already in the local database are updated; ids it does
                            // not know are skipped.
                            ModelBook book = BookDao.getInstance().getBook(bookId);
                            if (book != null) {
                                book.setLastChapterName(lastChapterName);
                                BookDao.getInstance().update(book);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent outside the try block so the listener is notified even when parsing stops
                // part-way.
                mHandler.sendEmptyMessage(273);
            }

        }.start();
    }

    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * constructs the task. handleMessage ignores msg.what and always reports result.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mListener != null) {
                mListener.responseSuccess(result, HttpGetLastChapterTitles.this);
            }
        }

        ;
    };

    public String getBookIds() {
        return bookIds;
    }

    public void setBookIds(String bookIds) {
        this.bookIds = bookIds;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * True when the last reply's value array had at least one row.
     */
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public ModelBook getRecommendBook() {
        return mRecommendBook;
    }

    public void setRecommendBook(ModelBook mRecommendBook) {
        this.mRecommendBook = mRecommendBook;
    }

    public String getRecommendTitle() {
        return mRecommendTitle;
    }

    public void setRecommendTitle(String mRecommendTitle) {
        this.mRecommendTitle = mRecommendTitle;
    }
}
