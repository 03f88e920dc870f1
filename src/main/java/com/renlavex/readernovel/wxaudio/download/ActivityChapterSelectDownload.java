/*
 * Lets the user pick chapters of one audio book and queue them for download, buying any paid ones
 * first. On start the activity fetches the whole chapter list into mChapters, a list it shares
 * with the adapter, and the adapter's selection set is the state that the item clicks, select-all,
 * the count prompt and both download paths read and change. startDownload splits the selection: if
 * nothing needs buying, it goes straight to DownloadManager. Otherwise the user confirms, a
 * purchase request fills in audio URLs, and the selection is then queued. The activity listens to
 * DownloadManager and AccountManager between setListeners and onDestroy so the rows redraw when
 * download state or the bound account changes.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.readernovel.wxaudio.AdapterAudioChapterListSelectDownload;
import com.renlavex.readernovel.wxaudio.http.HttpBuyAudioChapters;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioChapterList;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityCheckInWx;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for choosing chapters of the book passed under BOOK and sending them to DownloadManager,
 * with a purchase step for chapters that have a price but no audio URL.
 */
public class ActivityChapterSelectDownload extends ActivityFrame implements DownloadManager.OnDownloadListener, AccountManager.OnBindListener {
    private LoadMoreListView listView;
    private Button btnDownload;
    private TextView tvPrompt;
    private TextView tvSelectAll;

    private AdapterAudioChapterListSelectDownload mAdapter;
    /**
     * The same list instance is handed to the adapter in initValues and is only ever cleared and
     * refilled, never replaced, so the adapter always sees its contents.
     */
    private List<ModelAudioChapter> mChapters;

    private ModelAudioBook mBook;

    public static final String BOOK = "book";

    /**
     * Set while a chapter-list request is in flight, so repeated load triggers start only one
     * request; every response path clears it.
     */
    private boolean isRequesting;

    /**
     * The latest purchase task; its callbacks compare against it and ignore responses that belong
     * to any other task.
     */
    private HttpBuyAudioChapters mHttpBuyAudioChapters;

    /**
     * Chapters awaiting purchase, keyed by chapter id; startDownload fills it and the purchase
     * success handler uses it to copy returned audio URLs onto the selected chapter objects.
     */
    private HashMap<Integer, ModelAudioChapter> mNeedPayChapters;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_audio_activity_chapter_list_select_download);
    }

    @Override
    protected void initValues() {
        mBook = (ModelAudioBook) getIntent().getSerializableExtra(BOOK);
        mChapters = new ArrayList<>();
        mAdapter = new AdapterAudioChapterListSelectDownload(mChapters, mActivityFrame);
        mAdapter.setBook(mBook);

        mNeedPayChapters = new HashMap<>();
    }

    @Override
    protected void initViews() {
        btnDownload = (Button) findViewById(R.id.btnDownload);
        tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mBook.getName());
        btnBack.setVisibility(View.VISIBLE);

        tvPrompt.setText("");

        // The tag holds the select-all state, 0 for off and 1 for on, and the click listener reads
        // and flips it.
        tvSelectAll.setTag(0);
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
                // Reloads the full list; if a request is already running, the isRequesting guard
                // makes this call a no-op.
                requestChapterList(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on any row at or past the end of the loaded chapters is ignored.
                if (position >= mChapters.size()) {
                    return;
                }
                if (mAdapter.getSelectedChapters().contains(mChapters.get(position))) {
                    mAdapter.getSelectedChapters().remove(mChapters.get(position));
                } else {
                    // Chapters DownloadManager already has cannot be selected, but a selected
                    // chapter can always be deselected.
                    if (!DownloadManager.getInstance().isExist(mChapters.get(position))) {
                        mAdapter.getSelectedChapters().add(mChapters.get(position));
                    }
                }
                mAdapter.notifyDataSetChanged();
                setChapterCount();
            }
        });

        tvSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all adds only chapters DownloadManager does not already have; clearing
                // removes every loaded chapter from the selection.
                if ((int) tvSelectAll.getTag() == 0) {
                    tvSelectAll.setTag(1);
                    tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wx_checkbox_selected_white, 0);
                    for (ModelAudioChapter chapter : mChapters) {
                        if (!DownloadManager.getInstance().isExist(chapter)) {
                            mAdapter.getSelectedChapters().add(chapter);
                        }
                    }
                } else {
                    tvSelectAll.setTag(0);
                    tvSelectAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wx_checkbox_unselected_white, 0);
                    mAdapter.getSelectedChapters().removeAll(mChapters);
                }
                mAdapter.notifyDataSetChanged();
                setChapterCount();
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        // Registered here and removed in onDestroy, so the download and bind callbacks below run
        // only while the activity lives.
        DownloadManager.getInstance().getDownloadListeners().add(this);
        AccountManager.getInstance().getBindListeners().add(this);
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
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().getDownloadListeners().remove(this);
        AccountManager.getInstance().getBindListeners().remove(this);
    }

    private void requestChapterList(final boolean userClick) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        if (userClick) {
            showProgressDialog("正在刷新目录...", null);
        } else {
            listView.setEmptyViewPbLoading();
        }
        // One request fetches the chapter list, which then replaces mChapters as a whole rather
        // than being appended page by page.
        HttpGetAudioChapterList.runTask(0,10000,mBook.getId(), 0, false, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {
            @Override
            public void responseSuccess(List<ModelAudioChapter> list) {
            }

            @Override
            public void responseSuccess(List<ModelAudioChapter> list, HttpRequestBaseTask<List<ModelAudioChapter>> requestBaseTask) {
                // Responses that arrive after the activity is finishing are dropped without
                // touching views.
                if (isFinishing()) return;

                if (userClick) {
                    dismissProgressDialog();
                }

                mChapters.clear();
                mChapters.addAll(list);
                mAdapter.notifyDataSetChanged();

                listView.setEmptyViewEmpty();
                // The title changes from the book name to a chapter count taken from the returned
                // list size.
                tvTitle.setText("目录列表(共" + list.size() + "章)");

                scrollToCurChapter();
                setChapterCount();

                // Cleared only after the list and prompt are updated; if any path skipped this,
                // later refreshes would be blocked for good.
                isRequesting = false;
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object o) {
                if (isFinishing()) return;
                if (userClick) {
                    dismissProgressDialog();
                }

                // On failure or exception the list shows its refresh state so the user can trigger
                // doLoadData again.
                listView.showRefresh();
                listView.setEmptyViewRefresh();

                isRequesting = false;
            }

            @Override
            public void responseException(Exception e, Object o) {
                if (isFinishing()) return;
                if (userClick) {
                    dismissProgressDialog();
                }

                listView.showRefresh();
                listView.setEmptyViewRefresh();

                isRequesting = false;
            }
        });
    }

    private void scrollToCurChapter() {
        // Scrolls only when the player holds this same book and is not idle; the row index is the
        // position of the chapter whose id matches the playing one, and if none matches the list
        // stays where it is.
        if (AudioPlayerManager.getInstance().getBook() != null && AudioPlayerManager.getInstance().getBook().getId() == mBook.getId()) {
            if (AudioPlayerManager.getInstance().getState() != AudioPlayerManager.PlayState.IDLE) {
                int id = AudioPlayerManager.getInstance().getChapter().getId();
                int index = 0;
                for (ModelAudioChapter chapter : mChapters) {
                    if (chapter.getId() == id) {
                        listView.setSelection(index);
                        return;
                    }
                    index++;
                }
            }
        }
    }

    /**
     * With an empty selection it only shows a toast. Free selections are queued at once; paid ones
     * require login and a confirm dialog before purchase.
     */
    private void startDownload() {
        if (mAdapter.getSelectedChapters().size() == 0) {
            MethodsUtil.showToast("请选择要下载的章节");
            return;
        }

        List<ModelAudioChapter> selectedChapters = mAdapter.getSelectedChapters();

        mNeedPayChapters.clear();

        int buyCount = 0;
        String ids = "";
        int price = 0;

        for (ModelAudioChapter chapter : selectedChapters) {
            // A chapter needs buying when its price is above 0 and its audio URL is empty. For
            // example, selected chapters 12 (price 3) and 40 (price 5) with no URLs give buyCount
            // 2, price 8 and ids "12#40".
            if (chapter.getPrice() > 0 && chapter.getAudioUrl().length() == 0) {
                ++buyCount;
                price += chapter.getPrice();
                if (ids.length() == 0) {
                    ids += chapter.getId();
                } else {
                    ids += "#" + chapter.getId();
                }

                mNeedPayChapters.put(chapter.getId(), chapter);
            }
        }

        if (buyCount == 0) {
            // The whole selection is queued and then cleared, so the prompt and button fall back
            // to zero.
            DownloadManager.getInstance().addDownloadFile(mBook, selectedChapters);
            mAdapter.getSelectedChapters().clear();
            setChapterCount();
            MethodsUtil.showToast("已加入下载");
            return;
        } else {
            // Purchase requires a logged-in user; without one, the login prompt shows and nothing
            // is queued.
            if (AccountManager.getInstance().getUserInfo() == null) {
                AccountManager.promptLogin(mActivityFrame);
                return;
            }
        }

        // A final copy so the dialog's click listener can capture the id string.
        final String tempChapterIds = ids;

        String prompt = "你选中的章节其中有 " + buyCount + " 章需要购买后才能下载，共需 " + price + "  阅币，你确定要购买吗?";

        // Only the confirm button starts the purchase; cancel leaves both the selection and
        // mNeedPayChapters as they are.
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startBuyChaptersRequest(tempChapterIds);
            }
        }, "取消", null, true);
    }

    /**
     * Uses the same paid-chapter test and price sum as startDownload, so the prompt matches the
     * confirmation dialog; the total shown is the book's chapter count, not the loaded list size.
     */
    public void setChapterCount() {
        int buyCount = 0;
        int price = 0;
        for (ModelAudioChapter chapter : mAdapter.getSelectedChapters()) {
            if (chapter.getPrice() > 0 && chapter.getAudioUrl().length() == 0) {
                ++buyCount;
                price += chapter.getPrice();
            }
        }

        // The font tags color each number; Html.fromHtml turns the markup into styled text for the
        // TextView.
        String str = "共 <font color=\"#ff8400\">" + mBook.getChapterCount() + "</font> 章,已选择 <font color=\"#ff8400\">" + mAdapter.getSelectedChapters().size() + "</font> 章";
        if (buyCount > 0) {
            str += ",其中 <font color=\"#ff8400\">" + buyCount + "</font> 章需要购买,共需 <font color=\"#ff8400\">" + price + "</font> 阅币";
        }

        tvPrompt.setText(Html.fromHtml(str));
        btnDownload.setText("下载(" + mAdapter.getSelectedChapters().size() + ")");
    }

    @Override
    public void onStateChanged(ModelDownloadFile file) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * After an account bind, the loaded list and selection are dropped and the list is fetched
     * again, so the screen is empty until the new response arrives.
     */
    @Override
    public void bindSuccess() {
        mChapters.clear();
        mAdapter.getSelectedChapters().clear();
        mAdapter.notifyDataSetChanged();
        setChapterCount();
        requestChapterList(false);
    }

    /**
     * The task is stored in mHttpBuyAudioChapters before any callback can run, and each handler
     * checks it, so only responses to the latest purchase request act on the screen.
     */
    public void startBuyChaptersRequest(String ids) {
        showProgressDialog("正在发送请求...", false, null);
        mHttpBuyAudioChapters = HttpBuyAudioChapters.runTask(ids, mBook.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelAudioChapter>>() {
            @Override
            public void responseSuccess(List<ModelAudioChapter> list) {
            }

            @Override
            public void responseSuccess(List<ModelAudioChapter> list, HttpRequestBaseTask<List<ModelAudioChapter>> requestBaseTask) {
                if (isFinishing()) return;
                // Success compares the task argument, while the failure and exception handlers
                // compare the extra Object argument with the same field.
                if (mHttpBuyAudioChapters != requestBaseTask) return;

                dismissProgressDialog();

                // Returned URLs are written onto the selected chapter objects found through
                // mNeedPayChapters, so the list passed to DownloadManager below carries them;
                // returned chapters with no map entry are skipped.
                for (ModelAudioChapter chapter : list) {
                    ModelAudioChapter mapChapter = mNeedPayChapters.get(chapter.getId());
                    if (mapChapter != null) {
                        mapChapter.setAudioUrl(chapter.getAudioUrl());
                    }
                }

                // The whole selection is queued, both the just-bought and the free chapters, and
                // then cleared.
                DownloadManager.getInstance().addDownloadFile(mBook, mAdapter.getSelectedChapters());
                mAdapter.getSelectedChapters().clear();
                mAdapter.notifyDataSetChanged();
                setChapterCount();

                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "已加入下载", "知道了", null, true);
            }

            @Override
            public void responseFailed(ModelHttpFailed modelHttpFailed, Object o) {
                if (isFinishing()) return;
                if (mHttpBuyAudioChapters != o) return;

                dismissProgressDialog();

                String msg = modelHttpFailed.getValue();
                // An insufficient-balance message is split on '#'; the current balance is stored
                // on the user info, and the user is offered buying coins or claiming them.
                if (msg != null && msg.contains("阅币余额不足")) {
                    // message#current balance#total required
                    String[] array = msg.split("#");
                    String prompt = array[0];
                    Double leftCoin = Double.valueOf(array[1]);
                    AccountManager.getInstance().getUserInfo().setCoin(leftCoin);
                    msg = prompt + "，当前阅币余额" + leftCoin + "，总共需要" + array[2] + "阅币";
                    DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "购买阅币", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BusinessUtil.showBuyCoinDialog(mActivityFrame);
                        }
                    }, "领取阅币", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Claiming coins opens the check-in screen for a bound account;
                            // otherwise it prompts login.
                            if (BusinessUtil.isBindAccount()) {
                                Intent intent = new Intent(mActivityFrame, ActivityCheckInWx.class);
                                startActivity(intent);
                            } else {
                                AccountManager.promptLogin(mActivityFrame);
                            }
                        }
                    }, true);
                } else {
                    // Appending an empty string turns a null message into the text "null" instead
                    // of passing null to the dialog.
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", msg + "", "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object o) {
                if (isFinishing()) return;
                if (mHttpBuyAudioChapters != o) return;

                dismissProgressDialog();

                // An exception shows its message with the same null-to-text handling.
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", e.getMessage() + "", "知道了", null, true);
            }
        });
    }
}
