// Stand-in for GDT's NativeExpressADView: the placeholder ad itself (a coloured block with
// "广告"). render reports success, and the first time it is on screen it reports exposure.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

import standin.StandInAd;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed;
    private boolean exposed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        addView(StandInAd.view(context, "广告", () -> listener.onADClicked(this)));
    }

    public void render() {
        StandInAd.post(() -> {
            if (!destroyed) {
                listener.onRenderSuccess(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed && !destroyed) {
            exposed = true;
            StandInAd.post(() -> listener.onADExposure(this));
        }
    }

    public boolean isValid() {
        return !destroyed;
    }

    public int getECPM() {
        return StandInAd.PRICE;
    }

    /**
     * Win and loss notices do nothing in this stub, whereas GDT's view reports the bidding result
     * to its servers.
     */
    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(Map<String, Object> map) {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
