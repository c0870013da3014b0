/*
 * Shows a static deposit explanation screen: it sets the layout, titles the header and finishes
 * the activity when the header image is tapped, with no other state or calls.
 */
package com.zalvenor.www;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvenor.www.base.BaseAct;

/**
 * 说明
 */
public class ShuoMingAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shuoming_activity);
        TextView headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("保证金说明");
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
