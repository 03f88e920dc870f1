/*
 * Rows of the folder filter of the image picker: the folder's first image, its name, how many
 * images it holds and a tick on the folder now shown (setCurFolder). The action entries "拍照" and
 * "查看图库" of the "所有图片" folder are not counted.
 */
package com.renlavex.wxreader.imageselect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterLocalImageFilterList extends AdapterBaseList<ModelImageFolder> {

    private ModelImageFolder curFolder;
    /**
     * Cover side: 60dp.
     */
    private int coverSize;

    public AdapterLocalImageFilterList(List<ModelImageFolder> items, Context context) {
        super(items, context);
        coverSize = (int) (60 * MethodsUtil.getScreenDensity());
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_local_image_filter;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View convertView) {
        MyViewHolder h = (MyViewHolder) holder;
        h.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
        h.tvName = (TextView) convertView.findViewById(R.id.tvName);
        h.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
    }

    @Override
    protected void setValuesForViews(View convertView, int position) {
        MyViewHolder h = (MyViewHolder) holder;
        ModelImageFolder folder = mItems.get(position);
        h.tvName.setText(folder.getDisplayName());
        String cover = null;
        // A copy, since a running scan may still be adding to the folder.
        for (String path : new ArrayList<String>(folder.getImages())) {
            if (!path.equals("拍照") && !path.equals("查看图库")) {
                cover = path;
                break;
            }
        }
        if (cover != null) {
            AdapterLocalSmallImageList.loadThumbnail(cover, h.ivCover, coverSize);
        } else {
            h.ivCover.setTag(null);
            h.ivCover.setImageBitmap(null);
        }
        h.ivCheck.setVisibility(folder == curFolder ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCurFolder(ModelImageFolder curFolder) {
        this.curFolder = curFolder;
        notifyDataSetChanged();
    }

    class MyViewHolder extends ViewHolder {
        ImageView ivCover;
        TextView tvName;
        ImageView ivCheck;
    }
}
