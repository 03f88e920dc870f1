// Stand-in for Advista's TemplateAd: a loaded ad; its controller proxy shows it.
package com.jiaads.advista.mob.ad;

import android.content.Context;

import com.jiaads.advista.mob.ad.listener.AdListener;

public class TemplateAd {
    private final AdControllerProxy proxy;

    public TemplateAd(Context context, String sposId, AdListener listener) {
        proxy = new AdControllerProxy(context, sposId, listener);
    }

    public AdControllerProxy getAdControllerProxy() {
        return proxy;
    }
}
