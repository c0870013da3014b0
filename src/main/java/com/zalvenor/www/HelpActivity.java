/*
 * Shows a help screen of collapsible sections. Buttons btn1 to btn5 and btn7 each toggle a
 * matching LinearLayout panel between visible and gone, swapping the button's right-hand drawable
 * between upIcon and moreIcon. btn6 opens WebViewhelpActivity and the header image closes the
 * screen. onCreate only binds views and listeners, and every click runs through onClick, which
 * reloads both icons before branching on the view id. Each panel's open state lives in its own
 * boolean, and those booleans, not the views' visibility, decide which way a click toggles.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.ui.ToastUtils;

public class HelpActivity extends Activity implements View.OnClickListener {
	private Button tabBtn1;
	private Button tabBtn2;
	private Button tabBtn3;
	private Button tabBtn4;
	private Button tabBtn5;
	private Button tabBtn6;
	private Button tabBtn7;
	private LinearLayout panel1;
	private LinearLayout panel2;
	private LinearLayout panel3;
	private LinearLayout panel4;
	private LinearLayout panel5;
	private LinearLayout panel7;
	private TextView headText = null;

	private Drawable upIcon;
	private Drawable moreIcon;
	/**
	 * Each flag records whether its panel was last opened by a click; because all start false, the
	 * first click on any toggle button shows its panel.
	 */
	private boolean panel1Expanded = false;
	private boolean panel2Expanded = false;
	private boolean panel3Expanded = false;
	private boolean panel4Expanded = false;
	private boolean panel5Expanded = false;
	private boolean panel7Expanded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		headText = (TextView) this.findViewById(R.id.headtext);
		findViewById(R.id.headimg).setOnClickListener(this);
		headText.setText("使用帮助");

		tabBtn1 = (Button) this.findViewById(R.id.btn1);
		tabBtn2 = (Button) this.findViewById(R.id.btn2);
		tabBtn3 = (Button) this.findViewById(R.id.btn3);
		tabBtn4 = (Button) this.findViewById(R.id.btn4);
		tabBtn5 = (Button) this.findViewById(R.id.btn5);
		tabBtn6 = (Button) this.findViewById(R.id.btn6);
		tabBtn7 = (Button) this.findViewById(R.id.btn7);
		tabBtn1.setOnClickListener(this);
		tabBtn2.setOnClickListener(this);
		tabBtn3.setOnClickListener(this);
		tabBtn4.setOnClickListener(this);
		tabBtn5.setOnClickListener(this);
		tabBtn6.setOnClickListener(this);
		tabBtn7.setOnClickListener(this);

		panel1 = (LinearLayout) this.findViewById(R.id.lyt1);
		panel2 = (LinearLayout) this.findViewById(R.id.lyt2);
		panel3 = (LinearLayout) this.findViewById(R.id.lyt3);
		panel4 = (LinearLayout) this.findViewById(R.id.lyt4);
		panel5 = (LinearLayout) this.findViewById(R.id.lyt5);
		panel7 = (LinearLayout) this.findViewById(R.id.lyt7);

	}

	@Override
	public void onClick(View btn) {
		// Both icons are fetched again on every click, before the branch, so they are loaded even
		// for the header and btn6 clicks that never use them.
		Resources r = getResources();
		upIcon = r.getDrawable(R.drawable.icon_up);
		moreIcon = r.getDrawable(R.drawable.icon_more_right);
		// setCompoundDrawables draws a drawable only within its bounds, so each icon gets explicit
		// bounds at its minimum size; without them the icon would not appear on the button.
		upIcon.setBounds(0, 0, upIcon.getMinimumWidth(), upIcon
				.getMinimumHeight());
		moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon
				.getMinimumHeight());

		if (btn.getId() == R.id.headimg) {
			finish();
		} else if (btn.getId() == R.id.btn1) {
			// The first click sets the flag, shows the panel and puts upIcon on the right. The
			// next click clears it, hides the panel with GONE so it takes no space, and restores
			// moreIcon. The branches below repeat this pattern for panels 2 to 5 and 7.
			if (!panel1Expanded) {
				panel1Expanded = true;
				panel1.setVisibility(LinearLayout.VISIBLE);
				tabBtn1.setCompoundDrawables(null, null, upIcon, null);
			} else {
				panel1Expanded = false;
				panel1.setVisibility(LinearLayout.GONE);
				tabBtn1.setCompoundDrawables(null, null, moreIcon, null);
			}
		} else if (btn.getId() == R.id.btn2) {
			if (!panel2Expanded) {
				panel2Expanded = true;
				panel2.setVisibility(LinearLayout.VISIBLE);
				tabBtn2.setCompoundDrawables(null, null, upIcon, null);
			} else {
				panel2Expanded = false;
				panel2.setVisibility(LinearLayout.GONE);
				tabBtn2.setCompoundDrawables(null, null, moreIcon, null);
			}
		} else if (btn.getId() == R.id.btn3) {
			if (!panel3Expanded) {
				panel3Expanded = true;
				panel3.setVisibility(LinearLayout.VISIBLE);
				tabBtn3.setCompoundDrawables(null, null, upIcon, null);
			} else {
				panel3Expanded = false;
				panel3.setVisibility(LinearLayout.GONE);
				tabBtn3.setCompoundDrawables(null, null, moreIcon, null);
			}
		} else if (btn.getId() == R.id.btn4) {
			if (!panel4Expanded) {
				panel4Expanded = true;
				panel4.setVisibility(LinearLayout.VISIBLE);
				tabBtn4.setCompoundDrawables(null, null, upIcon, null);
			} else {
				panel4Expanded = false;
				panel4.setVisibility(LinearLayout.GONE);
				tabBtn4.setCompoundDrawables(null, null, moreIcon, null);
			}
		} else if (btn.getId() == R.id.btn5) {
			if (!panel5Expanded) {
				panel5Expanded = true;
				panel5.setVisibility(LinearLayout.VISIBLE);
				tabBtn5.setCompoundDrawables(null, null, upIcon, null);
			} else {
				panel5Expanded = false;
				panel5.setVisibility(LinearLayout.GONE);
				tabBtn5.setCompoundDrawables(null, null, moreIcon, null);
			}
		} else if (btn.getId() == R.id.btn7) {
			if (!panel7Expanded) {
				panel7Expanded = true;
				panel7.setVisibility(LinearLayout.VISIBLE);
				tabBtn7.setCompoundDrawables(null, null, upIcon, null);
			} else {
				panel7Expanded = false;
				panel7.setVisibility(LinearLayout.GONE);
				tabBtn7.setCompoundDrawables(null, null, moreIcon, null);
			}
		}else if (btn.getId() == R.id.btn6) {
			ToastUtils.openActivity(HelpActivity.this, WebViewhelpActivity.class);
		} 
	}

	/**
	 * Hides every panel and sets moreIcon on each button, leaving the expanded flags as they are.
	 * moreIcon is only assigned in onClick, so before any click it is null and this removes the
	 * buttons' right-hand icons.
	 */
	private void collapseAllPanels() {
		this.panel1.setVisibility(LinearLayout.GONE);
		this.tabBtn1.setCompoundDrawables(null, null, moreIcon, null);
		this.panel2.setVisibility(LinearLayout.GONE);
		this.tabBtn2.setCompoundDrawables(null, null, moreIcon, null);
		this.panel3.setVisibility(LinearLayout.GONE);
		this.tabBtn3.setCompoundDrawables(null, null, moreIcon, null);
		this.panel4.setVisibility(LinearLayout.GONE);
		this.tabBtn4.setCompoundDrawables(null, null, moreIcon, null);
		this.panel5.setVisibility(LinearLayout.GONE);
		this.tabBtn5.setCompoundDrawables(null, null, moreIcon, null);
		this.panel7.setVisibility(LinearLayout.GONE);
		this.tabBtn7.setCompoundDrawables(null, null, moreIcon, null);
	}
}
