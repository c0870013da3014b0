/*
 * Reuses the parent find-password screen and changes only what it shows: after the parent's
 * onCreate, the header gets the change-password title and the number field is filled with the
 * saved username.
 */
package com.zalvenor.www;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenor.www.util.PreferenceUtils;

/**
 * Change of password from the settings: the find-password screen (SMS code, new password) for the
 * logged-in account, whose number is filled in.
 */
public class MPWDActivity extends FindPawActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first because the header and number field looked up below only exist once the
		// parent has set up its screen.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.headtext)).setText("修改密码");
		((EditText) findViewById(R.id.et_username_find)).setText(PreferenceUtils.getString2("username", ""));
	}
}
