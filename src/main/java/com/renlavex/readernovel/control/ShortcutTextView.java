/*
 * A shortcut label that opens its screen by itself: a tap starts the activity whose class name is
 * the view's android:tag. The store's header uses it for the sections that the store screen does
 * not wire itself (新书, 限免, 专题).
 */
package com.renlavex.readernovel.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ShortcutTextView extends TextView {

    public ShortcutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getContext().startActivity(new Intent(getContext(), Class.forName((String) getTag())));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
