/*
 * Runs a daily check-in screen: a list whose header shows the check-in streak, coin totals and
 * action buttons, whose rows are recommended channels, and which has a bottom banner ad slot. The
 * frame hooks depend on each other: initValues builds the list and adapter that setAdapters
 * attaches, and initViews finds the views that the later hooks use. initOver starts the status
 * request, whose success fills the header, the shared mRule text and the recommendation list. A
 * check-in request runs at most once at a time, tracked by mHttpCheckIn. The bottom ad picks one
 * of two providers at random by configured weights, and can fall back once to the other.
 */
package com.renlavex.wxreader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterRecommendChannelList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpCheckIn;
import com.renlavex.wxreader.asynctask.HttpGetCheckInStatus;
import com.renlavex.wxreader.jj.CpKpAdManager;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityCheckInWx extends ActivityFrame {
    /**
     * Container for whichever ad view renders; it is only made visible after an ad view is added.
     */
    private LinearLayout llBannerAd;
    /**
     * Non-null once a load has started; loadGdtBottomAd returns early while it is set, so at most
     * one load runs per activity instance.
     */
    private NativeExpressAD nativeExpressAD;
    /**
     * The ad view currently shown; it is destroyed before being replaced and again in onDestroy.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * Read by bindAdListener for the dislike callback and released in onDestroy when non-null.
     */
    private TTNativeExpressAd ttAd;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_check_in);
    }

    /**
     * Rule text passed to the rule screen; each successful status response overwrites it.
     */
    private String mRule;

    @Override
    protected void initValues() {
        // Placeholder, so the rule screen gets a non-null extra even if the status request fails
        // or has not finished.
        mRule = "没有获取到";

        // The adapter keeps this same list, and later updates clear and refill it in place before
        // notifying, so the field must not be reassigned.
        mBooksRecommend = new ArrayList<>();
        bookListAdapterRecommend = new AdapterRecommendChannelList(mBooksRecommend, mActivityFrame);
    }

    private ListView listView;

    private Button btnRule;

    private TextView tvDays;
    private TextView tvStatus;

    private Button btnCheckIn;
    private Button btnHistory;
    private Button btnUpdate;
    private Button btnVideo;
    private List<ModelRecommendChannel> mBooksRecommend;
    private AdapterRecommendChannelList bookListAdapterRecommend;

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        btnRule = (Button) findViewById(R.id.btnRule);
        llBannerAd = (LinearLayout) findViewById(R.id.llAd);
        // The header is inflated with no parent, so its widgets are found through viewHead rather
        // than the activity.
        View viewHead = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_check_in_header, null);
        tvDays = (TextView) viewHead.findViewById(R.id.tvDays);
        tvStatus = (TextView) viewHead.findViewById(R.id.tvStatus);
        btnCheckIn = (Button) viewHead.findViewById(R.id.btnCheckIn);
        btnHistory = (Button) viewHead.findViewById(R.id.btnHistory);
        btnUpdate = (Button) viewHead.findViewById(R.id.btnUpdate);
        btnVideo = (Button) viewHead.findViewById(R.id.btnVideo);

        // The header is added here, before setAdapters calls setAdapter; older Android versions
        // reject addHeaderView after an adapter is set.
        listView.addHeaderView(viewHead);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("签到领阅币");

        // The same isPardon check also stops the bottom ad in loadBottomAd.
        if (GdtUtil.isPardon()) {
            btnVideo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh reruns the status request, which first puts the header back into its
                // loading state.
                requestCheckInStatus();
            }
        });
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityVideoReward.class);
                startActivity(intent);
            }
        });
        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityCheckInRuleWx.class);
                // If no status request has succeeded yet, this passes the placeholder from
                // initValues.
                intent.putExtra("rule", mRule);
                startActivity(intent);
            }
        });
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while a check-in is pending are ignored inside startCheckInRequest.
                startCheckInRequest();
            }
        });
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame, ActivityCheckInHistoryWx.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(bookListAdapterRecommend);
    }

    @Override
    protected void initOver() {
        // The status request and the ad load are independent, and neither waits for the other.
        requestCheckInStatus();

        loadBottomAd();
    }

    private void requestCheckInStatus() {
        tvDays.setText("正在获取签到信息...");
        // Both the button and the status label are hidden until the response decides which one
        // applies, so stale state is never shown.
        btnCheckIn.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);
        showProgressDialog("正在刷新...", null);
        // The handling lives in the overload that also receives the task, because the totals,
        // flag, rule and recommendations are read from the task object itself.
        HttpGetCheckInStatus.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer data) {

            }

            @Override
            public void responseSuccess(Integer days, HttpRequestBaseTask<Integer> task) {
                // The activity may finish while the request is pending; returning here avoids
                // touching dialogs and views after that.
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                HttpGetCheckInStatus t = (HttpGetCheckInStatus) task;
                // The balance comes from the cached account info, not from this response.
                String coinStr = AccountManager.getInstance().getUserInfo().getCoinStr();

                // For example, days 5 and total coin 50 give three lines: the streak of 5 days, 50
                // coins received, and the cached balance.
                tvDays.setText("已连续签到: " + days + " 天\n共领取阅币: " + t.getTotalCoin() + "\n我的当前阅币: " + coinStr);
                // A value of 1 shows the checked-in label and hides the button; any other value, 0
                // included, does the reverse.
                if (t.getChecked() == 1) {
                    tvStatus.setVisibility(View.VISIBLE);
                    btnCheckIn.setVisibility(View.GONE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                    btnCheckIn.setVisibility(View.VISIBLE);
                }
                mRule = t.getRule();
                // A null or empty recommendation list leaves the current rows untouched.
                if(t.getRecommendChannels()!=null&&t.getRecommendChannels().size()>0){
                    // The list is cleared even during audit, so audit mode empties the list
                    // instead of keeping old rows.
                    mBooksRecommend.clear();

                    // 审核期间不展示推荐书籍
                    if(!GlobalManager.getInstance().isAppAudit()){
                        mBooksRecommend.addAll(t.getRecommendChannels());
                    }
                    bookListAdapterRecommend.notifyDataSetChanged();
                }
            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object obj) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                tvDays.setText("获取签到信息失败,请检查网络或刷新");

                // A dialog appears only for a non-empty server message; otherwise the header text
                // is the only feedback.
                if (httpFailed != null && httpFailed.getValue() != null && httpFailed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", httpFailed.getValue(), "知道了", null, true);
                }
            }

            @Override
            public void responseException(Exception e, Object obj) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                tvDays.setText("获取签到信息失败,请检查网络或刷新");
                if (e != null) {
                    try {
                        // Concatenating a Class gives its toString, for example "class
                        // java.net.SocketTimeoutException".
                        String promptStr = "获取数据失败," + e.getClass();
                        DialogUtil.showOneButtonDialog(mActivityFrame, "提示", promptStr, "知道了", null, true);
                    } catch (Exception e1) {
                        // If showing the dialog throws, the original request exception is printed
                        // instead.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The pending check-in task; while it is non-null, new check-ins are refused. Every result
     * callback that passes its checks clears it, and so does cancelling the progress dialog.
     */
    private HttpCheckIn mHttpCheckIn;

    private void startCheckInRequest() {
        if (mHttpCheckIn != null) {
            return;
        }
        showProgressDialog("正在发送请求...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the reference makes later callbacks from that task fail the identity
                // checks, and lets a new check-in start.
                mHttpCheckIn = null;
            }
        });

        mHttpCheckIn = HttpCheckIn.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
            @Override
            public void responseSuccess(Double data) {

            }

            @Override
            public void responseSuccess(Double data, HttpRequestBaseTask<Double> task) {
                // Results from a task that was cancelled through the dialog or replaced by a newer
                // one are dropped.
                if (mHttpCheckIn != task) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();

                HttpCheckIn t = (HttpCheckIn) task;
                // The returned Double becomes the stored balance, so getCoinStr on the next line
                // reflects it.
                AccountManager.getInstance().getUserInfo().setCoin(data);
                tvDays.setText("已连续签到: " + t.getDays() + " 天\n共领取阅币: " + t.getTotalCoin() + "\n我的当前阅币: " + AccountManager.getInstance().getUserInfo().getCoinStr());
                // The header switches straight to the checked-in state without asking for status
                // again.
                tvStatus.setVisibility(View.VISIBLE);
                btnCheckIn.setVisibility(View.GONE);
                mHttpCheckIn = null;

                // Called only after a successful check-in, once the header has been updated.
                CpKpAdManager.getInstance().loadAndShowCpAd();
            }

            @Override
            public void responseFailed(ModelHttpFailed httpFailed, Object obj) {
                // The failure callbacks compare obj with the pending task, so obj is expected to
                // be that task.
                if (mHttpCheckIn != obj) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (httpFailed != null && httpFailed.getValue() != null && httpFailed.getValue().length() > 0) {
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", httpFailed.getValue(), "知道了", null, true);
                }

                mHttpCheckIn = null;
            }

            @Override
            public void responseException(Exception e, Object obj) {
                if (mHttpCheckIn != obj) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (e != null) {
                    String promptStr = "获取数据失败," + e.getClass();
                    DialogUtil.showOneButtonDialog(mActivityFrame, "提示", promptStr, "知道了", null, true);
                }

                mHttpCheckIn = null;
            }
        });
    }


    /**
     * Each gate (audit, no network, not expired, isPardon) returns before any ad SDK work, in that
     * order.
     */
    private void loadBottomAd() {
        // 审核期间隐藏广告
        if(GlobalManager.getInstance().isAppAudit()){return;}

        if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) {
            return;
        }

        if (!GlobalManager.getInstance().isExpired()) {
            // 未过期时不展示广告
            return;
        }

        if (GdtUtil.isPardon()) {
            return;
        }

        // Either weight stays at 1 when its value is missing or not a number, because
        // Integer.valueOf throws for null and for non-numeric text.
        String flowGdtStr = OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
        String flowTtStr = OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");

        int flowGdtInt = 1;
        int flowTtInt = 1;

        try {
            flowGdtInt = Integer.valueOf(flowGdtStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            flowTtInt = Integer.valueOf(flowTtStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.writeLog("GdtUtil", "flowGdtInt=" + flowGdtInt);
        LogUtil.writeLog("GdtUtil", "flowTtInt=" + flowTtInt);
        // Both weights set to 0 turn the ad off. The weights are expected to be non-negative,
        // because a negative sum reaches nextInt, which throws IllegalArgumentException.
        int curFlowTotal = flowGdtInt + flowTtInt;
        if (curFlowTotal == 0) {
            return;
        }
        // 按配置的流量比例随机选择广告平台
        int loadFlow = new Random().nextInt(curFlowTotal);
        // With flowGdt 3 and flowTt 1 the sum is 4 and nextInt yields 0 to 3. Only 0 is below 1,
        // so the TT branch runs one time in four.
        if (loadFlow < flowTtInt) {
            // true allows one fallback to the other provider; the fallback call passes false, so
            // the two never keep calling each other.
            loadTtBottomAd(true);
        } else {
            loadGdtBottomAd(true);
        }

    }


    /**
     * tryOtherAd 如果广点通广告没有返回 尝试请求穿山甲
     */
    private void loadGdtBottomAd(final boolean tryOtherAd) {
        if (nativeExpressAD != null) {
            return;
        }

        // The SDK setup runs before the ad object is built.
        MyApp.mInstance.initGDT(true);


        // -1 表示填充父组件宽度，-2 表示适应内容
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        nativeExpressAD = new NativeExpressAD(ActivityCheckInWx.this, adSize,
                "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // Only the first view is used, which matches the single ad asked for by loadAD(1).
                if (adList != null && adList.size() > 0) {
                    LogUtil.writeLog("GdtUtil", "gdt onADLoaded " + adList.size());

                    if (nativeExpressADView != null) {
                        nativeExpressADView.destroy();
                    }
                    nativeExpressADView = adList.get(0);
                    // Rendering is started before the view is added; onRenderSuccess below only
                    // logs.
                    nativeExpressADView.render();
                    llBannerAd.addView(nativeExpressADView);
                    llBannerAd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil", "gdt onNoAD");
                // When this load is itself the fallback, tryOtherAd is false and a no-ad result
                // simply ends here.
                if (tryOtherAd) {
                    // 广点通广告没有返回 尝试请求穿山甲
                    loadTtBottomAd(false);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
            }
        });
        // Requests one ad; the result arrives in onADLoaded or onNoAD.
        nativeExpressAD.loadAD(1);
    }

    private void loadTtBottomAd(boolean tryOtherAd) {
    }

    /**
     * Wires the interaction callbacks, the dislike callbacks and, for download-type ads, the
     * download callbacks. Only render success and dislike selection change the UI.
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
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first keeps a single ad view in the container.
                llBannerAd.removeAllViews();
                llBannerAd.addView(view);
                llBannerAd.setVisibility(View.VISIBLE);
            }
        });
        // The dislike callback is set on the ttAd field, not on the ad parameter, so the two must
        // refer to the same ad.
        ttAd.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing any dislike reason removes and hides the banner.
                llBannerAd.removeAllViews();
                llBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }
        });
        // 4 为下载类广告
        if (ad.getInteractionType() != 4) {
            // Non-download ads return here without a download listener.
            return;
        }
        // The download callbacks are empty, so download progress is not shown in the UI.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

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
        // After the superclass teardown, the ad view is destroyed and its reference cleared, and
        // the express ad is released if one exists.
        super.onDestroy();

        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if (ttAd != null) {
            ttAd.destroy();
        }
    }
}
