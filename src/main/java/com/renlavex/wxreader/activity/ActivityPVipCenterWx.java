/*
 * Membership purchase page, opened by BusinessUtil.gotoVipCenter with extra "vipType": 1 特权会员
 * (removes ads; its rights and price come from HttpGetVipRights), 2 读书会员, 3 听书会员. It shows the
 * current end date and the rights, and links to the purchase history. There is no payment service
 * in this build: buying answers that payment is unavailable, and the membership stays as it is.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.asynctask.HttpGetVipRights;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;

import java.util.List;

public class ActivityPVipCenterWx extends ActivityFrame {

	private int vipType;
	private String vipName;

	private TextView tvVipEnd, tvPrice, tvRights, tvBuy;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_p_vip_center);
	}

	@Override
	protected void initValues() {
		vipType = getIntent().getIntExtra("vipType", 1);
		if (vipType == 2) {
			vipName = "读书会员";
		} else if (vipType == 3) {
			vipName = "听书会员";
		} else {
			vipName = "特权会员";
		}
	}

	@Override
	protected void initViews() {
		tvVipEnd = (TextView) findViewById(R.id.tvVipEnd);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvRights = (TextView) findViewById(R.id.tvRights);
		tvBuy = (TextView) findViewById(R.id.tvBuy);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(vipName);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("购买记录");
		if (vipType == 2) {
			tvRights.setText("开通后可免费阅读读书会员免费专区的书籍");
		} else if (vipType == 3) {
			tvRights.setText("开通后可免费收听听书会员专区的有声书");
		} else {
			tvRights.setText("正在获取会员权益...");
		}
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityRechargeHistoryList.class);
				intent.putExtra(ActivityRechargeHistoryList.TYPE, vipType);
				startActivity(intent);
			}
		});
		tvBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No payment service is wired into this build, so nothing is paid and nothing
				// changes.
				DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "支付服务暂不可用，未能开通" + vipName, "确定", null, true);
			}
		});
	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void initOver() {
		if (vipType == 1) {
			getVipRights();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateMemberEndDate();
	}

	/** The 特权会员 rights (one per line) and price from the server. */
	private void getVipRights() {
		HttpGetVipRights.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<String>>() {
			@Override
			public void responseSuccess(List<String> result) {
			}

			@Override
			public void responseSuccess(List<String> result, HttpRequestBaseTask<List<String>> task) {
				if (isFinishing()) {
					return;
				}
				String price = ((HttpGetVipRights) task).getPrice();
				if (price != null && price.length() > 0) {
					tvPrice.setText("价格: " + price);
					tvPrice.setVisibility(View.VISIBLE);
				}
				String rights = "";
				for (int i = 0; i < result.size(); i++) {
					if (rights.length() > 0) {
						rights += "\n";
					}
					rights += (i + 1) + ". " + result.get(i);
				}
				tvRights.setText(rights);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				tvRights.setText("获取会员权益失败," + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				tvRights.setText("获取会员权益失败,请检查网络");
			}
		});
	}

	/**
	 * As on ActivityVipCenterWx: "" or (for 特权会员) null means not opened; for the account
	 * memberships null means the fetch failed.
	 */
	private void updateMemberEndDate() {
		String endDate;
		if (vipType == 1) {
			endDate = GlobalManager.getInstance().getMemberEndDate();
			if (endDate == null) {
				endDate = "";
			}
		} else if (AccountManager.getInstance().getUserInfo() == null) {
			endDate = "";
		} else if (vipType == 2) {
			endDate = AccountManager.getInstance().getUserInfo().getyVipExpireDate();
		} else {
			endDate = AccountManager.getInstance().getUserInfo().gettVipExpireDate();
		}
		if (endDate == null) {
			tvVipEnd.setText("获取失败，请刷新");
			tvBuy.setText("立即开通");
		} else if (endDate.length() == 0) {
			tvVipEnd.setText("未开通" + vipName);
			tvBuy.setText("立即开通");
		} else {
			tvVipEnd.setText("到期日期:" + endDate);
			tvBuy.setText("立即续费");
		}
	}
}
