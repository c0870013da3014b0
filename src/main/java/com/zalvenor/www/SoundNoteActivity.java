/*
 * Shows a static layout for a recorded-voice template with an empty header title. Tapping the
 * header back image is its only action and closes the screen.
 */
package com.zalvenor.www;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * 录音电子模板
 */
public class SoundNoteActivity extends FragmentActivity implements View.OnClickListener {
    private TextView headText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundnote_templet);
        headText = (TextView) findViewById(R.id.headtext);
        headText.setText("");
        findViewById(R.id.headimg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the header image is wired to this listener.
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
        }
    }

}
