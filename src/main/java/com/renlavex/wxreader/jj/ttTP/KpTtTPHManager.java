/*
 * Fetches a splash ad ahead of time and holds one model at a time. requestAd waits for the ad SDK
 * to be ready, applies the same discard rules to any held ad, and then loads a new splash with a
 * timeout. The load listener finds its model through hashMap; on render success it stores the
 * splash and attaches a show, click and close listener, mapped in hashMap1, which forwards those
 * events to the model's ad listener. isAdFinish combines an online switch, SDK readiness and the
 * model's finished flag to tell callers whether to keep waiting.
 */
package com.renlavex.wxreader.jj.ttTP;

import android.app.Activity;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.manager.TTAdManagerHolder;
import com.renlavex.wxreader.util.LogUtil;

import java.util.HashMap;

public class KpTtTPHManager {
	/**
	 * Timeout in milliseconds passed to loadSplashAd.
	 */
	private static final int TIME_OUT = 5000;
	private static KpTtTPHManager instance;
	private HashMap<TTAdNative.CSJSplashAdListener,ModelKpTtAd> hashMap = new HashMap<>();
	private HashMap<CSJSplashAd.SplashAdListener,ModelKpTtAd> hashMap1 = new HashMap<>();

	private ModelKpTtAd ttAd;
	/**
	 * Counts deferred readiness attempts; it is only ever incremented, so after five deferrals
	 * later calls go ahead whether the SDK is ready or not.
	 */
	private int ttTryCount;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the manager, so
	 * getInstance must first be called on a looper thread.
	 */
	private Handler mHandler = new Handler();

	public static KpTtTPHManager getInstance() {
		if(instance==null){
			synchronized (KpTtTPHManager.class){
				if(instance==null){
					instance = new KpTtTPHManager();
				}
			}
		}
		return instance;
	}

	public void requestAd(final int price, final Activity activity){
		LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());

		// For example, with the SDK not ready and a count of 0 to 4, the call is reposted after
		// 100 ms; the sixth attempt, about 500 ms later, continues regardless.
		if(!TTAdSdk.isSdkReady()&&ttTryCount<5){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd initSuccess false,try "+TTAdSdk.isSdkReady());
			ttTryCount++;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestAd(price,activity);
				}
			},100);
			return;
		}

		// Same order as the feed manager: a used ad is dropped, while a no-ad or invalid ad is
		// destroyed first.
		if(ttAd!=null&&ttAd.isUsed()){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" isUsed");
			ttAd=null;
		}
		if(ttAd!=null&&ttAd.isNoAd()){//无广告
			LogUtil.writeLog("GdtUtil",getClass().getName()+" noAd");
			ttAd.destroy();
			ttAd=null;
		}
		if(ttAd!=null&&!ttAd.isValid()){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" !isValid");
			hashMap1.values().remove(ttAd);
			ttAd.destroy();
			ttAd=null;
		}

		if(ttAd!=null){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" ttAd != null return");
			return;
		}

		LogUtil.writeLog("GdtUtil",getClass().getName()+" start requestAd");
		// Stored before loading, so isAdFinish reports false until a callback sets ttFinish.
		ttAd = new ModelKpTtAd();
		ttAd.setPrice(price);
		ttAd.setCreateTime(System.currentTimeMillis());
		TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);

		AdSlot adSlot = new AdSlot.Builder()
				// 广告位id
				.setCodeId("102722034")
				// 开屏广告的图片宽高
				.setImageAcceptedSize(1080,1920)
				.build();

		TTAdNative.CSJSplashAdListener csjSplashAdListener = new TTAdNative.CSJSplashAdListener() {
			@Override
			public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSplashLoadSuccess ");
			}

			@Override
			public void onSplashLoadFail(CSJAdError error) {
				// A null error is reported as an empty message.
				String msg = error==null?"":error.getMsg();
				ModelKpTtAd tad = hashMap.get(this);
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSplashLoadFail "+msg+",ad="+tad+",cur Ad="+ttAd);
				// Marks the model no-ad and finished, then tells its listener through onNoAd.
				if(tad!=null){
					tad.setNoAd(true);
					tad.setTtFinish(true);
				}
				if(tad!=null&&tad.getAdListener()!=null){
					tad.getAdListener().onNoAd(msg);
				}
				hashMap.remove(this);
			}

			@Override
			public void onSplashRenderSuccess(CSJSplashAd cSJSplashAd) {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSplashRenderSuccess ");

				final ModelKpTtAd tad = hashMap.get(this);
				// The load entry is removed because render success ends the load phase.
				hashMap.remove(this);

				if(tad!=null){
					tad.setTtFinish(true);
					tad.setTtTPAD(cSJSplashAd);

					CSJSplashAd.SplashAdListener splashAdListener = new CSJSplashAd.SplashAdListener() {
						@Override
						public void onSplashAdShow(CSJSplashAd csjSplashAd) {
							ModelKpTtAd tad = hashMap1.get(this);
							LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSplashAdShow ,ad="+tad+",curAd="+ttAd);
							if(tad!=null){
								// Flags the splash as shown before forwarding the event to the
								// listener.
								tad.setTtShow(true);
								if(tad.getAdListener()!=null){
									tad.getAdListener().onAdShow();
								}
							}
							String info = null;
							if (csjSplashAd.getMediationManager() != null && csjSplashAd.getMediationManager().getShowEcpm() != null) {
								MediationAdEcpmInfo ecpm = csjSplashAd.getMediationManager().getShowEcpm();
								info =  "EcpmInfo: \n" +
										"SdkName: " + ecpm.getSdkName() + ",\n" +
										"CustomSdkName: " + ecpm.getCustomSdkName() + ",\n" +
										"SlotId: " + ecpm.getSlotId() + ",\n" +
										"Ecpm: " + ecpm.getEcpm() + ",\n" +
										"ReqBiddingType: " + ecpm.getReqBiddingType() + ",\n" +
										"ErrorMsg: " + ecpm.getErrorMsg() + ",\n" +
										"RequestId: " + ecpm.getRequestId() + ",\n" +
										"RitType: " + ecpm.getRitType() + ",\n" +
										"AbTestId: " + ecpm.getAbTestId() + ",\n" +
										"ScenarioId: " + ecpm.getScenarioId() + ",\n" +
										"SegmentId: " + ecpm.getSegmentId() + ",\n" +
										"Channel: " + ecpm.getChannel() + ",\n" +
										"SubChannel: " + ecpm.getSubChannel() + ",\n" +
										"customData: " + ecpm.getCustomData();
							}

							LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSplashAdShow info="+info);
						}

						@Override
						public void onSplashAdClick(CSJSplashAd csjSplashAd) {
							ModelKpTtAd tad = hashMap1.get(this);
							LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSplashAdClick ,ad="+tad+",curAd="+ttAd);

							if(tad!=null&&tad.getAdListener()!=null){
								tad.getAdListener().onAdClick();
							}
						}

						@Override
						public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
							ModelKpTtAd tad = hashMap1.get(this);
							LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSplashAdClose ,ad="+tad+",curAd="+ttAd);
							if(tad!=null&&tad.getAdListener()!=null){
								tad.getAdListener().onAdClose();
							}
							// Only close removes the entry; show and click leave it in place so
							// that later events still resolve.
							hashMap1.remove(this);
						}
					};
					cSJSplashAd.setSplashAdListener(splashAdListener);
					// Registered only after the model holds the splash and the listener is
					// attached.
					hashMap1.put(splashAdListener,tad);
				}
			}

			@Override
			public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
				ModelKpTtAd tad = hashMap.get(this);
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSplashRenderFail ,ad="+tad+",cur Ad="+ttAd);

				// A render failure marks the model finished but not no-ad, so the next requestAd
				// discards it only if it is used or invalid.
				if(tad!=null){
					tad.setTtFinish(true);
				}
				if(tad!=null&&tad.getAdListener()!=null){
					tad.getAdListener().onNoAd("onSplashRenderFail");
				}
				hashMap.remove(this);
			}
		};

		hashMap.put(csjSplashAdListener,ttAd);
		mTTAdNative.loadSplashAd(adSlot, csjSplashAdListener, TIME_OUT);
	}

	public ModelKpTtAd getTtAd(){
		return ttAd;
	}
	public static boolean isAdFinish() {
		// Any config value other than "1" disables the splash, and callers are told to proceed at
		// once.
		boolean enable = OnlineConfigManager.getConfigParams(MyApp.mInstance,"ttKp1").equals("1");
		if(!enable){
			return true;
		}
		// Returns false while the SDK is not ready, so callers keep waiting until readiness or the
		// retry loop moves on.
		if(!TTAdSdk.isSdkReady()){
			return false;
		}

		ModelKpTtAd ad = KpTtTPHManager.getInstance().getTtAd();
		if(ad==null){
			return true;
		}
		return ad.isTtFinish();
	}
}
