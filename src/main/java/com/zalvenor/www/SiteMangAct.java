/*
 * Hosts four tabs that swap fragments in one container and remembers the last chosen tab per user.
 * showFragment restores the saved index and shows its fragment, updateTabs highlights the matching
 * tab, and onClick switches fragments with an animation and saves the new index. Both onCreate and
 * onNewIntent run showFragment before updateTabs because the index is only known after the
 * preference read.
 */
package com.zalvenor.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.widget.CustomLinearlayout;
import com.sydador.fragment.HomeFragment;
import com.sydador.fragment.SiteCountFragment;
import com.sydador.fragment.SiteFragment;
import com.sydador.fragment.StaffManageFragment;

/**
 * Description : 站点管理主界面
 */
public class SiteMangAct extends BaseAct implements View.OnClickListener {

	// 主页
	private CustomLinearlayout homeTab;
	private CustomLinearlayout siteTab;
	// 人员
	private CustomLinearlayout staffTab;
	// 统计
	private CustomLinearlayout countTab;
	
	private Context context;
	/**
	 * Index of the shown tab, 0 to 3 in the order home, site, staff, count; overwritten from
	 * preferences by showFragment.
	 */
	private int currentIndex = 0;
	private static final String TAG_HOME = "home";
	private static final String TAG_SITE = "site";
	private static final String TAG_STAFF = "staff";
	private static final String TAG_COUNT = "count";

	public static boolean siteChanged;
	public static boolean staffChanged;
	
	private String username="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_manger_activity);
		context = this;
		// The preference helper is given this activity before username is read; the username then
		// prefixes the saved-tab key, so each user keeps a separate last tab.
		PreferenceUtils.getInstance(this);
		username=PreferenceUtils.getString2("username", "");
		initViews();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reloads the saved tab and replaces the current fragment, even when that tab
		// is already shown.
		showFragment();
		updateTabs(currentIndex);
	}

	private void initViews() {
		homeTab = (CustomLinearlayout) this.findViewById(R.id.id_site_1);
		siteTab = (CustomLinearlayout) this.findViewById(R.id.id_site_2);
		staffTab = (CustomLinearlayout) this.findViewById(R.id.id_site_3);
		countTab = (CustomLinearlayout) this.findViewById(R.id.id_site_4);

		homeTab.setOnClickListener(this);
		siteTab.setOnClickListener(this);
		staffTab.setOnClickListener(this);
		countTab.setOnClickListener(this);
		
		showFragment();
		// 上次退出时当前fragment对应的索引值
		updateTabs(currentIndex);
	}

	private void showFragment() {
		// The key is the username followed by "sitecurrentIndex", so username "u1" gives
		// "u1sitecurrentIndex". With nothing saved the current value is kept, so a fresh activity
		// shows home. A saved value outside 0 to 3 leaves the container unchanged.
		currentIndex = PreferenceUtils.getInt2(username + "sitecurrentIndex", currentIndex);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (currentIndex) {
		case 0:
			transaction.replace(R.id.id_fragment_container, new HomeFragment(), TAG_HOME);
			transaction.commit();
			break;
		case 1:
			transaction.replace(R.id.id_fragment_container, new SiteFragment(), TAG_SITE);
			transaction.commit();
			break;
		case 2:
			transaction.replace(R.id.id_fragment_container, new StaffManageFragment(), TAG_STAFF);
			transaction.commit();
			break;
		case 3:
			transaction.replace(R.id.id_fragment_container, new SiteCountFragment(), TAG_COUNT);
			transaction.commit();
			break;
		}
	}

	/**
	 * The selected tab gets its "selected" icon and main_color; the other three get normal icons
	 * and c_707070. Values outside 0 to 3 leave every tab as it is.
	 */
	private void updateTabs(int urrentIndex) {
		switch (urrentIndex) {
		case 0:
			homeTab.setImgAndText(R.drawable.site_manager_main_selected, getResources().getColor(R.color.main_color));
			siteTab.setImgAndText(R.drawable.site_manager_normal, getResources().getColor(R.color.c_707070));
			staffTab.setImgAndText(R.drawable.site_manager_employee_normal, getResources().getColor(R.color.c_707070));
			countTab.setImgAndText(R.drawable.site_manager_report_normal, getResources().getColor(R.color.c_707070));
			break;
		case 1:
			homeTab.setImgAndText(R.drawable.site_manager_main_normal, getResources().getColor(R.color.c_707070));
			siteTab.setImgAndText(R.drawable.site_manager_selected, getResources().getColor(R.color.main_color));
			staffTab.setImgAndText(R.drawable.site_manager_employee_normal, getResources().getColor(R.color.c_707070));
			countTab.setImgAndText(R.drawable.site_manager_report_normal, getResources().getColor(R.color.c_707070));
			break;
		case 2:
			homeTab.setImgAndText(R.drawable.site_manager_main_normal, getResources().getColor(R.color.c_707070));
			siteTab.setImgAndText(R.drawable.site_manager_normal, getResources().getColor(R.color.c_707070));
			staffTab.setImgAndText(R.drawable.site_manager_employee_selected, getResources().getColor(R.color.main_color));
			countTab.setImgAndText(R.drawable.site_manager_report_normal, getResources().getColor(R.color.c_707070));
			break;
		case 3:
			homeTab.setImgAndText(R.drawable.site_manager_main_normal, getResources().getColor(R.color.c_707070));
			siteTab.setImgAndText(R.drawable.site_manager_normal, getResources().getColor(R.color.c_707070));
			staffTab.setImgAndText(R.drawable.site_manager_employee_normal, getResources().getColor(R.color.c_707070));
			countTab.setImgAndText(R.drawable.site_manager_report_selected, getResources().getColor(R.color.main_color));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Animations apply only to tab clicks; restoring through showFragment swaps without them.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
		switch (v.getId()) {
		case R.id.id_site_1:
			// Tapping the shown tab returns before commit, so the fragment is not recreated and
			// the saved index is not rewritten.
			if (currentIndex == 0)
				return;
			currentIndex = 0;
			transaction.replace(R.id.id_fragment_container, new HomeFragment(), TAG_HOME);

			break;
		case R.id.id_site_2:
			if (currentIndex == 1)
				return;
			currentIndex = 1;
			transaction.replace(R.id.id_fragment_container, new SiteFragment(), TAG_SITE);

			break;
		case R.id.id_site_3:
			if (currentIndex == 2)
				return;
			currentIndex = 2;
			transaction.replace(R.id.id_fragment_container, new StaffManageFragment(), TAG_STAFF);

			break;
		case R.id.id_site_4:
			if (currentIndex == 3)
				return;
			currentIndex = 3;
			transaction.replace(R.id.id_fragment_container, new SiteCountFragment(), TAG_COUNT);

			break;
		}
		transaction.commit();

		updateTabs(currentIndex);

		// Saving after each switch lets showFragment restore this tab on the next launch or new
		// intent.
		PreferenceUtils.putInt2(username + "sitecurrentIndex", currentIndex);
	}

	
}
