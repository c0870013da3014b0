/*
 * Shows a screen headed with a text-to-speech title whose back button closes it.
 */
package com.zalvenor.www;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class TxtNoteActivity extends FragmentActivity implements View.OnClickListener{

    private TextView headTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txtnote_templet);
        headTextView = (TextView) findViewById(R.id.headtext);
        headTextView.setText("文字转语音");
        findViewById(R.id.headimg).setOnClickListener(this);
    }

    /**
     * The header back icon is the only click handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.headimg:
                finish();
                break;
        }
    }
}
