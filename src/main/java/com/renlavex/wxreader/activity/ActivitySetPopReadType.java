/*
 * Shows a settings screen where the user picks one of three styles for the floating read-aloud
 * control and sets its transparency. initViews looks up the three option rows and the seek bar,
 * and setValuesForViews and setListeners then use those fields, so they depend on initViews having
 * run first. setValuesForViews marks the stored style as selected and positions the seek bar from
 * the stored alpha. Tapping a row saves the style through BusinessUtil, redraws the checkboxes and
 * tells StateNotifyManager to switch the control's style. Moving the seek bar passes the new alpha
 * to StateNotifyManager.
 */
package com.renlavex.wxreader.activity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.manager.StateNotifyManager;

public class ActivitySetPopReadType extends ActivityFrame {

    /**
     * The three rows behave as one radio group: at any time exactly one shows the selected
     * checkbox drawable, and the others show the unselected one.
     */
    private TextView tvType0,tvType1,tvType2;
    private SeekBar sbAlpha;

    @Override
    protected void initValues() {

    }

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_set_pop_read_type);
    }

    @Override
    protected void initViews() {
        tvType0 = findViewById(R.id.tvType0);
        tvType1 = findViewById(R.id.tvType1);
        tvType2 = findViewById(R.id.tvType2);
        sbAlpha = findViewById(R.id.sbAlpha);
    }

    @Override
    protected void setValuesForViews() {
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("设置悬浮朗读控件样式");
        // Any stored type other than 0 or 1 falls into the last branch, so an unexpected value
        // such as 5 shows type 2 as selected.
        if (BusinessUtil.getPopReadControlType() == 0) {
            tvType0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
            tvType1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
            tvType2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
        } else if (BusinessUtil.getPopReadControlType() == 1) {
            tvType1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
            tvType0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
            tvType2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
        } else {
            tvType2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
            tvType1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
            tvType0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
        }
        // seek bar progress starts at an alpha of 30
        sbAlpha.setProgress(BusinessUtil.getPopControlAlpha() - 30);
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        // Each handler saves its type, redraws all three rows so only the tapped one is selected,
        // and then calls StateNotifyManager: type 0 calls changeToLong, 1 calls changeToShort and
        // 2 calls changeToVeryShort.
        tvType0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusinessUtil.setPopReadControlType(0);
                tvType0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
                tvType1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
                tvType2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
                StateNotifyManager.getInstance().changeToLong();
            }
        });
        tvType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusinessUtil.setPopReadControlType(1);
                tvType1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
                tvType0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
                tvType2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
                StateNotifyManager.getInstance().changeToShort();
            }
        });
        tvType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusinessUtil.setPopReadControlType(2);
                tvType2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
                tvType1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
                tvType0.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
                StateNotifyManager.getInstance().changeToVeryShort();
            }
        });
        // Adding 30 undoes the offset used in setValuesForViews. A stored alpha of 80 shows as
        // progress 50, and dragging back to 50 sends 80. The value goes out on every progress
        // change, including mid-drag, and it is sent to StateNotifyManager rather than to
        // BusinessUtil.
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                StateNotifyManager.getInstance().setPopControlAlpha(progress + 30);
            }

            // These callbacks are empty because onProgressChanged already applies the alpha
            // continuously, so nothing extra is needed at the start or end of a drag.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void initOver() {

    }
}
