// Stand-in for the QQ open SDK's sign-in screen: asks to sign in with the QQ identity that it makes
// once for this device (an openid kept in its own preferences) and answers it with a new access
// token as RESULT_OK, or RESULT_CANCELED on 取消 or back.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AssistActivity extends Activity {
    public static final String EXTRA_RESPONSE = "response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("qq_sign_in_stand_in", MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).apply();
        }
        final String id = openId;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("QQ登录\n以QQ身份 " + id.substring(0, 8) + " 登录");
        layout.addView(title);
        Button ok = new Button(this);
        ok.setText("授权登录");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", id);
                    response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE, response.toString()));
                finish();
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
