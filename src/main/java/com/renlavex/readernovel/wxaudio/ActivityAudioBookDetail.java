/*
 * Shows the detail page of one audio book passed in through the intent, then fetches fresh details
 * from the server and redraws. initValues reads the book and any hot comments from the extras and
 * wraps the comment list in an adapter that shares it. setValuesForViews fills every view from
 * mBook and runs again whenever a newer book arrives. initOver may show a last-play record bar for
 * a book the player does not currently hold, then starts the detail request; pull-to-refresh
 * starts the same request, and a flag stops requests from overlapping. The buttons pass mBook to
 * playback, the chapter list, download, the comments screen and the local shelf table.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.MyListView;
import com.renlavex.readernovel.control.RateControl;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.StringUtil;
import com.renlavex.readernovel.wxaudio.download.ActivityChapterSelectDownload;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioBookDetailById;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBookComment;
import com.renlavex.readernovel.wxaudio.model.ModelPlayHistory;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityAudioBookDetail extends ActivityFrame {
    /**
     * Intent extra key for the serialized ModelAudioBook this screen shows; the literal "book"
     * passed by the listeners below is the same key.
     */
    public static String BOOK = "book";
    /**
     * Intent extra key for a serialized list of hot comments; when it is absent, the screen starts
     * with an empty list.
     */
    public static String HOT_COMMENT = "hotComment";

    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView llScrollView;

    private ImageView ivBookCover, ivVipNovelFlag;
    private TextView tvAuthor, tvAnchor, tvState, tvScore, tvLastUpdateTime, tvInfo, tvDisplay, tvGotoAllComment,
            tvMenuChapterCount;
    private RateControl rateControl;
    private TextView tvBookName;

    private MyListView listViewComment;
    private LinearLayout llMenu;
    private ProgressBar pbLoading;

    private TextView btnStartRead, btnDownload, btnAddToShelf, btnTxtBook;

    private ModelAudioBook mBook;
    /**
     * Holds the four-line shortened overview built in checkContentLen; the collapse branch of the
     * toggle puts tvInfo back to this text.
     */
    private String mShortInfo = "";
    private AdapterAudioBookCommentsList adapterComment;
    /**
     * The comment adapter reads this same list instance, so a refresh edits it in place instead of
     * assigning a new list.
     */
    private List<ModelAudioBookComment> mHotComments;
    /**
     * True while a detail request is in flight; every response path clears it so that a later
     * refresh can run.
     */
    private boolean isRequestingBookDetail;

    private ImageView ivPlay;
    private View playRecord, ivClosePlayRecord;
    private View llPlayRecord;
    private TextView tvRecordChapter;
    private ImageView ivContinuePlay;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_audio_activity_book_detail);
    }

    @Override
    protected void initValues() {
        // mBook must be non-null from here on, because setValuesForViews and every listener use it
        // without a null check.
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        mHotComments = (List<ModelAudioBookComment>) getIntent().getSerializableExtra(HOT_COMMENT);
        if (mHotComments == null) {
            mHotComments = new ArrayList<>();
        }
        // The adapter gets the list itself, so notifyDataSetChanged after an in-place edit is
        // enough to redraw the comments.
        adapterComment = new AdapterAudioBookCommentsList(mHotComments, mActivityFrame);
    }

    @Override
    protected void initViews() {
        ivPlay = findViewById(R.id.ivPlay);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        llScrollView = (ScrollView) findViewById(R.id.llScrollView);
        ivBookCover = (ImageView) findViewById(R.id.ivBookCover);
        ivVipNovelFlag = (ImageView) findViewById(R.id.ivVipNovelFlag);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
        tvAnchor = findViewById(R.id.tvAnchor);
        tvState = (TextView) findViewById(R.id.tvState);

        rateControl = (RateControl) findViewById(R.id.rateControl);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvBookName = (TextView) findViewById(R.id.tvBookName);
        tvLastUpdateTime = (TextView) findViewById(R.id.tvLastUpdateTime);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvDisplay = (TextView) findViewById(R.id.tvDisplay);
        listViewComment = findViewById(R.id.listView);

        llMenu = findViewById(R.id.llMenu);
        tvMenuChapterCount = findViewById(R.id.tvMenuChapterCount);

        tvGotoAllComment = findViewById(R.id.tvGotoAllComment);
        pbLoading = findViewById(R.id.pbLoading);

        btnStartRead = findViewById(R.id.btnStartRead);
        btnDownload = findViewById(R.id.btnDownload);
        btnAddToShelf = findViewById(R.id.btnAddToShelf);
        btnTxtBook = findViewById(R.id.btnTxtBook);

        playRecord = findViewById(R.id.playRecord);
        llPlayRecord = findViewById(R.id.llPlayRecord);
        ivContinuePlay = findViewById(R.id.ivContinuePlay);
        ivClosePlayRecord = findViewById(R.id.ivClosePlayRecord);

        tvRecordChapter = findViewById(R.id.tvRecordChapter);
    }


    @Override
    protected void setValuesForViews() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        MethodsUtil.setBookCoverImage(mBook.getName(), mBook.getCoverImage(), ivBookCover);
        tvBookName.setText(mBook.getName());
        tvAuthor.setText("作者: " + mBook.getAuthor());
        tvAnchor.setText("主播: " + mBook.getAnchor());
        // The state line is the finished or serial label, a full-width space, then the chapter
        // count; for example end 1 with 120 chapters gives the finished label followed by 120 and
        // the chapter suffix.
        String state = "";
        if (mBook.getEnd() == 1) {
            state += "完结";
        } else {
            state += "连载";

        }
        state += "　" + mBook.getChapterCount() + "章";
        tvState.setText(state);

        tvLastUpdateTime.setText("更新于" + MethodsUtil.formatTimeToString(mBook.getUpdateTime()));
        // Fills the overview only while tvInfo is empty, so a second run after a refresh keeps the
        // collapsed or expanded text on screen instead of cutting it again.
        if (tvInfo.getText().toString().length() == 0) {
            tvInfo.setText(mBook.getOverView());
            checkContentLen();
        }

        // The average score is doubled for the rating control and the label; for example 4.3 sets
        // the control to 8 through the int cast and the label shows 8.6.
        rateControl.setScore((int) (mBook.getAvScore() * 2));
        tvScore.setText(String.format("%.1f分", mBook.getAvScore() * 2));
        tvMenuChapterCount.setText("共" + mBook.getChapterCount() + "章 >");

        // The shelf label comes from BookDao, looked up with a ModelBook built from this audio
        // book, so it reflects local storage rather than server data.
        ModelBook book = new ModelBook(mBook);
        if (BookDao.getInstance().isExist(book.getBookId())) {
            btnAddToShelf.setText("取消收藏");
        } else {
            btnAddToShelf.setText("收 藏");
        }

        // The button for the linked text book is shown only for a positive txtBookId; zero or less
        // hides it.
        if (mBook.getTxtBookId() <= 0) {
            btnTxtBook.setVisibility(View.GONE);
        } else {
            btnTxtBook.setVisibility(View.VISIBLE);
        }

        // vipFree 1 and 2 each pick a different flag icon; any other value hides the flag.
        if (mBook.getVipFree() == 1) {
            ivVipNovelFlag.setVisibility(View.VISIBLE);
            ivVipNovelFlag.setImageResource(R.drawable.wx_icon_vip_novel_flag);
        } else if (mBook.getVipFree() == 2) {
            ivVipNovelFlag.setVisibility(View.VISIBLE);
            ivVipNovelFlag.setImageResource(R.drawable.wx_icon_buy_novel_flag);
        } else {
            ivVipNovelFlag.setVisibility(View.GONE);
        }

        // On the 0–255 drawable alpha scale, 50 leaves the record bar's background mostly
        // transparent.
        llPlayRecord.getBackground().setAlpha(50);
    }

    @Override
    protected void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateBookDetail();
            }
        });

        tvDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle keeps its state in the label text: the expand label means the text is
                // collapsed, so a click shows the full overview; otherwise it goes back to
                // mShortInfo.
                if (tvDisplay.getText().equals("展开全部")) {
                    tvInfo.setText(mBook.getOverView());
                    tvDisplay.setText("收 起");
                } else {
                    tvInfo.setText("" + mShortInfo);
                    tvDisplay.setText("展开全部");
                }
            }
        });
        listViewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        tvGotoAllComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityAudioBookComments.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });

        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityAudioChapterList.class);
                intent.putExtra("book", mBook);
                // Passes the forceUpdate flag with the book so the chapter list screen receives
                // both extras.
                intent.putExtra("forceUpdate", true);
                startActivity(intent);
            }
        });
        ivBookCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnStartRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.playAudioBook(mBook, mActivityFrame);
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityChapterSelectDownload.class);
                intent.putExtra("book", mBook);
                startActivity(intent);
            }
        });
        btnAddToShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelBook book = new ModelBook(mBook);
                // The button label stands for the shelf state: the collect label means the book is
                // not on the shelf yet.
                if (btnAddToShelf.getText().toString().equals("收 藏")) {
                    btnAddToShelf.setText("取消收藏");
                    // The label changes before this check, so a book that is already stored is
                    // left as it is but still shows as collected.
                    if (BookDao.getInstance().isExist(book.getBookId())) {
                        return;
                    }
                    book.setLastReadTime(System.currentTimeMillis());
                    BookDao.getInstance().addBook(book);
                } else {
                    btnAddToShelf.setText("收 藏");
                    // The other label removes the row keyed by the same book id through
                    // deleteHistory.
                    BookDao.getInstance().deleteHistory(book.getBookId());
                }
            }
        });

        btnTxtBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.requestBookInfo(mActivityFrame, mBook.getTxtBookId());
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.playAudioBook(mBook, mActivityFrame);
            }
        });

        playRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击整个播放记录条不收不做任何操作
            }
        });

        ivContinuePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.playAudioBook(mBook, mActivityFrame);
                playRecord.setVisibility(View.GONE);
            }
        });

        ivClosePlayRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRecord.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listViewComment.setAdapter(adapterComment);
    }

    @Override
    protected void initOver() {
        // The record bar is offered only when the player holds no book or a different one, since
        // the book already playing needs no resume prompt.
        if (AudioPlayerManager.getInstance().getBook() == null ||
                AudioPlayerManager.getInstance().getBook().getId() != mBook.getId()) {
            getHistory();
            // Hides the record bar 20 seconds after the screen opens if the user has not dismissed
            // it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playRecord.setVisibility(View.GONE);
                }
            }, 20 * 1000);
        }

        // Always fetches fresh details, whether or not a play record was found.
        updateBookDetail();
    }

    private void getHistory() {
        // With no stored history for this book id, the record bar keeps its visibility from the
        // layout.
        ModelPlayHistory history = PlayHistoryDao.getInstance().getHistory(mBook.getId());
        if (history != null) {
            String content = "";
            content += history.getLastPlayChapterTitle();
            // The record text is the chapter title, two dashes, then the last play position
            // formatted by StringUtil.formatSongTime.
            content += "--" + StringUtil.formatSongTime(history.getLastPlayPos()) + "";
            tvRecordChapter.setText(content);
            playRecord.setVisibility(View.VISIBLE);
        }
    }

    private void updateBookDetail() {
        // Returns at once while a request is pending, so a pull-to-refresh during the first load
        // starts no second request.
        if (isRequestingBookDetail) {
            return;
        }
        isRequestingBookDetail = true;
        HttpGetAudioBookDetailById.runTask(mBook.getId(), false, new HttpRequestBaseTask.OnHttpRequestListener<ModelAudioBook>() {
            @Override
            public void responseSuccess(ModelAudioBook book) {

            }

            @Override
            public void responseSuccess(ModelAudioBook book, HttpRequestBaseTask<ModelAudioBook> task) {
                // Once the activity is finishing, the response touches no views; the flag then
                // stays set, which has no effect on a closing screen.
                if (isFinishing()) {
                    return;
                }

                HttpGetAudioBookDetailById t = (HttpGetAudioBookDetailById) task;
                // Replaces the hot comments in place with the ones the task parsed, keeping the
                // list the adapter already holds.
                mHotComments.clear();
                mHotComments.addAll(t.getHotComment());
                adapterComment.notifyDataSetChanged();

                pbLoading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                isRequestingBookDetail = false;

                // The scroll is posted so that it runs after the current message, once the new
                // comment rows have been laid out.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        llScrollView.scrollTo(0, 0);
                    }
                });

                // A null book keeps the one from the intent; otherwise the newer book replaces it
                // and every view is filled again.
                if (book != null) {
                    mBook = book;
                    setValuesForViews();
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed error, Object input) {
                if (isFinishing()) {
                    return;
                }

                // Failure and exception paths only end the loading state and keep the book and
                // comments already on screen.
                pbLoading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                isRequestingBookDetail = false;
            }

            @Override
            public void responseException(Exception e, Object input) {
                if (isFinishing()) {
                    return;
                }

                pbLoading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                isRequestingBookDetail = false;
            }
        });
    }

    // Cuts the overview down to its first four lines when it is longer
    private void checkContentLen() {
        // Posted because getLineCount and getLayout need tvInfo to be laid out with the new text
        // first.
        tvInfo.post(new Runnable() {
            @Override
            public void run() {
                // Character count above which the fourth line is cut further so the ellipsis fits.
                int lineContentNum = 14;
                mShortInfo = "";
                if (tvInfo.getLineCount() > 4) {
                    for (int i = 0; i < 4; i++) {
                        // Takes each of the first four laid-out lines as a slice of the text,
                        // using the layout's line offsets.
                        int lineStart = tvInfo.getLayout().getLineStart(i);
                        int lineEnd = tvInfo.getLayout().getLineEnd(i);
                        String mContent = tvInfo.getText().toString().substring(lineStart, lineEnd);
                        if (i == 3) {
                            // The fourth line loses its trailing newline; if it is still longer
                            // than 14 characters, 7 are dropped and an ellipsis added, so a
                            // 20-character line keeps 13 characters.
                            mContent = mContent.endsWith("\n") ? mContent.substring(0, mContent.length() - 1) : mContent;
                            if (mContent.length() > lineContentNum) {
                                mContent = mContent.substring(0, mContent.length() - lineContentNum / 2) + "...";
                            }
                        }
                        mShortInfo += mContent;
                    }
                    tvInfo.setText(mShortInfo);
                    // The expand label appears only when the overview was cut, so an overview of
                    // four lines or fewer has no toggle.
                    tvDisplay.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
