/*
 * Loads one novel together with its extras: the book itself, bookUserId, othersBooks,
 * similarBooks, hotComment and timeFree. runTask returns the task, and parseJson fills every field
 * before it calls the listener, so a caller can read the extras through the getters inside
 * responseSuccess. Any missing key throws JSONException partway through parsing, and the listener
 * is then not called.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookComment;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetNovelDetailById1 extends HttpRequestBaseTask<ModelBook> {

    /**
     * Filled by parseJson from hotComment; it stays null until a reply is parsed.
     */
    private List<ModelBookComment> hotComment;
    private List<ModelBook>        othersBooks;
    private List<ModelBook>        similarBooks;

    private int bookUserId;
    private int timeFree;

    /**
     * Returns the running task so the caller can keep it and read the extras once the callback
     * fires.
     */
    public static HttpGetNovelDetailById1 runTask(int bookId, int counts, boolean isBackground, OnHttpRequestListener<ModelBook> listener) {
        HttpGetNovelDetailById1 task = new HttpGetNovelDetailById1();
        task.getUrlParameters().put("bookId", bookId + "");
        // The counts argument is sent under the noDetail parameter name.
        task.getUrlParameters().put("noDetail", counts + "");

        task.setBackgroundRequest(isBackground);
        task.setListener(listener);
        task.executeMyExecutor();
        return task;
    }

    @Override
    public String getStringEntryPostData() {
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/vv/getNovelByIdV1.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // Read first, so a reply without bookUserId fails before anything else is parsed.
        bookUserId = jsonObject.getInt("bookUserId");
        String json = jsonObject.getString("value");
        Gson gson = new Gson();
        ModelBook book = gson.fromJson(json, ModelBook.class);
        book.setLocalBook(false);

        String othersBooksStr = jsonObject.getString("othersBooks");
        // One list type is reused for both othersBooks and similarBooks.
        Type type = new TypeToken<List<ModelBook>>() {
        }.getType();
        othersBooks = gson.fromJson(othersBooksStr, type);
        // Both book lists are flagged as not local, just like the main book.
        for (ModelBook modelBook : othersBooks) {
            modelBook.setLocalBook(false);
        }

        String similarBooksStr = jsonObject.getString("similarBooks");
        similarBooks = gson.fromJson(similarBooksStr, type);
        for (ModelBook modelBook : similarBooks) {
            modelBook.setLocalBook(false);
        }

        String hotCommentString = jsonObject.getString("hotComment");
        // Comments are decoded as they are, with no local flag to set.
        hotComment = gson.fromJson(hotCommentString, new TypeToken<List<ModelBookComment>>() {
        }.getType());

        // timeFree is read last, so the listener sees it set together with all the other fields.
        timeFree = jsonObject.getInt("timeFree");

        if (mListener != null) {
            // Passes this task with the book so the listener can reach the extras.
            mListener.responseSuccess(book, this);
        }
    }

    public List<ModelBookComment> getHotComment() {
        return hotComment;
    }

    public void setHotComment(List<ModelBookComment> hotComment) {
        this.hotComment = hotComment;
    }

    public List<ModelBook> getOthersBooks() {
        return othersBooks;
    }

    public void setOthersBooks(List<ModelBook> othersBooks) {
        this.othersBooks = othersBooks;
    }

    public List<ModelBook> getSimilarBooks() {
        return similarBooks;
    }

    public void setSimilarBooks(List<ModelBook> similarBooks) {
        this.similarBooks = similarBooks;
    }

    public int getBookUserId() {
        return bookUserId;
    }

    public void setBookUserId(int bookUserId) {
        this.bookUserId = bookUserId;
    }

    public int getTimeFree() {
        return timeFree;
    }

    public void setTimeFree(int timeFree) {
        this.timeFree = timeFree;
    }
}
