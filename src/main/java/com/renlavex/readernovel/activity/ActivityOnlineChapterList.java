/*
 * Shows the chapter list of the online book passed in the intent under BOOK, and lets the user
 * open a chapter or queue every chapter for caching. The ActivityFrame hooks set things up in
 * order: initValues reads the book and builds the adapter around mChapters, the view hooks set the
 * title and empty text, setListeners wires the taps, and initOver sends the first request.
 * requestChapterList fetches the list from the server and refills mChapters in place so the
 * adapter sees the new rows. It then saves those rows to this book's chapter DAO on a separate
 * thread.
 */
package com.renlavex.readernovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renlavex.readernovel.adapter.AdapterOnlineChapterList;
import com.renlavex.readernovel.asynctask.HttpAddCollectCount;
import com.renlavex.readernovel.asynctask.HttpGetChapterList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.db.OnlineBookChapterDao;
import com.renlavex.readernovel.db.OnlineBookChapterManager;
import com.renlavex.readernovel.manager.BookCacheManager;
import com.renlavex.readernovel.manager.OnlineReadContentManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityOnlineChapterList extends ActivityFrame {
    public static String FROM_WRITE_NOVEL="fromWriteNovel";

    public static final String BOOK="book";

    /**
     * The adapter is built around this exact list instance, so the list is only cleared and
     * refilled, never reassigned, or the adapter would keep showing the old rows.
     */
    private List<ModelOnlineChapter> mChapters;
    private LoadMoreListView listView;

    private AdapterOnlineChapterList mAdapter;

    private ModelBook mBook;

    private OnlineBookChapterDao mDao;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_online_chapter_list);
    }

    @Override
    protected void initValues() {
        mChapters=new ArrayList<>();
        mAdapter=new AdapterOnlineChapterList(mChapters,mActivityFrame);

        // mBook is used from here on with no null check, so the caller must always put a ModelBook
        // under BOOK.
        mBook=(ModelBook) getIntent().getSerializableExtra(BOOK);
        mAdapter.setBook(mBook);

        // The DAO is looked up by book id, so the chapters saved after a successful request go to
        // this book's own store.
        mDao= OnlineBookChapterManager.getInstance().getBookChapterDao(mBook.getBookId());
    }

    @Override
    protected void initViews() {
        listView=(LoadMoreListView)findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mBook.getBookName()+"的目录");
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        listView.getTvEmpty().setText("此书没有目录");
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows at or past mChapters.size(), such as a footer row the load-more list adds,
                // hold no chapter and are ignored.
                if(position >= mChapters.size()){
                    return;
                }
                Intent intent =new Intent(mActivityFrame,ActivityOnlineBookReader.class);
                intent.putExtra("book",mBook);
                intent.putExtra("chapter",(Serializable)mChapters.get(position));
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
                // Loading more sends the same full request again, which replaces the whole list
                // rather than adding a page.
                requestChapterList(false);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChapters.size()==0){
                    MethodsUtil.showToast("目录为空或没有获取到目录");
                    return;
                }
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定要缓存所有章节吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All current chapters go to the cache manager together; the toast only
                        // confirms they were queued.
                        BookCacheManager.getInstance().addChapterToCache(mBook,mChapters);
                        MethodsUtil.showToast("已加入缓存队列");
                        // Caching also puts the book on the shelf if it is not stored yet. The
                        // reader manager's current book is preferred when its id matches,
                        // otherwise mBook is stamped with the current time as its last read time.
                        // The collect count is sent only when the book is newly added.
                        if (!BookDao.getInstance().isExist(mBook.getBookId())){
                            ModelBook curBook=OnlineReadContentManager.getInstance().getCurBook();
                            if (curBook!=null && curBook.getBookId()==mBook.getBookId()){
                                BookDao.getInstance().addBook(curBook);
                            }else{
                                mBook.setLastReadTime(System.currentTimeMillis());
                                BookDao.getInstance().addBook(mBook);
                            }
                            HttpAddCollectCount.runTask(mBook.getBookId(),null);
                        }
                    }
                }, "取消", null, true);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        requestChapterList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the activity comes back to the front, for example on return
        // from the reader, without fetching again.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * isSpider is passed straight to HttpGetChapterList; every call in this class passes false.
     */
    private void requestChapterList(boolean isSpider){
        listView.setEmptyViewPbLoading();
        HttpGetChapterList.runTask(mBook.getBookId(),isSpider, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineChapter>>() {
            @Override
            public void responseSuccess(List<ModelOnlineChapter> list, HttpRequestBaseTask<List<ModelOnlineChapter>> task) {
                // The reply may arrive after the activity has begun to close, so all view updates
                // are skipped in that case.
                if (isFinishing()) {
                    return;
                }
                mChapters.clear();
                mChapters.addAll(list);
                mAdapter.notifyDataSetChanged();
                listView.setEmptyViewEmpty();
                // The title gains the chapter count, e.g. 120 chapters gives the book name
                // followed by "的目录(共120章)".
                tvTitle.setText(mBook.getBookName()+"的目录(共"+list.size()+"章)");
                // The database write runs off the main thread and reads a copy of mChapters, so
                // later refills of the list the adapter shows do not affect it.
                final List<ModelOnlineChapter> chaptersToSave=new ArrayList<>(mChapters);
                new Thread(){
                    public void run() {
                        mDao.resetChapters(chaptersToSave);
                    }
                }.start();
            }

            @Override
            public void responseSuccess(List<ModelOnlineChapter> list) {
            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object tag) {
                if (isFinishing()) {
                    return;
                }
                // Failures and exceptions are handled the same way: the list shows its refresh
                // control so the user can try the request again.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }

            @Override
            public void responseException(Exception e, Object tag) {
                if (isFinishing()) {
                    return;
                }
                listView.showRefresh();
                listView.setEmptyViewRefresh();
            }
        });
    }
}
