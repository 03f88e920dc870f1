/*
 * Lets the user toggle whether audio books download only over Wi-Fi. The choice is stored as the
 * boolean preference "onlyWifiDownloadAudio", which defaults to true when it was never set.
 * setValuesForViews draws the checkbox from the stored value, and the click handler flips the
 * value and redraws, so the preference and the icon stay in step.
 */
package com.renlavex.readernovel.wxaudio;

import android.view.View;
import android.widget.TextView;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.PreferencesUtil;

/**
 * 有声书相关设置
 */
public class ActivityAudioSetting extends ActivityFrame {

    private View llWifiDownload;
    private TextView tvWifiDownload;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_audio_activity_setting);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {
        tvWifiDownload = (TextView) findViewById(R.id.tvWifiDownload);
        llWifiDownload = findViewById(R.id.llWifiDownload);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("有声书下载设置");

        // Because the default is true, a user who never touched the setting sees the box checked.
        if (PreferencesUtil.getInstance(mActivityFrame).getBoolean("onlyWifiDownloadAudio", true)) {
            tvWifiDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
        } else {
            tvWifiDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
        }
    }

    @Override
    protected void setListeners() {
        llWifiDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current value, writes its inverse, then draws the icon for the new
                // value. For example, true becomes false and the unselected icon is shown.
                boolean onlyWifi = PreferencesUtil.getInstance(mActivityFrame).getBoolean("onlyWifiDownloadAudio", true);
                PreferencesUtil.getInstance(mActivityFrame).putBoolean("onlyWifiDownloadAudio", !onlyWifi);
                if (onlyWifi) {
                    tvWifiDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
                } else {
                    tvWifiDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
                }
            }
        });
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }
}
