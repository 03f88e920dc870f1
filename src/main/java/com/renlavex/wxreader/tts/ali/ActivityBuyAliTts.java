/*
 * Purchase page of the paid 阿里朗读引擎, opened from ActivitySetTts. It shows what the engine offers
 * and whether this account has bought it (AliTts.getBuyInfo). Payment is not available in this
 * build: the buy button (after the login check) only says so, and the engine stays unpaid.
 * The page builds its few views in code.
 */
package com.renlavex.wxreader.tts.ali;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.MethodsUtil;

/**
 * The page is built once in setMyContentView and filled by setValuesForViews, which onResume runs
 * again, so the state line and the buy button follow any change to the stored purchase info while
 * the page was away.
 */
public class ActivityBuyAliTts extends ActivityFrame {

	private TextView tvState;
	private Button btnBuy;

	@Override
	protected void setMyContentView() {
		float density = MethodsUtil.getScreenDensity();
		// Padding of 15 dp in pixels; at density 2.0 this is 30 px, used for the title and all
		// three body views.
		int pad = (int) (15 * density);

		LinearLayout root = new LinearLayout(this);
		root.setId(R.id.llRoot);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFF22ACEC);
		Button back = new Button(this);
		// The back button and the title carry R.id.btnBack and R.id.tvTitle; the title text is
		// written later through tvTitle in setValuesForViews.
		back.setId(R.id.btnBack);
		back.setText("返回");
		bar.addView(back);
		TextView title = new TextView(this);
		title.setId(R.id.tvTitle);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(pad, 0, pad, 0);
		bar.addView(title);
		// The bar is 48 dp high and full width, for example 96 px at density 2.0.
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		TextView tvInfo = new TextView(this);
		tvInfo.setPadding(pad, pad, pad, 0);
		tvInfo.setTextColor(0xFF333333);
		tvInfo.setText("阿里朗读引擎\n\n不依赖其它APP，使用更稳定、更方便，11个发音人，支持导出MP3音频。\n开通后在'设置朗读引擎'中勾选'阿里朗读引擎'即可使用。");
		root.addView(tvInfo);

		tvState = new TextView(this);
		tvState.setPadding(pad, pad, pad, pad);
		tvState.setTextColor(0xFFFF8400);
		root.addView(tvState);

		btnBuy = new Button(this);
		btnBuy.setText("立即开通");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(pad, 0, pad, 0);
		root.addView(btnBuy, lp);

		setContentView(root);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("开通阿里朗读引擎");
		String info = AliTts.getBuyInfo();
		// getBuyInfo also turns an empty stored string into null, so an empty value shows as not
		// bought.
		if (info == null) {
			tvState.setText("当前状态: 未开通");
			btnBuy.setVisibility(View.VISIBLE);
		} else {
			tvState.setText("当前状态: 已开通\n" + info);
			// GONE rather than INVISIBLE, so the hidden button leaves no gap under the state text.
			btnBuy.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListeners() {
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login check comes first. An unbound account only gets the login prompt and
				// never sees the payment notice.
				if (!BusinessUtil.isBindAccount()) {
					AccountManager.promptLogin(mActivityFrame);
					return;
				}
				// 本版本没有支付渠道, 不会开通
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "当前版本暂不支持在线支付,无法开通阿里朗读引擎", "知道了", null, true);
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs after super.onResume, so the views exist before they are refilled on each
		// return to the page.
		setValuesForViews();
	}
}
