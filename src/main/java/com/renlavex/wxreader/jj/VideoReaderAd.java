/*
 * Runs a timed price auction among several rewarded-video ad sources for the reader and shows the
 * single highest bid. loadAd starts three direct requests (gdt, bd, qd) at once and the high TP
 * tier after 100 ms. mRunnable then polls from 500 ms on: it starts the middle and low TP tiers
 * only while the best price so far is below their floors, and each pass ends in checkShow.
 * checkShow waits until the needed sources have settled or TIME_OUT passes, then ranks the valid
 * candidates and shows the winner if it meets getLowReaderPrice. It reports win or loss to the
 * bidding SDKs and notifies VideoAdListener on the UI thread. SDK callbacks and the poller share
 * state through the Finish/Loaded, reward, biddingOver and curShowAdUnion fields.
 */
package com.renlavex.wxreader.jj;

import android.os.Handler;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.kc.openset.ad.listener.OSETRewardAdLoadListener;
import com.kc.openset.ad.listener.OSETRewardListener;
import com.kc.openset.ad.reward.OSETRewardAd;
import com.kc.openset.ad.reward.OSETRewardVideo;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.jj.gdtTP.ModelVideoGdtAd;
import com.renlavex.wxreader.jj.gdtTP.OnGdtVideoAdListener;
import com.renlavex.wxreader.jj.gdtTP.VideoGdtTPHManager;
import com.renlavex.wxreader.jj.gdtTP.VideoGdtTPLManager;
import com.renlavex.wxreader.jj.gdtTP.VideoGdtTPManager;
import com.renlavex.wxreader.jj.ttTP.ModelVideoTtAd;
import com.renlavex.wxreader.jj.ttTP.OnTtVideoAdListener;
import com.renlavex.wxreader.jj.ttTP.VideoTtTPHManager;
import com.renlavex.wxreader.jj.ttTP.VideoTtTPLManager;
import com.renlavex.wxreader.jj.ttTP.VideoTtTPManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelSort;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoReaderAd extends BaseAd {
    /**
     * Milliseconds after requestTime past which checkShow stops waiting for pending sources and
     * ranks whatever is already ready.
     */
    private static final int TIME_OUT=9000;
    /**
     * Set in loadAd and used both as SDK context and for runOnUiThread, so every listener
     * notification needs loadAd to have run first.
     */
    private ActivityFrame mActivity;
    private VideoAdListener videoAdListener;
    /**
     * Single polling step that checkShow reposts every 100 ms until it reaches a decision or the
     * auction is cancelled.
     */
    private Runnable mRunnable;
    /**
     * Start time of the current auction; all tier start times and the TIME_OUT check are measured
     * from it.
     */
    private long requestTime;
    private RewardVideoAd bdRewardVideoAd;
    private RewardVideoAD gdtVideoAD;
    private OSETRewardAd qdAd;
    /**
     * TP ad holders are assigned only in checkShow when that tier wins, so destroy acts only on an
     * ad that was actually picked for showing.
     */
    private ModelVideoTtAd mTtTPHAd,mTtTPAd,mTtTPLAd;
    private ModelVideoGdtAd mGdtTPHAd, mGdtTPAd, mGdtTPLAd;
    /**
     * Each source has a Finish/Loaded pair. Finish means the request settled by success, failure
     * or being switched off by config. Loaded means a showable ad arrived. checkShow waits on
     * Finish and ranks on Loaded.
     */
    private boolean bdLoaded;
    private boolean bdFinish;
    private boolean gdtLoaded;
    private boolean gdtFinish;
    private boolean qdFinish,qdLoaded;
    /**
     * Stays -3 until checkShow picks a winner. Late gdt callbacks compare it with 1 to decide
     * whether to send a loss notice.
     */
    private int curShowAdUnion = -3;
    /**
     * Set by any source's reward callback and handed to VideoAdListener.close, so close reports
     * whether a reward was earned during this auction.
     */
    private boolean reward;
    /**
     * Once true, checkShow returns at its first test without reposting, which ends polling with no
     * listener call.
     */
    private boolean cancel;
    /**
     * Each tier flag is set just before that tier's requests, so every tier is requested at most
     * once per loadAd even though mRunnable runs many times.
     */
    private boolean tphRequest,tpRequest,tplRequest;
    /**
     * Set whenever checkShow reaches any outcome; gdt callbacks arriving afterwards use it to
     * report a late loss.
     */
    private boolean biddingOver;
    /**
     * The Handler is created with no Looper argument, so it binds to the constructing thread's
     * Looper; construct this object on a thread that has one, such as the main thread.
     */
    public VideoReaderAd(VideoAdListener videoAdListener) {
        this.videoAdListener=videoAdListener;
        mHandler=new Handler();
        mRunnable=new Runnable() {
            @Override
            public void run() {
                // Elapsed time since requestTime drives both tier triggers below.
                long time=System.currentTimeMillis()-requestTime;
                // The middle tier starts at 3000 ms, or earlier once the high tier was requested
                // and both its gdt and tt managers report finished. For example, if both high
                // managers are done at 1200 ms, the middle tier starts on that pass.
                if (!tpRequest&&(time>=3000||(tphRequest&& VideoGdtTPHManager.isAdFinish()&& VideoTtTPHManager.isAdFinish()))){
                    tpRequest=true;
                    int tierPrice=BusinessUtil.formatConfigStrToInt("gdtTPReaderVideoPrice",4000);
                    int nowHighestPrice=getNowHighestPrice();
                    // TP candidates are ranked at their fixed config price, so a tier whose floor
                    // is not above the current best cannot win. For example, a best price of 6000
                    // against a 4000 floor skips the middle tier for good, because tpRequest is
                    // already set.
                    if (nowHighestPrice<tierPrice) {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" nowHighestPrice="+nowHighestPrice+",start tp ad time="+time);
                        loadGdtTPAd();
                        loadTtTPAd();
                    }else{
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" nowHighestPrice="+nowHighestPrice+",skip tp ad time="+time);
                    }
                }
                // The low tier follows the same pattern: it starts at 6000 ms, or sooner once the
                // middle tier was requested and both its managers have finished.
                if (!tplRequest&&(time>=6000||(tpRequest&& VideoGdtTPManager.isAdFinish()&& VideoTtTPManager.isAdFinish()))){
                    tplRequest=true;
                    int tierPrice=BusinessUtil.formatConfigStrToInt("gdtTPLReaderVideoPrice",2000);
                    int nowHighestPrice=getNowHighestPrice();
                    if (nowHighestPrice<tierPrice) {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" nowHighestPrice="+nowHighestPrice+",start tpl ad time="+time);
                        loadGdtTPLAd();
                        loadTtTPLAd();
                    }else{
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" nowHighestPrice="+nowHighestPrice+",skip tpl ad time="+time);
                    }
                }
                // checkShow either reposts this runnable 100 ms later or makes the final decision.
                checkShow();
            }
        };
    }
    /**
     * Callbacks to the host screen. This class delivers every one of them through
     * mActivity.runOnUiThread.
     */
    public interface VideoAdListener {
        void loadSuccess();
        void rewardSuccess(String type, String posId);
        void noAd();
        void close(boolean reward);
    }
    /**
     * Call once per auction with the activity that will host the ad. The three direct sources
     * start immediately, the high TP tier after 100 ms, and the first poll runs at 500 ms.
     */
    public void loadAd(ActivityFrame mActivity) {
        this.mActivity=mActivity;
        requestTime=System.currentTimeMillis();
        loadGdtAd();
        loadBdAd();
        loadQdAd();
        // tphRequest is set before the high-tier requests so mRunnable's early-start test for the
        // middle tier can count the high tier as begun.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tphRequest=true;
                loadGdtTPHAd();
                loadTtTPHAd();
            }
        }, 100);
        requestTime=System.currentTimeMillis();
        // The first poll runs at 500 ms. Every later poll comes from checkShow reposting
        // mRunnable.
        mHandler.postDelayed(mRunnable,500);
    }
    /**
     * Decides whether to keep waiting or to rank now. Before TIME_OUT it insists that all direct
     * sources have settled and that every TP tier whose floor still exceeds the best price has
     * been requested and has finished. After that it builds the candidate list, picks the top
     * price and shows or rejects it.
     */
    private void checkShow(){
        if (!cancel) {
            long time=System.currentTimeMillis()-requestTime;
            // Once TIME_OUT is reached, all waiting is skipped and ranking uses only what is
            // already valid.
            if (time <TIME_OUT) {
                if (gdtFinish&&bdFinish&&qdFinish) {
                    int tierPrice=BusinessUtil.formatConfigStrToInt("gdtTPHReaderVideoPrice",6000);
                    int nowHighestPrice=getNowHighestPrice();
                    // With the best price below the high floor, it waits while the middle tier has
                    // not started and the high tier is still pending. For example, a best of 3000
                    // against a floor of 6000 with gdt high still loading means another poll in
                    // 100 ms.
                    if (nowHighestPrice<tierPrice&&!tpRequest&&(!VideoGdtTPHManager.isAdFinish()||!VideoTtTPHManager.isAdFinish())){
                        LogUtil.writeLog("GdtUtil", getClass().getName() + " tpRequest not start, tphRequest not finish time=" + time);
                        mHandler.postDelayed(mRunnable, 100);
                        return;
                    }
                    tierPrice=BusinessUtil.formatConfigStrToInt("gdtTPReaderVideoPrice",4000);
                    // Below the middle floor, it waits until the middle tier is requested and both
                    // middle managers have finished. The exception is when the low tier has
                    // already been requested, which ends that wait.
                    if (nowHighestPrice<tierPrice) {
                        if (!tpRequest) {
                            mHandler.postDelayed(mRunnable, 100);
                            return;
                        }else{
                            if (!tplRequest&&(!VideoGdtTPManager.isAdFinish()||!VideoTtTPManager.isAdFinish())){
                                LogUtil.writeLog("GdtUtil", getClass().getName() + " tplRequest not start,tpRequest not finish time=" + time);
                                mHandler.postDelayed(mRunnable, 100);
                                return;
                            }
                        }
                    }
                    tierPrice=BusinessUtil.formatConfigStrToInt("gdtTPLReaderVideoPrice",2000);
                    // Below the low floor, the low tier must be requested and both of its managers
                    // finished before ranking goes ahead.
                    if (nowHighestPrice<tierPrice) {
                        if (!tplRequest) {
                            mHandler.postDelayed(mRunnable, 100);
                            return;
                        }else{
                            if (!VideoGdtTPLManager.isAdFinish()||!VideoTtTPLManager.isAdFinish()) {
                                mHandler.postDelayed(mRunnable, 100);
                                return;
                            }
                        }
                    }
                } else {
                    // At least one of gdt, bd and qd is still outstanding, so it polls again.
                    mHandler.postDelayed(mRunnable, 100);
                    return;
                }
            }
            LogUtil.writeLog("GdtUtil", getClass().getName() + " checkCpKpShow diffTime=" + time+" gdtFinish="+gdtFinish+" bdFinish="+bdFinish+" qdFinish="+qdFinish);
            // Direct sources carry their own reported prices. TP tier entries are priced at their
            // configured floor values rather than the ad's own price. Unions 1, 8, 6, 7, 29, 3,
            // 17, 18 and 19 mark which branch below will show the ad.
            List<ModelSort> lst = new ArrayList<>();
            boolean gdtValid = false;
            // gdtValid and bdValid record whether those SDKs took part, so only participants
            // receive the win or loss reports sent after the decision.
            if (gdtVideoAD != null && gdtVideoAD.isValid()&&gdtLoaded) {
                gdtValid = true;
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(1);
                modelSort.setPrice(gdtVideoAD.getECPM());
                lst.add(modelSort);
            }
            ModelVideoGdtAd videoGdtHAd = VideoGdtTPHManager.getInstance().getGdtAd();
            if (videoGdtHAd != null && videoGdtHAd.isValid()) {
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(8);
                modelSort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHReaderVideoPrice", 6000));
                lst.add(modelSort);
            }
            ModelVideoGdtAd videoGdtAd = VideoGdtTPManager.getInstance().getGdtAd();
            if (videoGdtAd != null && videoGdtAd.isValid()) {
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(6);
                modelSort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPReaderVideoPrice", 4000));
                lst.add(modelSort);
            }
            ModelVideoGdtAd videoGdtLAd = VideoGdtTPLManager.getInstance().getGdtAd();
            if (videoGdtLAd != null && videoGdtLAd.isValid()) {
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(7);
                modelSort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLReaderVideoPrice", 2000));
                lst.add(modelSort);
            }

            if (qdLoaded&&qdAd != null && qdAd.isUsable()) {
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(29);
                modelSort.setPrice(qdAd.getECPM());
                lst.add(modelSort);
            }
            boolean bdValid = false;
            if (bdRewardVideoAd != null && bdRewardVideoAd.isReady()&&bdLoaded) {
                bdValid = true;
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(3);
                // bd starts at the config default of 2500 and is replaced by its parsed
                // getECPMLevel string. A non-numeric string throws, the exception is caught, and
                // the default price is kept.
                int price = BusinessUtil.formatConfigStrToInt("bdReaderVideoPrice",2500);
                if (bdRewardVideoAd.getECPMLevel() != null && bdRewardVideoAd.getECPMLevel().length() > 0) {
                    try {
                        price = Integer.valueOf(bdRewardVideoAd.getECPMLevel());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                modelSort.setPrice(price);
                lst.add(modelSort);
            }

            ModelVideoTtAd videoTtHAd = VideoTtTPHManager.getInstance().getTtAd();
            if (videoTtHAd != null && videoTtHAd.isValid()) {
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(17);
                modelSort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPHReaderVideoPrice",6000));
                lst.add(modelSort);
            }
            ModelVideoTtAd videoTtAd = VideoTtTPManager.getInstance().getTtAd();
            if (videoTtAd != null && videoTtAd.isValid()) {
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(18);
                modelSort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPReaderVideoPrice",4000));
                lst.add(modelSort);
            }
            ModelVideoTtAd videoTtLAd = VideoTtTPLManager.getInstance().getTtAd();
            if (videoTtLAd != null && videoTtLAd.isValid()) {
                ModelSort modelSort = new ModelSort();
                modelSort.setAdUnion(19);
                modelSort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPLReaderVideoPrice",2000));
                lst.add(modelSort);
            }

            // No candidate at all: the host gets noAd and the log records the outcome -2 with zero
            // prices.
            if (lst.size() == 0) {
                if (videoAdListener != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoAdListener.noAd();
                        }
                    });
                }
                addJingJiaLog("READER_VIDEO", -2, 0, 0, lst);
                biddingOver = true;
                return;
            }
            // lst.get(0) is taken as the highest bid after this sort, matching how
            // getNowHighestPrice reads it.
            MethodsUtil.sortAdByPrice(lst);
            for (ModelSort modelSort : lst) {
                LogUtil.writeLog("GdtUtil", "showVideoReaderAd type=" + modelSort.getAdUnion() + ",price=" + modelSort.getPrice());
            }
            ModelSort sort = lst.get(0);
            // The top bid must reach getLowReaderPrice (default 2000). Otherwise every participant
            // is told it lost and the host gets noAd.
            if (sort.getPrice() >= getLowReaderPrice()) {
                if (videoAdListener != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoAdListener.loadSuccess();
                        }
                    });
                }
                // The second price starts from BusinessUtil.getSecondPrice of the winning price
                // and the floor. It is raised to the runner-up's price if that is higher. For
                // example, with a runner-up at 4000 it becomes at least 4000. It is used only in
                // the auction log.
                int secondPrice = BusinessUtil.getSecondPrice(sort.getPrice(), getLowReaderPrice());
                if (lst.size() > 1) {
                    ModelSort s = lst.get(1);
                    if (s.getPrice() > secondPrice) {
                        secondPrice = s.getPrice();
                    }
                }
                // curShowAdUnion is recorded before any show call, so gdt callbacks that fire
                // later can tell whether gdt won.
                curShowAdUnion = sort.getAdUnion();
                // On a gdt win, the SDK receives a win notification carrying its own ECPM as the
                // expected cost, and then showAD is called.
                if (sort.getAdUnion()==1) {
                    Map<String, Object> extras = new HashMap<>();
                    extras.put("expectCostPrice", gdtVideoAD.getECPM());
                    gdtVideoAD.sendWinNotification(extras);
                    gdtVideoAD.showAD();
                } else if (sort.getAdUnion() == 3) {
                    // bd is sent biddingSuccess only when it reported an ECPMLevel. Its skip
                    // dialog is turned off before show.
                    if (bdRewardVideoAd.getECPMLevel() != null && bdRewardVideoAd.getECPMLevel().length() > 0) {
                        LinkedHashMap<String, Object> extras = new LinkedHashMap<>();
                        extras.put("ecpm", bdRewardVideoAd.getECPMLevel());
                        extras.put("adn", 10);
                        extras.put("ad_t", 7);
                        extras.put("ad_time", System.currentTimeMillis() / 1000);
                        extras.put("bid_t", 3);
                        bdRewardVideoAd.biddingSuccess(extras, new BiddingListener() {
                            @Override
                            public void onBiddingResult(boolean isSuccess, String failedStatus, HashMap<String, Object> extra) {
                            }
                        });
                    }
                    bdRewardVideoAd.setShowDialogOnSkip(false);
                    bdRewardVideoAd.show();
                } else if (sort.getAdUnion() == 6) {
                    // For a TP winner, the listener is attached before setUsed(true) and the show
                    // call. This routes show, reward and close events to addShowLog, rewardSuccess
                    // and adClose under this tier's union number.
                    mGdtTPAd=videoGdtAd;
                    if (mGdtTPAd!=null) {
                        mGdtTPAd.setAdListener(new OnGdtVideoAdListener() {
                            @Override
                            public void onAdShow() {
                                addShowLog(6);
                            }
                            @Override
                            public void onReward() {
                                reward=true;
                                rewardSuccess("gdt", "YOUR_GDT_TP_POS_ID");
                            }
                            @Override
                            public void onAdClose() {
                                adClose();
                            }
                        });
                        mGdtTPAd.setUsed(true);
                        mGdtTPAd.getAd().showAD();
                    }
                } else if (sort.getAdUnion() == 7) {
                    mGdtTPLAd=videoGdtLAd;
                    if (mGdtTPLAd!=null) {
                        mGdtTPLAd.setAdListener(new OnGdtVideoAdListener() {
                            @Override
                            public void onAdShow() {
                                addShowLog(7);
                            }
                            @Override
                            public void onReward() {
                                reward=true;
                                rewardSuccess("gdt","YOUR_GDT_TPL_POS_ID");
                            }
                            @Override
                            public void onAdClose() {
                                adClose();
                            }
                        });
                        mGdtTPLAd.setUsed(true);
                        mGdtTPLAd.getAd().showAD();
                    }
                } else if (sort.getAdUnion() == 8) {
                    mGdtTPHAd=videoGdtHAd;
                    if (mGdtTPHAd!=null) {
                        mGdtTPHAd.setAdListener(new OnGdtVideoAdListener() {
                            @Override
                            public void onAdShow() {
                                addShowLog(8);
                            }
                            @Override
                            public void onReward() {
                                reward=true;
                                rewardSuccess("gdt","YOUR_GDT_TPH_POS_ID");
                            }
                            @Override
                            public void onAdClose() {
                                adClose();
                            }
                        });
                        mGdtTPHAd.setUsed(true);
                        mGdtTPHAd.getAd().showAD();
                    }
                } else if (sort.getAdUnion() == 17) {
                    // tt TP winners show through showRewardVideoAd with mActivity, unlike the gdt
                    // TP winners, which call showAD without an activity.
                    mTtTPHAd=videoTtHAd;
                    if (mTtTPHAd!=null) {
                        mTtTPHAd.setAdListener(new OnTtVideoAdListener() {
                            @Override
                            public void onAdShow() {
                                addShowLog(17);
                            }
                            @Override
                            public void onReward() {
                                reward=true;
                                rewardSuccess("tt", "YOUR_TT_TPH_POS_ID");
                            }
                            @Override
                            public void onAdClose() {
                                adClose();
                            }
                        });
                        mTtTPHAd.setUsed(true);
                        mTtTPHAd.getAd().showRewardVideoAd(mActivity);
                    }
                } else if (sort.getAdUnion() == 18) {
                    mTtTPAd=videoTtAd;
                    if (mTtTPAd!=null) {
                        mTtTPAd.setAdListener(new OnTtVideoAdListener() {
                            @Override
                            public void onAdShow() {
                                addShowLog(18);
                            }
                            @Override
                            public void onReward() {
                                reward=true;
                                rewardSuccess("tt", "YOUR_TT_TP_POS_ID");
                            }
                            @Override
                            public void onAdClose() {
                                adClose();
                            }
                        });
                        mTtTPAd.setUsed(true);
                        mTtTPAd.getAd().showRewardVideoAd(mActivity);
                    }
                } else if (sort.getAdUnion() == 19) {
                    mTtTPLAd=videoTtLAd;
                    if (mTtTPLAd!=null) {
                        mTtTPLAd.setAdListener(new OnTtVideoAdListener() {
                            @Override
                            public void onAdShow() {
                                addShowLog(19);
                            }
                            @Override
                            public void onReward() {
                                reward=true;
                                rewardSuccess("tt", "YOUR_TT_TPL_POS_ID");
                            }
                            @Override
                            public void onAdClose() {
                                adClose();
                            }
                        });
                        mTtTPLAd.setUsed(true);
                        mTtTPLAd.getAd().showRewardVideoAd(mActivity);
                    }
                }else if (sort.getAdUnion()==29) {
                    // qd is shown with a listener built here. onShow, onReward and onClose feed
                    // the same log, reward and close paths as the other sources; the remaining
                    // callbacks only write logs.
                    qdAd.showAd(mActivity, new OSETRewardListener() {
                        @Override
                        public void onShow() {
                            LogUtil.writeLog("GdtUtil", "loadQdAd onShow ");
                            addShowLog(29);
                        }
                        @Override
                        public void onClick() {
                            LogUtil.writeLog("GdtUtil", "loadQdAd onClick ");
                        }
                        @Override
                        public void onClose() {
                            LogUtil.writeLog("GdtUtil", "loadQdAd onClose ");
                            adClose();
                        }
                        @Override
                        public void onReward() {
                            LogUtil.writeLog("GdtUtil", "loadQdAd onReward ");
                            reward=true;
                            rewardSuccess("qd", "YOUR_QD_READER_VIDEO_POS_ID");
                        }
                        @Override
                        public void onVideoStart() {
                            LogUtil.writeLog("GdtUtil", "loadQdAd onVideoStart ");
                        }
                        @Override
                        public void onVideoEnd() {
                            LogUtil.writeLog("GdtUtil", "loadQdAd onVideoEnd ");
                        }
                        @Override
                        public void onError(String s, String s1) {
                            LogUtil.writeLog("GdtUtil", "loadQdAd onError "+s);
                        }
                        @Override
                        public void onServiceResponse(int i) {
                            LogUtil.writeLog("GdtUtil", "loadQdAd onServiceResponse ");
                        }
                    });
                }
                // When gdt took part but lost, it receives a loss notice carrying the winning
                // price.
                if (sort.getAdUnion() != 1&&gdtValid) {
                    Map<String, Object> map = new HashMap();
                    map.put("winPrice", sort.getPrice());
                    map.put("lossReason", 1);
                    map.put("adnId", 2);
                    gdtVideoAD.sendLossNotification(map);
                }
                // When bd took part but lost, it receives biddingFail with the winning price as
                // ecpm.
                if (sort.getAdUnion() != 3&&bdValid) {
                    LinkedHashMap<String, Object> result = new LinkedHashMap<>();
                    result.put("ecpm", sort.getPrice());
                    result.put("adn", 10);
                    result.put("ad_t", 7);
                    result.put("ad_time", System.currentTimeMillis() / 1000);
                    result.put("bid_t", 3);
                    result.put("reason", "203");
                    result.put("is_s", 2);
                    result.put("is_c", 2);
                    bdRewardVideoAd.biddingFail(result, new BiddingListener() {
                        @Override
                        public void onBiddingResult(boolean isSuccess, String failedStatus, HashMap<String, Object> extra) {
                        }
                    });
                }
                // The auction log records the winner's union, its price and the computed second
                // price with the full candidate list.
                addJingJiaLog("READER_VIDEO", sort.getAdUnion(), sort.getPrice(), secondPrice, lst);
                biddingOver = true;
            } else {
                // The top bid is below the floor. bd is told it failed at the floor price itself,
                // and gdt receives a loss notice without a winning price.
                if (bdValid) {
                    LinkedHashMap<String, Object> result = new LinkedHashMap<>();
                    result.put("ecpm", getLowReaderPrice());
                    result.put("adn", 10);
                    result.put("ad_t", 7);
                    result.put("ad_time", System.currentTimeMillis() / 1000);
                    result.put("bid_t", 3);
                    result.put("reason", "203");
                    result.put("is_s", 2);
                    result.put("is_c", 2);
                    bdRewardVideoAd.biddingFail(result, new BiddingListener() {
                        @Override
                        public void onBiddingResult(boolean isSuccess, String failedStatus, HashMap<String, Object> extra) {
                        }
                    });
                }
                if (gdtValid) {
                    Map<String, Object> map = new HashMap();
                    map.put("lossReason", 1);
                    map.put("adnId", 2);
                    gdtVideoAD.sendLossNotification(map);
                }
                // The log records -1 for a rejected top bid, separate from the -2 used when no
                // candidate existed.
                addJingJiaLog("READER_VIDEO", -1, 0, 0, lst);
                biddingOver = true;
                if (videoAdListener != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoAdListener.noAd();
                        }
                    });
                }
            }
        }
    }
    /**
     * The flag is read only at the start of checkShow, so it prevents a decision only if set
     * before the decision is made.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
    /**
     * Skipped unless config "gdtReaderVideo" equals "1". In that case gdtFinish is set at once so
     * checkShow never waits on gdt.
     */
    private void loadGdtAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance,"gdtReaderVideo").equals("1")){
            gdtFinish=true;
            return;
        }
        MyApp.mInstance.initGDT(true);
        // The ad is treated as loaded only on onVideoCached; onADLoad alone just logs. An ad whose
        // video is not cached is therefore never ranked.
        gdtVideoAD = new RewardVideoAD(mActivity, "YOUR_GDT_READER_VIDEO_POS_ID", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                LogUtil.writeLog("GdtUtil", "loadGdtAd video onADLoad ");
            }
            @Override
            public void onVideoCached() {
                LogUtil.writeLog("GdtUtil", "loadGdtAd video onVideoCached ");
                gdtLoaded=true;
                gdtFinish=true;
                // If the video arrives after the auction was decided without gdt winning, it is
                // reported lost with reason 10001.
                if (biddingOver&&curShowAdUnion!=1) {
                    Map<String, Object> map = new HashMap();
                    map.put("lossReason", 10001);
                    map.put("adnId", 2);
                    gdtVideoAD.sendLossNotification(map);
                }
            }
            @Override
            public void onADShow() {
                LogUtil.writeLog("GdtUtil", "loadGdtAd video onADShow ");
            }
            @Override
            public void onADExpose() {
                LogUtil.writeLog("GdtUtil", "loadGdtAd video onADExpose ");
                addShowLog(1);
            }
            @Override
            public void onReward(Map<String, Object> map) {
                LogUtil.writeLog("GdtUtil", "loadGdtAd video onReward "+map.toString());
                reward=true;
                rewardSuccess("gdt", "YOUR_GDT_READER_VIDEO_POS_ID");
            }
            @Override
            public void onADClick() {
                LogUtil.writeLog("GdtUtil", "loadGdtAd video onADClick ");
            }
            @Override
            public void onVideoComplete() {
                LogUtil.writeLog("GdtUtil", "loadGdtAd video onVideoComplete ");
            }
            @Override
            public void onADClose() {
                LogUtil.writeLog("GdtUtil", "loadGdtAd video onADClose ");
                adClose();
            }
            @Override
            public void onError(AdError adError) {
                if (adError==null) {
                    LogUtil.writeLog("GdtUtil", "loadGdtAd video onError ");
                }else {
                    LogUtil.writeLog("GdtUtil", "loadGdtAd video onError "+adError.getErrorMsg());
                }
                gdtFinish=true;
                // A gdt failure after the decision is also reported as a loss, here with reason 2.
                // Before the decision, the failure only marks gdt as finished.
                if (biddingOver&&curShowAdUnion!=1) {
                    Map<String, Object> map = new HashMap();
                    map.put("lossReason", 2);
                    map.put("adnId", 2);
                    gdtVideoAD.sendLossNotification(map);
                }
            }
        });
        gdtVideoAD.loadAD();
    }
    /**
     * qd is skipped, and marked finished, when its config switch is not "1" or the reported SDK
     * level is below 21.
     */
    private void loadQdAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance,"qdReaderVideo").equals("1")){
            qdFinish=true;
            return;
        }
        if (BusinessUtil.getSdkInt()<21){
            qdFinish=true;
            return;
        }
        MyApp.mInstance.initQD(true);
        // The request goes through the OSETRewardVideo singleton. A successful load stores the ad
        // and sets both flags. A failure sets only qdFinish, so checkShow stops waiting but never
        // ranks qd.
        OSETRewardVideo.getInstance().setContext(mActivity).setPosId("YOUR_QD_READER_VIDEO_POS_ID").loadAd(new OSETRewardAdLoadListener() {
            @Override
            public void onLoadSuccess(OSETRewardAd ad) {
                LogUtil.writeLog("GdtUtil", "loadQdAd onLoadSuccess "+ad.getECPM());
                qdAd=ad;
                qdFinish=true;
                qdLoaded=true;
            }
            @Override
            public void onLoadFail(String s, String s1) {
                LogUtil.writeLog("GdtUtil", "loadQdAd onLoadFail "+s+","+s1);
                qdFinish=true;
            }
        });
    }
    /**
     * The three gdt TP tiers share one pattern. Each runs only when config "gdtReaderVideo" is
     * "1", reads its floor from config and asks its manager for an ad at that floor. The request
     * is skipped when a cached TP ad already meets the floor.
     */
    private void loadGdtTPHAd() {
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance,"gdtReaderVideo").equals("1")){
            MyApp.mInstance.initGDT(true);
            int tierPrice=BusinessUtil.formatConfigStrToInt("gdtTPHReaderVideoPrice",6000);
            if (!skipRequestLowTPPriceAd(tierPrice)) {
                VideoGdtTPHManager.getInstance().requestAd(tierPrice);
            }
        }
    }
    private void loadGdtTPAd() {
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance,"gdtReaderVideo").equals("1")){
            MyApp.mInstance.initGDT(true);
            int tierPrice=BusinessUtil.formatConfigStrToInt("gdtTPReaderVideoPrice",4000);
            if (!skipRequestLowTPPriceAd(tierPrice)) {
                VideoGdtTPManager.getInstance().requestAd(tierPrice);
            }
        }
    }
    private void loadGdtTPLAd() {
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance,"gdtReaderVideo").equals("1")){
            MyApp.mInstance.initGDT(true);
            int tierPrice=BusinessUtil.formatConfigStrToInt("gdtTPLReaderVideoPrice",2000);
            if (!skipRequestLowTPPriceAd(tierPrice)) {
                VideoGdtTPLManager.getInstance().requestAd(tierPrice);
            }
        }
    }
    /**
     * bd is skipped, and marked finished, unless config "bdReaderVideo" is "1". It only counts as
     * loaded after onVideoDownloadSuccess; onAdLoaded just logs the price.
     */
    private void loadBdAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance,"bdReaderVideo").equals("1")){
            bdFinish=true;
            return;
        }
        MyApp.mInstance.initBD(true);
        bdRewardVideoAd = new RewardVideoAd(mActivity, "YOUR_BD_READER_VIDEO_POS_ID", new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                LogUtil.writeLog("GdtUtil", "loadBdAd video onAdShow ");
            }
            @Override
            public void onAdClick() {
                LogUtil.writeLog("GdtUtil", "loadBdAd video onAdClick ");
            }
            @Override
            public void onRewardVerify(boolean rewardVerify, Map<String, Object> map) {
                LogUtil.writeLog("GdtUtil", "loadBdAd video onRewardVerify "+rewardVerify);
                if (rewardVerify) {
                    reward=true;
                    rewardSuccess("bd", "YOUR_BD_READER_VIDEO_POS_ID");
                }
            }
            @Override
            public void onAdClose(float playScale) {
                LogUtil.writeLog("GdtUtil", "loadBdAd video onAdClose ");
                adClose();
            }
            @Override
            public void onAdFailed(String s) {
                LogUtil.writeLog("GdtUtil", "loadBdAd video onAdFailed ");
                bdFinish=true;
            }
            @Override
            public void onVideoDownloadSuccess() {
                LogUtil.writeLog("GdtUtil", "loadBdAd video onVideoDownloadSuccess ");
                bdFinish=true;
                bdLoaded = true;
            }
            @Override
            public void onVideoDownloadFailed() {
                LogUtil.writeLog("GdtUtil", "loadBdAd video onVideoDownloadFailed ");
                bdFinish=true;
            }
            @Override
            public void playCompletion() {
                LogUtil.writeLog("GdtUtil", "loadBdAd video playCompletion ");
            }
            @Override
            public void onAdLoaded() {
                LogUtil.writeLog("GdtUtil", "loadBdAd video onAdLoaded price="+bdRewardVideoAd.getECPMLevel());
            }
            @Override
            public void onAdSkip(float playScale) {

            }
        });
        bdRewardVideoAd.setDownloadAppConfirmPolicy(2);
        // The bid floor sent to bd is the same getLowReaderPrice that checkShow applies to the
        // winning bid.
        bdRewardVideoAd.setBidFloor(getLowReaderPrice());
        bdRewardVideoAd.load();
    }
    /**
     * The tt TP tiers require SDK level 24 or higher, arm64 support and config "ttReaderVideo"
     * equal to "1". If these fail, the tier simply never yields an ad, while checkShow still waits
     * on the tier managers' isAdFinish.
     */
    private void loadTtTPHAd() {
        if (BusinessUtil.getSdkInt()>=24&&BusinessUtil.supportArm64()){
            if (OnlineConfigManager.getConfigParams(MyApp.mInstance,"ttReaderVideo").equals("1")){
                MyApp.mInstance.initTT(true);
                int tierPrice=BusinessUtil.formatConfigStrToInt("ttTPHReaderVideoPrice",6000);
                if (!skipRequestLowTPPriceAd(tierPrice)) {
                    VideoTtTPHManager.getInstance().requestAd(tierPrice, mActivity);
                }
            }
        }
    }
    private void loadTtTPAd() {
        if (BusinessUtil.getSdkInt()>=24&&BusinessUtil.supportArm64()){
            if (OnlineConfigManager.getConfigParams(MyApp.mInstance,"ttReaderVideo").equals("1")){
                MyApp.mInstance.initTT(true);
                int tierPrice=BusinessUtil.formatConfigStrToInt("ttTPReaderVideoPrice",4000);
                if (!skipRequestLowTPPriceAd(tierPrice)) {
                    VideoTtTPManager.getInstance().requestAd(tierPrice, mActivity);
                }
            }
        }
    }
    private void loadTtTPLAd() {
        if (BusinessUtil.getSdkInt()>=24&&BusinessUtil.supportArm64()){
            if (OnlineConfigManager.getConfigParams(MyApp.mInstance,"ttReaderVideo").equals("1")){
                MyApp.mInstance.initTT(true);
                int tierPrice=BusinessUtil.formatConfigStrToInt("ttTPLReaderVideoPrice",2000);
                if (!skipRequestLowTPPriceAd(tierPrice)) {
                    VideoTtTPLManager.getInstance().requestAd(tierPrice, mActivity);
                }
            }
        }
    }
    /**
     * Returns the best price among the gdt direct ad and the six TP tiers, or 0 when none is
     * valid. bd and qd are not counted here, so tier start decisions ignore their bids. For
     * example, if only the middle gdt tier holds a valid ad, the result is 4000 by default.
     */
    private int getNowHighestPrice(){
        List<ModelSort> lst = new ArrayList<>();
        if (gdtVideoAD != null && gdtVideoAD.isValid()&&gdtLoaded) {
            ModelSort modelSort = new ModelSort();
            modelSort.setAdUnion(1);
            modelSort.setPrice(gdtVideoAD.getECPM());
            lst.add(modelSort);
        }
        ModelVideoGdtAd videoGdtAd = VideoGdtTPHManager.getInstance().getGdtAd();
        if (videoGdtAd != null && videoGdtAd.isValid()) {
            ModelSort modelSort = new ModelSort();
            modelSort.setAdUnion(8);
            modelSort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHReaderVideoPrice", 6000));
            lst.add(modelSort);
        }
        videoGdtAd = VideoGdtTPManager.getInstance().getGdtAd();
        if (videoGdtAd != null && videoGdtAd.isValid()) {
            ModelSort modelSort = new ModelSort();
            modelSort.setAdUnion(6);
            modelSort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPReaderVideoPrice", 4000));
            lst.add(modelSort);
        }
        videoGdtAd = VideoGdtTPLManager.getInstance().getGdtAd();
        if (videoGdtAd != null && videoGdtAd.isValid()) {
            ModelSort modelSort = new ModelSort();
            modelSort.setAdUnion(7);
            modelSort.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLReaderVideoPrice", 2000));
            lst.add(modelSort);
        }
        ModelVideoTtAd videoTtAd = VideoTtTPHManager.getInstance().getTtAd();
        if (videoTtAd != null && videoTtAd.isValid()) {
            ModelSort modelSort = new ModelSort();
            modelSort.setAdUnion(17);
            modelSort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPHReaderVideoPrice",6000));
            lst.add(modelSort);
        }
        videoTtAd = VideoTtTPManager.getInstance().getTtAd();
        if (videoTtAd != null && videoTtAd.isValid()) {
            ModelSort modelSort = new ModelSort();
            modelSort.setAdUnion(18);
            modelSort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPReaderVideoPrice",4000));
            lst.add(modelSort);
        }
        videoTtAd = VideoTtTPLManager.getInstance().getTtAd();
        if (videoTtAd != null && videoTtAd.isValid()) {
            ModelSort modelSort = new ModelSort();
            modelSort.setAdUnion(19);
            modelSort.setPrice(BusinessUtil.formatConfigStrToInt("ttTPLReaderVideoPrice",2000));
            lst.add(modelSort);
        }
        if (lst.size()==0){
            return 0;
        }else{
            MethodsUtil.sortAdByPrice(lst);
            ModelSort sort = lst.get(0);
            return sort.getPrice();
        }
    }
    /**
     * Marshals the reward to the UI thread with the source type and position id, and needs
     * mActivity from loadAd.
     */
    private void rewardSuccess(final String type,final String posId){
        if (videoAdListener!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.rewardSuccess(type,posId);
                }
            });
        }
    }
    /**
     * Passes the reward flag as it stands at close time, so a close without any reward callback
     * reports false.
     */
    private void adClose(){
        if (videoAdListener!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoAdListener.close(reward);
                }
            });
        }
    }
    /**
     * Stops the polling, destroys the qd ad and whichever tt TP ads were assigned as winners. The
     * direct gdt and bd references are only cleared.
     */
    public void destroy() {
        mHandler.removeCallbacks(mRunnable);
        if (qdAd!=null){
            qdAd.destroy();
            qdAd=null;
        }
        if (bdRewardVideoAd!=null){
            bdRewardVideoAd=null;
        }
        if (gdtVideoAD!=null){
            gdtVideoAD=null;
        }
        if (mTtTPHAd!=null){
            mTtTPHAd.destroy();
            mTtTPHAd=null;
        }
        if (mTtTPAd!=null){
            mTtTPAd.destroy();
            mTtTPAd=null;
        }
        if (mTtTPLAd!=null){
            mTtTPLAd.destroy();
            mTtTPLAd=null;
        }
    }
    /**
     * Static floor, default 2000, shared by the auction's acceptance test, the reject-branch bd
     * report and bd's bid floor.
     */
    public static int getLowReaderPrice(){
        return BusinessUtil.formatConfigStrToInt("lowReaderVideoPrice",2000);
    }
    /**
     * Returns true when any of the six TP managers already holds a valid ad whose own getPrice is
     * at least price. For example, a cached high-tier ad at 6000 makes a middle-tier request at
     * 4000 unnecessary. Tiers are checked high, middle, then low, and the first match is logged.
     */
    private boolean skipRequestLowTPPriceAd(int price){
        ModelVideoGdtAd videoGdtAd=VideoGdtTPHManager.getInstance().getGdtAd();
        if (videoGdtAd!=null&&videoGdtAd.isValid()&&videoGdtAd.getPrice()>=price){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = "+videoGdtAd.getPrice()+",ad="+videoGdtAd);
            return true;
        }
        ModelVideoTtAd videoTtAd=VideoTtTPHManager.getInstance().getTtAd();
        if (videoTtAd!=null&&videoTtAd.isValid()&&videoTtAd.getPrice()>=price){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = "+videoTtAd.getPrice()+",ad="+videoTtAd);
            return true;
        }
        videoGdtAd=VideoGdtTPManager.getInstance().getGdtAd();
        if (videoGdtAd!=null&&videoGdtAd.isValid()&&videoGdtAd.getPrice()>=price){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = "+videoGdtAd.getPrice()+",ad="+videoGdtAd);
            return true;
        }
        videoTtAd=VideoTtTPManager.getInstance().getTtAd();
        if (videoTtAd!=null&&videoTtAd.isValid()&&videoTtAd.getPrice()>=price){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = "+videoTtAd.getPrice()+",ad="+videoTtAd);
            return true;
        }
        videoGdtAd=VideoGdtTPLManager.getInstance().getGdtAd();
        if (videoGdtAd!=null&&videoGdtAd.isValid()&&videoGdtAd.getPrice()>=price){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = "+videoGdtAd.getPrice()+",ad="+videoGdtAd);
            return true;
        }
        videoTtAd=VideoTtTPLManager.getInstance().getTtAd();
        if (videoTtAd!=null&&videoTtAd.isValid()&&videoTtAd.getPrice()>=price){
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = "+videoTtAd.getPrice()+",ad="+videoTtAd);
            return true;
        }
        return false;
    }
}
