// Stand-in for the QQ open SDK's Tencent: a QQ sign-in without QQ. login opens AssistActivity, a
// plain confirm screen, for request code 11101; onActivityResultData turns its answer into
// onComplete with the identity that it made for this device ({"ret":0,"openid":...,
// "access_token":...}), or onCancel when the user backed out. No network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import com.tencent.connect.common.AssistActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    /** Starts the sign-in; the answer comes back to activity's onActivityResult. */
    public static void login(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AssistActivity.class), REQUEST_LOGIN);
    }

    /** Returns true when the result was a sign-in's, handed to listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra(AssistActivity.EXTRA_RESPONSE)));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError());
        }
        return true;
    }
}
