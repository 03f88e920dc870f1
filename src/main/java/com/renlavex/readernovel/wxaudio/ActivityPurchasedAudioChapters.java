/*
 * Lists the chapters of one audio book that the user has purchased, loading them 50 per request
 * and appending each page. requestChapters runs once from initOver and again whenever the list
 * asks for more. pageIndex advances only after a successful page, so a failed page is requested
 * again on retry. isRequesting blocks overlapping calls, and tapping any row opens the book's
 * detail screen.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renlavex.readernovel.adapter.AdapterPurchasedChapterList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelPurchasedChapter;
import com.renlavex.readernovel.wxaudio.http.HttpGetPurchasedAudioChapters;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.util.ArrayList;
import java.util.List;

public class ActivityPurchasedAudioChapters extends ActivityFrame{
    public static final String BOOK="book";
    private LoadMoreListView listView;

    private ModelAudioBook mBook;
    private List<ModelPurchasedChapter> mChapters;
    private AdapterPurchasedChapterList mAdapter;

    private boolean isRequesting;
    /**
     * Starts at 0 and is passed directly as the page index; it becomes 1 after the first page
     * succeeds.
     */
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_purchased_chapter_list);
    }

    @Override
    protected void initValues() {
        // mBook is needed for the title and for every request, so BOOK must be present in the
        // intent.
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        mChapters=new ArrayList<>();
        mAdapter=new AdapterPurchasedChapterList(mChapters,mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView= (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mBook.getName()+"购买过的章节");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the loaded count are ignored.
                if(position>=mChapters.size()){
                    return;
                }

                // Every row opens the same book detail screen; the tapped chapter is not passed
                // along.
                Intent intent=new Intent(mActivityFrame,ActivityAudioBookDetail.class);
                intent.putExtra(ActivityAudioBookDetail.BOOK,mBook);
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestChapters();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // Loads the first page.
        requestChapters();
    }

    private void requestChapters() {
        if(isRequesting){
            return;
        }
        isRequesting=true;
        listView.setEmptyViewPbLoading();
        HttpGetPurchasedAudioChapters.runTask(pageIndex, 50, mBook.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelPurchasedChapter>>() {
            @Override
            public void responseSuccess(List<ModelPurchasedChapter> result, HttpRequestBaseTask<List<ModelPurchasedChapter>> task) {
                listView.setVisibility(View.VISIBLE);
                // A full page of 50 suggests more may exist, so the load-more footer is shown; a
                // shorter page removes it. For example, 50 items keep the footer and 37 remove it.
                // When the total is an exact multiple of 50, one extra request returns 0 items.
                if (result.size() >= 50) {
                    listView.addFooterLoadMore();
                }else {
                    listView.removeFooterLoadMore();
                }
                // Appends rather than replaces, because each call fetches the next page.
                mChapters.addAll(result);
                mAdapter.notifyDataSetChanged();

                // Advanced only here, so a failed or exception result leaves the same page to be
                // fetched again.
                pageIndex++;
                listView.setEmptyViewEmpty();
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extraData) {
                // The items already loaded are kept; only the empty view and the list switch to
                // their refresh state.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }

            // The one-argument success callback does nothing; the two-argument variant above
            // handles results.
            @Override
            public void responseSuccess(List<ModelPurchasedChapter> result) {

            }

            @Override
            public void responseException(Exception e, Object extraData) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                isRequesting = false;
            }
        });
    }
}
