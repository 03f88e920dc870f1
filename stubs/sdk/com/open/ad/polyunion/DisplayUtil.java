// Stand-in for the open.ad SDK's internal DisplayUtil: screen density.
package com.open.ad.polyunion;

import android.content.Context;

public class DisplayUtil {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
