/*
 * Shows a fixed screen of tips for entering numbers, with a header title and a back image that
 * closes it.
 */
package com.zalvenor.www;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/** 
 * 录入号码技巧界面
 */
public class SkillActivity extends FragmentActivity   implements View.OnClickListener{
	private TextView headText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skill);
		
		headText = (TextView) findViewById(R.id.headtext);
		headText.setText("录入号码技巧");
		findViewById(R.id.headimg).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The header image acts as back and simply finishes the activity.
		case R.id.headimg:
			this.finish();
			break;
			
		}
		
	}

}
