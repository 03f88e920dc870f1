// Stand-in for the phone-number sign-in SDK's listener: the answer of LoginAuthActivity.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    /** ret: {"token":..., "phoneNumber":...}, the number of this device. */
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
