/*
 * Pages of the local image preview (ActivityLocalBigImageList): one full-screen image per path.
 * LocalBigImageLoadManager loads each file and keeps the bitmaps until the screen closes and
 * calls clearAllImage.
 */
package com.renlavex.wxreader.imageselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Shows one full-screen ImageView per path in a ViewPager, and each page's view is also the key
 * object the pager tracks. The loader fills each view off the main thread. A page that is built
 * again gets a new view, but the bitmap the loader already holds is shown at once.
 */
public class AdapterLocalBigImageList extends PagerAdapter {

    private Context mContext;
    private List<String> images;
    private LocalBigImageLoadManager loader;

    public AdapterLocalBigImageList(Context context, List<String> images) {
        this(context, images, LocalBigImageLoadManager.getInstance());
    }

    /**
     * Lets a subclass pass another loader, as the remote preview does with
     * RemoteBigImageLoadManager. The list is stored as given, not copied.
     */
    AdapterLocalBigImageList(Context context, List<String> images, LocalBigImageLoadManager loader) {
        this.mContext = context;
        this.images = images;
        this.loader = loader;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the added ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loader.loadImage(images.get(position), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; its bitmap stays in the loader's map, so scrolling back shows
        // it without decoding again.
        container.removeView((View) object);
    }
}
