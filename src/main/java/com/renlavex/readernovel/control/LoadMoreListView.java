/*
 * The paged list used by the store, history and account screens. It adds two footers of its own:
 * - the empty-state footer, shown only while the adapter has no data, in one of three states set
 *   by the screen: a loading spinner, the empty text (getTvEmpty, "暂无数据" unless changed) or
 *   "加载失败,点击重试" (a tap calls doLoadData); setEmptyViewNone hides it;
 * - the load-more footer (addFooterLoadMore / removeFooterLoadMore). When it scrolls into view
 *   the list calls doLoadData once; the screen adds the footer again after each full page, which
 *   arms the next call. After a failed page showRefresh turns it into a retry line.
 * The screen's own scroll callbacks are passed on through OnLoadMoreListViewListener.
 * The empty state is a footer rather than an AdapterView empty view, so the list itself (and any
 * header such as a banner) stays visible and nothing has to be added to the parent layout.
 */
package com.renlavex.readernovel.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private static final int EMPTY_NONE = 0;
    private static final int EMPTY_LOADING = 1;
    private static final int EMPTY_EMPTY = 2;
    private static final int EMPTY_REFRESH = 3;

    private OnLoadMoreListViewListener onLoadMoreListViewListener;
    private ListAdapter dataAdapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    // Empty-state footer: the holder keeps a height of 0 while its content is gone.
    private FrameLayout emptyHolder;
    private LinearLayout llEmpty;
    private ProgressBar pbEmpty;
    private TextView tvEmpty;
    private TextView tvEmptyRefresh;
    private int emptyState = EMPTY_NONE;

    // Load-more footer.
    private LinearLayout llLoadMore;
    private ProgressBar pbLoadMore;
    private TextView tvLoadMore;
    private boolean loadMoreAdded;
    /**
     * True from addFooterLoadMore (or a retry tap) until doLoadData has been called once for it.
     */
    private boolean loadMoreArmed;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        super.setOnScrollListener(this);

        emptyHolder = new FrameLayout(context);
        emptyHolder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llEmpty = new LinearLayout(context);
        llEmpty.setOrientation(LinearLayout.VERTICAL);
        llEmpty.setGravity(Gravity.CENTER);
        int pad = (int) (60 * density);
        llEmpty.setPadding(0, pad, 0, pad);
        pbEmpty = new ProgressBar(context);
        llEmpty.addView(pbEmpty, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
        tvEmpty = new TextView(context);
        tvEmpty.setText("暂无数据");
        tvEmpty.setTextColor(0xff999999);
        tvEmpty.setTextSize(15);
        tvEmpty.setGravity(Gravity.CENTER);
        llEmpty.addView(tvEmpty);
        tvEmptyRefresh = new TextView(context);
        tvEmptyRefresh.setText("加载失败,点击重试");
        tvEmptyRefresh.setTextColor(0xff999999);
        tvEmptyRefresh.setTextSize(15);
        tvEmptyRefresh.setGravity(Gravity.CENTER);
        int tapPad = (int) (12 * density);
        tvEmptyRefresh.setPadding(tapPad, tapPad, tapPad, tapPad);
        tvEmptyRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmptyViewPbLoading();
                if (onLoadMoreListViewListener != null) {
                    onLoadMoreListViewListener.doLoadData();
                }
            }
        });
        llEmpty.addView(tvEmptyRefresh);
        emptyHolder.addView(llEmpty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        llEmpty.setVisibility(View.GONE);
        addFooterView(emptyHolder, null, false);

        llLoadMore = new LinearLayout(context);
        llLoadMore.setOrientation(LinearLayout.HORIZONTAL);
        llLoadMore.setGravity(Gravity.CENTER);
        llLoadMore.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * density)));
        pbLoadMore = new ProgressBar(context);
        llLoadMore.addView(pbLoadMore, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        tvLoadMore = new TextView(context);
        tvLoadMore.setTextColor(0xff999999);
        tvLoadMore.setTextSize(14);
        tvLoadMore.setPadding((int) (8 * density), 0, 0, 0);
        llLoadMore.addView(tvLoadMore);
        llLoadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the retry line reacts; while loading the tap does nothing.
                if (pbLoadMore.getVisibility() == View.VISIBLE) {
                    return;
                }
                setLoadMoreLoading();
                loadMoreArmed = false;
                if (onLoadMoreListViewListener != null) {
                    onLoadMoreListViewListener.doLoadData();
                }
            }
        });
        setLoadMoreLoading();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (dataAdapter != null) {
            dataAdapter.unregisterDataSetObserver(dataObserver);
        }
        dataAdapter = adapter;
        if (dataAdapter != null) {
            dataAdapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        updateEmptyView();
    }

    public void setOnLoadMoreListViewListener(OnLoadMoreListViewListener listener) {
        this.onLoadMoreListViewListener = listener;
    }

    /**
     * The text shown in the empty state, for screens to set their own wording.
     */
    public TextView getTvEmpty() {
        return tvEmpty;
    }

    public void setEmptyViewPbLoading() {
        emptyState = EMPTY_LOADING;
        updateEmptyView();
    }

    public void setEmptyViewEmpty() {
        emptyState = EMPTY_EMPTY;
        updateEmptyView();
    }

    public void setEmptyViewRefresh() {
        emptyState = EMPTY_REFRESH;
        updateEmptyView();
    }

    public void setEmptyViewNone() {
        emptyState = EMPTY_NONE;
        updateEmptyView();
    }

    /**
     * Puts the load-more footer at the end of the list (once) in its loading state and arms it.
     */
    public void addFooterLoadMore() {
        setLoadMoreLoading();
        loadMoreArmed = true;
        if (!loadMoreAdded) {
            addFooterView(llLoadMore, null, false);
            loadMoreAdded = true;
        }
    }

    public void removeFooterLoadMore() {
        loadMoreArmed = false;
        if (loadMoreAdded) {
            removeFooterView(llLoadMore);
            loadMoreAdded = false;
        }
    }

    /**
     * After a failed page: the load-more footer, if present, becomes a retry line.
     */
    public void showRefresh() {
        loadMoreArmed = false;
        pbLoadMore.setVisibility(View.GONE);
        tvLoadMore.setText("加载失败,点击重试");
    }

    private void setLoadMoreLoading() {
        pbLoadMore.setVisibility(View.VISIBLE);
        tvLoadMore.setText("正在加载...");
    }

    private void updateEmptyView() {
        boolean noData = dataAdapter == null || dataAdapter.getCount() == 0;
        if (emptyState == EMPTY_NONE || !noData) {
            llEmpty.setVisibility(View.GONE);
            return;
        }
        llEmpty.setVisibility(View.VISIBLE);
        pbEmpty.setVisibility(emptyState == EMPTY_LOADING ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(emptyState == EMPTY_EMPTY ? View.VISIBLE : View.GONE);
        tvEmptyRefresh.setVisibility(emptyState == EMPTY_REFRESH ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onLoadMoreListViewListener != null) {
            onLoadMoreListViewListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onLoadMoreListViewListener != null) {
            onLoadMoreListViewListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // getPositionForView finds the footer only while it is one of the rows on screen. The
        // call is posted because onScroll also runs inside layout, where the screen's reaction
        // (changing the empty state) must not re-enter layout.
        if (loadMoreArmed && loadMoreAdded && getPositionForView(llLoadMore) != INVALID_POSITION) {
            loadMoreArmed = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onLoadMoreListViewListener != null) {
                        onLoadMoreListViewListener.doLoadData();
                    }
                }
            });
        }
    }

    /**
     * Scroll events of the list, and the request for the next page (or a retry).
     */
    public interface OnLoadMoreListViewListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void doLoadData();
    }
}
