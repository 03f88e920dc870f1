/*
 * Shows three membership rows, named Y, T and P in the code, each with an expiry line and a
 * buy/renew label. updateMemberEndDate fills the rows: P from GlobalManager's member end date, and
 * Y and T from the logged-in user's expiry dates in AccountManager. Each row and its label open
 * BusinessUtil.gotoVipCenter with a fixed code: 2 for Y, 3 for T and 1 for P. The right-hand
 * refresh button runs HttpGetCoinCount and redraws the rows on success, and onResume redraws the
 * whole screen twice after delays. The Y and T rows are hidden when BusinessUtil.isHideBook() is
 * non-zero.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpGetCoinCount;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.MethodsUtil;

public class ActivityVipCenterWx extends ActivityFrame {
    /**
     * Labels that read open or renew depending on each row's expiry state; they are also click
     * targets.
     */
    private TextView tvBuyYVip,tvBuyTVip,tvBuyPVip;
    /**
     * Expiry status text for the Y, T and P rows.
     */
    private TextView tvYVipEnd,tvTVipEnd,tvPVipEnd;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_vip_center);
    }

    @Override
    protected void initViews() {
        tvBuyYVip=findViewById(R.id.tvBuyYVip);
        tvBuyTVip=findViewById(R.id.tvBuyTVip);
        tvBuyPVip=findViewById(R.id.tvBuyPVip);
        tvYVipEnd=findViewById(R.id.tvYVipEnd);
        tvTVipEnd=findViewById(R.id.tvTVipEnd);
        tvPVipEnd=findViewById(R.id.tvPVipEnd);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order. With no network it shows a toast; with no logged-in
                // user it prompts login; only then does it show the dialog and send the request.
                if (!NetworkManager.checkNetworkAvailable(mActivityFrame)) {
                    MethodsUtil.showToast("网络错误,请检查网络");
                    return;
                }
                if (AccountManager.getInstance().getUserInfo() == null) {
                    AccountManager.promptLogin(mActivityFrame);
                    return;
                }
                showProgressDialog("正在请求数据...", null);
                // On success the rows are redrawn from the managers' state; the returned userInfo
                // is not read here.
                HttpGetCoinCount.runTask(false, new HttpRequestBaseTask.OnHttpRequestListener<ModelUserInfo>() {
                    @Override
                    public void responseSuccess(ModelUserInfo modelUserInfo) {

                    }

                    @Override
                    public void responseSuccess(ModelUserInfo userInfo, HttpRequestBaseTask<ModelUserInfo> params) {
                        dismissProgressDialog();
                        updateMemberEndDate();
                        MethodsUtil.showToast("刷新成功");
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed failed, Object params) {
                        // Failures and exceptions only close the dialog, so the rows keep their
                        // previous text.
                        dismissProgressDialog();

                    }

                    @Override
                    public void responseException(Exception e, Object params) {
                        dismissProgressDialog();

                    }


                });


            }
        });
        findViewById(R.id.rlYVip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Y row and its label pass the same code, 2.
                BusinessUtil.gotoVipCenter(mActivityFrame, 2);
            }
        });
        tvBuyYVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.gotoVipCenter(mActivityFrame, 2);
            }
        });
        findViewById(R.id.rlTVip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The T row and its label pass code 3.
                BusinessUtil.gotoVipCenter(mActivityFrame, 3);
            }
        });
        tvBuyTVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.gotoVipCenter(mActivityFrame, 3);
            }
        });
        findViewById(R.id.rlPVip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The P row and its label pass code 1, and this row is never hidden.
                BusinessUtil.gotoVipCenter(mActivityFrame, 1);
            }
        });
        tvBuyPVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.gotoVipCenter(mActivityFrame, 1);
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setValuesForViews() {
        updateMemberEndDate();
        btnBack.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        tvTitle.setText("会员中心");
        btnRight.setText("刷新");
        // Hides only the Y and T rows. Running this again from the delayed redraws keeps them
        // hidden.
        if (BusinessUtil.isHideBook() != 0) {
            findViewById(R.id.rlYVip).setVisibility(View.GONE);
            findViewById(R.id.rlTVip).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the views again after a delay, once membership data may have updated
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                setValuesForViews();
            }
        }, 2500);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                setValuesForViews();
            }
        }, 4000);
    }

    @Override
    protected void initOver() {

    }

    /**
     * Each row follows the same rule. A null or empty date reads as not opened with an open label.
     * Otherwise the row shows "到期日期:" plus the date with a renew label. For example, a P end date
     * of "X" gives "到期日期:X".
     */
    private void updateMemberEndDate() {
        if (GlobalManager.getInstance().getMemberEndDate() == null) {
            tvPVipEnd.setText("未开通特权会员");
            tvBuyPVip.setText("开通");
        } else {
            if (GlobalManager.getInstance().getMemberEndDate().length() == 0) {
                tvPVipEnd.setText("未开通特权会员");
                tvBuyPVip.setText("开通");
            } else {
                String str = "到期日期:" + GlobalManager.getInstance().getMemberEndDate();
                tvPVipEnd.setText(str);
                tvBuyPVip.setText("续费");
            }
        }

        // For Y and T, no logged-in user reads as not opened. A user whose expiry is null gets a
        // fetch-failed message asking for a refresh. An empty string still reads as not opened.
        if (AccountManager.getInstance().getUserInfo() == null) {
            tvYVipEnd.setText("未开通读书会员");
            tvBuyYVip.setText("开通");
        } else {
            if (AccountManager.getInstance().getUserInfo().getyVipExpireDate() == null) {
                tvYVipEnd.setText("获取失败，请刷新");
                tvBuyYVip.setText("开通");
            } else {
                if (AccountManager.getInstance().getUserInfo().getyVipExpireDate().length() == 0) {
                    tvYVipEnd.setText("未开通读书会员");
                    tvBuyYVip.setText("开通");
                } else {
                    String str = "到期日期:" + AccountManager.getInstance().getUserInfo().getyVipExpireDate();
                    tvYVipEnd.setText(str);
                    tvBuyYVip.setText("续费");
                }
            }
        }

        // The T row repeats the Y logic, using gettVipExpireDate and its own texts.
        if (AccountManager.getInstance().getUserInfo() == null) {
            tvTVipEnd.setText("未开通听书会员");
            tvBuyTVip.setText("开通");
        } else {
            if (AccountManager.getInstance().getUserInfo().gettVipExpireDate() == null) {
                tvTVipEnd.setText("获取失败，请刷新");
                tvBuyTVip.setText("开通");
            } else {
                if (AccountManager.getInstance().getUserInfo().gettVipExpireDate().length() == 0) {
                    tvTVipEnd.setText("未开通听书会员");
                    tvBuyTVip.setText("开通");
                } else {
                    String str = "到期日期:" + AccountManager.getInstance().getUserInfo().gettVipExpireDate();
                    tvTVipEnd.setText(str);
                    tvBuyTVip.setText("续费");
                }
            }
        }
    }
}
