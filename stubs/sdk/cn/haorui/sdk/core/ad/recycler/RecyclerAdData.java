// Stand-in for Haorui's RecyclerAdData: a loaded placeholder ad at a fixed eCPM. bindAdToView
// puts its view in the container; exposure goes to the loader's listener, clicks on the click
// views to the interaction listener.
package cn.haorui.sdk.core.ad.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import standin.StandInAd;

public class RecyclerAdData {
    private final RecyclerMixAdListener loadListener;
    private final Data data = new Data();
    private boolean destroyed;

    /** The ad's details. */
    public static class Data {
        public String getEcpm() {
            return String.valueOf(StandInAd.PRICE);
        }
    }

    RecyclerAdData(RecyclerMixAdListener loadListener) {
        this.loadListener = loadListener;
    }

    public boolean isAdValid() {
        return !destroyed;
    }

    public Data getData() {
        return data;
    }

    public void bindAdToView(Context context, ViewGroup container, List<View> clickViews,
                             final RecylcerAdInteractionListener listener) {
        View view = StandInAd.view(context, "广告", listener::onAdClicked);
        for (View v : clickViews) {
            v.setOnClickListener(c -> listener.onAdClicked());
        }
        StandInAd.onShown(view, () -> loadListener.onAdExposure());
        container.addView(view);
    }

    public void destroy() {
        destroyed = true;
    }
}
