/*
 * Runs one banner ad request from start to display. loadAd resets the per-request state and starts
 * an AdRequestTask, whose DspCallback answers (onDspInfosBack, onDspFail) supply grouped candidate
 * ads. loadAds builds a BannerAd for each candidate in adList, first initializing its platform
 * when needed, and every answer comes back through onBannerResult, which counts it in adIndex on
 * the main thread. Once the whole list has answered, onBannerReady either moves on to the next
 * group through advanceOrFail or shows the highest-priced ready banner in adView. AdEventCallback
 * events go to the listener and, when a reporting SplashAd exists, are also reported to it.
 */
package com.open.ad.polyunion;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.open.ad.polyunion.bean.CAdInfo;
import com.open.ad.polyunion.listener.AdViewListener;
import com.open.ad.polyunion.listener.InitCallback;
import com.open.ad.polyunion.util.Log;
import com.open.ad.polyunion.view.AdRequestConfig;
import com.open.ad.polyunion.view.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdController implements AdEventCallback, DspCallback {

    public Context context;
    public AdViewListener listener;
    public AdRequestConfig requestConfig;
    public BannerAd bannerAd;
    public SplashAd splashAd;
    public AdView adView;
    public AdRequestTask requestTask;
    public AdResponse.AdInfo currentAd;
    public DspSource dspSource;
    public List<AdLogEntry> logEntries;

    /**
     * Set from the request config in loadAd; showBanner only acts when it equals 20151018.
     */
    public int adType = 0;
    public Long startTime=null;
    /**
     * When this is false, isRequestInterrupted fails the load and showBanner refuses to show;
     * advanceOrFail clears it once no candidates remain.
     */
    public AtomicBoolean requesting = new AtomicBoolean(true);
    /**
     * The candidate list being loaded now; adIndex counts the answers received for it, and the
     * list is finished once adIndex reaches its size.
     */
    public List<AdResponse.AdInfo> adList = new ArrayList<>();
    /**
     * Taken from the first entry of the response's ad groups; each inner list is one group, tried
     * in order by advanceOrFail.
     */
    public List<List<AdResponse.AdInfo>> adGroups;
    public int adIndex = 0;
    public AdResponse response;
    /**
     * Starts at the number of groups and drops by one each time advanceOrFail switches to another
     * group.
     */
    public int groupRetries = 0;
    public int groupIndex = 0;
    public boolean isDestroyed = false;
    /**
     * Loaded banners keyed by price, so two ads with the same price overwrite each other and only
     * the later one is kept.
     */
    public final ConcurrentHashMap<Float, BannerAd> readyBanners = new ConcurrentHashMap<>();
    /**
     * Banners held back from display, keyed by price; promotePendingAds moves them into
     * readyBanners.
     */
    public final ConcurrentHashMap<Float, BannerAd> pendingBanners = new ConcurrentHashMap<>();
    /**
     * Price set by a probe-flagged ad; promotePendingAds runs only while it is above the current
     * ad's floor price.
     */
    public float topPrice = 0;
    /**
     * Largest price put into readyBanners, used by showBannerAd as the key of the banner to
     * display.
     */
    public float highestPrice;
    //停止所有渲染
    public final AtomicBoolean stopped = new AtomicBoolean(false);

    public BannerAdController(Context context, AdViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onAdClick();
        }
        // A click is reported to the SplashAd only when it says a report is due.
        if (splashAd != null && splashAd.shouldReport()) {
            Log.i("adx 补 SplashAd onAdClicked 点击");
            splashAd.reportClick();
        }
    }

    @Override
    public void onAdDismissed(String msg) {
        if (listener != null) {
            listener.onAdDismissed(msg);
        }
    }


    @Override
    public void onAdFailed(String msg) {
        if (listener != null) {
            listener.onAdFailed(msg);
        }
    }

    @Override
    public void onAdReady(int flag) {
        if (listener != null) {
            listener.onAdReady(flag);
        }
    }


    @Override
    public void onAdShow(CAdInfo cloudAdInfo) {
        if (listener != null) {
            listener.onAdShow(cloudAdInfo);
        }
        // The impression report is tied to the current adView.
        if (splashAd != null && splashAd.shouldReport()) {
            Log.i("adx 补 SplashAd setAdImpression 展示");
            splashAd.reportImpression(adView);
        }
    }


    /**
     * Code 40000 shows whatever is already in readyBanners, and showBannerAd fails if nothing is;
     * any other code reports the message and cancels the request task.
     */
    @Override
    public void onDspFail(int dspCode, String message, DspSource dspSource) {

        this.dspSource = dspSource;
        if (dspCode == 40000) {
            showBannerAd();
            return;
        }

        if (listener != null) {
            listener.onAdFailed(message);
        }
        if (requestTask != null) {
            requestTask.cancel();
        }
    }

    @Override
    public void onDspInfosBack(AdResponse response, long requestId, String message, DspSource source) {

        // Any exception here, including a null response, is turned into onAdFailed.
        try {
            if (logEntries == null) {
                logEntries = new ArrayList<>();
            }
            logEntries.clear();
            this.response = response;
            this.dspSource = source;

            if (response.getAdGroups() != null && response.getAdGroups().size() > 0) {
                adGroups = response.getAdGroups().get(0);
                groupRetries = adGroups.size();
                groupIndex = 0;
                // adList is the same list object as the first group, so the extra ads added next
                // become part of adGroups.get(0) as well.
                adList = adGroups.get(0);
                if (response.getBidMode() == 2 && response.getExtraAds() != null && response.getExtraAds().size() > 0) {
                    adList.addAll(response.getExtraAds());
                }
                // Example: with groups [[A,B],[C]] where C has probe flag 1 and price 5, topPrice
                // becomes 5 before loading starts.
                if (adGroups.get(adGroups.size() - 1).get(0).getProbeFlag() == 1) {
                    topPrice = adGroups.get(adGroups.size() - 1).get(0).getPrice();
                }
                loadAds();
            } else {
                // With no groups, extra ads are added to whatever adList is left from an earlier
                // request.
                if (response.getBidMode() == 2 && response.getExtraAds() != null && response.getExtraAds().size() > 0 && adList != null) {
                    adList.addAll(response.getExtraAds());
                    loadAds();
                } else {
                    //请求广告为空
                    if (listener != null) {
                        listener.onAdFailed("返回数据为空");
                    }
                }
            }

            // The SplashAd is created only after loading has begun and reads sizes from
            // requestConfig, so loadAd must have run first.
            if (response.getReportFlag() == 1) {
                splashAd = new SplashAd(context, response.adxData, requestConfig.getWidthDp(), requestConfig.getHeightDp());
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            onAdFailed("Response data error");
        }
    }

    public AdView getAdView() {
        return adView;
    }


    /**
     * Returns true after logging the current ad and scheduling a failure with the 40002 message,
     * so the caller must stop loading.
     */
    public final boolean isRequestInterrupted() {
        if (!requesting.get()) {
            if (logEntries == null) {
                logEntries = new ArrayList<>();
            }
            if (currentAd != null) {
                AdLogEntry entry = new AdLogEntry(currentAd.getDspName(), currentAd.getCodeId(), "STOP_REQUESTAD,isAdDestroyed: " + isDestroyed, "CloooudSDK", currentAd.getRequestId(), currentAd.getAdSource(), currentAd.getPrice());
                logEntries.add(entry);
            }
            failAndReset("40002 Request interrupted");
            return true;
        }
        return false;
    }

    /**
     * Same pattern as isRequestInterrupted, but it is triggered by the request task's timeout and
     * fails with the 40000 message.
     */
    public final boolean isRequestTimedOut() {
        if (requestTask != null && requestTask.isTimedOut()) {
            if (logEntries == null) {
                logEntries = new ArrayList<>();
            }
            if (currentAd != null) {
                AdLogEntry adLogEntry = new AdLogEntry(currentAd.getDspName(), currentAd.getCodeId(), "合并接口调用超时", "CloooudSDK", currentAd.getRequestId(), currentAd.getAdSource(), currentAd.getPrice());
                logEntries.add(adLogEntry);
            }
            failAndReset("40000Request timed out");
            return true;
        }
        return false;
    }

    /**
     * Unlike loadBannerAd, this keeps the new banner in the bannerAd field.
     */
    public void createBannerAd() {
        if (this.context == null) {
            failAndReset("Context empty");
            return;
        }
        // 创建横幅广告
        bannerAd = new BannerAd(context,
                this, this, requestConfig, currentAd, logEntries, requestConfig.isFloatWindowAd(), adType, requestConfig.getWidthDp(), requestConfig.getHeightDp(), requestConfig.getBannerInterval());
    }

    /**
     * Ready banners are released whether or not a current bannerAd exists. Clearing context makes any
     * later load fail with "Context empty".
     */
    public void destroy() {
        // The task is cancelled first so that no further DSP answers reach this controller while
        // it is being torn down.
        if (requestTask != null) {
            requestTask.cancel();
        }
        if (bannerAd != null) {
            bannerAd.stop();
            bannerAd.release();
            bannerAd = null;
        }
        if (readyBanners != null) {
            releaseReadyBanners();
            readyBanners.clear();
        }
        if (pendingBanners != null) {
            pendingBanners.clear();
        }
        this.context = null;
        isDestroyed = true;
    }


    /**
     * Refreshes only the banner currently held in bannerAd; nothing happens if none has been
     * shown.
     */
    public void refreshBanner() {
        if (bannerAd != null) {
            bannerAd.refresh(0);
        }
    }

    public void showBanner() {
        // 横幅广告类型
        if (adType == 20151018) {
            if (bannerAd != null && requesting.get() && context != null) {
                bannerAd.show(context);
            } else {
                Log.e("banner广告对象不可用。");
            }
        } else {
            Log.e("仅AdConfig.AD_TYPE_BANNER 广告类型使用");
        }
    }

    /**
     * Starts every candidate one after another without waiting; the results arrive later through
     * onBannerResult, and exceptions are only printed.
     */
    public final void loadAds() {
        try {
            if (this.adList == null || this.adList.size() == 0) {
                failAndReset("40001 dsp返回数据为空");
                return;
            }
            // 元素存在时优先判断请求是否被终止
            if (isRequestTimedOut() || isRequestInterrupted()) {
                return;
            }
            for (int i = 0; i < adList.size(); i++) {
                currentAd = adList.get(i);
                // startTime is set by the first candidate only; loadAd does not reset it.
                if (startTime == null) {
                    startTime = System.currentTimeMillis();
                }
                initBannerAd(currentAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Displays the ready banner stored under highestPrice; an empty readyBanners map or a missing
     * adView ends in failAndReset.
     */
    public final void showBannerAd() {
        if (adView != null && readyBanners.size() != 0) {
            // Earlier views are removed so that only the winning banner stays in adView.
            adView.removeAllViews();
            bannerAd = readyBanners.get(highestPrice);
            if (bannerAd == null) {
                failAndReset("null or AdTimeout");
                return;
            }
            AdManager.getInstance().setShowingAd(bannerAd.getAdInfo());
            View bannerView = bannerAd.getView();
            if (bannerAd == null || bannerView == null) {
                failAndReset("null or AdTimeout");
                return;
            }
            adView.setVisibility(View.VISIBLE);
            // Cancelling the task here stops further answers once a winner is on screen.
            if (requestTask != null) {
                requestTask.cancel();
            }
            // Reports the winning price; the cast truncates it.
            onAdReady((int) highestPrice);
            currentAd = bannerAd.getAdInfo();
            // 创建横幅视图
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adView.addView(bannerView, layoutParams);
        } else {
            failAndReset("null or AdTimeout");
        }
    }

    /**
     * An uninitialized platform is initialized first. An init failure is counted as a failed answer.
     */
    public final void initBannerAd(AdResponse.AdInfo adInfo) {
        if (adInfo.getPlatform().isInitialized()) {
            loadBannerAd(adInfo);
        } else {
            AdInitializer.getInstance().init(this.context, adInfo, new InitCallback() {
                @Override
                public void success(AdResponse.AdInfo adInfo) {
                    loadBannerAd(adInfo);
                }

                @Override
                public void fail(int code, String message) {
                    // A null invoker sends this answer down the no-banner path of onBannerResult,
                    // so adIndex still advances.
                    onBannerResult(adInfo, null, message, false, code);
                }
            });
        }
    }

    /**
     * Moves every pending banner into readyBanners and raises highestPrice and topPrice to match.
     * Example: pending {3.0, 7.0} and highestPrice 5 give highestPrice 7 and topPrice at least 7,
     * and pending ends up empty.
     */
    public final void promotePendingAds(AdResponse.AdInfo currentAd) {
        if (pendingBanners.size() > 0 && topPrice > currentAd.getFloorPrice()) {
            for (float curEcpm : pendingBanners.keySet()) {
                BannerAd banner = pendingBanners.get(curEcpm);
                if (banner != null) { // 直接将未正式曝光的数据，赋予可曝光状态
                    readyBanners.put(curEcpm, banner);
                    if (highestPrice < curEcpm) {
                        highestPrice = curEcpm;
                    }
                    if (topPrice < curEcpm) {
                        topPrice = curEcpm;
                    }
                }
            }
            pendingBanners.clear();
        }
    }

    /**
     * Posted to the main thread; it stops the banner, cancels the task, then calls onAdFailed
     * followed by onAdDismissed(""). The listener is called without a null check, so it must be
     * set.
     */
    public void failAndReset(String msg) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (bannerAd != null) {
                    bannerAd.stop();
                }
                if (requestTask != null) {
                    requestTask.cancel();
                }
                listener.onAdFailed(msg);
                listener.onAdDismissed("");
            }
        });
    }


    /**
     * The new banner is not stored; the controller only holds it once it comes back as an invoker
     * in onBannerReady.
     */
    public void loadBannerAd(AdResponse.AdInfo adInfo) {
        // 创建横幅广告
        if (this.context == null) {
            failAndReset("Context empty");
            return;
        }
        new BannerAd(context, this, this, requestConfig, adInfo, logEntries, requestConfig.isFloatWindowAd(), adType, requestConfig.getWidthDp(), requestConfig.getHeightDp(), requestConfig.getBannerInterval());
    }

    /**
     * Releases each banner but leaves the map intact; destroy clears it afterwards.
     */
    public final void releaseReadyBanners() {
        for (float cur : readyBanners.keySet()) {
            BannerAd banner = readyBanners.get(cur);
            if (banner != null) {
                banner.release();
            }
        }
    }

    /**
     * Does nothing while the current list still has unanswered candidates. Example: with three
     * groups and groupRetries 3, finishing group 0 sets groupIndex to 1, groupRetries to 2 and
     * adIndex to 0, then loads group 1.
     */
    public void advanceOrFail(String message) {
        if (adList == null || adList.size() == 0) {
            requesting.set(false);
            failAndReset(message);
            return;
        }
        // 若当前组已到末尾
        if (adGroups != null && adIndex >= adList.size()) {
            // groupIndex is raised even when no group remains, so later checks see it past the
            // end.
            groupIndex++;
            if (groupRetries > 0 && groupIndex < adGroups.size()) {
                groupRetries--;
                adIndex = 0;
                adList = adGroups.get(groupIndex);
                loadAds();
                return;
            }
            // 已无更多可请求组：若已有待展示则展示，否则失败
            if (pendingBanners.size() > 0) {
                onBannerReady(currentAd, null);
            } else {
                requesting.set(false);
                failAndReset(message);
            }
        }
    }

    /**
     * Resets per-request state, including pendingBanners, topPrice and groupIndex.
     */
    public void loadAd(AdView adView, AdRequestConfig requestConfig) {
        this.adView = adView;
        this.requestConfig = requestConfig;
        adType = requestConfig.getAdType();
        requesting.set(true);
        readyBanners.clear();
        pendingBanners.clear();
        topPrice = 0;
        groupIndex = 0;
        highestPrice = 0;
        adIndex = 0;
        // A fresh task is created for each load; adList, adGroups and groupRetries are left for
        // onDspInfosBack to replace.
        requestTask = new AdRequestTask();
        requestTask.start(context, requestConfig, this);
    }


    /**
     * Runs on the main thread. A non-null invoker is stored as ready under its price, and a probe
     * ad priced above its floor also sets topPrice and is parked in pendingBanners. A null invoker
     * skips storage and only triggers the final decision once the list is fully answered.
     */
    public void onBannerReady(AdResponse.AdInfo ad, final BannerAd invoker) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ad != null) {

                        if (invoker != null) {
                            if (highestPrice < ad.getPrice()) {
                                highestPrice = ad.getPrice();
                            }
                            readyBanners.put(ad.getPrice(), invoker);
                        }

                        if (ad.getBidType() == 2 && ad.getProbeFlag() == 1 && ad.getPrice() > ad.getFloorPrice()) {
                            topPrice = ad.getPrice();
                            if (invoker != null) {
                                pendingBanners.put(ad.getPrice(), invoker);
                            }
                        }

                        // The display decision is made only after every candidate in adList has
                        // answered.
                        if (adIndex >= adList.size()) {
                            // 探针队列追加逻辑：仅当探针位可展示且需要继续请求时，决定是否拉取后续组
                            if (response.getBidMode() == 2) {
                                promotePendingAds(ad);
                                BannerAd bestBanner = readyBanners.get(highestPrice);
                                int bestProbeFlag = 0;
                                if (bestBanner != null) {
                                    AdResponse.AdInfo bestAdInfo = bestBanner.getAdInfo();
                                    if (bestAdInfo != null) {
                                        bestProbeFlag = bestAdInfo.getProbeFlag();
                                    }
                                }
                                // This holds only when the single ready banner is a probe and a
                                // later group still exists with retries left.
                                if (readyBanners.size() == 1 && bestProbeFlag == 1
                                        && groupRetries > 0 && adGroups != null && groupIndex < adGroups.size() - 1) {
                                    adList = adGroups.get(groupIndex + 1);
                                    // 当前最优价低于下一组首个价格时，转入下一组请求
                                    if (adList != null && adList.size() > 0
                                            && bestBanner.getAdInfo().getPrice() < adList.get(0).getPrice()) {
                                        pendingBanners.put(bestBanner.getAdInfo().getPrice(), bestBanner);
                                        adIndex = adList.size();
                                        readyBanners.clear();
                                        advanceOrFail("Request data is null");
                                        return;
                                    }
                                }
                            }
                            showBannerAd();
                        }
                    }
                } catch (Exception e) {
                    Log.e("47001" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Answers are dropped once stopped is set; the rest of the handling runs later on the main
     * thread.
     */
    public synchronized void onBannerResult(final AdResponse.AdInfo ad, final BannerAd invoker,
                                            final String message, final boolean isSuccess, final int errorCode) {

        if (stopped.get()) {
            return;
        }
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                // Without a live task or list, or after a timeout, the answer is counted but
                // otherwise ignored.
                if (requestTask == null || adList == null || requestTask.isTimedOut()) {
                    adIndex++;
                    return;
                }
                adView.removeAllViews();
                // Every answer advances adIndex, whatever its errorCode.
                adIndex++;
                // Example: for a list of three answering success, fail, fail, the third answer
                // makes adIndex 3 and finds one ready banner, so onBannerReady shows it; with none
                // ready, advanceOrFail takes over.
                if (invoker == null) {
                    if (adIndex >= adList.size()) {
                        if (readyBanners.size() > 0) {
                            onBannerReady(ad, null);
                        } else {
                            advanceOrFail(message);
                        }
                    }
                    return;
                }

                onBannerReady(ad, invoker);

            }
        });
    }
}
