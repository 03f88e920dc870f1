/*
 * Lists book categories, served from the shared list in GlobalManager when it already holds
 * entries and otherwise fetched from the server and stored there. Either way, if the reader likes
 * the female channel and there are at least two types, the first two are swapped so that entry
 * leads. Both initOver and the list's load-more callback go through requestCates, and
 * isCateRequesting keeps them from overlapping.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.renlavex.readernovel.adapter.AdapterBookTypeList;
import com.renlavex.readernovel.asynctask.HttpGetBookTypeList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.manager.RecommendSearchKeyManager;
import com.renlavex.readernovel.model.ModelBookType;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityBookStoreType extends ActivityFrame {
    private ImageView ivSearch;

    private LoadMoreListView listViewCate;
    /**
     * Backing list shared with adapterCate; it is cleared and refilled in place so the adapter
     * keeps seeing the same object.
     */
    private List<ModelBookType> mCates;
    private AdapterBookTypeList adapterCate;

    private boolean isCateRequesting;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_book_store_type);
    }

    @Override
    protected void initValues() {
        mCates = new ArrayList<>();
        adapterCate = new AdapterBookTypeList(mCates, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listViewCate = (LoadMoreListView) findViewById(R.id.listView);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("分类");
    }

    @Override
    protected void setListeners() {
        // ---------------------------- 分类 ----------------------------
        listViewCate.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                requestCates();
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecommendSearchKeyManager.getInstance().startRequest();

                Intent intentSearch = new Intent(mActivityFrame,
                        ActivitySearchMain.class);
                startActivity(intentSearch);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewCate.setAdapter(adapterCate);
    }

    @Override
    protected void initOver() {
        requestCates();
    }

    // 分类
    public void requestCates() {
        if (isCateRequesting) {
            return;
        }

        isCateRequesting = true;

        // getBookTypes returns the list the network path fills, so once one fetch succeeds, later
        // visits skip the request.
        List<ModelBookType> cachedBookTypes = GlobalManager.getInstance().getBookTypes();
        // A cache hit completes synchronously, clearing the flag and returning before any request
        // is made.
        if (cachedBookTypes.size() > 0) {
            mCates.clear();
            mCates.addAll(cachedBookTypes);

            // 处理女生频道
            boolean isLikingFemale = BusinessUtil.likeFemale();

            // 如果喜欢女频
            if (cachedBookTypes.size() >= 2 && isLikingFemale) {
                // 交换前两项，女频排在最前
                mCates.clear();

                // With cached types [A, B, C, D] and a female preference, mCates becomes [B, A, C,
                // D]; a single type is left as is.
                mCates.add(cachedBookTypes.get(1));
                mCates.add(cachedBookTypes.get(0));

                for (int i = 2; i < cachedBookTypes.size(); i++) {
                    mCates.add(cachedBookTypes.get(i));
                }
            }

            adapterCate.notifyDataSetChanged();

            isCateRequesting = false;

            return;
        }

        listViewCate.setEmptyViewPbLoading();
        // Only the single-argument responseSuccess handles results here; the two-argument variant
        // is empty.
        HttpGetBookTypeList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookType>>() {
            @Override
            public void responseSuccess(List<ModelBookType> object) {
                listViewCate.setVisibility(View.VISIBLE);

                // The shared list keeps the server's order; the female-channel swap is applied
                // only to mCates.
                GlobalManager.getInstance().getBookTypes().clear();
                GlobalManager.getInstance().getBookTypes().addAll(object);

                mCates.clear();
                mCates.addAll(object);

                // 处理女生频道
                boolean isLikingFemale = BusinessUtil.likeFemale();

                // 如果喜欢女频
                if (object.size() >= 2 && isLikingFemale) {
                    // 交换前两项，女频排在最前
                    mCates.clear();

                    mCates.add(object.get(1));
                    mCates.add(object.get(0));

                    for (int i = 2; i < object.size(); i++) {
                        mCates.add(object.get(i));
                    }
                }

                adapterCate.notifyDataSetChanged();

                listViewCate.setEmptyViewEmpty();

                isCateRequesting = false;
            }

            @Override
            public void responseSuccess(List<ModelBookType> object, HttpRequestBaseTask<List<ModelBookType>> task) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failedModel, Object object) {
                // Failure puts the list's empty view into its refresh state and clears the flag so
                // a later call can fetch again.
                listViewCate.setEmptyViewRefresh();
                listViewCate.showRefresh();

                isCateRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object object) {
                listViewCate.setEmptyViewRefresh();
                listViewCate.showRefresh();

                isCateRequesting = false;
            }
        });
    }
}
