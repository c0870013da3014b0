/*
 * Shows a message whose title and content come from the launching intent's "title" and "content"
 * extras, under a fixed header whose back button closes the screen.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MsgtextActivity extends Activity {
	private TextView headText=null;
	private Button headButton=null;
	private TextView titleView=null;
	private TextView spareView=null,contentView=null;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.msgtext);
		
		headButton = (Button) findViewById(R.id.headimg);
		headText = (TextView) findViewById(R.id.headtext);
		headButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The fixed header text means "message center"; it is the same for every message.
		headText.setText("信息中心");
		titleView=(TextView) findViewById(R.id.title);
		contentView=(TextView) findViewById(R.id.content);
		
		// Both values are read once in onCreate and never updated.
		Intent intent=getIntent();
		String title=intent.getStringExtra("title");
		String content=intent.getStringExtra("content");
		titleView.setText(title);
		
		contentView.setText(content);
	}
}
