/*
 * Downloads the large images of the remote preview pager into IMAGE_CACHE_DIR and shows them like
 * LocalBigImageLoadManager does, keeping the bitmaps until clearAllImage.
 */
package com.renlavex.wxreader.imageselect;

import android.graphics.Bitmap;

import com.renlavex.wxreader.util.ConstantsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class RemoteBigImageLoadManager extends LocalBigImageLoadManager {
    private static RemoteBigImageLoadManager mInstance;

    public static synchronized RemoteBigImageLoadManager getInstance() {
        if (mInstance == null) {
            mInstance = new RemoteBigImageLoadManager();
        }
        return mInstance;
    }

    @Override
    protected Bitmap decode(String url) {
        File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + "big_" + Integer.toHexString(url.hashCode()) + ".jpg");
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                InputStream in = new URL(url).openStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
            return super.decode(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }
}
