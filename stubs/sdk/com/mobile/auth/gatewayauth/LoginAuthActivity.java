// Stand-in for the phone-number sign-in SDK's screen: shows the number that it makes once for this
// device (kept in its own preferences) and answers PhoneNumberAuthHelper's listener with it and a
// new token on 本机号码一键登录 and stays until PhoneNumberAuthHelper.quitLoginPage, or fails and
// closes on 取消 or back.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

public class LoginAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("phone_sign_in_stand_in", MODE_PRIVATE);
        String number = prefs.getString("phoneNumber", null);
        if (number == null) {
            // Unlike the real SDK, which gets the SIM's number from the carrier, this stub invents
            // 138 plus eight random digits.
            number = "138" + String.format("%08d", new Random().nextInt(100000000));
            prefs.edit().putString("phoneNumber", number).apply();
        }
        final String phoneNumber = number;
        PhoneNumberAuthHelper.page = this;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("本机号码\n" + phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7));
        layout.addView(title);
        Button ok = new Button(this);
        ok.setText("本机号码一键登录");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("token", UUID.randomUUID().toString().replace("-", ""));
                    // The real success result holds only a token for the server to exchange for
                    // the number; this stub also puts the number in it.
                    ret.put("phoneNumber", phoneNumber);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                answer(true, ret.toString());
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        answer(false, "{\"msg\":\"用户取消\"}");
    }

    private void answer(boolean success, String ret) {
        TokenResultListener listener = PhoneNumberAuthHelper.listener;
        PhoneNumberAuthHelper.listener = null;
        if (!success) {
            PhoneNumberAuthHelper.quitLoginPage();
        }
        if (listener != null) {
            if (success) {
                listener.onTokenSuccess(ret);
            } else {
                listener.onTokenFailed(ret);
            }
        }
    }
}
