/*
 * Shows the chapter list of one audio book passed in the intent and lets the user start playback
 * or open the download selection screen. initOver chooses where the list comes from. A forced
 * update or an empty local store triggers requestChapterList; otherwise the locally stored
 * chapters are added and the list is scrolled to the chapter the player currently holds. mChapters
 * is shared by the adapter, the scroll logic and startPlay. The activity registers itself as a
 * download listener in setListeners, removes itself in onDestroy, and redraws its rows whenever
 * download files change.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.wxaudio.download.ActivityChapterSelectDownload;
import com.renlavex.readernovel.wxaudio.download.DownloadManager;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioChapterList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声书章节列表
 */
public class ActivityAudioChapterList extends ActivityFrame implements DownloadManager.OnDownloadListener {
    /**
     * Intent extra keys: FORCE_UPDATE makes the screen skip the local chapter store on open, and
     * BOOK carries the serialized ModelAudioBook.
     */
    public static final String FORCE_UPDATE = "forceUpdate";
    public static final String BOOK = "book";
    private LoadMoreListView listView;
    private Button btnUpdate;

    private boolean forceUpdate;
    private ModelAudioBook mBook;
    /**
     * The same list instance is handed to the adapter in initValues and is only ever cleared and
     * refilled, never reassigned.
     */
    private List<ModelAudioChapter> mChapters;
    private AdapterAudioChapterList mAdapter;

    /**
     * Stops overlapping requests. It is set before a task starts and cleared by the success,
     * failure and exception callbacks, but it stays set when a callback returns early because the
     * activity is finishing.
     */
    private boolean isRequesting;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_audio_activity_chapter_list);
    }

    @Override
    protected void initValues() {
        // Later steps call mBook.getId() without a null check, so callers must always supply BOOK.
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        forceUpdate = getIntent().getBooleanExtra(FORCE_UPDATE, false);
        mChapters = new ArrayList<>();
        mAdapter = new AdapterAudioChapterList(mChapters, mActivityFrame);
        mAdapter.setBook(mBook);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("目录列表");
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        listView.getTvEmpty().setText("此作品没有目录");
        // btnRight is the entry to the download selection screen; its click handler is set in
        // setListeners.
        btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the chapter count are ignored. With 20 chapters, position
                // 20 returns without playing.
                if(position>=mChapters.size()){
                    return;
                }
                startPlay(position);
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                // Load-more goes through the same full request as the initial load, with userClick
                // false, so it shows the empty-view spinner instead of a dialog.
                requestChapterList(false);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivityFrame,ActivityChapterSelectDownload.class);
                intent.putExtra(BOOK,mBook);
                startActivity(intent);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual update shows a blocking progress dialog, and every callback dismisses
                // it again.
                requestChapterList(true);
            }
        });

        // Must stay paired with the removal in onDestroy, or the download manager keeps calling
        // back into this activity.
        DownloadManager.getInstance().getDownloadListeners().add(this);
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initOver() {
        // A forced update ignores whatever chapters are stored locally.
        if(forceUpdate){
            requestChapterList(false);
        }else{
            AudioBookChapterManager chapterManager = AudioBookChapterManager.getInstance();

            List<ModelAudioChapter> chapters = chapterManager.getBookChapterDao(mBook.getId()).getBookChapters();
            if (chapters.size() == 0) {
                //本地没有章节，从网络获取
                requestChapterList(false);
            } else {
                mChapters.addAll(chapters);
                // Deferred through mHandler rather than called directly, so setSelection runs
                // after the current initialisation step has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToCurChapter();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().getDownloadListeners().remove(this);
    }

    /**
     * userClick chooses the feedback: a progress dialog for a manual refresh, or the empty-view
     * spinner otherwise. A call made while a request is in flight returns immediately.
     */
    private void requestChapterList(final boolean userClick) {
        if(isRequesting){
            return;
        }
        isRequesting=true;
        if (userClick) {
            showProgressDialog("正在刷新目录...",null);
        } else {
            listView.setEmptyViewPbLoading();
        }
        // Each successful response replaces the whole list instead of appending to it, so repeated
        // calls never page through chapters.
        HttpGetAudioChapterList.runTask(0, 10000, mBook.getId(), 0, false, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {

            // The one-argument success callback does nothing; results are handled by the
            // two-argument variant below.
            @Override
            public void responseSuccess(List<ModelAudioChapter> result) {

            }

            @Override
            public void responseSuccess(List<ModelAudioChapter> result, HttpRequestBaseTask<List<ModelAudioChapter>> task) {
                // When the activity is finishing, the response is dropped before any view is
                // touched.
                if (isFinishing()) {
                    return;
                }
                if (userClick) {
                    dismissProgressDialog();
                }

                mChapters.clear();
                mChapters.addAll(result);
                mAdapter.notifyDataSetChanged();
                listView.setEmptyViewEmpty();
                // The title shows the chapter count, so 120 chapters gives "目录列表(共120章)".
                tvTitle.setText("目录列表(共"+result.size()+"章)");
                // Runs after the adapter has been notified, so the index it selects exists in the
                // refreshed list.
                scrollToCurChapter();
                isRequesting=false;
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object extraData) {
                if (isFinishing()) {
                    return;
                }
                if (userClick) {
                    dismissProgressDialog();
                }

                // On failure the list keeps its previous chapters and only switches to its refresh
                // state.
                listView.showRefresh();
                listView.setEmptyViewRefresh();
                isRequesting=false;
            }

            @Override
            public void responseException(Exception e, Object extraData) {
                if (isFinishing()) {
                    return;
                }
                if (userClick) {
                    dismissProgressDialog();
                }

                listView.showRefresh();
                listView.setEmptyViewRefresh();
                isRequesting=false;
            }
        });
    }

    /**
     * Moves the list only when the player holds a book with this book's id and is not IDLE. index
     * counts rows until a chapter id matches, so a match on the third chapter gives
     * setSelection(2). With no match the scroll position stays unchanged.
     */
    private void scrollToCurChapter() {
        if (AudioPlayerManager.getInstance().getBook() != null && AudioPlayerManager.getInstance().getBook().getId() == mBook.getId()
                && AudioPlayerManager.getInstance().getState() != AudioPlayerManager.PlayState.IDLE) {
            int chapterId = AudioPlayerManager.getInstance().getChapter().getId();
            int index = 0;
            for (ModelAudioChapter chapter : mChapters) {
                if (chapter.getId() == chapterId) {
                    listView.setSelection(index);
                    break;
                } else {
                    index++;
                }
            }
        }
    }

    /**
     * If the tapped chapter is the one the player already holds for this book and the player is
     * not IDLE, only the player screen opens, without restarting playback. Otherwise playback
     * starts on the tapped chapter, passing the whole chapter list and 0L, and then the player
     * screen opens.
     */
    private void startPlay(int position) {
        if(AudioPlayerManager.getInstance().getBook()!=null&&AudioPlayerManager.getInstance().getChapter()!=null
                &&AudioPlayerManager.getInstance().getBook().getId()==mBook.getId()
                &&AudioPlayerManager.getInstance().getChapter().getId()==mChapters.get(position).getId()
                &&AudioPlayerManager.getInstance().getState()!= AudioPlayerManager.PlayState.IDLE){
            //如果当前正在播放，则跳转到播放界面
            BusinessUtil.gotoAudioPlayer(mActivityFrame);
            return;
        }

        ModelAudioChapter chapter = mChapters.get(position);

        AudioPlayerManager.getInstance().startPlay(mBook, chapter, mChapters, AudioPlayerManager.PlayType.BOOK, 0L);
        BusinessUtil.gotoAudioPlayer(mActivityFrame);
    }

    /**
     * State changes of single downloads do nothing here; only file-set changes redraw the list.
     */
    @Override
    public void onStateChanged(ModelDownloadFile model) {

    }

    @Override
    public void onFileChanged() {
        // Redraws every row so each one reflects the current set of download files.
        mAdapter.notifyDataSetChanged();
    }
}
