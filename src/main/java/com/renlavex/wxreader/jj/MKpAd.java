/*
 * One splash ("kp") auction. loadAd asks every enabled splash tier at its configured price at
 * once: the gdt TPH/TP/TPL managers (config "gdtKp"), the bd TPH/TP/TPL managers ("bdKp") and
 * the tt TPH manager ("ttKp1", API 24+ and arm64 only). The splash screen then shows it: showAd
 * ranks the valid tier ads at their tier prices, shows the best one in the given container if it
 * reaches the floor getLowKpPrice, and passes the splash's show, click, close and no-ad events to
 * the caller. An MKpAd shows at most once.
 */
package com.renlavex.wxreader.jj;

import android.app.Activity;
import android.view.ViewGroup;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.jj.bdTP.KpBdTPHManager;
import com.renlavex.wxreader.jj.bdTP.KpBdTPLManager;
import com.renlavex.wxreader.jj.bdTP.KpBdTPManager;
import com.renlavex.wxreader.jj.bdTP.ModelKpBdAd;
import com.renlavex.wxreader.jj.bdTP.OnBdKpAdListener;
import com.renlavex.wxreader.jj.gdtTP.KpGdtTPHManager;
import com.renlavex.wxreader.jj.gdtTP.KpGdtTPLManager;
import com.renlavex.wxreader.jj.gdtTP.KpGdtTPManager;
import com.renlavex.wxreader.jj.gdtTP.ModelKpGdtAd;
import com.renlavex.wxreader.jj.gdtTP.OnGdtKpAdListener;
import com.renlavex.wxreader.jj.ttTP.KpTtTPHManager;
import com.renlavex.wxreader.jj.ttTP.ModelKpTtAd;
import com.renlavex.wxreader.jj.ttTP.OnTtKpAdListener;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelSort;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class MKpAd extends BaseAd {

    /**
     * What the splash screen hears about the splash it asked showAd to show.
     */
    public interface OnKpAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onNoAd(String msg);
    }

    /**
     * Why the auction was made: 1 = while the app went to the background, for the splash shown
     * when it comes back.
     */
    private final int type;
    private boolean gdtRequest;
    private boolean bdRequest;
    private boolean ttRequest;
    private boolean used;
    /**
     * The shown tier ad, kept so destroy can release it.
     */
    private ModelKpGdtAd mGdtAd;
    private ModelKpBdAd mBdAd;
    private ModelKpTtAd mTtAd;

    public MKpAd(int type) {
        this.type = type;
    }

    /**
     * Requests every enabled tier with the given activity; a disabled source is never waited for.
     */
    public void loadAd(Activity activity) {
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "gdtKp").equals("1")) {
            gdtRequest = true;
            MyApp.mInstance.initGDT(true);
            KpGdtTPHManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("gdtTPHKpPrice", 3000), activity);
            KpGdtTPManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("gdtTPKpPrice", 2000), activity);
            KpGdtTPLManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("gdtTPLKpPrice", 1200), activity);
        }
        if (OnlineConfigManager.getConfigParams(MyApp.mInstance, "bdKp").equals("1")) {
            bdRequest = true;
            MyApp.mInstance.initBD(true);
            KpBdTPHManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("bdTPHKpPrice", 3000), activity);
            KpBdTPManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("bdTPKpPrice", 2000), activity);
            KpBdTPLManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("bdTPLKpPrice", 1200), activity);
        }
        if (BusinessUtil.getSdkInt() >= 24 && BusinessUtil.supportArm64()
                && OnlineConfigManager.getConfigParams(MyApp.mInstance, "ttKp1").equals("1")) {
            ttRequest = true;
            MyApp.mInstance.initTT(true);
            KpTtTPHManager.getInstance().requestAd(BusinessUtil.formatConfigStrToInt("ttTPHKpPrice", 3000), activity);
        }
        LogUtil.writeLog("GdtUtil", getClass().getName() + " loadAd type=" + type + ",gdt=" + gdtRequest
                + ",bd=" + bdRequest + ",tt=" + ttRequest);
    }

    /**
     * True once every requested tier has answered (loaded or failed).
     */
    public boolean isAdFinish() {
        if (gdtRequest && !(KpGdtTPHManager.isAdFinish() && KpGdtTPManager.isAdFinish() && KpGdtTPLManager.isAdFinish())) {
            return false;
        }
        if (bdRequest && !(KpBdTPHManager.isAdFinish() && KpBdTPManager.isAdFinish() && KpBdTPLManager.isAdFinish())) {
            return false;
        }
        return !ttRequest || KpTtTPHManager.isAdFinish();
    }

    /**
     * True while unused and the best ready tier ad reaches the floor, so showAd would show it.
     */
    public boolean isValid() {
        if (used) {
            return false;
        }
        List<ModelSort> list = getCandidates();
        if (list.size() == 0) {
            return false;
        }
        MethodsUtil.sortAdByPrice(list);
        return list.get(0).getPrice() >= getLowKpPrice();
    }

    public boolean isUsed() {
        return used;
    }

    /**
     * Shows the winning splash in container and returns true; returns false (showing nothing)
     * when already used, when no tier ad is ready, or when the best is below the floor.
     */
    public boolean showAd(ViewGroup container, final OnKpAdListener listener) {
        if (used) {
            return false;
        }
        List<ModelSort> list = getCandidates();
        if (list.size() == 0) {
            addJingJiaLog("KP", -2, 0, 0, list);
            return false;
        }
        MethodsUtil.sortAdByPrice(list);
        ModelSort first = list.get(0);
        if (first.getPrice() < getLowKpPrice()) {
            addJingJiaLog("KP", -1, getLowKpPrice(), 0, list);
            return false;
        }
        used = true;
        int secondPrice = BusinessUtil.getSecondPrice(first.getPrice(), getLowKpPrice());
        if (list.size() > 1 && list.get(1).getPrice() > secondPrice) {
            secondPrice = list.get(1).getPrice();
        }
        addJingJiaLog("KP", first.getAdUnion(), first.getPrice(), secondPrice, list);
        final int union = first.getAdUnion();
        if (union == 8 || union == 6 || union == 7) {
            mGdtAd = union == 8 ? KpGdtTPHManager.getInstance().getGdtAd()
                    : union == 6 ? KpGdtTPManager.getInstance().getGdtAd() : KpGdtTPLManager.getInstance().getGdtAd();
            mGdtAd.setAdListener(new OnGdtKpAdListener() {
                @Override
                public void onAdClose() {
                    listener.onAdClose();
                }

                @Override
                public void onAdClick() {
                    listener.onAdClick();
                }

                @Override
                public void onNoAd(String s) {
                    listener.onNoAd(s);
                }

                @Override
                public void onAdShow() {
                    addShowLog(union);
                    listener.onAdShow();
                }
            });
            mGdtAd.setUsed(true);
            mGdtAd.getGdtTPAD().showAd(container);
        } else if (union == 14 || union == 15 || union == 16) {
            mBdAd = union == 14 ? KpBdTPHManager.getInstance().getBdAd()
                    : union == 15 ? KpBdTPManager.getInstance().getBdAd() : KpBdTPLManager.getInstance().getBdAd();
            mBdAd.setAdListener(new OnBdKpAdListener() {
                @Override
                public void onNoAd(String status) {
                    listener.onNoAd(status);
                }

                @Override
                public void onAdShow() {
                    addShowLog(union);
                    listener.onAdShow();
                }

                @Override
                public void onAdClick() {
                    listener.onAdClick();
                }

                @Override
                public void onAdClose() {
                    listener.onAdClose();
                }

                @Override
                public void onLpClose() {
                }
            });
            mBdAd.setUsed(true);
            mBdAd.getBdAd().show(container);
        } else if (union == 17) {
            mTtAd = KpTtTPHManager.getInstance().getTtAd();
            mTtAd.setAdListener(new OnTtKpAdListener() {
                @Override
                public void onAdClose() {
                    listener.onAdClose();
                }

                @Override
                public void onAdClick() {
                    listener.onAdClick();
                }

                @Override
                public void onNoAd(String s) {
                    listener.onNoAd(s);
                }

                @Override
                public void onAdShow() {
                    addShowLog(union);
                    listener.onAdShow();
                }
            });
            mTtAd.setUsed(true);
            mTtAd.getTtTPAD().showSplashView(container);
        }
        return true;
    }

    /**
     * The valid tier ads, each at its configured tier price under its ad union code.
     */
    private List<ModelSort> getCandidates() {
        List<ModelSort> list = new ArrayList<>();
        if (gdtRequest) {
            addCandidate(list, KpGdtTPHManager.getInstance().getGdtAd(), 8, "gdtTPHKpPrice", 3000);
            addCandidate(list, KpGdtTPManager.getInstance().getGdtAd(), 6, "gdtTPKpPrice", 2000);
            addCandidate(list, KpGdtTPLManager.getInstance().getGdtAd(), 7, "gdtTPLKpPrice", 1200);
        }
        if (bdRequest) {
            addCandidate(list, KpBdTPHManager.getInstance().getBdAd(), 14, "bdTPHKpPrice", 3000);
            addCandidate(list, KpBdTPManager.getInstance().getBdAd(), 15, "bdTPKpPrice", 2000);
            addCandidate(list, KpBdTPLManager.getInstance().getBdAd(), 16, "bdTPLKpPrice", 1200);
        }
        if (ttRequest) {
            ModelKpTtAd ttAd = KpTtTPHManager.getInstance().getTtAd();
            if (ttAd != null && ttAd.isValid()) {
                list.add(sort(17, BusinessUtil.formatConfigStrToInt("ttTPHKpPrice", 3000)));
            }
        }
        return list;
    }

    private static void addCandidate(List<ModelSort> list, ModelKpGdtAd ad, int union, String key, int def) {
        if (ad != null && ad.isValid()) {
            list.add(sort(union, BusinessUtil.formatConfigStrToInt(key, def)));
        }
    }

    private static void addCandidate(List<ModelSort> list, ModelKpBdAd ad, int union, String key, int def) {
        if (ad != null && ad.isValid()) {
            list.add(sort(union, BusinessUtil.formatConfigStrToInt(key, def)));
        }
    }

    private static ModelSort sort(int union, int price) {
        ModelSort sort = new ModelSort();
        sort.setAdUnion(union);
        sort.setPrice(price);
        return sort;
    }

    /**
     * The floor a splash must reach, from config "lowKpPrice", default 1200.
     */
    private static int getLowKpPrice() {
        return BusinessUtil.formatConfigStrToInt("lowKpPrice", 1200);
    }

    /**
     * Releases the splash this auction showed.
     */
    public void destroy() {
        if (mGdtAd != null) {
            mGdtAd.destroy();
            mGdtAd = null;
        }
        if (mBdAd != null) {
            mBdAd.destroy();
            mBdAd = null;
        }
        if (mTtAd != null) {
            mTtAd.destroy();
            mTtAd = null;
        }
    }
}
