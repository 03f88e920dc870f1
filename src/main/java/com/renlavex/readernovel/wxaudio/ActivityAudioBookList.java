/*
 * Lists the audio books of one channel, named and identified by intent extras, loading them from
 * the server in pages of 20. requestRecommendBooks is the only loader: initOver calls it for the
 * first page and the list's load-more callback calls it for each page after that, while
 * isRequesting blocks overlapping calls. Each successful page is added to mBooks, which the
 * adapter shares, and moves pageIndex forward. Tapping a row opens ActivityAudioBookDetail with
 * that book.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.wxaudio.http.HttpGetMoreRecommendAudioNovels;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.util.ArrayList;
import java.util.List;

public class ActivityAudioBookList extends ActivityFrame {
    public static String CHANNEL_NAME = "channelName";
    public static String CHANNEL_ID = "channelId";

    /**
     * Shared with the adapter and only ever appended to, so a row's position matches its index
     * here.
     */
    private List<ModelAudioBook> mBooks;

    private String mChannelId;
    private String mChannelName;

    private LoadMoreListView listView;
    private AdapterAudioBookList bookListAdapter;
    /**
     * Index of the next page to request; it starts at 0 and moves forward only on success, so a
     * failed page is requested again.
     */
    private int pageIndex;
    /**
     * Set while a page request is pending, so scroll-triggered load-more calls cannot fetch the
     * same page twice.
     */
    private boolean isRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_recommend_novel_list);
    }

    @Override
    protected void initValues() {
        mChannelId = getIntent().getStringExtra(CHANNEL_ID);
        mChannelName = getIntent().getStringExtra(CHANNEL_NAME);

        mBooks = new ArrayList<ModelAudioBook>();
        bookListAdapter = new AdapterAudioBookList(mBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = findViewById(R.id.listView);

    }

    @Override
    protected void setValuesForViews() {
        // tvTitle comes from ActivityFrame; a missing channel name extra leaves it null.
        tvTitle.setText(mChannelName);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of mBooks, such as the load-more footer row, open
                // nothing.
                if (position >= mBooks.size()) {
                    return;
                }
                ModelAudioBook book = mBooks.get(position);
                Intent intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
                intent.putExtra(ActivityAudioBookDetail.BOOK, book);
                startActivity(intent);
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Each load-more trigger fetches the next page through the same guarded loader.
                requestRecommendBooks();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(bookListAdapter);
    }

    @Override
    protected void initOver() {
        requestRecommendBooks();
    }

    private void requestRecommendBooks() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Shows a loading state in the empty view, which is visible only while no books have
        // arrived yet.
        listView.setEmptyViewPbLoading();

        // Asks for page pageIndex of the channel, 20 books per page; the success check below uses
        // the same number.
        HttpGetMoreRecommendAudioNovels.runTask(mChannelId, pageIndex, 20,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioBook>>() {
                    @Override
                    public void responseSuccess(List<ModelAudioBook> books) {

                    }

                    @Override
                    public void responseSuccess(List<ModelAudioBook> books,
                                                HttpRequestBaseTask<List<ModelAudioBook>> task) {
                        listView.setVisibility(View.VISIBLE);

                        // A full page means more may follow, so the footer stays; for example 20
                        // books keeps it and pageIndex goes to 1, and a later page of 7 removes it
                        // with 27 books listed.
                        if (books.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                        mBooks.addAll(books);
                        bookListAdapter.notifyDataSetChanged();
                        // Advances only after the books are added, so the next call asks for the
                        // page after this one.
                        pageIndex++;
                        listView.setEmptyViewEmpty();
                        isRequesting = false;
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed error, Object input) {
                        // On failure the empty view changes to a refresh state and pageIndex stays
                        // the same, so a retry asks for the same page.
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        isRequesting = false;
                    }

                    @Override
                    public void responseException(Exception e, Object input) {
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        isRequesting = false;
                    }
                });
    }
}
