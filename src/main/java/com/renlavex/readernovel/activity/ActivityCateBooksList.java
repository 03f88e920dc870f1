/*
 * Shows a paged list of books for the category passed in the intent, with a scrolling header that
 * filters by sort order, sub-type and completion state. Every filter change calls reset(), which
 * empties the list and returns to page 0, and then calls requestBooks(). Each request is tagged
 * with its sort, sub-type, state and page, and the callbacks drop any response whose tag no longer
 * equals requestTag, so results from a superseded filter never reach the list. Reaching the
 * load-more footer fetches the next page, and a first-load footer shows progress, a no-results
 * notice or a retry prompt. After the first request a bottom banner ad may be loaded from one of
 * two providers, picked by weights from online config.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterBookList;
import com.renlavex.readernovel.asynctask.HttpGetBestNovelList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookType;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 分类小说列表页面
 */
public class ActivityCateBooksList extends ActivityFrame {

    /**
     * Intent extra key for the ModelBookType to show. initValues reads it, and later code uses
     * mCate without a null check, so callers must always supply it.
     */
    public static final String CATE = "cate";
    private ModelBookType mCate;
    private LoadMoreListView listView;
    private ArrayList<ModelBook> mBooks;
    private AdapterBookList adapter;
    /**
     * Zero-based page for the next request. It grows only after a success whose tag is current,
     * and reset() sets it back to 0.
     */
    private int pageIndex;
    /**
     * Sort key sent to the server. It starts as month_hot_value to match tvSortMonthHot, which
     * setValuesForViews selects by default.
     */
    private String sort = "month_hot_value";
    /**
     * Completion filter sent with each request: -1 for all, 1 when tvEnd is chosen, 0 when
     * tvNotEnd is chosen.
     */
    private int end = -1;
    private View headerView;
    /**
     * Footer used while a filter's first page loads. It holds both the spinner (llLoadingFirst)
     * and the text tvRefreshFirst, which shows either the empty notice or the retry prompt.
     */
    private View footerLoadingFirst;
    /**
     * Chosen sub-type, or null for all sub-types. It is included in both the request and the
     * filter summary.
     */
    private ModelBookType subType;
    private LinearLayout llSubTypes;
    private TextView tvSortNew;
    private TextView tvSortHot;
    private TextView tvSortMonthHot;
    private TextView tvAllState;
    private TextView tvEnd;
    private TextView tvNotEnd;
    private LinearLayout llFilter;
    private TextView tvAllType;
    private TextView tvSortGood;
    private TextView tvFilter;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private TTNativeExpressAd ttAd;
    private LinearLayout llBannerAd;
    private TextView tvRefreshFirst;
    private View llLoadingFirst;
    /**
     * Tag of the latest request. Callbacks compare the task's tag with it so that only the newest
     * request updates the UI.
     */
    private String requestTag="";
    /**
     * Counts requests so that each one gets a distinct tag.
     */
    private int requestSeq;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_cate_book_list);
    }

    @Override
    protected void initValues() {
        mCate = (ModelBookType) getIntent().getSerializableExtra(CATE);
        mBooks = new ArrayList<ModelBook>();
        adapter = new AdapterBookList(mBooks, mActivityFrame);
    }

    @Override
    protected void initViews() {
        llBannerAd = (LinearLayout) findViewById(R.id.llAd);
        llFilter = (LinearLayout) findViewById(R.id.llFilter);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        // The filter header is a list header, so it scrolls with the books and takes adapter
        // position 0.
        headerView = LayoutInflater.from(mActivityFrame).inflate(
                R.layout.view_book_list_filter, null);
        llSubTypes = (LinearLayout) headerView.findViewById(R.id.llSubTypes);
        tvAllType = (TextView) headerView.findViewById(R.id.tvAllType);
        tvAllState = (TextView) headerView.findViewById(R.id.tvAllState);
        tvSortNew = (TextView) headerView.findViewById(R.id.tvSortNew);
        tvSortMonthHot = (TextView) headerView.findViewById(R.id.tvSortMonthHot);
        tvSortHot = (TextView) headerView.findViewById(R.id.tvSortHot);
        tvSortGood = (TextView) headerView.findViewById(R.id.tvSortGood);
        tvNotEnd = (TextView) headerView.findViewById(R.id.tvNotEnd);
        tvEnd = (TextView) headerView.findViewById(R.id.tvEnd);
        // As a header it shifts every book's list position up by one, which the item click handler
        // undoes.
        listView.addHeaderView(headerView);
        // Inflated here but attached only in initOver() and reset(), and removed once a page with
        // books arrives.
        footerLoadingFirst = LayoutInflater.from(mActivityFrame).inflate(
                R.layout.view_book_list_loading_book, null);
        tvRefreshFirst = (TextView) footerLoadingFirst.findViewById(R.id.tvRefreshFirst);
        llLoadingFirst = footerLoadingFirst.findViewById(R.id.llLoadingFirst);

    }

    @Override
    protected void setValuesForViews() {
        // mCate must be non-null here, which means the CATE extra has to be present.
        tvTitle.setText("分类: " + mCate.getName());
        btnBack.setVisibility(View.VISIBLE);
        // These default selections match the initial sort and end values, and setFilterViewValue
        // reads them, so they must be set first.
        tvAllType.setSelected(true);
        tvSortMonthHot.setSelected(true);
        tvAllState.setSelected(true);
        // Must run before setFilterViewValue, because the summary adds a sub-type part only when
        // llSubTypes is visible, and setSubTypesViews hides it when there are none.
        setSubTypesViews();
        setFilterViewValue();
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position 0 is the filter header
                if (position < 1 || position > mBooks.size())
                    return;
                // List position p maps to mBooks index p - 1. For example, position 3 opens
                // mBooks.get(2); footer positions beyond mBooks.size() were rejected above.
                Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
                intent.putExtra(ActivityBookDetail.BOOK,
                        mBooks.get(position - 1));
                startActivity(intent);
            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // llFilter is a pinned summary bar. It is hidden while the header (item 0) is the
                // first visible item and shown once the header scrolls away, so the current
                // filters stay visible.
                if (firstVisibleItem == 0) {
                    llFilter.setVisibility(View.GONE);
                } else {
                    llFilter.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void doLoadData() {
                // Called when the user reaches the load-more footer. It fetches pageIndex, which
                // the last successful response already advanced.
                requestBooks();
            }
        });

        /***************** 排序筛选 **************************/
        tvSortNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-tapping the active sort is ignored, so the list is not reloaded when nothing
                // changed.
                if (tvSortNew.isSelected())
                    return;
                // The four sort views behave as one single-choice group: exactly one stays
                // selected, and sort takes that view's key.
                tvSortNew.setSelected(true);
                tvSortGood.setSelected(false);
                tvSortHot.setSelected(false);
                tvSortMonthHot.setSelected(false);
                sort = "update_time";
                // reset() must come before requestBooks(): it zeroes pageIndex and clears mBooks,
                // so the new tag and page describe the first page of the new order.
                reset();
                requestBooks();
            }
        });

        tvSortHot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tvSortHot.isSelected())
                    return;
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
                if (tvSortMonthHot.isSelected())
                    return;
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
                if (tvSortGood.isSelected())
                    return;
                tvSortNew.setSelected(false);
                tvSortGood.setSelected(true);
                tvSortHot.setSelected(false);
                tvSortMonthHot.setSelected(false);
                sort = "average_score";
                reset();
                requestBooks();
            }
        });

        tvAllState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tvAllState.isSelected())
                    return;
                // The three state views form a single-choice group in the same way and set end to
                // -1, 1 or 0.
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
                if (tvEnd.isSelected())
                    return;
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
                if (tvNotEnd.isSelected())
                    return;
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
                // The same TextView also shows the no-results notice after an empty page. Only the
                // retry text should trigger a new request, so any other text returns here.
                if (!tvRefreshFirst.getText().toString().contains("点击重试"))
                    return;
                tvRefreshFirst.setVisibility(View.INVISIBLE);
                llLoadingFirst.setVisibility(View.VISIBLE);
                requestBooks();
            }
        });

        llFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls back to position 0, the header with the full filter controls. onScroll
                // then hides this summary bar again.
                listView.setSelection(0);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // The first-load footer stays attached until a page with at least one book arrives.
        listView.addFooterView(footerLoadingFirst);
        tvRefreshFirst.setVisibility(View.INVISIBLE);
        llLoadingFirst.setVisibility(View.VISIBLE);
        requestBooks();

        // The ad is requested independently of the book list and does not wait for the list to
        // load.
        loadBottomAd();
    }

    private void requestBooks() {
        // A null subTypeId means all sub-types. In the tag it appears as "null", so the default
        // first request's tag starts with month_hot_value_null_-1_0.
        String subTypeId = null;
        if (subType != null)
            subTypeId = "" + subType.getId();
        // The tag is built after any reset(). A sequence number keeps it distinct even when two
        // requests share the same filters and page, so only the latest response is accepted.
        requestTag=sort+"_"+subTypeId+"_"+end+"_"+pageIndex+"_"+(++requestSeq);
        // Pages hold 20 books. The success handler uses the same 20 to decide whether more pages
        // may exist.
        HttpGetBestNovelList.runTask(requestTag, pageIndex, 20, mCate.getId() + "",
                subTypeId, sort, end,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {

                    @Override
                    public void responseSuccess(List<ModelBook> t) {
                    }

                    @Override
                    public void responseSuccess(List<ModelBook> t, HttpRequestBaseTask<List<ModelBook>> task) {
                        // Drops stale responses. For example, if the sort changes while the old
                        // page 0 is still loading, requestTag has already moved on and the old
                        // result is ignored rather than mixed in.
                        String requestTagTask=((HttpGetBestNovelList)task).getRequestTag();
                        if(!requestTag.equals(requestTagTask))
                            return;
                        // Results are appended, because reset() already cleared the list for a new
                        // filter. pageIndex advances even when the page is empty.
                        mBooks.addAll(t);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                        // An empty page turns the first-load footer into a no-results notice. Any
                        // page with books removes that footer.
                        if (t.size() == 0) {
                            tvRefreshFirst.setText("没有符合条件的小说");
                            tvRefreshFirst.setVisibility(View.VISIBLE);
                            llLoadingFirst.setVisibility(View.GONE);
                        } else {
                            listView.removeFooterView(footerLoadingFirst);
                        }
                        // A full page of 20 suggests more may follow, so the load-more footer
                        // stays. A shorter page, for example 13 books, means the end was reached
                        // and the footer is removed.
                        if (t.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed,Object task) {
                        String requestTagTask=((HttpGetBestNovelList)task).getRequestTag();
                        if(!requestTag.equals(requestTagTask))
                            return;
                        // pageIndex is not advanced on failure, so a retry asks for the same page.
                        // When nothing has loaded yet, the first-load footer becomes the retry
                        // prompt that tvRefreshFirst's click handler acts on.
                        listView.showRefresh();
                        if (mBooks.size() == 0) {
                            listView.removeFooterLoadMore();
                            tvRefreshFirst.setText("加载失败,点击重试");
                            tvRefreshFirst.setVisibility(View.VISIBLE);
                            llLoadingFirst.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void responseException(Exception e,Object task) {
                        // Exceptions are handled exactly like failures, including the same
                        // stale-tag check.
                        String requestTagTask=((HttpGetBestNovelList)task).getRequestTag();
                        if(!requestTag.equals(requestTagTask))
                            return;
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
     * Adds one TextView per sub-type, with the ModelBookType stored as its tag, and then attaches
     * one shared-style click handler to every child of llSubTypes. When there are no sub-types the
     * row is hidden and the summary leaves out its sub-type part.
     */
    private void setSubTypesViews() {
        if (mCate.getSubTypes() == null
                || mCate.getSubTypes().size() == 0) {
            llSubTypes.setVisibility(View.GONE);
            return;
        }
        for (ModelBookType type : mCate.getSubTypes()) {
            TextView tvType = new TextView(mActivityFrame);
            tvType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvType.setTextColor(getResources().getColorStateList(
                    R.color.wx_book_filter_text_color_selector));
            tvType.setText(type.getName());
            tvType.setTag(type);
            // Padding is 10dp converted to pixels. For example, a density of 3 gives 30px on each
            // side.
            int padding = (int) (MethodsUtil.getScreenDensity() * 10);
            tvType.setPadding(padding, padding, padding, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            llSubTypes.addView(tvType, params);
        }
        // A second loop covers every child of llSubTypes, not only the views added above.
        final int childCount = llSubTypes.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView tvType = (TextView) llSubTypes.getChildAt(i);
            tvType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing every child first keeps exactly one sub-type selected.
                    if (v.isSelected())
                        return;
                    int count = llSubTypes.getChildCount();
                    for (int i = 0; i < count; i++) {
                        llSubTypes.getChildAt(i).setSelected(false);
                    }
                    // A child with no tag selects all sub-types by setting subType to null. The
                    // views added above always carry a tag.
                    if (v.getTag() == null) {
                        subType = null;
                    } else {
                        subType = (ModelBookType) v.getTag();
                    }
                    v.setSelected(true);
                    reset();
                    requestBooks();
                }
            });
        }
    }

    /**
     * Returns to the start of a new query: it clears the data and page, shows the first-load
     * spinner, hides load-more and refreshes the summary text. Callers then call requestBooks().
     */
    private void reset() {
        mBooks.clear();
        pageIndex = 0;
        // Removing and then adding leaves exactly one copy of the footer, whether it was still
        // attached (during loading or after an empty result) or already removed after data
        // arrived.
        listView.removeFooterView(footerLoadingFirst);
        listView.addFooterView(footerLoadingFirst);
        tvRefreshFirst.setVisibility(View.INVISIBLE);
        llLoadingFirst.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        listView.removeFooterLoadMore();
        setFilterViewValue();
    }

    private void setFilterViewValue() {
        // Builds a summary such as "总榜最热/<sub-type name>/完本 >". The sub-type part is included only
        // when the sub-type row is visible, and any state other than all or ongoing is shown as
        // 完本.
        String text = "";
        if (tvSortNew.isSelected()) {
            text += "最近更新";
        } else if (tvSortHot.isSelected()) {
            text += "总榜最热";
        } else if (tvSortMonthHot.isSelected()) {
            text += "本月最热";
        } else if (tvSortGood.isSelected()) {
            text += "好评排行";
        }
        if (llSubTypes.getVisibility() == View.VISIBLE) {
            if (subType == null) {
                text += "/全部";
            } else {
                text += "/" + subType.getName();
            }
        }
        if (tvAllState.isSelected()) {
            text += "/全部";
        } else if (tvNotEnd.isSelected()) {
            text += "/连载";
        } else {
            text += "/完本";
        }
        text += " >";
        tvFilter.setText(text);
    }

    /**
     * 获取底部广告
     */
    private void loadBottomAd() {
        // Ads are requested only when all four GlobalManager, NetworkManager and GdtUtil checks
        // pass. Otherwise llBannerAd is left as laid out.
        if (!GlobalManager.getInstance().isAppAudit()
                && NetworkManager.checkNetworkAvailable(mActivityFrame)
                && GlobalManager.getInstance().isExpired()
                && !GdtUtil.isPardon()
                ) {
            String flowGdt = OnlineConfigManager.getConfigParams(
                    mActivityFrame, "flowGdt");
            String flowTt = OnlineConfigManager.getConfigParams(
                    mActivityFrame, "flowTt");
            // Each weight defaults to 1 when its config value is missing or not a number, because
            // Integer.valueOf then throws and the catch keeps the default.
            int flowGdtInt = 1;
            int flowTtInt = 1;
            try {
                flowGdtInt = Integer.valueOf(flowGdt);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                flowTtInt = Integer.valueOf(flowTt);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            LogUtil.writeLog("GdtUtil", "flowGdtInt=" + flowGdtInt);
            LogUtil.writeLog("GdtUtil", "flowTtInt=" + flowTtInt);

            // Weighted pick: nextInt(flowSum) is uniform over [0, flowSum), and draws below
            // flowTtInt choose loadTtBottomAd. For example, flowGdt=3 and flowTt=1 give a sum of
            // 4, so draw 0 (25%) picks loadTtBottomAd and draws 1–3 pick loadGdtBottomAd. A sum of
            // 0 shows no ad and also avoids nextInt(0), which throws.
            int flowSum = flowGdtInt + flowTtInt;
            if (flowSum == 0)
                return;
            boolean isTt = new Random().nextInt(flowSum) < flowTtInt;
            if (isTt) {
                loadTtBottomAd();
            } else {
                loadGdtBottomAd();
            }
        }
    }

    /**
     * 加载gdt底部广告
     */
    private void loadGdtBottomAd() {

        // initGDT runs on every call, even when an ad object already exists.
        MyApp.mInstance.initGDT(true);

        // Only one NativeExpressAD is created per activity.
        if(nativeExpressAD != null)
            return;

        nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                //广告数据加载成功的回调
                if(adList!=null&&adList.size()>0) {
                    LogUtil.writeLog("GdtUtil", "gdt onADLoaded "+adList.size());
                    // Any earlier ad view is destroyed before the field is pointed at the new one.
                    if(nativeExpressADView != null)
                    {
                        nativeExpressADView.destroy();
                    }
                    // Only the first returned ad is used. It is rendered and then added to the
                    // banner container, which becomes visible.
                    nativeExpressADView = adList.get(0);
                    nativeExpressADView.render();
                    llBannerAd.addView(nativeExpressADView);
                    llBannerAd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                //广告渲染失败的回调
                LogUtil.writeLog("GdtUtil","gdt onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                //广告渲染成功的回调
                LogUtil.writeLog("GdtUtil","gdt onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                //广告曝光的回调
                LogUtil.writeLog("GdtUtil","gdt onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                //广告点击的回调
                LogUtil.writeLog("GdtUtil","gdt onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                //广告关闭的回调
                LogUtil.writeLog("GdtUtil","gdt onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                //广告离开应用的回调
                LogUtil.writeLog("GdtUtil","gdt onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError error) {
                // 广告加载失败的回调
                LogUtil.writeLog("GdtUtil","gdt onNoAD");
            }

        });

        // Requests a single ad, matching the single view the load callback uses.
        nativeExpressAD.loadAD(1);
    }

    private void loadTtBottomAd() {
    }

    /**
     * After rendering succeeds, the banner shows only the rendered view. Choosing a dislike reason
     * clears and hides the banner. Download-type ads also get a download listener.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                //渲染失败
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing the banner first ensures it never shows more than one ad view.
                llBannerAd.removeAllViews();
                llBannerAd.addView(view);
                llBannerAd.setVisibility(View.VISIBLE);
            }
        });
        ttAd.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                llBannerAd.removeAllViews();
                llBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }
        });
        // Ads that are not download-type return here without a download listener.
        if(ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() { }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the rendered ad view and clears the field when the activity is destroyed. ttAd
        // is destroyed only if it was set.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if (ttAd != null)
            ttAd.destroy();
    }

}
