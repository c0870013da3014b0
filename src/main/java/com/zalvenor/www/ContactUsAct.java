/*
 * Shows a contact screen with a fixed title, where the header image closes the screen, one button
 * starts a phone call through PhoneUtils, and three buttons each copy a fixed string to the system
 * clipboard and confirm it with a toast.
 */
package com.zalvenor.www;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PhoneUtils;

public class ContactUsAct extends BaseAct  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        TextView head = (TextView) findViewById(R.id.headtext);
        head.setText("联系我们");
        // The header image is the back control; finishing returns to whatever screen started this
        // one.
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing is left to PhoneUtils, which receives this activity as its context.
                PhoneUtils.callPhone(ContactUsAct.this, "13000000000");
            }
        });
        findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Each copy handler looks up the clipboard service itself, so the three copy
                // handlers share no state.
                ClipboardManager manager= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // The single-argument setText replaces whatever the clipboard held with this plain
                // text.
                manager.setText("app.example/yun");
                ToastUtils.show(ContactUsAct.this, "复制成功");

            }
        });

        findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                ClipboardManager manager= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                manager.setText("100000000");
                // The same confirmation text is used for every copy button, so the toast does not
                // say which value was copied.
                ToastUtils.show(ContactUsAct.this, "复制成功");

            }
        });

        findViewById(R.id.tv_addr).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                ClipboardManager manager= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                manager.setText("www.app.example");
                ToastUtils.show(ContactUsAct.this, "复制成功");

            }
        });

    }


}
