/*
 * Runs one auction for an interstitial ad across many ad sources and shows the highest bid that
 * clears a configured floor. loadAd starts every enabled direct source at once. Each source's
 * callbacks set its xxFinish flag, and usually its xxLoaded flag. loadAd also starts, on a
 * staggered schedule, the fixed-price TP tiers (TPH, then TP, then TPL) held by the
 * CpGdtTP*Manager and CpTtTP*Manager singletons. mRunnable polls every 100 ms on mHandler,
 * triggers later tiers and calls checkShow. checkShow either reposts the poll or ranks the ready
 * ads, shows the winner and sends win and loss notices, once enough sources have answered or
 * TIME_OUT has passed. destroy releases what this instance holds.
 */
package com.renlavex.wxreader.jj;

import android.app.Activity;
import android.os.Handler;

import com.adgain.sdk.api.AdRequest;
import com.adgain.sdk.api.InterstitialAd;
import com.alliance.ssp.ad.api.SAAllianceAd;
import com.alliance.ssp.ad.api.SAAllianceAdParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAd;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.alliance.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.alliance.ssp.ad.event.AdnTypeEnum;
import com.alliance.ssp.ad.event.CurrencyEnum;
import com.alliance.ssp.ad.event.LoseReasonEnum;
import com.beizi.fusion.InterstitialAdListener;
import com.jiaads.advista.mob.ad.TemplateAd;
import com.jiaads.advista.mob.ad.listener.AdListener;
import com.jiaads.advista.sdk.AdLoadParams;
import com.jiaads.advista.sdk.AdvistaSdk;
import com.kc.openset.ad.intestitial.OSETInterstitial;
import com.kc.openset.ad.intestitial.OSETInterstitialAd;
import com.kc.openset.ad.listener.OSETInterstitialAdLoadListener;
import com.kc.openset.ad.listener.OSETInterstitialListener;
import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.core.load.interstitial.LTAdInterstitialEventListener;
import com.elvazo.ltsdk.core.load.interstitial.LTAdInterstitialLoadListener;
import com.elvazo.ltsdk.core.load.interstitial.LTInterstitialAd;
import com.elvazo.ltsdk.core.load.slot.LTAdSlot;
import com.open.ad.polyunion.bean.CAdInfo;
import com.open.ad.polyunion.listener.AdViewListener;
import com.open.ad.polyunion.view.AdRequestConfig;
import com.open.ad.polyunion.view.AdView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.tianmu.ad.bean.InterstitialAdInfo;
import com.tianmu.ad.error.TianmuError;
import com.wangmai.appsdkdex.ads.WMAdInterstitial;
import com.wangmai.common.Ilistener.XAdInterstitialListener;
import com.wangmai.common.bean.WMAdSlot;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.jj.gdtTP.CpGdtTPHManager;
import com.renlavex.wxreader.jj.gdtTP.CpGdtTPLManager;
import com.renlavex.wxreader.jj.gdtTP.CpGdtTPManager;
import com.renlavex.wxreader.jj.gdtTP.ModelCpGdtAd;
import com.renlavex.wxreader.jj.gdtTP.OnGdtCpAdListener;
import com.renlavex.wxreader.jj.ttTP.CpTtTPHManager;
import com.renlavex.wxreader.jj.ttTP.CpTtTPLManager;
import com.renlavex.wxreader.jj.ttTP.CpTtTPManager;
import com.renlavex.wxreader.jj.ttTP.ModelCpTtAd;
import com.renlavex.wxreader.jj.ttTP.OnTtCpAdListener;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelSort;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插屏广告
 *
 */
public class CpKpAd extends BaseAd{
    /**
     * Hard cap in milliseconds on the wait, measured from requestTime. Once checkShow sees this
     * much time has passed, it stops waiting for any source or tier and ranks whatever is ready at
     * that moment.
     */
    private static final int TIME_OUT=6000;

    /**
     * Each xxFinish flag turns true when its source has answered or failed. It also turns true
     * when its load method skipped the source because of config, SDK level or a missing activity.
     * checkShow waits for all ten flags before judging the TP tiers. A source whose load method
     * neither skips it nor ever gets a terminal callback therefore holds the wait until TIME_OUT.
     */
    private boolean gdtFinish;
    private boolean bzFinish;
    private boolean ytFinish;
    private boolean tmFinish;
    /**
     * Request objects and their results for this auction. tmAdInfo and ytAdView are filled only by
     * their load callbacks, and checkShow reads prices from them. tmAd and ytAd only issue the
     * requests, and ytAd also carries the win and loss notices.
     */
    private UnifiedInterstitialAD gdtAd;
    private com.beizi.fusion.InterstitialAd bzAd;
    private SAAllianceAd ytAd;
    private SAInterstitialAd ytAdView;
    private com.tianmu.ad.InterstitialAd tmAd;
    private InterstitialAdInfo tmAdInfo;
    /**
     * Set once each TP tier has been triggered, whether or not its load methods actually sent a
     * request. tphRequest is set by the 50 ms post in loadAd, and tpRequest and tplRequest by
     * mRunnable. None is ever reset, so each tier is triggered at most once per instance.
     */
    private boolean tpRequest;
    private boolean tphRequest;
    private boolean tplRequest;


    /**
     * The TP ad this instance chose and showed, taken from its manager at show time so destroy can
     * release it. At most one of these six fields is assigned per auction, because only the
     * winning branch in checkShow sets one.
     */
    private ModelCpGdtAd mGdtTPHAd;
    private ModelCpGdtAd mGdtTPAd;
    private ModelCpGdtAd mGdtTPLAd;

    private ModelCpTtAd mTtTPHAd;
    private ModelCpTtAd mTtTPAd;
    private ModelCpTtAd mTtTPLAd;

    /**
     * oaPrice holds the integer passed to onAdReady. Scaled by BusinessUtil.getOAPriceRate, it
     * becomes the bid. It must be above zero, with oaLoaded true, for oaAd to be a candidate.
     */
    private AdView oaAd;
    private boolean oaFinish;
    private boolean oaLoaded;
    private int oaPrice;

    /**
     * adgLoaded is set only by the cached callback, not by the load-success callback, so an adg ad
     * that loads but never caches is not a candidate.
     */
    private InterstitialAd adgAd;
    private boolean adgFinish;
    private boolean adgLoaded;

    private WMAdInterstitial mmAd;
    private boolean mmFinish;
    private boolean mmLoaded;

    private OSETInterstitialAd qdAd;
    private boolean qdFinish;
    private boolean qdLoaded;

    private TemplateAd avAd;
    private boolean avFinish;
    private boolean avLoaded;

    private LTInterstitialAd ltAd;
    private boolean ltFinish;
    private boolean ltLoaded;

    /**
     * Start of the auction in milliseconds since the epoch. The 2000 ms, 4000 ms and TIME_OUT
     * marks are all measured as differences from this value.
     */
    private long requestTime;
    /**
     * True once checkShow has settled the auction: a winner was shown, there were no candidates,
     * or the best bid was below the floor. gdtAd callbacks that arrive afterwards read it and send
     * a loss notice.
     */
    private boolean biddingOver;
    /**
     * Ad union code of the chosen source. It stays -3 until checkShow picks a winner, and noAd
     * logs only when it is 0 or above.
     */
    private int curShowAdUnion=-3;

    /**
     * new Handler() binds to the calling thread's Looper. The instance must therefore be created
     * on a thread that has one, and mRunnable and the tier post then run on that thread.
     */
    public CpKpAd(){
        mHandler=new Handler();
    }
    /**
     * Starts the auction. All ten direct sources are requested at once, the TPH tier follows 50 ms
     * later, and polling begins at 100 ms. requestTime is stamped after the direct load calls
     * return, so every time threshold counts from then. No flag is reset here, so the method is
     * meant to run once per instance.
     */
    public void loadAd(){
        loadGdtAd();
        loadBzAd();
        loadYtAd();
        loadTmAd();
        loadOaAd();
        loadAdgAd();
        loadMmAd();
        loadQdAd();
        loadAvAd();
        loadLTAd();
        // tphRequest is set before loading, so mRunnable can see the TPH tier was started even
        // when both loaders skip their request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tphRequest=true;
                loadGdtTPHAd();
                loadTtTPHAd();
            }
        },50);
        requestTime=System.currentTimeMillis();
        mHandler.postDelayed(mRunnable,100);
    }

    /**
     * Poll step, run about every 100 ms until checkShow stops reposting it. Each tick first
     * decides whether to trigger the TP and TPL tiers, then calls checkShow. checkShow is the only
     * place the next tick is posted.
     */
    private Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            long diffTime=System.currentTimeMillis()-requestTime;
            // The TP tier starts when 2000 ms have passed, or earlier when TPH was triggered and
            // both TPH managers report finished. Example: both TPH managers finish at 650 ms, so
            // the tick near 700 ms triggers TP instead of waiting for the 2000 ms mark.
            if(!tpRequest&&(diffTime>=2000||(tphRequest&&CpGdtTPHManager.isAdFinish()&&CpTtTPHManager.isAdFinish()))){
                // Marked before the price check, so a tier skipped because a better bid is already
                // held still counts as requested and is never retried.
                tpRequest=true;
                int gdtTPCpKpPrice= BusinessUtil.formatConfigStrToInt("gdtTPCpKpPrice",2000);
                int nowHighestPrice = getNowHighestPrice();//当前最高价格
                // The tier is requested only if it could beat the best bid already held. With the
                // default gdtTPCpKpPrice of 2000, a held bid of 2400 skips TP, while a held bid of
                // 1500 requests it from both managers.
                if (nowHighestPrice < gdtTPCpKpPrice) {
                    LogUtil.writeLog("GdtUtil", getClass().getName()+" nowHighestPrice="+nowHighestPrice+",start tp ad time=" + diffTime);
                    loadGdtTPAd();
                    loadTtTPAd();
                } else {
                    LogUtil.writeLog("GdtUtil", getClass().getName()+" nowHighestPrice="+nowHighestPrice+",skip tp ad time=" + diffTime);
                }
            }
            // TPL follows the same pattern one step later. It is triggered at 4000 ms, or earlier
            // once TP was triggered and both TP managers report finished.
            if(!tplRequest&&(diffTime>=4000||(tpRequest&& CpGdtTPManager.isAdFinish()&&CpTtTPManager.isAdFinish()))){
                tplRequest=true;
                int gdtTPLCpKpPrice= BusinessUtil.formatConfigStrToInt("gdtTPLCpKpPrice",1200);
                //判断是否已经有较高价格的类型了
                int nowHighestPrice = getNowHighestPrice();//当前最高价格
                // With the default 1200, a held bid of 1300 skips TPL, while a held bid of 900
                // requests it.
                if (nowHighestPrice < gdtTPLCpKpPrice) {
                    LogUtil.writeLog("GdtUtil", getClass().getName()+" nowHighestPrice="+nowHighestPrice+",start tpl ad time=" + diffTime);
                    loadGdtTPLAd();
                    loadTtTPLAd();
                } else {
                    LogUtil.writeLog("GdtUtil", getClass().getName()+" nowHighestPrice="+nowHighestPrice+",skip tpl ad time=" + diffTime);
                }
            }
            // Called on every tick. It either reposts mRunnable and returns, or settles the
            // auction, after which no further tick is posted.
            checkShow();
        }
    };

    /**
     * Decides whether to keep waiting and, if not, runs the auction. Before TIME_OUT it first
     * waits until all ten direct sources are finished. Then, for each tier whose configured price
     * still beats the current best bid, it waits until that tier was triggered and its gdt and tt
     * managers are finished. Once nothing is left to wait for, or TIME_OUT has passed, it ranks
     * every ready ad, applies the floor, shows the winner and notifies the losers.
     */
    private void checkShow(){
        long diffTime=System.currentTimeMillis()-requestTime;
        //未超时时：其他广告都返回后，若当前最高价低于质量广告价格且质量广告还没有返回，则继续等待
        if(diffTime<TIME_OUT){
            if(gdtFinish&&bzFinish&&ytFinish&&tmFinish&&oaFinish&&adgFinish&&mmFinish&&qdFinish&&avFinish&&ltFinish){//快接口都返回才判断
                int nowHighestPrice = getNowHighestPrice();//当前最高价格
                // TPH wait. While no bid reaches the TPH price and TP has not yet been triggered,
                // polling continues until both TPH managers finish. Once TP is triggered, this
                // check no longer holds the wait.
                if (nowHighestPrice < BusinessUtil.formatConfigStrToInt("gdtTPHCpKpPrice",3000)) {//还没有价格较高的
                    if (!tpRequest&&(!CpGdtTPHManager.isAdFinish()||!CpTtTPHManager.isAdFinish())) {//csj也是高价加载
                        //还未开始请求质量广告，但质量广告还没有返回
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" tpRequest not start, tphRequest not finish time=" + diffTime);
                        mHandler.postDelayed(mRunnable,100);
                        return;
                    }
                }
                // TP wait. With the default 2000 and a best bid of 1500, the auction keeps polling
                // until mRunnable triggers TP. After that it waits until both TP managers finish
                // or TPL has been triggered.
                if (nowHighestPrice < BusinessUtil.formatConfigStrToInt("gdtTPCpKpPrice",2000)) {//还没有价格较高的
                    if(!tpRequest){//还未开始请求质量广告，等待
                        mHandler.postDelayed(mRunnable,100);
                        return;
                    }else{
                        if (!tplRequest&&(!CpGdtTPManager.isAdFinish()||!CpTtTPManager.isAdFinish())) {//csj也是高价加载
                            //还未开始请求质量广告，但质量广告还没有返回
                            LogUtil.writeLog("GdtUtil", getClass().getName()+" tplRequest not start,tpRequest not finish time=" + diffTime);
                            mHandler.postDelayed(mRunnable,100);
                            return;
                        }
                    }
                }

                // TPL wait. Below the TPL price, the auction waits until TPL is triggered and both
                // TPL managers finish. With the default price, a best bid of 1200 or more skips
                // this wait.
                if(nowHighestPrice<BusinessUtil.formatConfigStrToInt("gdtTPLCpKpPrice",1200)){//还没有价格较高的
                    if(!tplRequest){//还未开始请求质量广告，等待
                        mHandler.postDelayed(mRunnable,100);
                        return;
                    }else {
                        if (!CpGdtTPLManager.isAdFinish()||!CpTtTPLManager.isAdFinish()) {//质量广告还没有返回，等待
                            mHandler.postDelayed(mRunnable,100);
                            return;
                        }
                    }
                }
            }else{
                // Some direct source has not answered yet, so poll again in 100 ms.
                mHandler.postDelayed(mRunnable,100);
                return;
            }
        }
        LogUtil.writeLog("GdtUtil", getClass().getName()+"checkCpKpShow diffTime="+diffTime+" gdtFinish="+gdtFinish+" bzFinish="+bzFinish+" ytFinish="+ytFinish+" oaFinish="+oaFinish+" adgFinish="+adgFinish+" mmFinish="+mmFinish+" qdFinish="+qdFinish+" avFinish="+avFinish+" ltFinish="+ltFinish);

        // Candidates are built the same way as in getNowHighestPrice, except that bzAd also needs
        // bzFinish here. Each ModelSort pairs an ad union code with a price. The xxType locals
        // record which direct sources entered, and gdtType is read again for the loss notices.
        List<ModelSort> temp = new ArrayList<>();
        int gdtType = 0;
        // gdtAd enters only when the SDK still reports it valid and the receive callback set
        // gdtLoaded. Its price is its ECPM.
        if (gdtAd !=null&& gdtAd.isValid()&&gdtLoaded) {
            gdtType = 1;
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(gdtType);
            tempAd.setPrice(gdtAd.getECPM());
            temp.add(tempAd);
        }

        // The tm candidate exists whenever onAdReceive stored an info object. Its bid price is
        // used directly.
        if (tmAdInfo != null) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(2);
            tempAd.setPrice(tmAdInfo.getBidPrice());
            temp.add(tempAd);
        }

        if (ytAd!=null&&ytAdView!=null&&ytAdView.getECPM()!=null&&ytLoaded) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(10);
            // The ECPM arrives as a string. It is parsed with 0 as the fallback, scaled by the yt
            // rate and truncated. Example: "1500" with a rate of 0.8 gives 1200. An unparsable
            // string gives 0.
            int ecpm=BusinessUtil.formatStrToInt(ytAdView.getECPM(),0);
            tempAd.setPrice((int) (ecpm*BusinessUtil.getYTPriceRate()));
            temp.add(tempAd);
        }

        // TP tier ads are priced at their configured tier price, not at a returned bid. A valid
        // TPH ad therefore always enters at gdtTPHCpKpPrice, which defaults to 3000.
        ModelCpGdtAd cpGdtTPHAd = CpGdtTPHManager.getInstance().getGdtAd();
        if (cpGdtTPHAd != null && cpGdtTPHAd.isValid()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(8);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHCpKpPrice",3000));
            temp.add(tempAd);
        }

        ModelCpGdtAd cpGdtTPAd = CpGdtTPManager.getInstance().getGdtAd();
        if (cpGdtTPAd != null && cpGdtTPAd.isValid()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(6);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPCpKpPrice",2000));
            temp.add(tempAd);
        }

        ModelCpGdtAd cpGdtTPLAd = CpGdtTPLManager.getInstance().getGdtAd();
        if (cpGdtTPLAd != null && cpGdtTPLAd.isValid()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(7);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLCpKpPrice",1200));
            temp.add(tempAd);
        }
                                                                                
        // The tt tiers mirror the gdt tiers with their own config keys and the same defaults of
        // 3000, 2000 and 1200.
        ModelCpTtAd cpTtTPHAd = CpTtTPHManager.getInstance().getTtAd();
        if (cpTtTPHAd != null && cpTtTPHAd.isValid()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(17);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("ttTPHCpKpPrice",3000));
            temp.add(tempAd);
        }

        ModelCpTtAd cpTtTPAd = CpTtTPManager.getInstance().getTtAd();
        if (cpTtTPAd != null && cpTtTPAd.isValid()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(18);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("ttTPCpKpPrice",2000));
            temp.add(tempAd);
        }

        ModelCpTtAd cpTtTPLAd=CpTtTPLManager.getInstance().getTtAd();
        if(cpTtTPLAd!=null&&cpTtTPLAd.isValid()){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(19);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("ttTPLCpKpPrice",1200));
            temp.add(tempAd);
        }

        int bzType = 0;
        // bzAd must be both finished and loaded. A request still pending at TIME_OUT is left out,
        // even if it would load later.
        if (bzAd != null&&bzFinish) {
            if(bzAd.isLoaded()){
                bzType = 12;
                ModelSort tempAd = new ModelSort();
                tempAd.setAdUnion(bzType);
                tempAd.setPrice(bzAd.getECPM());
                temp.add(tempAd);
            }
        }
        
        int oaType=0;
        // oaAd enters only with a positive oaPrice. The scaled value is truncated, so with a rate
        // of 0.5, an oaPrice of 1001 gives 500.
        if(oaPrice>0&&oaAd!=null&&oaLoaded){
            oaType=26;
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(oaType);
            tempAd.setPrice((int)(oaPrice*BusinessUtil.getOAPriceRate()));
            temp.add(tempAd);
        }

        int adgType=0;
        if(adgLoaded&&adgAd!=null&&adgAd.isReady()){
            adgType=27;
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(adgType);
            tempAd.setPrice(adgAd.getBidPrice());
            temp.add(tempAd);
        }
        
        int mmType=0;
        // mmAd is a candidate only if its ECPM is above zero, even when the request callback
        // fired.
        if(mmLoaded&&mmAd!=null&&mmAd.getECPM()>0){
            mmType=28;
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(mmType);
            tempAd.setPrice(mmAd.getECPM());
            temp.add(tempAd);
        }
        
        int qdType=0;
        if(qdLoaded&&qdAd!=null&&qdAd.isUsable()){
            qdType=29;
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(qdType);
            tempAd.setPrice(qdAd.getECPM());
            temp.add(tempAd);
        }

        int avType=0;
        // av readiness and price both come from the controller proxy of the TemplateAd stored by
        // onAdLoaded.
        if(avLoaded&&avAd!=null&&avAd.getAdControllerProxy().isReady()){
            avType=30;
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(avType);
            tempAd.setPrice(avAd.getAdControllerProxy().getECPM());
            temp.add(tempAd);
        }

        int ltType=0;
        // The lt ECPM is cast to int, dropping any fraction.
        if(ltLoaded&&ltAd!=null&&ltAd.isReady()){
            ltType=31;
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(ltType);
            tempAd.setPrice((int)(ltAd.getEcpm()));
            temp.add(tempAd);
        }

        // No ready ad at all, so the auction is logged with code -2 and ends without showing
        // anything.
        if (temp.size() == 0) {
            addJingJiaLog("CPKP", -2, 0, 0, temp);
            biddingOver=true;
            return;
        }

        // Index 0 is taken as the winner and index 1 as the runner-up, so the rest of the method
        // relies on sortAdByPrice putting the highest price first.
        MethodsUtil.sortAdByPrice(temp);
        for(ModelSort ad:temp){
            LogUtil.writeLog("GdtUtilTest",getClass().getName()+"showCpKpAd type="+ad.getAdUnion()+",price="+ad.getPrice());
        }

        ModelSort chooseModel = temp.get(0);
        // The best bid is below the floor from getLowCpKpPrice, so nothing is shown. Direct
        // sources that bid are told they lost, with the floor as the winning price where a price
        // is passed. The auction is then logged with -1.
        if (chooseModel.getPrice() < getLowCpKpPrice()) {//小于保底价格，不展示
            //输出调用竞价失败接口
            if (gdtType != 0) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("lossReason", 1);
                map.put("adnId", 2);
                gdtAd.sendLossNotification(map);
            }
            if (bzAd != null&&bzFinish) {
                if(bzAd.isLoaded()){
                    Map<String, String> winInfo = new HashMap<>();
                    winInfo.put("winPrice", "" + getLowCpKpPrice());
                    winInfo.put("lossReason", "1");
                    bzAd.sendLossNotificationWithInfo(winInfo);
                }
            }
            if(tmAdInfo!=null){
                tmAdInfo.sendLossNotice(getLowCpKpPrice(), 1);
            }
            if(ytAd!=null&&ytAdView!=null&&ytAdView.getECPM()!=null&&ytLoaded){
                ytAd.notifyBiddingLose(getLowCpKpPrice(), CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, LoseReasonEnum.PRICE_LOW,null);
            }
            if(mmAd!=null&&mmLoaded){
                mmAd.sendLossNotificationWithInfo(null);
            }
            addJingJiaLog("CPKP", -1, 0, 0, temp);
            biddingOver=true;
            return;
        }

        // The settlement price starts from BusinessUtil.getSecondPrice of the winner's price and
        // the floor. It is raised to the runner-up's price when that is higher. Example: winner
        // 2500, runner-up 1800; if getSecondPrice returns less than 1800, secondPrice becomes
        // 1800. Only the yt and bz win notices and the log use it.
        int secondPrice = BusinessUtil.getSecondPrice(chooseModel.getPrice(),getLowCpKpPrice());
        if(temp.size()>1){
            ModelSort modelSort=temp.get(1);
            if(modelSort.getPrice()>secondPrice){//比二价还高
                secondPrice=modelSort.getPrice();
            }
        }
        // Showing needs a live activity. If there is none, the method returns before
        // curShowAdUnion is set, so noAd still sees -3 and logs nothing.
        ActivityFrame activity = BusinessUtil.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            noAd("no activity");
            return;
        }

        // From here curShowAdUnion names the winner. yt onError compares against it to report a
        // failure after selection.
        curShowAdUnion= chooseModel.getAdUnion();
        if (curShowAdUnion == 1) {
            // The gdt win notice reports gdtAd's own ECPM as the expected cost. The ad is then set
            // to muted autoplay before it is shown.
            HashMap<String, Object> map = new HashMap<>();
            map.put("expectCostPrice", gdtAd.getECPM());
            gdtAd.sendWinNotification(map);
            VideoOption build = new VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(0)
                    .build();
            gdtAd.setVideoOption(build);
            gdtAd.show(activity);
        }else if (curShowAdUnion == 2) {//天目
            // The win notice carries the chosen price, which for tm is its own bid price.
            tmAdInfo.sendWinNotice(chooseModel.getPrice());
            tmAdInfo.showInterstitial(activity);
        }else if (curShowAdUnion == 6) {//高价
            // TP winners come from the shared manager. A show listener is attached to log the
            // impression under the tier code, and the ad is marked used. It is also kept in the
            // field so destroy releases it.
            mGdtTPAd=cpGdtTPAd;
            if (mGdtTPAd != null) {
                final ModelCpGdtAd finalMGdtTPAd = mGdtTPAd;
                mGdtTPAd.setAdListener(new OnGdtCpAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(6);
                    }
                });
                finalMGdtTPAd.setUsed(true);
                VideoOption build = new VideoOption.Builder()
                        .setAutoPlayMuted(true)
                        .setAutoPlayPolicy(0)
                        .build();
                finalMGdtTPAd.getAd().setVideoOption(build);
                finalMGdtTPAd.getAd().show(activity);
            }
        }else if (curShowAdUnion == 7) {//高价
            // Same handling as the TP branch, for the TPL tier, logging impressions under code 7.
            mGdtTPLAd=cpGdtTPLAd;
            if (mGdtTPLAd != null) {
                final ModelCpGdtAd finalMGdtTPAd = mGdtTPLAd;
                mGdtTPLAd.setAdListener(new OnGdtCpAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(7);
                    }
                });
                finalMGdtTPAd.setUsed(true);
                VideoOption build = new VideoOption.Builder()
                        .setAutoPlayMuted(true)
                        .setAutoPlayPolicy(0)
                        .build();
                finalMGdtTPAd.getAd().setVideoOption(build);
                finalMGdtTPAd.getAd().show(activity);
            }
        }else if (curShowAdUnion == 8) {//高价
            // Same handling for the TPH tier, logging impressions under code 8.
            mGdtTPHAd=cpGdtTPHAd;

            if (mGdtTPHAd != null) {
                final ModelCpGdtAd finalMGdtTPAd = mGdtTPHAd;
                mGdtTPHAd.setAdListener(new OnGdtCpAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(8);
                    }
                });
                finalMGdtTPAd.setUsed(true);
                VideoOption build = new VideoOption.Builder()
                        .setAutoPlayMuted(true)
                        .setAutoPlayPolicy(0)
                        .build();
                finalMGdtTPAd.getAd().setVideoOption(build);
                finalMGdtTPAd.getAd().show(activity);
            }
        }else if (curShowAdUnion == 10) {
            // yt is told it won at secondPrice, not at its own bid.
            ytAd.notifyBiddingWin(secondPrice, CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, null);
            ytAd.showInterstitial(activity);
        }else if (curShowAdUnion == 12) {
            // bz receives its own ECPM as the win price and secondPrice as the highest losing
            // price.
            Map<String, String> winInfo = new HashMap<>();
            winInfo.put("winPrice", String.valueOf(bzAd.getECPM()));
            winInfo.put("highestLossPrice", "" + secondPrice);
            bzAd.sendWinNotificationWithInfo(winInfo);
            bzAd.showAd(activity);
        }else if (curShowAdUnion == 17) {//高价
            // tt tier winners get the same listener-and-used handling as the gdt tiers, but they
            // are shown as full-screen video.
            mTtTPHAd=cpTtTPHAd;

            if (mTtTPHAd != null) {
                final ModelCpTtAd finalMTtTPAd = mTtTPHAd;
                mTtTPHAd.setAdListener(new OnTtCpAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(17);
                    }
                });
                finalMTtTPAd.setUsed(true);
                finalMTtTPAd.getAd().showFullScreenVideoAd(activity);
            }
        }else if (curShowAdUnion == 18) {//高价
            mTtTPAd=cpTtTPAd;

            if (mTtTPAd != null) {
                final ModelCpTtAd finalMTtTPAd = mTtTPAd;
                mTtTPAd.setAdListener(new OnTtCpAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(18);
                    }
                });
                finalMTtTPAd.setUsed(true);
                finalMTtTPAd.getAd().showFullScreenVideoAd(activity);
            }
        }else if (curShowAdUnion == 19) {//高价
            mTtTPLAd=cpTtTPLAd;

            if (mTtTPLAd != null) {
                final ModelCpTtAd finalMTtTPAd = mTtTPLAd;
                mTtTPLAd.setAdListener(new OnTtCpAdListener() {
                    @Override
                    public void onAdShow() {
                        addShowLog(19);
                    }
                });
                finalMTtTPAd.setUsed(true);
                finalMTtTPAd.getAd().showFullScreenVideoAd(activity);
            }
        }else if (curShowAdUnion == 26) {
            if(oaAd!=null){
                // oaAd is shown through showInterstialAd. Its impression is logged by the onAdShow
                // callback set in loadOaAd.
                oaAd.showInterstialAd(activity);
            }
        }else if (curShowAdUnion == 27) {
            if(adgAd!=null){
                adgAd.showAd(activity);
            }
        }else if (curShowAdUnion == 28) {
            if(mmAd!=null){
                // The mm win notice carries no info map and is sent just before show.
                mmAd.sendWinNotificationWithInfo(null);
                mmAd.show(activity);
            }
        }else if (curShowAdUnion == 29) {
            if(qdAd!=null){
                // The qd listener is passed at show time. Only onShow logs the impression, under
                // code 29.
                qdAd.showAd(activity, new OSETInterstitialListener() {
                    @Override
                    public void onClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadQdAd onClick ");
                    }

                    @Override
                    public void onClose() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadQdAd onClose ");
                    }

                    @Override
                    public void onShow() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadQdAd onShow ");
                        addShowLog(29);
                    }

                    @Override
                    public void onError(String s, String s1) {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadQdAd onError "+s+","+s1);
                    }
                });
            }
        }else if (curShowAdUnion == 30) {
            // An exception from the av proxy is printed instead of propagating. Propagating would
            // leave the method before the loss notices, the log and biddingOver.
            try {
                avAd.getAdControllerProxy().showAd(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (curShowAdUnion == 31) {
            ltAd.showAd(activity);
        }

        // Every direct source that bid but did not win is told it lost, with the winning price
        // where the API takes one. TP tier ads get no notice here.
        if(curShowAdUnion!=1&&gdtType!=0){//gdt输出调用竞价失败接口
            HashMap<String, Object> map = new HashMap<>();
            map.put("winPrice", chooseModel.getPrice());
            map.put("lossReason", 1);
            map.put("adnId", 2);
            gdtAd.sendLossNotification(map);
        }
        if (curShowAdUnion != 2) {
            if(tmAdInfo!=null){
                tmAdInfo.sendLossNotice(chooseModel.getPrice(), 1);
            }
        }
        if(curShowAdUnion!=10){
            if(ytAd!=null&&ytAdView!=null&&ytAdView.getECPM()!=null&&ytLoaded) {
                ytAd.notifyBiddingLose(chooseModel.getPrice(), CurrencyEnum.CNY, AdnTypeEnum.OTHER_ADN, LoseReasonEnum.PRICE_LOW,null);
            }
        }
        if(curShowAdUnion!=12&&bzFinish){
            if(bzAd != null) {
                if(bzAd.isLoaded())
                {
                    Map<String, String> winInfo = new HashMap<>();
                    winInfo.put("winPrice", "" + chooseModel.getPrice());
                    winInfo.put("lossReason", "1");
                    bzAd.sendLossNotificationWithInfo(winInfo);
                }
            }
        }

        // Unlike the below-floor path, this notice needs only a non-null mmAd, not mmLoaded.
        if(curShowAdUnion!=28){
            if(mmAd != null) {
                mmAd.sendLossNotificationWithInfo(null);
            }
        }

        // The log records the winner's code, price and secondPrice. The show time is stamped in
        // CpKpAdManager when the show is requested, before any impression callback fires.
        addJingJiaLog("CPKP", chooseModel.getAdUnion(), chooseModel.getPrice(), secondPrice, temp);
        biddingOver=true;
        CpKpAdManager.getInstance().setLastShowAdTime(System.currentTimeMillis());
    }

    /**
     * bz needs SDK 21 or above and the bzCpKp switch set to "1". It uses ActivityMainTab.mInstance
     * as its context. Both load success and load failure set bzFinish, and readiness is checked
     * again through isLoaded in checkShow.
     */
    private void loadBzAd() {
        if(BusinessUtil.getSdkInt()<21){
            bzFinish=true;
            return;
        }
        // Any value other than "1" disables the source. equals is called on the returned config
        // string, so the lookup must not return null here.
        if(!OnlineConfigManager.getConfigParams(MyApp.mInstance, "bzCpKp").equals("1")) {
            bzFinish=true;
            return;
        }

        // The SDK is initialised before the ad object is created. The same init-then-create order
        // is used by every loader below.
        MyApp.mInstance.initBZ(true);
        bzAd = new com.beizi.fusion.InterstitialAd(ActivityMainTab.mInstance, "115759", new InterstitialAdListener() {
            @Override
            public void onAdFailed(int i) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadBzAd onAdFailed i= " + i);
                bzFinish=true;
            }

            @Override
            public void onAdLoaded() {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadBzAd onAdLoaded ");
                bzFinish=true;
            }

            // The impression is logged under code 12, matching the code bz gets in the candidate
            // list.
            @Override
            public void onAdShown() {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadBzAd onAdShown ");
                addShowLog(12);
            }

            @Override
            public void onAdClosed() {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadBzAd onAdClosed ");
            }

            @Override
            public void onAdClick() {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadBzAd onAdClick ");
            }

        },5000,1);
        bzAd.loadAd();
    }

    /**
     * tm has no SDK-level gate, only the tmCpKp switch. A received info object marks tm finished
     * and becomes both its candidate and the target of its win and loss notices.
     */
    private void loadTmAd(){
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "tmCpKp").equals("1")) {
            tmFinish = true;
            return;
        }
        MyApp.mInstance.initTM(true);
        tmAd = new com.tianmu.ad.InterstitialAd(MyApp.mInstance);
        tmAd.setMute(true);
        tmAd.setListener(new com.tianmu.ad.listener.InterstitialAdListener() {

            @Override
            public void onVideoStart(InterstitialAdInfo info) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onVideoStart ");
            }

            @Override
            public void onVideoFinish(InterstitialAdInfo info) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onVideoFinish ");
            }

            @Override
            public void onVideoPause(InterstitialAdInfo info) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onVideoPause ");
            }

            @Override
            public void onVideoError(InterstitialAdInfo info) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onVideoError ");
            }

            @Override
            public void onAdReceive(InterstitialAdInfo info) {
                // tmFinish and tmAdInfo are set together, so tm counts as a candidate as soon as
                // it is finished with an ad.
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onAdReceive ");
                tmFinish = true;
                tmAdInfo=info;
            }

            @Override
            public void onAdExpose(InterstitialAdInfo info) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onAdExpose ");
                addShowLog(2);
            }

            @Override
            public void onAdClick(InterstitialAdInfo info) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onAdClick ");
            }

            @Override
            public void onAdClose(InterstitialAdInfo info) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onAdClose ");
            }

            @Override
            public void onAdFailed(TianmuError tianmuError) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadTmAd onAdFailed ");
                tmFinish = true;
            }
        });
        tmAd.loadAd("9283450e7a1b");
    }

    /**
     * yt needs the ytCpKp switch and SDK 21 or above. It also needs a live activity, taken from
     * getTopActivity with getTopActivity1 as the fallback; without one, yt is marked finished and
     * skipped.
     */
    private void loadYtAd(){
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ytCpKp").equals("1")) {
            ytFinish = true;
            return;
        }

        if(BusinessUtil.getSdkInt()<21){
            ytFinish=true;
            return;
        }

        Activity activity=BusinessUtil.getTopActivity();
        if(activity==null||activity.isFinishing()){
            activity=BusinessUtil.getTopActivity1();
        }
        if(activity==null||activity.isFinishing()){
            ytFinish=true;
            return;
        }

        MyApp.mInstance.initYT(true);

        SAAllianceAdParams adParams = new SAAllianceAdParams();
        adParams.setPosId("150003768");
        adParams.setMute(true);
        ytAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
        ytAd.loadSAInterstitialAd(adParams, new SAInterstitialAdLoadListener() {
            // Errors can arrive after the auction already picked yt. In that case noAd logs the
            // failure against code 10.
            @Override
            public void onError(int code, String message) {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadYtAd onError "+message);
                ytFinish=true;
                if(curShowAdUnion ==10){
                    noAd(code+","+message);
                }
            }

            @Override
            public void onInterstitialAdLoad(SAInterstitialAd adView) {
                // A null adView still counts as finished but leaves ytLoaded false, so yt does not
                // enter the auction.
                ytFinish=true;
                if(adView==null){
                    return;
                }
                ytLoaded=true;
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadYtAd onInterstitialAdLoad ecpm="+adView.getECPM());
                ytAdView=adView;
                // The interaction listener is attached at load time, so the impression under code
                // 10 is logged whenever the ad is later shown.
                ytAdView.setInterstitialAdInteractionListener(new SAInterstitialAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadYtAd onAdShow ");
                        addShowLog(10);
                    }

                    @Override
                    public void onAdClick() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadYtAd onAdClick ");
                    }

                    @Override
                    public void onAdDismiss() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadYtAd onAdDismiss ");
                    }

                    @Override
                    public void onAdError(int errorCode, String errorMsg) {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadYtAd onAdError "+errorMsg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadYtAd onSkippedVideo ");
                    }
                });
            }

            @Override
            public void onResourceLoad() {
                LogUtil.writeLog("GdtUtil", getClass().getName()+" loadYtAd onResourceLoad ");
            }
        });
    }

    /**
     * gdt is gated only by the gdtCpKp switch, which also enables the three gdt TP tiers. It is
     * created with ActivityMainTab.mInstance.
     */
    private void loadGdtAd(){
        if(!OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtCpKp").equals("1")) {
            gdtFinish=true;
            return;
        }
        MyApp.mInstance.initGDT(true);
        gdtAd = new UnifiedInterstitialAD(
                ActivityMainTab.mInstance,
                "6075310150915159",
                new UnifiedInterstitialADListener() {

                    @Override
                    public void onADReceive() {
                        // An ad arriving after biddingOver means the auction closed without it, so
                        // a loss is reported at once.
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onADReceive getECPM="+gdtAd.getECPM());
                        gdtFinish=true;
                        gdtLoaded=true;
                        if(biddingOver){
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("lossReason", 10001);
                            map.put("adnId", 2);
                            gdtAd.sendLossNotification(map);
                        }
                    }

                    @Override
                    public void onVideoCached() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onVideoCached");
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onNoAD "+adError.getErrorMsg());
                        gdtFinish=true;
                        if(biddingOver){
                            if(curShowAdUnion !=1) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("lossReason", 2);
                                map.put("adnId", 2);
                                gdtAd.sendLossNotification(map);
                            }
                        }
                    }

                    @Override
                    public void onADOpened() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd dt onADOpened");
                    }

                    @Override
                    public void onADExposure() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onADExposure");
                        // The impression is logged under code 1, the code gdtAd uses in the
                        // candidate list.
                        addShowLog(1);
                    }

                    @Override
                    public void onADClicked() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onADClicked");
                    }

                    @Override
                    public void onADLeftApplication() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onADLeftApplication");
                    }

                    @Override
                    public void onADClosed() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onADClosed");
                    }

                    @Override
                    public void onRenderSuccess() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onRenderSuccess");
                    }

                    @Override
                    public void onRenderFail() {
                        LogUtil.writeLog("GdtUtil", getClass().getName()+" loadGdtAd onRenderFail");
                    }

                });
        gdtAd.loadAD();
    }

    /**
     * oa needs the oaCpKp switch, SDK 21 or above and a live top activity, with the same fallback
     * as yt. Its price arrives only through onAdReady, which also marks it finished and loaded.
     */
    private void loadOaAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "oaCpKp").equals("1")) {
            oaFinish = true;
            return;
        }

        if(BusinessUtil.getSdkInt()<21){
            oaFinish=true;
            return;
        }

        Activity activity=BusinessUtil.getTopActivity();
        if(activity==null||activity.isFinishing()){
            activity=BusinessUtil.getTopActivity1();
        }
        if(activity==null||activity.isFinishing()){
            oaFinish=true;
            return;
        }

        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadOaAd start ");

        MyApp.mInstance.initOA(true);

        AdRequestConfig requestConfig = new AdRequestConfig.Builder()
                .AdType(20151020)
                .slotId("2324694")
                .widthDp(300)
                .heightDp(300)
                .showDownloadConfirmDialog(true)
                .isVideoVoiceOn(false)
                .build();
        oaAd=new AdView(activity, requestConfig);
        oaAd.setListener(new AdViewListener() {
            @Override
            public void onAdReady(int i) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadOaAd onAdReady " + i);
                // The integer passed here is treated as the raw bid and scaled later by the oa
                // rate.
                oaPrice = i;
                oaFinish = true;
                oaLoaded=true;
            }

            @Override
            public void onAdShow(CAdInfo cAdInfo) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadOaAd onAdShow "+cAdInfo.getEcpm());
                addShowLog(26);
            }

            @Override
            public void onAdClick() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadOaAd onAdClick ");
            }

            @Override
            public void onAdFailed(String s) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadOaAd onAdFailed "+s);
                oaFinish=true;
            }

            @Override
            public void onAdDismissed(String s) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadOaAd onAdDismissed "+s);
            }
        });
    }

    /**
     * adg needs the adgCpKp switch and SDK 21 or above. Only the cached callback marks it loaded.
     * A load error or a show error marks it finished.
     */
    private void loadAdgAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "adgCpKp").equals("1")) {
            adgFinish = true;
            return;
        }

        if (BusinessUtil.getSdkInt() < 21) {
            adgFinish = true;
            return;
        }

        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd start ");

        MyApp.mInstance.initADG(true);

        AdRequest request = new AdRequest.Builder()
                .setCodeId("11001835")
                .build();
        adgAd = new InterstitialAd(request, new com.adgain.sdk.api.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadError(com.adgain.sdk.api.AdError adError) {//广告请求失败回调
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onInterstitialAdLoadError " + adError.getMessage());
                adgFinish = true;
            }

            @Override
            public void onInterstitialAdLoadSuccess() {
                // Load success only logs. adg stays unfinished until the cached or an error
                // callback arrives, and checkShow waits for it.
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onInterstitialAdLoadSuccess " + adgAd.getBidPrice());
            }

            @Override
            public void onInterstitialAdLoadCached() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onInterstitialAdLoadCached " + adgAd.getBidPrice());
                adgFinish = true;
                adgLoaded = true;
            }

            @Override
            public void onInterstitialAdShow() {//广告展示回调
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onInterstitialAdShow ");
                addShowLog(27);
            }

            @Override
            public void onInterstitialAdPlayEnd() {//视频播放完毕的回调
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onInterstitialAdPlayEnd ");
            }

            @Override
            public void onInterstitialAdClick() {//广告点击回调
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onInterstitialAdClick ");
            }

            @Override
            public void onInterstitialAdClosed() {//广告关闭回调
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onInterstitialAdClosed ");
            }

            @Override
            public void onInterstitialAdShowError(com.adgain.sdk.api.AdError adError) {//广告展示异常回调
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadAdgAd onInterstitialAdShowError " + adError.getMessage());
                adgFinish = true;
            }
        });
        adgAd.loadAd();
    }

    /**
     * mm needs the mmCpKp switch and SDK 21 or above. Its request callback marks it loaded and
     * finished, and its price is read later through getECPM.
     */
    private void loadMmAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "mmCpKp").equals("1")) {
            mmFinish = true;
            return;
        }

        if (BusinessUtil.getSdkInt() < 21) {
            mmFinish = true;
            return;
        }

        LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd start ");

        MyApp.mInstance.initMM(true);

        WMAdSlot adSlot = new WMAdSlot.Builder()
                .setSlotId("6110841")
                .setMuted(true)  //视频播放时是否静音
                .builder();
        mmAd = new WMAdInterstitial(adSlot, new XAdInterstitialListener() {

            @Override
            public void onAdRequest() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onAdRequest price=" + mmAd.getECPM());
                mmLoaded = true;
                mmFinish = true;
            }

            @Override
            public void onExposure() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onExposure ");
                addShowLog(28);
            }

            @Override
            public void onClick() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onClick ");
            }

            @Override
            public void onAdClose() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onAdClose ");
            }

            @Override
            public void onNoAd(String s) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName() + " loadMmAd onNoAd " + s);
                mmFinish = true;
            }
        });
        mmAd.load();
    }
    
    /**
     * qd needs SDK 24 or above and a live ActivityMainTab.mInstance. The OSETInterstitial
     * singleton is given the context and position before loading, and the loaded ad arrives in
     * onLoadSuccess.
     */
    private void loadQdAd(){
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "qdCpKp").equals("1")) {
            qdFinish = true;
            return;
        }

        if (BusinessUtil.getSdkInt() < 24) {
            qdFinish = true;
            return;
        }

        Activity activity= ActivityMainTab.mInstance;
        if(activity==null||activity.isFinishing()){
            qdFinish=true;
            return;
        }

        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadQdAd start ");

        MyApp.mInstance.initQD(true);

        OSETInterstitial.getInstance()
                .setContext(activity)
                .setPosId("BCE4F885B92BA2973F61B4B7B2052BD6")
                .loadAd(new OSETInterstitialAdLoadListener() {
                    @Override
                    public void onLoadSuccess(OSETInterstitialAd iAd) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAdgAd onLoadSuccess ");
                        qdAd = iAd;
                        qdFinish = true;
                        qdLoaded=true;
                    }

                    @Override
                    public void onLoadFail(String s, String s1) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAdgAd onLoadFail "+s+","+s1);
                        qdFinish=true;
                    }
                });
    }

    /**
     * Shares the gdtCpKp switch with gdtAd. The TPH tier is requested at its configured price
     * unless a held TP ad already bids that much. No finish flag is set here, because the tier's
     * state is read from the manager's isAdFinish.
     */
    private void loadGdtTPHAd() {
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtCpKp").equals("1")) {
            MyApp.mInstance.initGDT(true);
            int price=BusinessUtil.formatConfigStrToInt("gdtTPHCpKpPrice",3000);
            if(!skipRequestLowTPPriceAd(price)){
                CpGdtTPHManager.getInstance().requestAd(price);
            }
        }
    }

    /**
     * Same as the TPH loader for the TP tier, at gdtTPCpKpPrice, which defaults to 2000.
     */
    private void loadGdtTPAd() {
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtCpKp").equals("1")) {
            MyApp.mInstance.initGDT(true);
            int price=BusinessUtil.formatConfigStrToInt("gdtTPCpKpPrice",2000);
            if(!skipRequestLowTPPriceAd(price)){
                CpGdtTPManager.getInstance().requestAd(price);
            }
        }
    }

    /**
     * Same as the TPH loader for the TPL tier, at gdtTPLCpKpPrice, which defaults to 1200.
     */
    private void loadGdtTPLAd() {
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtCpKp").equals("1")) {
            MyApp.mInstance.initGDT(true);
            int price=BusinessUtil.formatConfigStrToInt("gdtTPLCpKpPrice",1200);
            if(!skipRequestLowTPPriceAd(price)){
                CpGdtTPLManager.getInstance().requestAd(price);
            }
        }
    }

    /**
     * tt tiers need SDK 24 or above, arm64 support, the ttCpKp switch and a live activity. Without
     * them the method returns silently, and checkShow then relies on what
     * CpTtTPHManager.isAdFinish reports.
     */
    private void loadTtTPHAd() {
        if (BusinessUtil.getSdkInt() >= 24 && BusinessUtil.supportArm64()) {
            if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttCpKp").equals("1")) {
                Activity activity=BusinessUtil.getTopActivity();
                if(activity==null||activity.isFinishing()){
                    activity=BusinessUtil.getTopActivity1();
                }
                if(activity==null||activity.isFinishing()){
                    return;
                }
                MyApp.mInstance.initTT(true);
                int price=BusinessUtil.formatConfigStrToInt("ttTPHCpKpPrice",3000);
                if(!skipRequestLowTPPriceAd(price)){
                    CpTtTPHManager.getInstance().requestAd(price,activity);
                }
            }
        }
    }

    /**
     * Same as the TPH tt loader for the TP tier, at ttTPCpKpPrice, which defaults to 2000.
     */
    private void loadTtTPAd() {
        if (BusinessUtil.getSdkInt() >= 24 && BusinessUtil.supportArm64()) {
            if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttCpKp").equals("1")) {
                Activity activity=BusinessUtil.getTopActivity();
                if(activity==null||activity.isFinishing()){
                    activity=BusinessUtil.getTopActivity1();
                }
                if(activity==null||activity.isFinishing()){
                    return;
                }
                MyApp.mInstance.initTT(true);
                int price=BusinessUtil.formatConfigStrToInt("ttTPCpKpPrice",2000);
                if(!skipRequestLowTPPriceAd(price)){
                    CpTtTPManager.getInstance().requestAd(price,activity);
                }
            }
        }
    }

    /**
     * Same as the TPH tt loader for the TPL tier, at ttTPLCpKpPrice, which defaults to 1200.
     */
    private void loadTtTPLAd() {
        if (BusinessUtil.getSdkInt() >= 24 && BusinessUtil.supportArm64()) {
            if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttCpKp").equals("1")) {
                Activity activity=BusinessUtil.getTopActivity();
                if(activity==null||activity.isFinishing()){
                    activity=BusinessUtil.getTopActivity1();
                }
                if(activity==null||activity.isFinishing()){
                    return;
                }
                MyApp.mInstance.initTT(true);
                int price=BusinessUtil.formatConfigStrToInt("ttTPLCpKpPrice",1200);
                if(!skipRequestLowTPPriceAd(price)){
                    CpTtTPLManager.getInstance().requestAd(price,activity);
                }
            }
        }
    }

    /**
     * av needs the avCpKp switch and a live ActivityMainTab.mInstance. onAdLoaded stores the ad,
     * but av is marked finished and loaded only in onResourceReady. Load or show errors mark it
     * finished without loading.
     */
    private void loadAvAd(){
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "avCpKp").equals("1")) {
            avFinish = true;
            return;
        }
        Activity activity= ActivityMainTab.mInstance;
        if(activity==null||activity.isFinishing()){
            avFinish=true;
            return;
        }
        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd start ");
        MyApp.mInstance.initAV(true);
        AdLoadParams adLoadParams=new AdLoadParams.Builder()
                .setSposId("30422377")
                .setMute(true)
                .setShakeButton(false)
                .setLoadTimeOut(5000)
                .build();
        AdvistaSdk.getInstance().loadInterstitialAd(activity, adLoadParams, new AdListener() {
            @Override
            public void onLoadError(int code, String message) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onLoadError "+message);
                avFinish=true;
            }

            @Override
            public void onShowError(int code, String message) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onShowError "+message);
                avFinish=true;
            }

            @Override
            public void onAdLoaded(TemplateAd ad) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onAdLoaded ");
                avAd=ad;
                ad.getAdControllerProxy().getECPM();
                ad.getAdControllerProxy().getRequestId();
                ad.getAdControllerProxy().isReady();
            }

            @Override
            public void onResourceReady() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onResourceReady ");
                avFinish=true;
                avLoaded=true;
            }

            @Override
            public void onAdExposure() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onAdExposure ");
                // The impression is logged under code 30, matching av's candidate code.
                addShowLog(30);
            }

            @Override
            public void onAdExposureFailed(int code, String message) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onAdExposureFailed "+message);
            }

            @Override
            public void onAdClicked() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onAdClicked ");
            }

            @Override
            public void onAdSkipped() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onAdSkipped ");
            }

            @Override
            public void onAdClosed() {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadAvAd onAdClosed ");
            }
        });
    }

    /**
     * lt needs the ltCpKp switch, SDK 24 or above and a live ActivityMainTab.mInstance. It
     * requests one ad of a square size equal to the screen width minus 100. Example: a width of
     * 1080 asks for 980 by 980.
     */
    private void loadLTAd() {
        if (!OnlineConfigManager.getConfigParams(MyApp.mInstance, "ltCpKp").equals("1")) {
            ltFinish = true;
            return;
        }
        if(BusinessUtil.getSdkInt() < 24){
            ltFinish=true;
            return;
        }
        Activity activity= ActivityMainTab.mInstance;
        if(activity==null||activity.isFinishing()){
            ltFinish=true;
            return;
        }
        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadLTAd start ");
        MyApp.mInstance.initLT(true);
        LTAdSlot ltAdSlot = new LTAdSlot.Builder()
                .setAdId("95146725605")
                .setRequestAdSize(MethodsUtil.getScreenWidth()-100,MethodsUtil.getScreenWidth()-100)//期望尺寸
                .setAdCount(1)
                .build();
        LTAdSdk.getInstance().getLTAdInterstitialLoader(activity, ltAdSlot, new LTAdInterstitialLoadListener() {
            @Override
            public void onLoaded(LTInterstitialAd ad) {
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadLTAd onLoaded ");
                // ltAd, ltFinish and ltLoaded are set together, and the event listener is attached
                // before any show so the impression under code 31 is logged.
                ltAd=ad;
                ltFinish=true;
                ltLoaded=true;
                ad.setLTAdEventListener(new LTAdInterstitialEventListener() {

                    @Override
                    public void onAdShow() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadLTAd onAdShow ");
                        addShowLog(31);
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadLTAd onAdClicked ");
                    }

                    @Override
                    public void onAdRenderFail(int code, String message) {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadLTAd onAdRenderFail "+message);
                    }

                    @Override
                    public void onClosed() {
                        LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadLTAd onClosed ");
                    }
                });
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                ltFinish=true;
                LogUtil.writeLog("GdtUtilTest", getClass().getName()+" loadLTAd onAdLoadFailed "+message);
            }
        });
    }

    /**
     * Releases the direct source ads and whichever TP ad this instance showed. TP ads that were
     * not shown stay with their managers. The direct source fields, except gdtAd, are nulled after
     * release, so a repeat call skips them.
     */
    public void destroy(){
        mHandler.removeCallbacks(mRunnable);
        if(gdtAd!=null) {
            gdtAd.destroy();
        }
        if(mGdtTPHAd !=null) {
            mGdtTPHAd.destroy();
        }
        if(mGdtTPAd !=null) {
            mGdtTPAd.destroy();
        }
        if(mGdtTPLAd !=null) {
            mGdtTPLAd.destroy();
        }

        if(mTtTPHAd !=null) {
            mTtTPHAd.destroy();
        }
        if(mTtTPAd !=null) {
            mTtTPAd.destroy();
        }
        if(mTtTPLAd !=null) {
            mTtTPLAd.destroy();
        }

        if(bzAd!=null){
            bzAd.destroy();
            bzAd=null;
        }
        if(ytAdView!=null){
            ytAdView.destroy();
            ytAdView=null;
        }
        if(tmAdInfo!=null){
            tmAdInfo.release();
            tmAdInfo=null;
        }
        if(oaAd!=null){
            oaAd.onDestroyAd();
            oaAd=null;
        }
        if(adgAd!=null){
            adgAd.destroyAd();
            adgAd=null;
        }
        if(mmAd!=null){
            mmAd.destroy();
            mmAd=null;
        }
        if(qdAd!=null){
            qdAd.destroy();
            qdAd=null;
        }
        if(ltAd!=null){
            ltAd.destroy();
            ltAd=null;
        }
    }

    /**
     * Returns the best price currently held, or 0 when nothing is ready. The candidate rules match
     * checkShow, except that bzAd needs only isLoaded, not bzFinish. mRunnable and checkShow
     * compare the result with the tier prices to decide whether a tier is worth requesting or
     * waiting for.
     */
    private int getNowHighestPrice() {
        int nowHighestPrice = 0;
        List<ModelSort> temp = new ArrayList<>();
        if (gdtAd !=null&& gdtAd.isValid()&&gdtLoaded) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(1);
            tempAd.setPrice(gdtAd.getECPM());
            temp.add(tempAd);
        }

        if (tmAdInfo != null) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(2);
            tempAd.setPrice(tmAdInfo.getBidPrice());
            temp.add(tempAd);
        }

        if (ytAd!=null&&ytAdView!=null&&ytAdView.getECPM()!=null&&ytLoaded) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(10);
            int ecpm=BusinessUtil.formatStrToInt(ytAdView.getECPM(),0);
            tempAd.setPrice((int) (ecpm*BusinessUtil.getYTPriceRate()));
            temp.add(tempAd);
        }

        ModelCpGdtAd cpGdtTPHAd = CpGdtTPHManager.getInstance().getGdtAd();
        if (cpGdtTPHAd != null && cpGdtTPHAd.isValid()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(8);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPHCpKpPrice",3000));
            temp.add(tempAd);
        }

        ModelCpGdtAd cpGdtTPAd=CpGdtTPManager.getInstance().getGdtAd();
        if(cpGdtTPAd!=null&&cpGdtTPAd.isValid()){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(6);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPCpKpPrice",2000));
            temp.add(tempAd);
        }

        ModelCpGdtAd cpGdtTPLAd=CpGdtTPLManager.getInstance().getGdtAd();
        if(cpGdtTPLAd!=null&&cpGdtTPLAd.isValid()){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(7);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("gdtTPLCpKpPrice",1200));
            temp.add(tempAd);
        }

        ModelCpTtAd cpTtTPHAd=CpTtTPHManager.getInstance().getTtAd();
        if(cpTtTPHAd!=null&&cpTtTPHAd.isValid()){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(17);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("ttTPHCpKpPrice",3000));
            temp.add(tempAd);
        }

        ModelCpTtAd cpTtTPAd=CpTtTPManager.getInstance().getTtAd();
        if(cpTtTPAd!=null&&cpTtTPAd.isValid()){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(18);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("ttTPCpKpPrice",2000));
            temp.add(tempAd);
        }

        ModelCpTtAd cpTtTPLAd=CpTtTPLManager.getInstance().getTtAd();
        if(cpTtTPLAd!=null&&cpTtTPLAd.isValid()){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(19);
            tempAd.setPrice(BusinessUtil.formatConfigStrToInt("ttTPLCpKpPrice",1200));
            temp.add(tempAd);
        }

        if (bzAd != null&&bzAd.isLoaded()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(12);
            tempAd.setPrice(bzAd.getECPM());
            temp.add(tempAd);
        }

        if(oaPrice>0&&oaAd!=null&&oaLoaded){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(26);
            tempAd.setPrice((int)(oaPrice*BusinessUtil.getOAPriceRate()));
            temp.add(tempAd);
        }

        if(adgLoaded&&adgAd!=null&&adgAd.isReady()){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(27);
            tempAd.setPrice(adgAd.getBidPrice());
            temp.add(tempAd);
        }

        if(mmLoaded&&mmAd!=null&&mmAd.getECPM()>0){
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(28);
            tempAd.setPrice(mmAd.getECPM());
            temp.add(tempAd);
        }

        if (qdLoaded&&qdAd != null && qdAd.isUsable()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(29);
            tempAd.setPrice(qdAd.getECPM());
            temp.add(tempAd);
        }

        if (avLoaded&&avAd != null && avAd.getAdControllerProxy().isReady()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(30);
            tempAd.setPrice(avAd.getAdControllerProxy().getECPM());
            temp.add(tempAd);
        }
        if (ltLoaded&&ltAd != null && ltAd.isReady()) {
            ModelSort tempAd = new ModelSort();
            tempAd.setAdUnion(31);
            tempAd.setPrice((int)ltAd.getEcpm());
            temp.add(tempAd);
        }

        // An empty list returns 0, which is below every positive tier price. Nothing ready
        // therefore means every tier is requested and waited for.
        if (temp.size() == 0) {
            return 0;
        }
        MethodsUtil.sortAdByPrice(temp);
        nowHighestPrice = temp.get(0).getPrice();
        return nowHighestPrice;
    }

    /**
     * 获得CPM最低的价格
     */
    public static int getLowCpKpPrice() {
        // The floor comes from the lowCpKpPrice config, defaulting to 1200. It is static so
        // callers outside an auction can read the same floor.
        int lowCpKpPrice = BusinessUtil.formatConfigStrToInt("lowCpKpPrice",1200);
        return lowCpKpPrice;
    }

    /**
     * Checks the six TP managers from the highest tier down. It returns true on the first valid ad
     * whose own getPrice() is at least the requested price. Example: a valid TPH ad priced 3000
     * makes a TP request at 2000 pointless. The comparison uses getPrice, whereas ranking uses the
     * configured tier price.
     */
    private boolean skipRequestLowTPPriceAd(int price) {
        ModelCpGdtAd gdtAd=CpGdtTPHManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid() &&gdtAd.getPrice()>=price) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = " +gdtAd.getPrice()+",ad="+gdtAd);
            return true;
        }
        ModelCpTtAd ttAd=CpTtTPHManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid() &&ttAd.getPrice()>=price) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = " +ttAd.getPrice()+",ad="+ttAd);
            return true;
        }
        gdtAd=CpGdtTPManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid() &&gdtAd.getPrice()>=price) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = " +gdtAd.getPrice()+",ad="+gdtAd);
            return true;
        }
        ttAd=CpTtTPManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid() &&ttAd.getPrice()>=price) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = " +ttAd.getPrice()+",ad="+ttAd);
            return true;
        }
        gdtAd=CpGdtTPLManager.getInstance().getGdtAd();
        if (gdtAd != null && gdtAd.isValid() &&gdtAd.getPrice()>=price) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = " +gdtAd.getPrice()+",ad="+gdtAd);
            return true;
        }
        ttAd=CpTtTPLManager.getInstance().getTtAd();
        if (ttAd != null && ttAd.isValid() &&ttAd.getPrice()>=price) {
            LogUtil.writeLog("GdtUtil",getClass().getName()+" skipRequestLowTPPriceAd price="+price+",existAdPrice = " +ttAd.getPrice()+",ad="+ttAd);
            return true;
        }
        return false;
    }

    /**
     * Logs a post-selection failure with code -4 and the chosen union. It logs only once checkShow
     * has set curShowAdUnion to a real code.
     */
    private void noAd(String errorMsg){
        if(curShowAdUnion>=0){
            addJingJiaLog("CPKP", -4, curShowAdUnion,0, errorMsg);
        }
    }
}
