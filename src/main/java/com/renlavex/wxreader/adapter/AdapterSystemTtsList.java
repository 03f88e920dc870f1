/*
 * Rows of the speech engine list (ActivitySetTts): the engine's label, its note, "未安装,点击下载"
 * for an engine app that is not installed, and a tick on the engine now in use. The Ali engine
 * ("alitts") is built in, so it is never shown as missing.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.model.ModelTtsEngine;
import com.renlavex.wxreader.tts.MyTts;
import com.renlavex.wxreader.tts.RemoteTts;
import com.renlavex.wxreader.tts.SystemTts;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.tts.ali.AliTts;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

public class AdapterSystemTtsList extends AdapterBaseList<ModelTtsEngine> {

    public AdapterSystemTtsList(List<ModelTtsEngine> items, Context context) {
        super(items, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_system_tts_list;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View view) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.tvDetail = (TextView) view.findViewById(R.id.tvDetail);
        holder.tvState = (TextView) view.findViewById(R.id.tvState);
        holder.ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
    }

    @Override
    protected void setValuesForViews(View view, int position) {
        MyViewHolder holder = (MyViewHolder) this.holder;
        ModelTtsEngine engine = mItems.get(position);
        String name = engine.getEngineInfo().name;
        holder.tvName.setText(engine.getEngineInfo().label);

        String detail = engine.getDetail();
        if (detail != null && detail.length() > 0) {
            holder.tvDetail.setVisibility(View.VISIBLE);
            holder.tvDetail.setText(detail);
        } else {
            holder.tvDetail.setVisibility(View.GONE);
        }

        boolean isAli = name.equals("alitts");
        if (!isAli && !MethodsUtil.checkAppInstalled(name)) {
            holder.tvState.setVisibility(View.VISIBLE);
            holder.tvState.setText("未安装,点击下载");
        } else {
            holder.tvState.setVisibility(View.GONE);
        }

        // The ticked row is the one the click handler would leave unchanged: Ali while AliTts
        // runs, the SDK row (type 1) while RemoteTts runs, and a system row when SystemTts runs
        // with that package as the chosen engine.
        MyTts tts = TtsManager.getInstance().getTts();
        boolean current;
        if (isAli) {
            current = tts instanceof AliTts;
        } else if (engine.getTtsType() == 1) {
            current = tts instanceof RemoteTts;
        } else {
            current = tts instanceof SystemTts && name.equals(BusinessUtil.getSystemTtsEngine());
        }
        holder.ivCheck.setSelected(current);
    }

    class MyViewHolder extends ViewHolder {
        TextView tvName;
        TextView tvDetail;
        TextView tvState;
        ImageView ivCheck;
    }
}
