/*
 * Holds at most one reward-video ad for this placement and decides on each requestAd whether to
 * keep it or start a fresh load. The decision rests on the flags the model carries: used, no ad,
 * and valid. A per-load anonymous listener is stored in hashMap against its model, and its
 * callbacks fill in those flags or pass show and reward events to the model's listener. isAdFinish
 * exposes the load state to callers polling from elsewhere.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class VideoGdtTPManager{
	private static final String GDT_TP_POSID = "YOUR_GDT_TP_POS_ID";
	private ModelVideoGdtAd gdtAd;
	private static VideoGdtTPManager instance;
	/**
	 * Listener-to-model table. Callbacks resolve their model through this table rather than
	 * through gdtAd, which may already point to a later request.
	 */
	private HashMap<RewardVideoADListener,ModelVideoGdtAd> hashMap = new HashMap<RewardVideoADListener,ModelVideoGdtAd>();

	public static VideoGdtTPManager getInstance(){
		if (instance == null){
			synchronized (VideoGdtTPManager.class) {
				if (instance == null){
					instance = new VideoGdtTPManager();
				}
			}
		}
		return instance;
	}

	public VideoGdtTPManager(){
	}

	public void requestAd(int price){
		LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());
		// Checks run as used, then no ad, then invalid. Any match clears gdtAd, so a fresh model
		// is built below. Only the no-ad and invalid cases destroy the old one.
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
		// A still-usable model blocks a new load, and the passed price is dropped.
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
				// Marks both finished and loaded, which is what isAdFinish and later readers see
				// on success.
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
				hashMap.remove(this);
			}

			@Override
			public void onError(AdError adError) {
				// Setting noAd makes the next requestAd destroy this model and load again. The map
				// entry is removed so later callbacks do nothing.
				ModelVideoGdtAd gdtAd = hashMap.get(this);
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onError "+adError.getErrorMsg());
				if(gdtAd!=null){
					gdtAd.setAdFinish(true);
					gdtAd.setNoAd(true);
				}
				hashMap.remove(this);
			}
		};
		// The model gets its RewardVideoAD and its map entry before loadAD runs, so every callback
		// from this load can resolve its model.
		RewardVideoAD videoAD = new RewardVideoAD(ActivityMainTab.mInstance, GDT_TP_POSID, adListener);
		gdtAd.setAd(videoAD);
		hashMap.put(adListener,gdtAd);
		videoAD.loadAD();
	}

	public ModelVideoGdtAd getGdtAd() {
		return gdtAd;
	}

	public static boolean isAdFinish(){
		ModelVideoGdtAd gdtAd = VideoGdtTPManager.getInstance().getGdtAd();
		// No model counts as finished, so callers never wait on an empty slot.
		if(gdtAd==null)
			return true;
		return gdtAd.isAdFinish();
	}
}
