// Stand-in for the phone-number sign-in SDK: getLoginToken opens LoginAuthActivity, which asks to
// sign in with the number that it makes once for this device and answers listener; the page stays
// until quitLoginPage (or the user cancels). No network.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PhoneNumberAuthHelper {
    static TokenResultListener listener;
    static Activity page;

    public static void getLoginToken(Context context, TokenResultListener resultListener) {
        listener = resultListener;
        context.startActivity(new Intent(context, LoginAuthActivity.class));
    }

    /** Closes the sign-in page, if one is open. */
    public static void quitLoginPage() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }
}
