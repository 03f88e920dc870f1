/*
 * Runs a rewarded-video flow. A tap on the view-video button first asks the server through
 * HttpCheckVideoReward whether a reward may be claimed. On success it loads a VideoReaderAd, and
 * when that ad reports rewardSuccess it sends the ad id and SDK extra data through HttpVideoReward
 * to claim coins. The current check task, reward task and ad are held in fields, and most
 * callbacks compare their own task with the field so that a cancelled or replaced request cannot
 * touch the screen. The rules text takes its daily limit from online configuration, and the screen
 * stays on while the activity lives.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.asynctask.HttpCheckVideoReward;
import com.renlavex.wxreader.asynctask.HttpVideoReward;
import com.renlavex.wxreader.jj.VideoReaderAd;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.MethodsUtil;

public class ActivityVideoReward extends ActivityFrame {
    private TextView tvPrompt;
    private TextView tvRule;
    private Button btnViewVideo;
    private Button btnHistory;

    /**
     * Current ad. showVideoAd destroys it before creating and loading a new one.
     */
    private VideoReaderAd mVideoAd;
    /**
     * Latest check task. It is nulled when the progress dialog is cancelled, so that task's late
     * callbacks no longer match and return early.
     */
    private HttpCheckVideoReward mHttpCheckVideoReward;
    /**
     * Claim task for the ad being watched. While it is non-null, startVideoRewardRequest returns
     * at once, so repeated rewardSuccess calls send at most one claim per button tap.
     */
    private HttpVideoReward mHttpVideoReward;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_video_reward);
    }

    @Override
    protected void initViews() {
        tvPrompt = findViewById(R.id.tvPrompt);
        tvRule = findViewById(R.id.tvRule);
        btnViewVideo = findViewById(R.id.btnViewVideo);
        btnHistory = findViewById(R.id.btnHistory);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void setListeners() {
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame, ActivityVideoRewardHistory.class));
            }
        });
        btnViewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the claim task lets the ad about to be shown send its own claim.
                mHttpVideoReward = null;
                startCheckVideoReward();
            }
        });
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("看视频做任务免费领阅币");
        // Used when the config value is empty. For example, a config value of "5" makes the second
        // rule line read at most 5 times per day. Integer.valueOf throws NumberFormatException on
        // a non-numeric value.
        int perDayTimes = 20;
        String str = OnlineConfigManager.getConfigParams(mActivityFrame, "videoRewardPerDay");
        if (str.length() > 0) {
            perDayTimes = Integer.valueOf(str);
        }
        str = "看完视频做完任务即可免费领取阅币。";
        str += "\n同一个手机每天最多" + perDayTimes + "次领取机会。";
        str += "\n同一个视频重复看可能不会奖励阅币。";
        str += "\n看完广告返回本APP领取阅币。";
        tvRule.setText(str);
    }

    @Override
    protected void initOver() {
        // Keeps the screen on during the video flow; onDestroy clears the flag again.
        setAlwaysBright(mActivityFrame, true);
    }

    @Override
    protected void onDestroy() {
        setAlwaysBright(mActivityFrame, false);
        super.onDestroy();
    }

    private void startCheckVideoReward() {
        //检查获得奖励的权限
        showProgressDialog("正在获取数据", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHttpCheckVideoReward = null;
            }
        });
        mHttpCheckVideoReward = HttpCheckVideoReward.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
            @Override
            public void responseSuccess(Integer t) {

            }

            @Override
            public void responseSuccess(Integer t, HttpRequestBaseTask<Integer> task) {
                // Returns when the activity is finishing or this task is no longer the current
                // check, so a stale success cannot open an ad.
                if (isFinishing() || mHttpCheckVideoReward != task) {
                    return;
                }
                dismissProgressDialog();

                showVideoAd();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object params) {
                if (isFinishing() || mHttpCheckVideoReward != params) {
                    return;
                }
                dismissProgressDialog();
                // A failure without a message only closes the dialog and shows nothing else.
                if (failed == null || failed.getValue() == null || failed.getValue().length() <= 0) {
                    return;
                }
                tvPrompt.setText(failed.getValue());
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", failed.getValue(),
                        "知道了", null, true);
            }

            @Override
            public void responseException(Exception e, Object params) {
                if (isFinishing() || mHttpCheckVideoReward != params) {
                    return;
                }
                dismissProgressDialog();
                if (e == null) {
                    return;
                }
                // The message includes the exception's class so the kind of error is visible in
                // both the prompt and the dialog.
                String str = "获取数据失败," + e.getClass();
                tvPrompt.setText(str);
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", str,
                        "知道了", null, true);
            }
        });
    }

    private void showVideoAd() {
        // Clears any earlier result message before a new ad loads.
        tvPrompt.setText("");
        // The old ad is released first, so only one ad instance is alive at a time.
        if (mVideoAd != null) {
            mVideoAd.destroy();
        }
        mVideoAd = new VideoReaderAd(new VideoReaderAd.VideoAdListener() {
            @Override
            public void loadSuccess() {

            }

            @Override
            public void noAd() {
                if (isFinishing()) {
                    return;
                }
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "没有获取到广告，请稍候再试", "知道了", null, true);
            }

            @Override
            public void close(boolean reward) {
                // Closing after the reward was earned needs no hint. Closing without a reward
                // tells the user the task in the video must be finished.
                if (isFinishing() || reward) {
                    return;
                }
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", "做完视频中的任务才能领取阅币", "知道了", null, true);
            }

            @Override
            public void rewardSuccess(String adId, String sdkExtraData) {
                if (isFinishing()) {
                    return;
                }
                // The claim carries the id and extra data that the ad supplied.
                startVideoRewardRequest(adId, sdkExtraData);
            }
        });
        mVideoAd.loadAd(mActivityFrame);
    }

    private void startVideoRewardRequest(String adId, String sdkExtraData) {
        // A claim is already in flight or done for this button tap.
        if (mHttpVideoReward != null) {
            return;
        }
        mHttpVideoReward = HttpVideoReward.runTask(adId, 0, sdkExtraData, new HttpRequestBaseTask.OnHttpRequestListener<Double>() {
            @Override
            public void responseSuccess(Double t) {

            }

            @Override
            public void responseSuccess(Double t, HttpRequestBaseTask<Double> task) {
                // Ignores a finished activity or a claim task that has been replaced.
                if (isFinishing() || mHttpVideoReward != task) {
                    return;
                }
                // The coin amount and prompt are read from the task object after it succeeds, not
                // from the Double result.
                MethodsUtil.showToast("恭喜你成功领取" + mHttpVideoReward.getRewardCoin() + "阅币");
                String str = "你本次观看完了视频，" + mHttpVideoReward.getPrompt();
                tvPrompt.setText(str);
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object params) {
                tvPrompt.setText(failed.getValue());
            }

            @Override
            public void responseException(Exception e, Object params) {
                if (isFinishing()) {
                    return;
                }
                // Exceptions show a fixed network-retry message in both the prompt line and a
                // dialog.
                String str = "领取阅币失败，请检查网络后重试";
                tvPrompt.setText(str);
                DialogUtil.showOneButtonDialog(mActivityFrame, "提示", str,
                        "知道了", null, true);
            }
        });
    }


    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window of the given activity. Here it is called
     * with this activity at setup end and at destroy.
     */
    public void setAlwaysBright(Activity activity, boolean isAlwaysBright) {
        if (isAlwaysBright) {// 保持常亮
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
