/*
 * Shows a paged list of novels for one channel, with a header of sort and completion-state filters
 * and, for channels that have a paired counterpart, a female/male switch. initOver attaches a
 * loading footer, fetches page 0 and may start a bottom ad. Every filter change or channel switch
 * goes through reset, which clears the shared book list and page counter, and then through
 * requestBooks. Each request records a tag built from the current filters and page, and responses
 * whose tag no longer matches are dropped. Ad views loaded through the GDT SDK are handed to the
 * list adapter and destroyed when the activity ends.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterBookList;
import com.renlavex.readernovel.asynctask.HttpGetNovelListByChannelId;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookType;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 书籍列表
 */
public class ActivityRecommendNovelListSort extends ActivityFrame {
    /**
     * The filter header is added as a list header, so it occupies position 0 and every book sits
     * one position after its index in mBooks.
     */
    private LoadMoreListView listView;

    /** 首次加载 */
    private View llLoadingFirst;
    /**
     * The message text inside the first-load footer; it stays invisible while loading and shows
     * the empty or failure text.
     */
    private TextView tvRefreshFirst;
    /**
     * Footer holding both the spinner and the message; it is attached while no page has arrived
     * and removed once a non-empty page does.
     */
    private View footerLoadingFirst;

    /** 子分类 */
    private ModelBookType subType;
    private LinearLayout llSubTypes;

    private TextView tvSortNew;
    private TextView tvSortMonthHot;
    private TextView tvSortHot;
    private TextView tvSortGood;

    public static final String END = "end";
    /**
     * Completion filter sent with every request: -1 for all states, 1 for the end button, 0 for
     * the not-end button, as set by the click handlers.
     */
    private int end;
    private TextView tvAllState;
    private TextView tvEnd;
    private TextView tvNotEnd;

    private List<ModelBook> mBooks;
    private AdapterBookList adapter;
    private View headerView;
    private String mChannelName;

    public static final String CHANNEL_NAME = "channelName";
    private String mChannelId;
    public static final String CHANNEL_ID = "channelId";

    /**
     * Pairs each channel id with its counterpart in both directions; a channel with no entry gets
     * no female/male switch.
     */
    private HashMap<String, String> mChannelIds;
    private View llState;
    /**
     * Server sort key; the default matches tvSortMonthHot being preselected in setValuesForViews.
     */
    private String sort = "month_hot_value";
    private Button btnFemale;
    private Button btnMale;
    private LinearLayout llBannerAd;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView, nativeExpressADView1, nativeExpressADView2;

    /**
     * Next page to request: it starts at 0, advances only on an accepted successful response and
     * goes back to 0 in reset.
     */
    private int pageIndex;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_recommend_novel_list);
    }

    @Override
    protected void initValues() {
        mChannelName = getIntent().getStringExtra(CHANNEL_NAME);
        mChannelId = getIntent().getStringExtra(CHANNEL_ID);
        // A missing extra yields -1, the all-states value.
        end = getIntent().getIntExtra(END, -1);
        mBooks = new ArrayList<>();
        // The adapter is built on mBooks itself, so the code mutates this list in place and calls
        // notifyDataSetChanged rather than replacing it.
        adapter = new AdapterBookList(mBooks, mActivityFrame);


        mChannelIds = new HashMap<>();
        initChannelIds();
    }


    @Override
    protected void initViews() {
        btnFemale = findViewById(R.id.btnFemale);
        btnMale = findViewById(R.id.btnMale);

        listView = (LoadMoreListView) findViewById(R.id.listView);
        llBannerAd = findViewById(R.id.llAd);

        // Inflated without a parent because ListView.addHeaderView supplies the layout context;
        // the header scrolls with the books.
        headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_book_list_filter, null);
        llSubTypes = (LinearLayout) headerView.findViewById(R.id.llSubTypes);
        tvSortNew = (TextView) headerView.findViewById(R.id.tvSortNew);
        tvSortMonthHot = (TextView) headerView.findViewById(R.id.tvSortMonthHot);
        tvSortHot = (TextView) headerView.findViewById(R.id.tvSortHot);
        tvSortGood = (TextView) headerView.findViewById(R.id.tvSortGood);
        tvNotEnd = (TextView) headerView.findViewById(R.id.tvNotEnd);
        tvEnd = (TextView) headerView.findViewById(R.id.tvEnd);
        tvAllState = (TextView) headerView.findViewById(R.id.tvAllState);
        llState = headerView.findViewById(R.id.llState);
        listView.addHeaderView(headerView);


        // Only inflated here; it is attached in initOver and reattached by every reset.
        footerLoadingFirst = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_book_list_loading_book, null);
        tvRefreshFirst = (TextView) footerLoadingFirst.findViewById(R.id.tvRefreshFirst);
        llLoadingFirst = footerLoadingFirst.findViewById(R.id.llLoadingFirst);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mChannelName);

        //初始化子分类
        llSubTypes.setVisibility(View.GONE);



        // 初始化排序
        tvSortMonthHot.setSelected(true);



        // 初始化完结状态
        if (end == 1) {
            // Only 1 selects tvEnd; every other value highlights tvAllState.
            tvEnd.setSelected(true);
        } else {
            tvAllState.setSelected(true);
        }


        // A channel without a counterpart hides both switch buttons; otherwise the buttons are
        // sized to show which side the current channel is on.
        if (mChannelIds.get(mChannelId) == null) {
            btnFemale.setVisibility(View.GONE);
            btnMale.setVisibility(View.GONE);
        } else {
            setLikeFemale();
        }

        // For these channel ids the completion-state row is hidden, so end keeps whatever value
        // came from the intent.
        if (mChannelId.equals("2") ||
                mChannelId.equals("3") ||
                mChannelId.equals("4") ||
                mChannelId.equals("5") ||
                mChannelId.equals("6") ||
                mChannelId.equals("7") ||
                mChannelId.equals("3002") ||
                mChannelId.equals("3003") ||
                mChannelId.equals("3004") ||
                mChannelId.equals("1001") ||
                mChannelId.equals("2001") ||
                mChannelId.equals("3001")) {
            llState.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        // 列表的监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and positions past mBooks.size() are footers, so both
                // are ignored. Example: with 20 books, position 1 opens mBooks[0], position 20
                // opens mBooks[19], position 21 returns.
                if (position > mBooks.size() || position < 1) {
                    return;
                }
                ModelBook book = mBooks.get(position - 1);

                Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
                intent.putExtra(ActivityBookDetail.BOOK, book);
                startActivity(intent);
            }
        });
        // The load-more footer asks for the next page using the current pageIndex and filters.
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void doLoadData() {
                requestBooks();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        //排序
        tvSortNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected sort does nothing, so it neither clears the list
                // nor sends a duplicate request.
                if (tvSortNew.isSelected()) {
                    return;
                }
                tvSortNew.setSelected(true);
                tvSortGood.setSelected(false);
                tvSortHot.setSelected(false);
                tvSortMonthHot.setSelected(false);

                // The new key is set before reset and requestBooks so the page-0 request and its
                // tag both use it.
                sort = "update_time";
                reset();
                requestBooks();
            }
        });
        tvSortHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvSortHot.isSelected()) {
                    return;
                }

                tvSortNew.setSelected(false);
                tvSortGood.setSelected(false);
                tvSortHot.setSelected(true);
                tvSortMonthHot.setSelected(false);

                sort = "read_count";
                reset();
                requestBooks();
            }
        });
        tvSortMonthHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvSortMonthHot.isSelected()) {
                    return;
                }
                tvSortNew.setSelected(false);
                tvSortGood.setSelected(false);
                tvSortHot.setSelected(false);
                tvSortMonthHot.setSelected(true);

                sort = "month_hot_value";
                reset();
                requestBooks();
            }
        });
        tvSortGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvSortGood.isSelected()) {
                    return;
                }
                tvSortNew.setSelected(false);
                tvSortGood.setSelected(true);
                tvSortHot.setSelected(false);
                tvSortMonthHot.setSelected(false);

                sort = "average_score";
                reset();
                requestBooks();
            }
        });

        //设置是否完本
        tvAllState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the sort buttons: ignore a repeated tap, update the selection,
                // set end, then reload from page 0.
                if (tvAllState.isSelected()) {
                    return;
                }
                tvEnd.setSelected(false);
                tvNotEnd.setSelected(false);
                tvAllState.setSelected(true);

                end = -1;
                reset();
                requestBooks();
            }
        });
        tvEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvEnd.isSelected()) {
                    return;
                }
                tvEnd.setSelected(true);
                tvNotEnd.setSelected(false);
                tvAllState.setSelected(false);

                end = 1;
                reset();
                requestBooks();
            }
        });
        tvNotEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvNotEnd.isSelected()) {
                    return;
                }
                tvEnd.setSelected(false);
                tvNotEnd.setSelected(true);
                tvAllState.setSelected(false);

                end = 0;
                reset();
                requestBooks();
            }
        });


        tvRefreshFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tvRefreshFirst.getText().toString().contains("点击重试")) {
                    return;
                }
                tvRefreshFirst.setVisibility(View.INVISIBLE);
                llLoadingFirst.setVisibility(View.VISIBLE);
                requestBooks();
            }
        });

        btnMale.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The male button acts only while the current channel is on the female side;
                // changeLikeFemale then swaps to the paired channel.
                if (!likeFemale())return;
                changeLikeFemale();
            }
        });

        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the male button: act only while the current channel is on the male
                // side.
                if (likeFemale())return;
                changeLikeFemale();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // Starts with the spinner visible and the message hidden until the first page succeeds,
        // comes back empty or fails.
        listView.addFooterView(footerLoadingFirst);
        tvRefreshFirst.setVisibility(View.INVISIBLE);
        llLoadingFirst.setVisibility(View.VISIBLE);

        requestBooks();

        loadBottomAd();
    }

    /**
     * Identifies the most recent request; callbacks compare their task's tag against it and ignore
     * anything older.
     */
    private String requestTag = "";
    private int requestSeq;

    private void requestBooks() {
        String subTypeId = null;
        if (subType != null) {
            subTypeId = subType.getId() + "";
        }
        // Example: sort month_hot_value, no subType, end -1, page 0 gives a tag starting
        // "month_hot_value_null_-1_0". The sequence number makes every request's tag different.
        requestTag = sort + "_" + subTypeId + "_" + end + "_" + pageIndex + "_" + (++requestSeq);
        // Requests pages of 20; that size is also the threshold below for offering another page.
        HttpGetNovelListByChannelId.runTask(requestTag, sort, pageIndex, 20, mChannelId, end, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> data, HttpRequestBaseTask<List<ModelBook>> task) {
                // The task is cast to HttpGetNovelListByChannelId to read back the tag it was
                // started with.
                String tag = ((HttpGetNovelListByChannelId) task).getRequestTag();
                if (!requestTag.equals(tag)) {
                    return;
                }

                // Rows are appended, and pageIndex advances only after the rows are added.
                mBooks.addAll(data);
                adapter.notifyDataSetChanged();
                pageIndex++;

                // The empty-result text is only seen while the first-load footer is still
                // attached, which means no earlier page in this filter set had rows.
                if (data.size() == 0) {
                    tvRefreshFirst.setText("没有符合条件的小说");
                    tvRefreshFirst.setVisibility(View.VISIBLE);
                    llLoadingFirst.setVisibility(View.GONE);
                } else {
                    listView.removeFooterView(footerLoadingFirst);
                }
                // A full page may have more after it. Example: 20 rows keep the load-more footer,
                // while 7 rows remove it and end the list.
                if (data.size() >= 20) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
            }

            @Override
            public void responseSuccess(List<ModelBook> data) {

            }

            @Override
            public void responseFailed(ModelHttpFailed error, Object obj) {
                // A stale failure is ignored. pageIndex is not advanced, so a later attempt asks
                // for the same page again.
                String tag = ((HttpGetNovelListByChannelId) obj).getRequestTag();
                if (!requestTag.equals(tag)) {
                    return;
                }
                listView.showRefresh();
                // With nothing loaded yet, the spinner is replaced by the failure text and
                // load-more is removed; with earlier pages present, only the list's refresh state
                // is shown.
                if (mBooks.size() == 0) {
                    listView.removeFooterLoadMore();
                    tvRefreshFirst.setText("加载失败,点击重试");
                    tvRefreshFirst.setVisibility(View.VISIBLE);
                    llLoadingFirst.setVisibility(View.GONE);
                }
            }

            @Override
            public void responseException(Exception error, Object obj) {
                // Exceptions are handled exactly like failed responses.
                String tag = ((HttpGetNovelListByChannelId) obj).getRequestTag();
                if (!requestTag.equals(tag)) {
                    return;
                }
                listView.showRefresh();
                if (mBooks.size() == 0) {
                    listView.removeFooterLoadMore();
                    tvRefreshFirst.setText("加载失败,点击重试");
                    tvRefreshFirst.setVisibility(View.VISIBLE);
                    llLoadingFirst.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns the current channel, which changes after a female/male switch.
     */
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Returns the list to its first-load state before a new filter or channel request.
     */
    private void reset() {
        mBooks.clear();
        pageIndex = 0;

        // Removing first makes sure the footer ends up attached exactly once, whether or not it
        // was still present; ListView.removeFooterView just returns false when it is absent.
        listView.removeFooterView(footerLoadingFirst);
        listView.addFooterView(footerLoadingFirst);
        tvRefreshFirst.setVisibility(View.INVISIBLE);

        llLoadingFirst.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        // Load-more is hidden so it cannot fire again until page 0 returns a full page.
        listView.removeFooterLoadMore();
    }

    /**
     * Each entry in the first block has a mirror in the second, so looking an id up twice returns
     * it. Example: "5" maps to "2" and "2" maps back to "5".
     */
    private void initChannelIds() {
        mChannelIds.put("31008", "32008");
        mChannelIds.put("31010", "32010");
        mChannelIds.put("5", "2");
        mChannelIds.put("6", "3");
        mChannelIds.put("7", "4");
        mChannelIds.put("1001", "2001");

        mChannelIds.put("32008", "31008");
        mChannelIds.put("32010", "31010");
        mChannelIds.put("2", "5");
        mChannelIds.put("3", "6");
        mChannelIds.put("4", "7");
        mChannelIds.put("2001", "1001");
    }

    /**
     * The active side gets 16sp text and the other side 14sp.
     */
    private void setLikeFemale() {
        if (likeFemale()) {
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            btnMale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnFemale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Callers reach this only when the switch is visible, so mChannelIds holds the current id. The
     * id is replaced before setLikeFemale and likeFemale read it.
     */
    private void changeLikeFemale() {
        mChannelId = mChannelIds.get(mChannelId);

        setLikeFemale();
        // Stores the new side through BusinessUtil, then reloads from page 0 for the new channel.
        BusinessUtil.setLikeFemale(likeFemale());

        reset();
        requestBooks();
    }

    /**
     * These ids count as the female side; every other id, including unpaired ones, counts as male.
     */
    private boolean likeFemale() {
        return mChannelId.equals("32008") ||
                mChannelId.equals("32010") ||
                mChannelId.equals("2") ||
                mChannelId.equals("3") ||
                mChannelId.equals("4") ||
                mChannelId.equals("2001");
    }

    /**
     * Each of the four checks below can skip the ad entirely; otherwise one network is picked by
     * weighted random choice.
     */
    private void loadBottomAd() {
        if (GlobalManager.getInstance().isAppAudit()) {
            return;
        }
        if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) {
            return;
        }
        if (!GlobalManager.getInstance().isExpired()) {
            return;
        }

        if (GdtUtil.isPardon()) {
            return;
        }

        // A missing or non-numeric config value leaves that weight at its default of 1.
        String flowGdt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
        String flowTt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");
        int flowGdtInt = 1;
        int flowTtInt = 1;
        try {
            flowGdtInt = Integer.valueOf(flowGdt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            flowTtInt = Integer.valueOf(flowTt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.writeLog("GdtUtil", "flowGdtInt=" + flowGdtInt);
        LogUtil.writeLog("GdtUtil", "flowTtInt=" + flowTtInt);

        // A total of 0 means no ad; the check also keeps Random.nextInt away from a bound of 0,
        // which it rejects.
        int weight = flowGdtInt + flowTtInt;
        if (weight == 0) {
            return;
        }

        Random random = new Random();
        // Example: flowGdt 3 and flowTt 1 give a weight of 4. abs is then 0 to 3, and only abs 0
        // picks the Tt path, so GDT is picked three times in four.
        int abs = random.nextInt(weight);

        if (abs < flowTtInt) {
            loadTtBottomAd();
        } else {
            loadGdtBottomAd();
        }
    }

    private void loadGdtBottomAd(){
        // Only one NativeExpressAD is created per activity; later calls return at once.
        if (nativeExpressAD != null) {
            return;
        }
        MyApp.mInstance.initGDT(true);
        LogUtil.writeLog("GdtUtil", "gdt loadBottomAd");
        // Requests full-width ads whose height adapts to the content.
        nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", "gdt onNoAD");
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adViewList) {
                // Views from an earlier load are destroyed before the fields are reassigned.
                if (adViewList != null && adViewList.size() > 0) {
                    LogUtil.writeLog("GdtUtil", "gdt onADLoaded " + adViewList.size());
                    if (nativeExpressADView!=null) {
                        nativeExpressADView.destroy();
                    }
                    if (nativeExpressADView1 != null) {
                        nativeExpressADView1.destroy();
                    }
                    if (nativeExpressADView2 != null) {
                        nativeExpressADView2.destroy();
                    }

                    // Fills the three slots by how many views arrived, rendering each one it
                    // assigns.
                    if (adViewList.size()==3){
                        nativeExpressADView = adViewList.get(0);
                        nativeExpressADView.render();

                        nativeExpressADView1 = adViewList.get(1);
                        nativeExpressADView1.render();

                        nativeExpressADView2 = adViewList.get(2);
                        nativeExpressADView2.render();
                    }else if (adViewList.size()==2){
                        nativeExpressADView = adViewList.get(0);
                        nativeExpressADView.render();

                        nativeExpressADView1 = adViewList.get(1);
                        nativeExpressADView1.render();
                    }else {
                        nativeExpressADView = adViewList.get(0);
                        nativeExpressADView.render();
                    }

                    // All three fields are passed even when fewer ads arrived, so the adapter can
                    // receive null slots.
                    adapter.setNativeExpressADView(nativeExpressADView);
                    adapter.setNativeExpressADView1(nativeExpressADView1);
                    adapter.setNativeExpressADView2(nativeExpressADView2);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
            }
        });
        // Asks for up to 3 ads, matching the three view slots.
        nativeExpressAD.loadAD(3);
    }

    private TTNativeExpressAd ttAd;
    private TTNativeExpressAd ttAd1;
    private TTNativeExpressAd ttAd2;
    private View ttAdView;
    private View ttAdView1;
    private View ttAdView2;
    private void loadTtBottomAd() {
    }

    /**
     * Destroys and clears each GDT view that was loaded, then destroys any Tt ads that were set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if (nativeExpressADView1 != null) {
            nativeExpressADView1.destroy();
            nativeExpressADView1 = null;
        }
        if (nativeExpressADView2 != null) {
            nativeExpressADView2.destroy();
            nativeExpressADView2 = null;
        }


        if (ttAd != null) {
            ttAd.destroy();
        }
        if (ttAd1 != null) {
            ttAd1.destroy();
        }
        if (ttAd2 != null) {
            ttAd2.destroy();
        }
    }
}
