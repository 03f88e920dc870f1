/*
 * Manages one reward-video load for its placement. A model is kept until it is used, reports no
 * ad, or turns invalid, and only then is it replaced by a new load. Each load gets its own
 * listener, registered in hashMap so SDK callbacks can reach the matching ModelVideoGdtAd. Those
 * callbacks set the finished, loaded and no-ad flags and relay expose and reward events to the
 * model's ad listener. isAdFinish reports whether the current load has completed, either way.
 */
package com.renlavex.wxreader.jj.gdtTP;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class VideoGdtTPLManager{
	private static final String GDT_TP_LPOSID = "YOUR_GDT_TP_L_POS_ID";
	private ModelVideoGdtAd gdtAd;
	private static VideoGdtTPLManager instance;
	/**
	 * Links each listener to its model, so a callback for an older load never touches the newer
	 * model held in gdtAd.
	 */
	private HashMap<RewardVideoADListener,ModelVideoGdtAd> hashMap = new HashMap<RewardVideoADListener,ModelVideoGdtAd>();

	public static VideoGdtTPLManager getInstance(){
		if (instance == null){
			synchronized (VideoGdtTPLManager.class) {
				if (instance == null){
					instance = new VideoGdtTPLManager();
				}
			}
		}
		return instance;
	}

	public VideoGdtTPLManager(){
	}

	public void requestAd(int price){
		LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());
		// Order matters: each branch that discards the model sets gdtAd to null, so at most one
		// branch fires. A used ad is not destroyed here.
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
		// Surviving model is pending or ready, so the request is skipped and price is not applied.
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
				// Both flags are set on success, so isAdFinish turns true whether the load
				// succeeded or failed.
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
				ModelVideoGdtAd gdtAd = hashMap.get(this);
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onError "+adError.getErrorMsg());
				if(gdtAd!=null){
					gdtAd.setAdFinish(true);
					gdtAd.setNoAd(true);
				}
				hashMap.remove(this);
			}
		};
		// ActivityMainTab.mInstance serves as the context. The pair is stored in hashMap before
		// loadAD, so a callback raised by the load can find its model.
		RewardVideoAD videoAD = new RewardVideoAD(ActivityMainTab.mInstance, GDT_TP_LPOSID, adListener);
		gdtAd.setAd(videoAD);
		hashMap.put(adListener,gdtAd);
		videoAD.loadAD();
	}

	public ModelVideoGdtAd getGdtAd() {
		return gdtAd;
	}

	public static boolean isAdFinish(){
		ModelVideoGdtAd gdtAd = VideoGdtTPLManager.getInstance().getGdtAd();
		// Null model means no load is outstanding, reported as finished.
		if(gdtAd==null)
			return true;
		return gdtAd.isAdFinish();
	}
}
