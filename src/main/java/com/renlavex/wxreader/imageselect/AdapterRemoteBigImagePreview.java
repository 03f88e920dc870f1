/*
 * Pages of the remote image preview (ActivityRemoteBigImagePreview): the local preview's pages,
 * one full-screen image per URL, with RemoteBigImageLoadManager downloading each image and keeping
 * the bitmaps until the screen closes and calls clearAllImage.
 */
package com.renlavex.wxreader.imageselect;

import android.content.Context;

import java.util.List;

public class AdapterRemoteBigImagePreview extends AdapterLocalBigImageList {

    public AdapterRemoteBigImagePreview(Context context, List<String> images) {
        super(context, images, RemoteBigImageLoadManager.getInstance());
    }
}
