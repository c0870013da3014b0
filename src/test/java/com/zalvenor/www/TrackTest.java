/*
 * Drives three tracking flows end to end through the screens, reaching each next screen by the
 * intent the last one started. The flows are the parcel summary with its status lists, details and
 * remarks, the waybill query with its company choice and history, and the map's pick-up points
 * with their removal. Loads finish asynchronously, so each step waits on view text or adapter
 * counts before asserting. What a step stores (a remark, a queried number, a removed point) is
 * checked by opening the screen again, so the value must come back from the server and not from
 * the old views.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.bean.HistoryBean;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.bean.TrackBean;
import com.zalvenor.www.fragment.MenuFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Parcel tracking, the express query and the pick-up points of the map. */
public class TrackTest extends OrdersBase {
    @Test
    public void parcelsAreTrackedByStatusAndRemarked() {
        MainActivity main = menu();
        PackageTrackAct track = start(PackageTrackAct.class, entry(main, "bggz", PackageTrackAct.class));
        // The summary counts arrive after the screen opens, so the first count being filled in is
        // the sign that the ones asserted below are ready.
        await(() -> text(track, R.id.tv_sum_1).length() > 0);
        assertEquals("1", text(track, R.id.tv_sum_2));
        assertEquals("1", text(track, R.id.tv_sum_4));
        assertEquals("1", text(track, R.id.tv_abn_1));
        assertEquals("0", text(track, R.id.tv_abn_2));
        // the screen's own check: a search needs a waybill number
        click(track, R.id.btn_search);
        awaitToast("请输入需要查询的单号!");

        // Tapping a summary tile starts the list screen for that status. Here it holds only one
        // parcel, and that list is kept as `moving` for the remark loop below.
        click(track, R.id.ll_sum_2);
        TrackListAct moving = start(TrackListAct.class, awaitStarted(track, TrackListAct.class));
        assertEquals(Arrays.asList("李雷"), tracked(moving));
        // The abnormal tile leads to a list of its own, with a different single parcel.
        click(track, R.id.tv_abn_1);
        assertEquals(Arrays.asList("林涛"), tracked(start(TrackListAct.class, awaitStarted(track, TrackListAct.class))));

        // the signed parcel by its number, then its traces and a remark on two parcels
        type(track, R.id.et_num, "ZT7100000002");
        click(track, R.id.btn_search);
        TrackListAct found = start(TrackListAct.class, awaitStarted(track, TrackListAct.class));
        assertEquals(Arrays.asList("韩梅梅"), tracked(found));
        // The same detail-and-remark steps run on the parcel found by its number and on the first
        // in-transit parcel, so the remark is shown to work from a search list and from a status
        // list alike.
        for (TrackListAct list : new TrackListAct[]{found, moving}) {
            ListView rows = (ListView) list.findViewById(R.id.lv_track_list);
            // Building the row view at position 0 and passing it to performItemClick stands in for
            // a tap on the first row.
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            TrackDetailAct d = start(TrackDetailAct.class, awaitStarted(list, TrackDetailAct.class));
            ListView traces = (ListView) d.findViewById(R.id.lv_logi_info);
            // The traces load after the detail screen opens, so the wait needs both a non-null
            // adapter and its two rows.
            await(() -> traces.getAdapter() != null && traces.getAdapter().getCount() == 2);
            click(d, R.id.tv_logi_mark);
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.et_input)).setText("已电话联系");
            assertTrue(input.findViewById(R.id.bt_del_ok).performClick());
            // The label changes only once the remark is accepted, so waiting on it also orders the
            // toast check after the save.
            await(() -> text(d, R.id.tv_logi_mark).equals("已电话联系"));
            assertEquals("备注成功！", ShadowToast.getTextOfLatestToast());
        }
        // Restarting the list from a copy of the search intent makes it load again, so the remark
        // read below is the stored one and not a view left over from before.
        TrackListAct again = start(TrackListAct.class, new Intent(found.getIntent()));
        loaded();
        await(() -> ((ListView) again.findViewById(R.id.lv_track_list)).getAdapter().getCount() == 1);
        assertEquals("已电话联系", ((TrackBean) ((ListView) again.findViewById(R.id.lv_track_list)).getAdapter().getItem(0)).getLogistic_remark());
    }

    @Test
    public void waybillsAreQueriedAndKeptInTheHistory() {
        MainActivity main = signIn();
        QueryExpressActivity q = query(main);
        ListView found = (ListView) q.findViewById(R.id.lv_query_result);
        // too short a number asks nothing
        type(q, R.id.et_qurey_num, "ZT71");
        // The condition holds at once, so this only gives queued work its turn before the count is
        // read; a four-character number must leave the result list empty.
        await(() -> true);
        assertEquals(0, found.getAdapter().getCount());
        type(q, R.id.et_qurey_num, "ZT7100000001");
        // A number with this prefix lets the screen name its shipper by itself, giving a single
        // company.
        await(() -> names(found).equals(Arrays.asList("中通快递")));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        LogisticsActivity one = start(LogisticsActivity.class, awaitStarted(q, LogisticsActivity.class));
        ListView traces = (ListView) one.findViewById(R.id.lv_logi_info);
        await(() -> traces.getAdapter() != null && traces.getAdapter().getCount() == 2);

        // another company, picked from the company list by name
        click(q, R.id.tv_choice_other);
        // The picker is started for a result, and this intent is kept so that the result can be
        // matched to it below.
        Intent pick = awaitStarted(q, ChoiceCompanyActivity.class);
        ChoiceCompanyActivity companies = start(ChoiceCompanyActivity.class, pick);
        ListView all = (ListView) companies.findViewById(R.id.lv_company_list);
        await(() -> all.getAdapter().getCount() == 5);
        type(companies, R.id.et_search_company, "韵达");
        await(() -> all.getAdapter().getCount() == 1);
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        assertTrue(companies.isFinishing());
        // Robolectric does not hand a finished screen's result back by itself, so the picker's
        // result intent is delivered to the query screen here, with the code 20.
        shadowOf(q).receiveResult(pick, 20, shadowOf(companies).getResultIntent());
        Intent other = awaitStarted(q, LogisticsActivity.class);
        // The chosen company's code is sent along with the number typed earlier, which is left
        // unchanged.
        assertEquals("YD", other.getStringExtra("code"));
        assertEquals("ZT7100000001", other.getStringExtra("logiCode"));

        // a number whose prefix names no shipper: every company to choose from
        type(q, R.id.et_qurey_num, "9876543210");
        // With no shipper found, the result list offers all five companies, the same count the
        // company picker lists.
        await(() -> names(found).size() == 5);
        // Opening the third company's tracking is what puts this number into the history checked
        // below.
        found.performItemClick(found.getAdapter().getView(2, null, found), 2, 2);
        start(LogisticsActivity.class, awaitStarted(q, LogisticsActivity.class));
        await(() -> true);

        QueryExpressActivity again = query(main);
        ListView history = (ListView) again.findViewById(R.id.lv_express_list);
        // The history's order is not fixed here, so the test waits for at least two entries and
        // then checks membership only.
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() >= 2);
        List<String> numbers = new ArrayList<>();
        // Each history row is a HistoryBean, and its waybill number is read from it.
        for (int i = 0; i < history.getAdapter().getCount(); i++) numbers.add(((HistoryBean) history.getAdapter().getItem(i)).getLogisticCode());
        assertTrue(numbers.toString(), numbers.contains("ZT7100000001") && numbers.contains("9876543210"));
    }

    @Test
    public void pickUpPointsAreListedAndRemoved() {
        MainActivity main = signIn();
        MapActivity map = start(MapActivity.class, home(main, "fwfw", MapActivity.class));
        // The map's header reports the count of pick-up points already set.
        await(() -> text(map, R.id.tv_set_dot).equals("已设取派点：2个"));
        click(map, R.id.tv_more_dot);
        MoreDotActivity dots = start(MoreDotActivity.class, awaitStarted(map, MoreDotActivity.class));
        ListView list = (ListView) dots.findViewById(R.id.more_dot_list);
        await(() -> list.getAdapter().getCount() == 2);
        // Each row item is a plain string: the point's name, a newline, then its address.
        assertEquals("西湖花园\n杭州市西湖区文三路10号", list.getAdapter().getItem(0));
        // The first row is deleted twice. `left` is the count expected afterwards (1, then 0), and
        // it is copied into `n` because the lambda needs an effectively final value.
        for (int left = 1; left >= 0; left--) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            int n = left;
            await(() -> list.getAdapter().getCount() == n);
        }
        // The list screen's own header follows the deletions down to zero.
        assertEquals("已设取派点：0个", text(dots, R.id.headtext));
        // A fresh map screen reads zero points back, so the deletions reached the server.
        MapActivity again = start(MapActivity.class, home(main, "fwfw", MapActivity.class));
        await(() -> text(again, R.id.tv_set_dot).equals("已设取派点：0个"));
    }
}
