/*
 * Keeps one reward-video load for a single placement and reuses it until it has been used, has
 * reported no ad, or is no longer valid. requestAd replaces the current ModelVideoGdtAd when
 * needed, builds a RewardVideoAD, and starts its load. The RewardVideoAD's listener finds its own
 * model through hashMap. The listener's callbacks mark the model as loaded or failed and pass
 * expose, reward and close events to the model's own ad listener. isAdFinish lets callers poll
 * whether the current load has ended.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class VideoGdtTPHManager{
	private static final String GDT_TP_HPOSID = "YOUR_GDT_TP_H_POS_ID";
	private ModelVideoGdtAd gdtAd;
	private static VideoGdtTPHManager instance;
	/**
	 * Maps each SDK listener to the model it was created for, so callbacks still update the right
	 * model after gdtAd has moved on to a newer request. Entries leave on error, on close, or when
	 * requestAd drops an invalid model.
	 */
	private HashMap<RewardVideoADListener,ModelVideoGdtAd> hashMap = new HashMap<RewardVideoADListener,ModelVideoGdtAd>();

	public static VideoGdtTPHManager getInstance(){
		if (instance == null){
			synchronized (VideoGdtTPHManager.class) {
				if (instance == null){
					instance = new VideoGdtTPHManager();
				}
			}
		}
		return instance;
	}

	public VideoGdtTPHManager(){
	}

	public void requestAd(int price){
		LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());
		// A used model is dropped without destroy, unlike the two cases below. Each check nulls
		// gdtAd, so the later checks are skipped once one matches.
		if(gdtAd!=null&&gdtAd.isUsed()){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" isUsed");
			gdtAd = null;
		}
		if(gdtAd!=null&&gdtAd.isNoAd()){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" noAd");
			gdtAd.destroy();
			gdtAd = null;
		}
		if(gdtAd!=null&&!gdtAd.isValid()){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" !isValid");
			hashMap.values().remove(gdtAd);
			gdtAd.destroy();
			gdtAd = null;
		}
		// A model that passes every check is still loading, or is loaded and unused, so no new
		// load starts and this call's price is ignored.
		if(gdtAd!=null){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" gdtAd != null return");
			return;
		}
		LogUtil.writeLog("GdtUtil",getClass().getName()+" start requestAd");
		gdtAd = new ModelVideoGdtAd();
		gdtAd.setPrice(price);
		RewardVideoADListener adListener = new RewardVideoADListener() {

			@Override
			public void onADLoad() {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onADLoad ");
			}

			@Override
			public void onVideoCached() {
				// Looks up by this listener instead of reading the field, because the field may
				// already hold a newer model.
				ModelVideoGdtAd gdtAd = hashMap.get(this);
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onADReceive "+gdtAd);
				if(gdtAd!=null){
					gdtAd.setAdFinish(true);
					gdtAd.setAdLoaded(true);
				}
			}

			@Override
			public void onADShow() {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onADExpose ");
			}

			@Override
			public void onADExpose() {
				ModelVideoGdtAd gdtAd = hashMap.get(this);
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onADExpose "+gdtAd);
				if(gdtAd!=null&&gdtAd.getAdListener()!=null){
					gdtAd.getAdListener().onAdShow();
				}
			}

			@Override
			public void onReward(Map<String, Object> parm) {
				ModelVideoGdtAd gdtAd = hashMap.get(this);
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onReward "+gdtAd);
				if(gdtAd!=null&&gdtAd.getAdListener()!=null){
					gdtAd.getAdListener().onReward();
				}
			}

			@Override
			public void onADClick() {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onADClick ");
			}

			@Override
			public void onVideoComplete() {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onVideoComplete ");
			}

			@Override
			public void onADClose() {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onADClose ");
				ModelVideoGdtAd gdtAd = hashMap.get(this);
				if(gdtAd!=null&&gdtAd.getAdListener()!=null){
					gdtAd.getAdListener().onAdClose();
				}
				// Removed after forwarding close, so any later callback from this listener finds
				// null and does nothing.
				hashMap.remove(this);
			}

			@Override
			public void onError(AdError adError) {
				ModelVideoGdtAd gdtAd = hashMap.get(this);
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onError "+adError.getErrorMsg());
				if(gdtAd!=null){
					gdtAd.setAdFinish(true);
					gdtAd.setNoAd(true);
				}
				hashMap.remove(this);
			}
		};
		RewardVideoAD videoAD = new RewardVideoAD(ActivityMainTab.mInstance, GDT_TP_HPOSID, adListener);
		gdtAd.setAd(videoAD);
		hashMap.put(adListener,gdtAd);
		videoAD.loadAD();
	}

	public ModelVideoGdtAd getGdtAd() {
		return gdtAd;
	}

	public static boolean isAdFinish(){
		ModelVideoGdtAd gdtAd = VideoGdtTPHManager.getInstance().getGdtAd();
		// With no model yet nothing is pending, so this counts as finished.
		if(gdtAd==null)
			return true;
		return gdtAd.isAdFinish();
	}
}
