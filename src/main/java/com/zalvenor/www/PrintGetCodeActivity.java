/*
 * Shows a fixed instruction page titled for printing pickup codes. The header image closes it, and
 * long-pressing one text view copies a fixed plain-text string to the clipboard and shows a toast.
 */
package com.zalvenor.www;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;

public class PrintGetCodeActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_getcode_activty);
        TextView headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("打印取货码");
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置长按复制点
        findViewById(R.id.textView39).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Stores the value as a plain-text ClipData under the label "Label", replacing
                // whatever the clipboard held.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", "pickup.example"));
                ToastUtils.show(PrintGetCodeActivity.this, "复制成功！");
                return true;
            }
        });
    }
}
