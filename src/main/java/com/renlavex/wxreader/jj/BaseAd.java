/*
 * Common base of the auction classes (CpKpAd, FlowAd, FlowReaderAd, VideoReaderAd, MKpAd): the
 * Handler they poll on, the loaded flags of the gdt and yt direct sources, and the two log lines
 * every auction writes: its result (winner, price, settlement price and all candidates) and each
 * impression by ad union code.
 */
package com.renlavex.wxreader.jj;

import android.os.Handler;

import com.renlavex.wxreader.model.ModelSort;
import com.renlavex.wxreader.util.LogUtil;

import java.util.List;

public class BaseAd {
    private static final String LOG_TAG = "JingJia";

    /**
     * Created by each subclass's constructor, on the thread whose Looper runs the auction.
     */
    protected Handler mHandler;
    /**
     * Set when the gdt or yt direct source has loaded an ad that may enter the auction.
     */
    protected boolean gdtLoaded;
    protected boolean ytLoaded;

    /**
     * Logs an auction result. union is the winner's ad union code, or -1 (best price below the
     * floor) or -2 (no candidate); candidates are listed as union:price.
     */
    protected void addJingJiaLog(String tag, int union, int price, int secondPrice, List<ModelSort> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (ModelSort sort : list) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(sort.getAdUnion()).append(':').append(sort.getPrice());
            }
        }
        LogUtil.writeLog(LOG_TAG, getClass().getSimpleName() + " " + tag + " union=" + union + ",price=" + price
                + ",secondPrice=" + secondPrice + ",list=[" + sb + "]");
    }

    /**
     * Logs a failure after the auction: code (-4 = the chosen ad could not be shown), the chosen
     * union and the reason.
     */
    protected void addJingJiaLog(String tag, int code, int union, int price, String errorMsg) {
        LogUtil.writeLog(LOG_TAG, getClass().getSimpleName() + " " + tag + " code=" + code + ",union=" + union
                + ",price=" + price + ",error=" + errorMsg);
    }

    /**
     * Logs one impression of an ad from the given ad union.
     */
    protected void addShowLog(int union) {
        LogUtil.writeLog(LOG_TAG, getClass().getSimpleName() + " show union=" + union);
    }
}
