/*
 * Loads the large local images of the preview pager off the main thread, scaled to the screen, and
 * keeps the bitmaps until the screen closes and calls clearAllImage.
 */
package com.renlavex.wxreader.imageselect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renlavex.wxreader.util.MethodsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes each image on a new thread the first time its path is asked for. The result is posted to
 * the main Looper, stored by path, and set on the view only if that view still carries the path as
 * its tag. The map is written only inside those main-thread posts. Subclasses change where the
 * pixels come from by overriding decode, as the remote manager does.
 */
public class LocalBigImageLoadManager {
    private static LocalBigImageLoadManager mInstance;

    /**
     * Bitmaps by path, never evicted, so the map grows with each distinct image until
     * clearAllImage.
     */
    protected final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns one shared instance; the remote subclass keeps its own separate instance and map.
     */
    public static synchronized LocalBigImageLoadManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocalBigImageLoadManager();
        }
        return mInstance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        Bitmap cached = mBitmaps.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The tag is set before the thread starts so the post can tell whether the view was bound
        // to another path meanwhile. A null decode caches nothing and leaves the view unchanged,
        // so a later load tries again.
        imageView.setTag(path);
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            return;
                        }
                        mBitmaps.put(path, bitmap);
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    /** Reads the image at path scaled down to about the screen's width. */
    protected Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // This is the whole-number ratio of image width to screen width: a 4000 px wide image on a
        // 1080 px screen gives 3. An unreadable file reports outWidth -1, which gives 1, and the
        // second decode then returns null.
        options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, MethodsUtil.getScreenWidth()));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public void clearAllImage() {
        // Drops the map's references only; nothing is recycled here.
        mBitmaps.clear();
    }
}
