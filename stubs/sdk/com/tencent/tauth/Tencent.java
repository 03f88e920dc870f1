// Stand-in for the QQ open SDK's Tencent: QQ sign-in is not available here, so a sign-in result
// always answers onError "not available" and nobody is ever signed in. No network.
package com.tencent.tauth;

import android.content.Intent;

public class Tencent {
    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    /** Returns true when the result was handled (it always is: as a failed sign-in). */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError());
        }
        return true;
    }
}
