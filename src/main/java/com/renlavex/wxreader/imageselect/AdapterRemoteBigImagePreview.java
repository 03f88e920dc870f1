/*
 * Pages of the remote image preview (ActivityRemoteBigImagePreview): one full-screen image per
 * URL. RemoteBigImageLoadManager downloads each image and keeps the bitmaps until the screen
 * closes and calls clearAllImage.
 */
package com.renlavex.wxreader.imageselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AdapterRemoteBigImagePreview extends PagerAdapter {

    private Context mContext;
    private List<String> images;

    public AdapterRemoteBigImagePreview(Context context, List<String> images) {
        this.mContext = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        RemoteBigImageLoadManager.getInstance().loadImage(images.get(position), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
