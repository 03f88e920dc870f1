/*
 * A vertical container that adds pull-down refresh to the list (or scroll view) inside it. It
 * puts a header ("下拉刷新" / "松开刷新" / "正在刷新...") above its content, hidden by a negative
 * top margin. Dragging down while the content is at its top pulls the header in; letting go once
 * it is fully shown starts a refresh, which calls OnHeaderRefreshListener.onHeaderRefresh. The
 * screen calls onHeaderRefreshComplete when its request ends. simulatePullDown starts the same
 * refresh from code.
 */
package com.renlavex.readernovel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class PullToRefreshView extends LinearLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private LinearLayout headerView;
    private ProgressBar pbHeader;
    private TextView tvHeader;
    private int headerHeight;
    private int state = STATE_IDLE;

    private boolean needPullDownUpdate = true;

    private OnHeaderRefreshListener onHeaderRefreshListener;
    private float lastY;
    private final int touchSlop;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (50 * density);
        headerView = new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        pbHeader = new ProgressBar(context);
        headerView.addView(pbHeader, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        tvHeader = new TextView(context);
        tvHeader.setTextColor(0xff999999);
        tvHeader.setTextSize(14);
        tvHeader.setPadding((int) (8 * density), 0, 0, 0);
        headerView.addView(tvHeader);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        lp.topMargin = -headerHeight;
        addView(headerView, 0, lp);
        setHeaderState(STATE_IDLE);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.onHeaderRefreshListener = listener;
    }

    public void setNeedPullDownUpdate(boolean needPullDownUpdate) {
        this.needPullDownUpdate = needPullDownUpdate;
    }

    /**
     * Pull-up loading is not offered by this view (every screen turns it off; lists page through
     * their load-more footer), so there is nothing to set.
     */
    public void setNeedPullHighLoadMore(boolean needPullHighLoadMore) {
    }

    /**
     * Shows the header in its refreshing state and calls the listener, as a completed pull would.
     */
    public void simulatePullDown() {
        startRefresh();
    }

    /**
     * Hides the header again after the screen's refresh has ended.
     */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-headerHeight);
        setHeaderState(STATE_IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                if (needPullDownUpdate && state != STATE_REFRESHING && dy > touchSlop && isContentAtTop()) {
                    lastY = ev.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                // Keep the gesture when no child took it, so a pull on empty space still works.
                return needPullDownUpdate && state != STATE_REFRESHING;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_REFRESHING) {
                    return false;
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Half of the finger's movement, so the header follows with some resistance.
                int margin = (int) (getHeaderTopMargin() + dy / 2);
                margin = Math.max(-headerHeight, Math.min(margin, headerHeight));
                setHeaderTopMargin(margin);
                setHeaderState(margin >= 0 ? STATE_RELEASE : STATE_PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_REFRESHING) {
                    return false;
                }
                if (getHeaderTopMargin() >= 0) {
                    startRefresh();
                } else {
                    setHeaderTopMargin(-headerHeight);
                    setHeaderState(STATE_IDLE);
                }
                return true;
            default:
                return false;
        }
    }

    private void startRefresh() {
        setHeaderTopMargin(0);
        setHeaderState(STATE_REFRESHING);
        if (onHeaderRefreshListener != null) {
            onHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * True when the list or scroll view inside shows its first row at the top, or shows nothing.
     */
    private boolean isContentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                continue;
            }
            if (child instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child;
                if (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
                    return true;
                }
                return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
            }
            if (child instanceof ScrollView) {
                return child.getScrollY() == 0;
            }
        }
        return true;
    }

    private int getHeaderTopMargin() {
        return ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.topMargin = topMargin;
        headerView.setLayoutParams(lp);
    }

    private void setHeaderState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_RELEASE:
                pbHeader.setVisibility(View.GONE);
                tvHeader.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                pbHeader.setVisibility(View.VISIBLE);
                tvHeader.setText("正在刷新...");
                break;
            default:
                pbHeader.setVisibility(View.GONE);
                tvHeader.setText("下拉刷新");
                break;
        }
    }

    /**
     * Called when a pull-down (or simulatePullDown) starts a refresh.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }
}
