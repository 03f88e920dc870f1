/*
 * Shows local image paths, passed in as a serializable list extra, as swipeable full-size pages.
 * The title shows the current page out of the total, and the done button shows the count against
 * an optional limit. The paths and limit are read from the intent before any view is filled, so
 * setValuesForViews and the page listener rely on images already being set. When the screen is
 * destroyed, the shared local big-image loader is emptied.
 */
package com.renlavex.wxreader.imageselect;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.util.List;

/**
 * 本地大图列表
 */
public class ActivityLocalBigImageList extends ActivityFrame {


    public static final String IMAGES = "images";//图片list(String)
    public static final String LIMIT = "limit";//限制(int)
    private ViewPager viewPager;
    private AdapterLocalBigImageList adapter;
    private List<String> images;
    private int limit;


    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_big_image_list);
    }

    @Override
    protected void initValues() {
        // A missing limit reads as 0, which means no limit and selects the plain count label
        // below.
        limit = getIntent().getIntExtra(LIMIT, 0);
        images = (List<String>) getIntent().getSerializableExtra(IMAGES);
        adapter = new AdapterLocalBigImageList(mActivityFrame, images);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    protected void setValuesForViews() {
        // The title starts at page 1, and onPageSelected rewrites it with the 1-based position,
        // e.g. position 2 of 5 shows "3/5".
        tvTitle.setText("1/" + images.size());
        btnRight.setVisibility(View.VISIBLE);
        if (limit > 0) {
            btnRight.setText("完成(" + images.size() + "/" + limit + ")");
        } else {
            btnRight.setText("完成(" + images.size() + ")");
        }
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
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done returns no result itself; it reuses whatever the back button's click does.
                btnBack.performClick();
            }
        });
    }

    @Override
    protected void setAdapters() {
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initOver() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the images held by the loader singleton once this screen is gone.
        LocalBigImageLoadManager.getInstance().clearAllImage();
    }
}
