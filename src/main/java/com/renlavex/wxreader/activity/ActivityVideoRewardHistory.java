/*
 * Shows a paged list of video-reward claim records. Pages of 20 are fetched with
 * HttpGetVideoRewardHistory, starting at pageIndex 0; the first request comes at the end of setup
 * and later ones when the list asks for more data. Each successful page is appended to mItems,
 * which the adapter shares, and pageIndex then advances. A failed request leaves pageIndex
 * unchanged and switches the list's empty view to its refresh state.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.AbsListView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterVideoReward;
import com.renlavex.wxreader.asynctask.HttpGetVideoRewardHistory;
import com.renlavex.wxreader.model.ModelVideoRewardHistory;

import java.util.ArrayList;
import java.util.List;

public class ActivityVideoRewardHistory extends ActivityFrame {
    private LoadMoreListView listView;
    private AdapterVideoReward adapter;

    /**
     * Backing list shared with the adapter. It is only ever appended to, so notifyDataSetChanged
     * after addAll is what makes new rows appear.
     */
    private List<ModelVideoRewardHistory> mItems;

    /**
     * Next page to request; it starts at 0 by default. It only advances on success, so after a
     * failure the next load asks for the same page again.
     */
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_check_in_history);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<ModelVideoRewardHistory>();
        adapter = new AdapterVideoReward(mItems, mActivityFrame);
    }

    @Override
    protected void setListeners() {
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                requestHistorys();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("领取详细记录");
        listView.getTvEmpty().setText("没有记录");
    }

    @Override
    protected void initOver() {
        requestHistorys();

    }

    private void requestHistorys() {
        // Shows the loading indicator in the empty view while the request runs.
        listView.setEmptyViewPbLoading();
        HttpGetVideoRewardHistory.runTask(pageIndex, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelVideoRewardHistory>>() {
            @Override
            public void responseSuccess(List<ModelVideoRewardHistory> t) {

            }

            @Override
            public void responseSuccess(List<ModelVideoRewardHistory> t, HttpRequestBaseTask<List<ModelVideoRewardHistory>> task) {
                listView.setVisibility(View.VISIBLE);
                // A full page keeps the load-more footer. If the last page holds exactly 20 items,
                // the next request returns fewer (possibly 0), and that request removes the
                // footer.
                if (t.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                mItems.addAll(t);
                adapter.notifyDataSetChanged();
                ++pageIndex;
                // After the first load, an empty list shows the "no records" text set in
                // setValuesForViews.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object params) {
                // Both failure paths show the same refresh state and keep the items already
                // loaded.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }

            @Override
            public void responseException(Exception e, Object params) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            }
        });
    }


}
