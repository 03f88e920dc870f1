/*
 * Cells of the local image picker grid (ActivityLocalSmallImageList). The entries "拍照" and
 * "查看图库" are action cells showing their label; every other entry is an image path shown as a
 * square thumbnail with a checkbox ticked when the path is in getSelectedImages (the live
 * selection that the screen changes). Thumbnails are decoded off the main thread, scaled down
 * to the cell, and kept in a memory cache shared with the folder list.
 */
package com.renlavex.wxreader.imageselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterLocalSmallImageList extends AdapterBaseList<String> {

    /**
     * Thumbnails by path and decode size, limited to an eighth of the heap (counted in KB).
     */
    private static final LruCache<String, Bitmap> THUMBS = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    private List<String> selectedImages = new ArrayList<String>();
    /**
     * Cell side: a third of the screen width.
     */
    private int cellSize;

    public AdapterLocalSmallImageList(List<String> items, Context context) {
        super(items, context);
        cellSize = MethodsUtil.getScreenWidth() / 3;
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_local_small_image;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
        h.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
        h.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
        h.ivImage.getLayoutParams().height = cellSize;
        h.tvLabel.getLayoutParams().height = cellSize;
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        String path = mItems.get(position);
        if (path.equals("拍照") || path.equals("查看图库")) {
            h.tvLabel.setVisibility(View.VISIBLE);
            h.tvLabel.setText(path);
            h.ivImage.setVisibility(View.GONE);
            h.ivImage.setTag(null);
            h.ivCheck.setVisibility(View.GONE);
            return;
        }
        h.tvLabel.setVisibility(View.GONE);
        h.ivImage.setVisibility(View.VISIBLE);
        h.ivCheck.setVisibility(View.VISIBLE);
        h.ivCheck.setSelected(selectedImages.contains(path));
        loadThumbnail(path, h.ivImage, cellSize);
    }

    /**
     * The selected image paths, in the order they were chosen.
     */
    public List<String> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Shows the image at path in imageView, decoded to about size pixels on its shorter side. The
     * view is tagged with the path, so a recycled view whose path changed meanwhile is left alone.
     */
    static void loadThumbnail(final String path, final ImageView imageView, final int size) {
        imageView.setTag(path);
        final String key = path + "#" + size;
        Bitmap cached = THUMBS.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageBitmap(null);
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, size);
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            return;
                        }
                        THUMBS.put(key, bitmap);
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        if (shorter <= 0) {
            return null;
        }
        // Largest power of two that keeps the shorter side at least size, e.g. a 3000x4000 photo
        // for a 360 cell decodes at 1/8, 375x500.
        int sample = 1;
        while (shorter / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivImage;
        ImageView ivCheck;
        TextView tvLabel;
    }
}
