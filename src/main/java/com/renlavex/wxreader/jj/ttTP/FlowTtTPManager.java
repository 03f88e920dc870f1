/*
 * Keeps at most one native feed ad loaded ahead of time and replaces it once it has been used,
 * returned no ad, or become invalid. requestAd creates a ModelFlowTtAd, loads one feed ad into it
 * and then renders that ad. The asynchronous callbacks find their own model through the two
 * listener-keyed maps, not through the ttAd field, because a later request may already have
 * replaced that field. Load listeners leave the first map as soon as the load answers. Render
 * listeners stay in the second map until rendering fails or removeFromHashMap is called.
 * isAdFinish lets callers poll whether the current request has settled.
 */
package com.renlavex.wxreader.jj.ttTP;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.manager.TTAdManagerHolder;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.HashMap;
import java.util.List;

public class FlowTtTPManager {
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static FlowTtTPManager instance;
	/**
	 * Links each load listener to the model of the request that created it, so onError and
	 * onFeedAdLoad update that model even after ttAd points elsewhere.
	 */
	private HashMap<TTAdNative.FeedAdListener,ModelFlowTtAd> hashMap = new HashMap<>();
	/**
	 * Holds the same kind of link for render listeners; an entry is added only after a feed ad has
	 * loaded.
	 */
	private HashMap<MediationExpressRenderListener, ModelFlowTtAd> hashMap1 = new HashMap<>();

	/**
	 * The ad currently held, whether pending or ready; null means there is none, and isAdFinish
	 * then reports true.
	 */
	private ModelFlowTtAd ttAd;


	/**
	 * Creates the shared manager on the first call and checks a second time inside the class lock
	 * before creating it.
	 */
	public static FlowTtTPManager getInstance() {
		if(instance==null){
			synchronized (FlowTtTPManager.class){
				if(instance==null){
					instance = new FlowTtTPManager();
				}
			}
		}
		return instance;
	}

	public void requestAd(final int price, final Activity activity){
		LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd hashMap size="+hashMap.size());

		// A used ad is only released here, while a no-ad or invalid ad is destroyed before
		// release.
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
			ttAd.destroy();
			ttAd=null;
		}

		// Whatever survives the checks is still pending or ready to show, so returning here keeps
		// two requests from overlapping.
		if(ttAd!=null){
			LogUtil.writeLog("GdtUtil",getClass().getName()+" ttAd != null return");
			return;
		}

		LogUtil.writeLog("GdtUtil",getClass().getName()+" start requestAd");
		// The model is stored before loading starts, so getTtAd and isAdFinish see an unfinished
		// request at once.
		ttAd = new ModelFlowTtAd();
		ttAd.setPrice(price);
		ttAd.setCreateTime(System.currentTimeMillis());
		TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
		// Gives the width in dp: for example, 1080 px at density 3.0 becomes 360, which is then
		// passed with a height of 0.
		final int screenWidth = (int) (MethodsUtil.getScreenWidth()/MethodsUtil.getScreenDensity());

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("102724454") //广告位id
				.setAdCount(1) //请求广告数量为1条
				.setExpressViewAcceptedSize(screenWidth,0)
				.setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
				.build();

		TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
			@Override
			public void onError(int code, String msg) {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onError "+msg);
				// Marking the model both no-ad and finished makes isAdFinish return true and lets
				// the next requestAd destroy it.
				ModelFlowTtAd tad = hashMap.get(this);
				if(tad!=null){
					tad.setNoAd(true);
					tad.setAdFinish(true);
				}
				hashMap.remove(this);
			}

			@Override
			public void onFeedAdLoad(List<TTFeedAd> list) {
				LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onFeedAdLoad ");

				ModelFlowTtAd tad = hashMap.get(this);
				// The entry is removed whatever the outcome, because this listener fires only once
				// per load.
				hashMap.remove(this);
				if(tad!=null){
					// An empty or null list counts the same as a load error.
					if(list==null||list.size()==0){
						tad.setNoAd(true);
						tad.setAdFinish(true);
						return;
					}

					MediationExpressRenderListener renderListener = new MediationExpressRenderListener() {
						@Override
						public void onRenderFail(View view, String msg, int code) {
							LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderFail");
							// A render failure is recorded exactly like a load with no ad.
							ModelFlowTtAd tad = hashMap1.get(this);
							if(tad!=null){
								tad.setNoAd(true);
								tad.setAdFinish(true);
							}
							hashMap1.remove(this);
						}

						@Override
						public void onAdClick() {
							LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdClick");
						}

						@Override
						public void onAdShow() {
							LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onAdShow ");
							// Does nothing unless a caller has attached an ad listener to this
							// model.
							final ModelFlowTtAd tad = hashMap1.get(this);
							if(tad!=null&&tad.getAdListener()!=null){
								final Activity topActivity = BusinessUtil.getTopActivity();
								if(topActivity!=null&&!topActivity.isFinishing()){
									// The dislike dialog is tied to the current top activity and
									// is skipped when that activity is finishing.
									tad.getTtFeedAd().setDislikeCallback(topActivity, new TTAdDislike.DislikeInteractionCallback() {
										@Override
										public void onSelected(int position, String value, boolean enforce) {
											LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onSelected ");
											View adView = tad.getTtAdView();
											if(adView!=null){
												if(adView.getParent()!=null){
													ViewGroup viewGroup = (ViewGroup) adView.getParent();
													// Clears every child of the ad view's parent, not
													// only the ad view itself.
													viewGroup.removeAllViews();
												}
											}
										}

										@Override
										public void onCancel() {

										}

										@Override
										public void onShow() {

										}
									});
								}

								// Stays null when there is no mediation data; it is used only in
								// the log line.
								String info = null;
								if (tad.getTtFeedAd().getMediationManager() != null && tad.getTtFeedAd().getMediationManager().getShowEcpm() != null) {
									MediationAdEcpmInfo ecpm = tad.getTtFeedAd().getMediationManager().getShowEcpm();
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
								LogUtil.writeLog("GdtUtil",getClass().getName()+"addTtKp onSplashAdShow info="+info);
								tad.getAdListener().onAdShow();
							}
						}

						@Override
						public void onRenderSuccess(View view, float v, float v1, boolean b) {
							LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderSuccess view="+view);

							ModelFlowTtAd tad  = hashMap1.get(this);

							if(tad!=null){
								// Only a successful render marks the model finished, and the view
								// is taken from the feed ad rather than from the callback.
								tad.setAdFinish(true);
								tad.setTtAdView(tad.getTtFeedAd().getAdView());
								LogUtil.writeLog("GdtUtil",getClass().getName()+" requestAd onRenderSuccess ttAdView="+tad.getTtAdView());
							}
						}
					};
					// Registered before render() is called so that every render callback can find
					// its model.
					hashMap1.put(renderListener,tad);
					tad.setTtRenderListener(renderListener);
					TTFeedAd ttFeedAd = list.get(0);
					tad.setTtFeedAd(ttFeedAd);
					ttFeedAd.setExpressRenderListener(renderListener);
					// Only the first ad is used, which matches the count of 1 set on the slot.
					ttFeedAd.render();
				}
			}
		};
		hashMap.put(feedAdListener,ttAd);
		mTTAdNative.loadFeedAd(adSlot, feedAdListener);
	}

	public ModelFlowTtAd getTtAd(){
		return ttAd;
	}

	/**
	 * Removes the entry keyed by the render listener stored on the model; the argument must be
	 * non-null, and a model without a listener leaves the map unchanged.
	 */
	public void removeFromHashMap(ModelFlowTtAd ttAd){
		if(ttAd.getTtRenderListener()!=null){
			hashMap1.remove(ttAd.getTtRenderListener());
		}
	}

	/**
	 * Returns true when no ad is held, so there is nothing left to wait for.
	 */
	public static boolean isAdFinish() {
		FlowTtTPManager manager = FlowTtTPManager.getInstance();
		ModelFlowTtAd ad = manager.getTtAd();
		if(ad==null){
			return true;
		}
		return ad.isAdFinish();
	}
}
