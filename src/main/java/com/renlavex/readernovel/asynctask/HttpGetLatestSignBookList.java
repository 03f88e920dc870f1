/*
 * Fetches one page of the latest sign book list. The query carries page, size and a type1 code
 * taken from the reader's gender preference. The value array of the reply is decoded into
 * ModelBook objects, each is marked as not local, and the list and this task go to the listener.
 */
package com.renlavex.readernovel.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.util.ConstantsUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetLatestSignBookList extends HttpRequestBaseTask<List<ModelBook>> {

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelBook>> listener) {
        HttpGetLatestSignBookList task = new HttpGetLatestSignBookList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // A reader who prefers female titles sends type1=2; everyone else sends type1=1.
        if (BusinessUtil.likeFemale()) {
            task.getUrlParameters().put("type1", "2");
        } else {
            task.getUrlParameters().put("type1", "1");
        }
        task.setListener(listener);
        task.executeMyExecutor();
    }


    @Override
    public String getStringEntryPostData() {
        // Returns null because the request carries no body; its inputs are the URL parameters.
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v22/getLatestSignBookList.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // A reply without value throws here, so the listener is not called.
        String json = jsonObject.getString("value");
        Gson gson = new Gson();
        Type elementType = new TypeToken<List<ModelBook>>() {
        }.getType();

        List<ModelBook> array = gson.fromJson(json, elementType);
        // Marks each server book as not local before the callback receives it.
        for (ModelBook book : array) {
            book.setLocalBook(false);
        }

        if (mListener != null) {
            mListener.responseSuccess(array, this);
        }
    }

}
