/*
 * Fetches one page of the latest charge book list as a GET request, with page, size and type1
 * query parameters chosen in runTask. parseJson decodes the value array into ModelBook objects
 * with Gson, flags each one as not local, and passes the list together with this task to the
 * listener.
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

public class HttpGetLatestChargeBookList extends HttpRequestBaseTask<List<ModelBook>> {

    public static void runTask(int page, int size, OnHttpRequestListener<List<ModelBook>> listener) {
        HttpGetLatestChargeBookList task = new HttpGetLatestChargeBookList();
        task.getUrlParameters().put("page", page + "");
        task.getUrlParameters().put("size", size + "");
        // Picks the type1 code from the reader's preference: 2 when BusinessUtil.likeFemale() is
        // true and 1 otherwise, so a reader who prefers female titles sends type1=2.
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
        // There is no body to post; all request data travels in the URL parameters that runTask
        // sets.
        return null;
    }

    @Override
    protected String getUrl() {
        return ConstantsUtil.URL_BASE + "/BestNovel/v22/getLatestChargeBookList.php";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {
        // If value is missing, this throws JSONException before the listener is called.
        String json = jsonObject.getString("value");
        Gson gson = new Gson();
        Type elementType = new TypeToken<List<ModelBook>>() {
        }.getType();

        List<ModelBook> array = gson.fromJson(json, elementType);
        // Every decoded book is flagged as not local before the list leaves this task.
        for (ModelBook book : array) {
            book.setLocalBook(false);
        }

        if (mListener != null) {
            mListener.responseSuccess(array, this);
        }
    }

}
