/*
 * Splash ad shown when the app comes back to the foreground (MyApp's lifecycle callbacks), using
 * the splash ad that MKpAdManager fetched while the app was in the background. It closes when the
 * ad closes, on 跳过, or after MAX_SHOW_TIME at the latest, and the app is where it was.
 * checkKpAd is the gate MyApp asks first for either splash screen.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.jj.MKpAd;
import com.renlavex.wxreader.jj.MKpAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

public class ActivityKpAdM extends ActivityFrame {

	private static final int MAX_SHOW_TIME = 8000;

	private FrameLayout flAd;
	private TextView tvSkip;
	private MKpAd mKpAd;

	private Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				finish();
			}
		}
	};

	/**
	 * Whether a splash ad may be shown now: not during the app store audit, not to a member (ads
	 * are what the membership removes), not on the install day, and only with a network.
	 */
	public static boolean checkKpAd(Activity activity) {
		if (GlobalManager.getInstance().isAppAudit()) {
			return false;
		}
		if (!GlobalManager.getInstance().isExpired()) {
			return false;
		}
		if (GdtUtil.isPardon()) {
			return false;
		}
		return NetworkManager.checkNetworkAvailable(activity);
	}

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_kp_ad);
	}

	@Override
	protected void initValues() {
		mKpAd = MKpAdManager.getInstance().getKpAd();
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
		if (mKpAd == null || !mKpAd.isValid()) {
			finish();
			return;
		}
		boolean shown = mKpAd.showAd(flAd, new MKpAd.OnKpAdListener() {
			@Override
			public void onAdShow() {
				tvSkip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdClick() {
			}

			@Override
			public void onAdClose() {
				closeRunnable.run();
			}

			@Override
			public void onNoAd(String msg) {
				closeRunnable.run();
			}
		});
		if (!shown) {
			finish();
			return;
		}
		PreferencesUtil.getInstance(mActivityFrame).putLong("lastKpShowTime", System.currentTimeMillis());
		mHandler.postDelayed(closeRunnable, MAX_SHOW_TIME);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(closeRunnable);
		super.onDestroy();
	}
}
