/*
 * Builds the home grid from a per-user cached list of DgvItem, or from the built-in labels, codes
 * and icons when that cache is missing or empty, and hands the list to HomeGridAdapter. A tap
 * reads the tapped item's code rather than its index in the built-in arrays, so a reordered cache
 * still opens the right screen. Each code maps to one Activity, some with fixed extras. A code
 * with no branch opens nothing.
 */
package com.zalvenor.www.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenor.www.ClearActivity;
import com.zalvenor.www.CollectionAct;
import com.zalvenor.www.CourierAct;
import com.zalvenor.www.GetMobileActivity;
import com.zalvenor.www.GridCallActivity;
import com.zalvenor.www.MapActivity;
import com.zalvenor.www.OutRecordAct;
import com.zalvenor.www.OutlineSoActivity;
import com.zalvenor.www.PartsMangermentAct;
import com.zalvenor.www.PreRecordActivity;
import com.zalvenor.www.QueryActivity;
import com.zalvenor.www.QueryExpressActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.ReplyListActivity;
import com.zalvenor.www.ResendActivity;
import com.zalvenor.www.SaleMessageActivity;
import com.zalvenor.www.ScanCodeActivity;
import com.zalvenor.www.SendlistItemActivity;
import com.zalvenor.www.SiteMangAct;
import com.zalvenor.www.SkillActivity;
import com.zalvenor.www.SmsActivity;
import com.zalvenor.www.TotalActivity;
import com.zalvenor.www.UserMangerActivity;
import com.zalvenor.www.VoicelistsoActivity;
import com.zalvenor.www.adapter.HomeGridAdapter;
import com.zalvenor.www.bean.CashgiftBean;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.util.CacheUtil;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tab 0 of MainActivity: the grid of the notification and station features (group SMS and voice
 * calls, records, queries, replies, customers, pickups, collection, sites ...). The order of the
 * grid is cached per user by HomeGridAdapter under username + "allItems"; a tap opens the feature
 * by its code.
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

	/** labels[i] names the feature codes[i]. */
	private static final String[] labels = {"短信群发", "语音群呼", "预存记录", "查询编号", "发送记录", "发送统计",
			"用户回复", "重发通知", "营销短信", "滞留件处理", "问题件呼叫", "网络电话", "客户管理", "取件管理", "扫码取件",
			"代收管理", "快递员", "网点管理", "快递查询", "扫描记录", "号码导出", "服务范围", "录号技巧", "清理数据"};
	/**
	 * Must stay the same length and order as labels, since the default list pairs the two by
	 * index. These codes also key iconMap and the branches of onItemClick.
	 */
	private static final String[] codes = {"dxqf", "yyqh", "ycjl", "cxbh", "fsjl", "fstj", "yhhf", "cftz", "yxdx",
			"zljcl", "wtjhj", "wldh", "khgl", "qjgl", "smqj", "dsgl", "kdy", "wdgl", "kdcx", "smjl", "hmdc", "fwfw",
			"lhjq", "qlsj"};

	/**
	 * Maps a code to its drawable id; filled once in the static block and only read afterwards.
	 */
	private static Map<String, Integer> iconMap = new HashMap<String, Integer>();

	static {
		iconMap.put("dxqf", R.drawable.message_red);
		iconMap.put("yyqh", R.drawable.icon_manger_call);
		iconMap.put("ycjl", R.drawable.icon_time);
		iconMap.put("cxbh", R.drawable.search_icon);
		iconMap.put("fsjl", R.drawable.icon_detail);
		iconMap.put("fstj", R.drawable.icon_count);
		iconMap.put("yhhf", R.drawable.icon_feedback);
		iconMap.put("cftz", R.drawable.icon_syn);
		iconMap.put("yxdx", R.drawable.icon_share);
		iconMap.put("zljcl", R.drawable.icon_warning);
		iconMap.put("wtjhj", R.drawable.icon_manger_call_red);
		iconMap.put("wldh", R.drawable.record_voice_icon);
		iconMap.put("khgl", R.drawable.icon_login_def);
		iconMap.put("qjgl", R.drawable.icon_parcels);
		iconMap.put("smqj", R.drawable.scan_qr);
		iconMap.put("dsgl", R.drawable.business_collect_icon);
		iconMap.put("kdy", R.drawable.icon_stati);
		iconMap.put("wdgl", R.drawable.site_manager_main_normal);
		iconMap.put("kdcx", R.drawable.search_bar_icon_normal);
		iconMap.put("smjl", R.drawable.icon_priview);
		iconMap.put("hmdc", R.drawable.icon_clond_dowload);
		iconMap.put("fwfw", R.drawable.icon_dot);
		iconMap.put("lhjq", R.drawable.icon_help);
		iconMap.put("qlsj", R.drawable.icon_del);
	}

	/** Unknown codes give 0, no picture. */
	public static int getIconResId(String code) {
		// A null code also gives 0, since HashMap accepts a null key and finds nothing under it.
		Integer resId = iconMap.get(code);
		return resId == null ? 0 : resId;
	}

	/**
	 * The host Activity, taken in onViewCreated; it is null before that runs.
	 */
	private Context context;
	/**
	 * onItemClick indexes into this list by grid position, so it is the same list object that is
	 * passed to the adapter.
	 */
	private ArrayList<DgvItem> items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		// An empty user name still forms a key, "allItems", so users share one cache only if they
		// share a name.
		String username = PreferenceUtils.getString2("username", "");
		// Read each time the view is created, so an order that HomeGridAdapter saves under this
		// key shows the next time the view is built.
		items = CacheUtil.loadList(context, username + "allItems");
		// A missing or empty cache falls back to all 24 features in array order, with ids 0 to 23.
		// This fallback list is not saved here.
		if (items == null || items.size() == 0) {
			items = new ArrayList<DgvItem>();
			for (int i = 0; i < codes.length; i++) {
				DgvItem item = new DgvItem();
				item.setId(i);
				item.setName(labels[i]);
				item.setCode(codes[i]);
				item.setResId(getIconResId(codes[i]));
				items.add(item);
			}
		}
		GridView gridView = (GridView) view.findViewById(R.id.home_gridview);
		// The adapter gets an empty CashgiftBean list, a new main-thread Handler, the user name
		// used for the cache key and the shared ImageLoader instance.
		gridView.setAdapter(new HomeGridAdapter(context, new Handler(), items, username,
				new ArrayList<CashgiftBean>(), ImageLoader.getInstance()));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every item must carry a code; a null code throws on the first equals.
		String code = items.get(position).getCode();
		Intent intent = null;
		// Both group features open SmsActivity, told apart by tag "0" for dxqf and "1" for yyqh.
		// Both also pass ocr "1" and state "0".
		if (code.equals("dxqf") || code.equals("yyqh")) {
			intent = new Intent(context, SmsActivity.class);
			intent.putExtra("tag", code.equals("dxqf") ? "0" : "1");
			intent.putExtra("ocr", "1");
			intent.putExtra("state", "0");
		} else if (code.equals("ycjl")) {
			intent = new Intent(context, PreRecordActivity.class);
			// Same ocr flag as the SmsActivity branch.
			intent.putExtra("ocr", "1");
		} else if (code.equals("cxbh")) {
			intent = new Intent(context, QueryActivity.class);
		} else if (code.equals("fsjl")) {
			intent = new Intent(context, SendlistItemActivity.class);
			// SendlistItemActivity is opened with tag "1" from here.
			intent.putExtra("tag", "1");
		} else if (code.equals("fstj")) {
			intent = new Intent(context, TotalActivity.class);
		} else if (code.equals("yhhf")) {
			intent = new Intent(context, ReplyListActivity.class);
			// ver is passed as an empty string, not left out.
			intent.putExtra("ver", "");
		} else if (code.equals("cftz")) {
			intent = new Intent(context, ResendActivity.class);
		} else if (code.equals("yxdx")) {
			intent = new Intent(context, SaleMessageActivity.class);
		} else if (code.equals("zljcl")) {
			intent = new Intent(context, OutlineSoActivity.class);
		} else if (code.equals("wtjhj")) {
			intent = new Intent(context, VoicelistsoActivity.class);
		} else if (code.equals("wldh")) {
			intent = new Intent(context, GridCallActivity.class);
		} else if (code.equals("khgl")) {
			intent = new Intent(context, UserMangerActivity.class);
		} else if (code.equals("qjgl")) {
			intent = new Intent(context, PartsMangermentAct.class);
			// PartsMangermentAct is opened with tag "0" from here.
			intent.putExtra("tag", "0");
		} else if (code.equals("smqj")) {
			intent = new Intent(context, ScanCodeActivity.class);
		} else if (code.equals("dsgl")) {
			intent = new Intent(context, CollectionAct.class);
		} else if (code.equals("kdy")) {
			intent = new Intent(context, CourierAct.class);
		} else if (code.equals("wdgl")) {
			intent = new Intent(context, SiteMangAct.class);
		} else if (code.equals("kdcx")) {
			intent = new Intent(context, QueryExpressActivity.class);
		} else if (code.equals("smjl")) {
			intent = new Intent(context, OutRecordAct.class);
		} else if (code.equals("hmdc")) {
			intent = new Intent(context, GetMobileActivity.class);
		} else if (code.equals("fwfw")) {
			intent = new Intent(context, MapActivity.class);
		} else if (code.equals("lhjq")) {
			intent = new Intent(context, SkillActivity.class);
		} else if (code.equals("qlsj")) {
			intent = new Intent(context, ClearActivity.class);
		}
		// A code with no branch leaves intent null, and the tap does nothing.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
