/*
 * Downloads the large images of the remote preview pager into IMAGE_CACHE_DIR and shows them like
 * LocalBigImageLoadManager does, keeping the bitmaps until clearAllImage.
 */
package com.renlavex.wxreader.imageselect;

import android.graphics.Bitmap;

import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Overrides decode so each URL is downloaded once into a cache file named after the URL's hash
 * code, then decoded with the parent's screen-width sampling. Loading, caching by URL and clearing
 * are inherited. Its own singleton keeps its bitmaps apart from the local manager's.
 */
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
            // An existing file is taken as a complete earlier download, since the catch below
            // deletes a failed one.
            if (!file.exists()) {
                // Creates IMAGE_CACHE_DIR if needed before writing.
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    out.write(FileUtil.readAll(in));
                }
            }
            return super.decode(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial or failed download so the next load fetches it again.
            file.delete();
            return null;
        }
    }
}
