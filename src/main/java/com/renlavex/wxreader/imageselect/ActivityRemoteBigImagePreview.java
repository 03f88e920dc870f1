/*
 * Shows image paths from the intent as swipeable pages, opening at the page given by CUR_INDEX.
 * The title and the exit button's "n/total" label are kept in step with the visible page. The list
 * and index are read before the views are filled and the pager is moved. When the screen is
 * destroyed, the images held by the remote loader singleton are cleared.
 */
package com.renlavex.wxreader.imageselect;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlavex.readernovel.control.ImageOriginPager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.util.List;

/**
 * 远程大图预览
 */
public class ActivityRemoteBigImagePreview extends ActivityFrame {


    public static final String IMAGES = "images";//String 图片列表
    public static final String CUR_INDEX = "curIndex";//int 当前图片index
    private List<String> images;
    private AdapterRemoteBigImagePreview adapter;
    private ImageOriginPager viewPager;
    private TextView tvExit, tvSave;
    private int curIndex;//当前图片index


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_big_image_preview);
    }

    @Override
    protected void initValues() {
        images = (List<String>) getIntent().getSerializableExtra(IMAGES);
        adapter = new AdapterRemoteBigImagePreview(mActivityFrame, images);
        // A missing index opens the first page.
        curIndex = getIntent().getIntExtra(CUR_INDEX, 0);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.viewPager);
        tvExit = findViewById(R.id.tvExit);
        tvSave = findViewById(R.id.tvSave);
    }

    @Override
    protected void setValuesForViews() {
        // Both labels start at page 1. The page listener rewrites them and curIndex with the
        // 1-based position, e.g. position 3 of 10 shows "4/10".
        tvTitle.setText("1/" + images.size());
        tvExit.setText("1/" + images.size() + "\n退出");
    }

    @Override
    protected void setListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tvTitle.setText((position + 1) + "/" + images.size());
                tvExit.setText((position + 1) + "/" + images.size() + "\n退出");
                curIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label that shows the position also serves as the close button.
                finish();
            }
        });
    }

    @Override
    protected void setAdapters() {
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // Jumps to the requested page once the adapter is set; the labels change only through the
        // page listener.
        viewPager.setCurrentItem(curIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the images held by the remote loader singleton when the screen goes away.
        RemoteBigImageLoadManager.getInstance().clearAllImage();
    }
}
