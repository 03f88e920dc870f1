/*
 * Splash ad shown when the app comes back to the foreground and no fetched splash ad is waiting
 * (see ActivityKpAdM): it asks GDT for one itself when the online config "gdtKp" is on and shows
 * it as soon as it loads. It closes when the ad closes or fails, on 跳过, when nothing loaded within
 * LOAD_TIME_OUT, or after MAX_SHOW_TIME at the latest.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

public class ActivityKpAd extends ActivityFrame {

	private static final int FETCH_DELAY = 3000;
	private static final int LOAD_TIME_OUT = 4000;
	private static final int MAX_SHOW_TIME = 8000;

	private FrameLayout flAd;
	private TextView tvSkip;
	private SplashAD splashAD;
	private boolean adShown;

	private Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				finish();
			}
		}
	};

	/** Closes the screen when the ad has not started to show by now. */
	private Runnable loadTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (!adShown) {
				closeRunnable.run();
			}
		}
	};

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_kp_ad);
	}

	@Override
	protected void initValues() {

	}

	@Override
	protected void initViews() {
		flAd = (FrameLayout) findViewById(R.id.flAd);
		tvSkip = (TextView) findViewById(R.id.tvSkip);
	}

	@Override
	protected void setValuesForViews() {

	}

	@Override
	protected void setListeners() {
		tvSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void initOver() {
		if (!OnlineConfigManager.getConfigParams(mActivityFrame, "gdtKp").equals("1")) {
			finish();
			return;
		}
		MyApp.mInstance.initGDT(false);
		mHandler.postDelayed(loadTimeOutRunnable, LOAD_TIME_OUT);
		splashAD = new SplashAD(mActivityFrame, "YOUR_GDT_SPLASH_POS_ID", new SplashADListener() {
			@Override
			public void onADDismissed() {
				closeRunnable.run();
			}

			@Override
			public void onNoAD(AdError adError) {
				LogUtil.writeLog("GdtUtil", "ActivityKpAd onNoAD " + (adError == null ? "" : adError.getErrorMsg()));
				closeRunnable.run();
			}

			@Override
			public void onADPresent() {
				adShown = true;
				tvSkip.setVisibility(View.VISIBLE);
				mHandler.postDelayed(closeRunnable, MAX_SHOW_TIME);
			}

			@Override
			public void onADClicked() {
			}

			@Override
			public void onADTick(long l) {
			}

			@Override
			public void onADExposure() {
				PreferencesUtil.getInstance(mActivityFrame).putLong("lastKpShowTime", System.currentTimeMillis());
			}

			@Override
			public void onADLoaded(long l) {
				if (isFinishing()) {
					return;
				}
				splashAD.showAd(flAd);
			}
		}, FETCH_DELAY);
		splashAD.fetchAdOnly();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(closeRunnable);
		mHandler.removeCallbacks(loadTimeOutRunnable);
		super.onDestroy();
	}
}
