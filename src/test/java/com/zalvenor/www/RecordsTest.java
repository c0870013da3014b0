/*
 * Robolectric tests that drive the app's record, query and reply screens as a signed-in station
 * master of the seed data. Each test gets an Intent from openFromHome, which signs in, taps a
 * home-grid entry by its label and captures the activity it launches. The test then starts that
 * activity and works its widgets, dialogs and click handlers directly. The list helpers wait only
 * for a non-null adapter, so a test that searches a second time clears the adapter first;
 * otherwise the previous result would be read back. Some tests seed or change state before a
 * screen reads it, either in the server sessions or in the phone database through
 * KDGApplication.dbHelper.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.bean.Reply;
import com.zalvenor.www.bean.ReplyBean;
import com.zalvenor.www.bean.ReplyListBean;
import com.zalvenor.www.bean.SendList;
import com.zalvenor.www.bean.Smsquery;
import com.zalvenor.www.bean.Voicequery;
import com.zalvenor.www.fragment.HomeFragment;
import com.zalvenor.www.fragment.LocalQueryFragment;
import com.zalvenor.www.fragment.SendlistFragment;
import com.zalvenor.www.fragment.SmsRecordFragment;
import com.zalvenor.www.fragment.SmsqueryFragment;
import com.zalvenor.www.fragment.VoiceQueryFragment;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Send records, queries and replies, for the station master 13800000005 of the seed. */
public class RecordsTest extends AppTest {

    /** Signs the records' station master in and taps the home grid's entry with that label. */
    private static Intent openFromHome(String label, Class<? extends Activity> cls) {
        // Delegates with the station master's account. Tests that need a different seed account,
        // such as the paging and due-send tests, call the three-argument overload instead.
        return openFromHome("13800000005", label, cls);
    }

    private static Intent openFromHome(String user, String label, Class<? extends Activity> cls) {
        // Every account here signs in with the same password. The returned activity is cast to
        // MainActivity, so signIn must land there.
        MainActivity main = (MainActivity) signIn(user, "123456", MainActivity.class);
        // Tab 0 is selected so that the container holds the HomeFragment before the grid is looked
        // up.
        click(main, R.id.id_tab_0);
        // The fragment appears only after the tab click has been handled, so it is awaited before
        // findFragmentById is read again.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof HomeFragment);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        GridView grid = (GridView) home.getView().findViewById(R.id.home_gridview);
        // The scan keeps overwriting pos, so if two grid entries share a label the last one wins.
        // If no entry matches, pos stays -1 and the assertion fails with the label as its message.
        int pos = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((DgvItem) grid.getAdapter().getItem(i)).getName())) pos = i;
        }
        assertTrue(label, pos >= 0);
        // A null view is passed and the position doubles as the row id, which is enough for an
        // OnItemClickListener that works by position.
        grid.performItemClick(null, pos, pos);
        // The result is the Intent that main launched for cls. Callers hand it to start to create
        // that activity.
        return awaitStarted(main, cls);
    }

    /** Picks a day with the date dialog that the button opens. */
    private static void pickDate(View button, int y, int m, int d) {
        // The button must have a click listener, because performClick returns false without one.
        assertTrue(button.performClick());
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers give a 1-based month but DatePickerDialog counts months from 0. For example,
        // (2024, 3, 5) becomes updateDate(2024, 2, 5), which is March 5.
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The wait expects the button to show the date unpadded, such as "2024-3-5". A screen that
        // wrote "2024-03-05" would make this wait never end.
        await(() -> (y + "-" + m + "-" + d).equals(((TextView) button).getText().toString()));
    }

    /**
     * Returns the first attached fragment of the class in fragment-manager order. When none is
     * attached, it throws an AssertionError naming the class, so a page that was never switched to
     * fails clearly.
     */
    static <F extends Fragment> F page(FragmentActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /** The maps a ResultAdapter shows, once the list has one. */
    @SuppressWarnings("unchecked")
    static List<HashMap<String, String>> awaitRows(ListView list) {
        // Only a non-null adapter is awaited, not a new one. A caller that repeats a search must
        // set the adapter to null beforehand, or the old rows come back at once.
        await(() -> list.getAdapter() != null);
        List<HashMap<String, String>> rows = new ArrayList<>();
        // The cast is unchecked, so an adapter whose items are not HashMaps fails here with a
        // ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((HashMap<String, String>) list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * A row without the key contributes null rather than being skipped, so each index of the
     * result still lines up with the same row.
     */
    private static List<String> column(List<HashMap<String, String>> rows, String key) {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> r : rows) out.add(r.get(key));
        return out;
    }

    @Test
    public void smsRecordsAreFilteredByDateStatusAndMobile() {
        // The first page of the send-record activity is the SMS record fragment, taken straight
        // from the fragment manager.
        SendlistItemActivity a = start(SendlistItemActivity.class, openFromHome("发送记录", SendlistItemActivity.class));
        SmsRecordFragment f = page(a, SmsRecordFragment.class);
        View v = f.getView();
        // the first search covers today's failures: none
        awaitToast("没有任何数据");
        // Both ends of the range are set before the search. Each pickDate waits until its button
        // shows the new date.
        pickDate(v.findViewById(R.id.fromdate), 2024, 3, 5);
        pickDate(v.findViewById(R.id.todate), 2024, 3, 6);
        // Clears the toast recorded by the automatic first search, so an earlier toast cannot
        // stand in for this search's result.
        ShadowToast.reset();
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        ListView list = (ListView) v.findViewById(R.id.listView);
        List<HashMap<String, String>> rows = awaitRows(list);
        // failures of the two days: the blacklisted number and the malformed one
        assertEquals(2, rows.size());
        assertTrue(column(rows, "mobile").contains("13900000000"));
        assertTrue(column(rows, "mobile").contains("1371111"));

        // setSelection alone may dispatch its callback later. Calling the listener directly makes
        // the fragment take position 0 as its status filter before the next search.
        Spinner status = (Spinner) v.findViewById(R.id.spinnergrid);
        status.setSelection(0);
        status.getOnItemSelectedListener().onItemSelected(status, null, 0, 0);
        ((TextView) v.findViewById(R.id.mobile)).setText("13711110001");
        // Clearing the adapter makes awaitRows wait for this search's rows instead of returning
        // the two failures already shown.
        list.setAdapter(null);
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        rows = awaitRows(list);
        assertEquals(2, rows.size());
        // The assertions depend on the order the server returns: the B203 row first with status
        // "0", then the A-101 row.
        assertEquals("0", rows.get(0).get("status"));
        assertEquals("B203", rows.get(0).get("pos"));
        assertEquals("A-101", rows.get(1).get("pos"));
    }

    /** The send-list page, its batches loaded (newest first). */
    private static List<SendList> awaitBatches(ListView list) {
        List<SendList> out = new ArrayList<>();
        // The lambda refills out on every poll, and clearing it first keeps repeated polls from
        // piling up duplicates. Items that are not SendList, such as the list's foot, are skipped.
        // The wait ends once at least one batch is present.
        await(() -> {
            out.clear();
            ListAdapter ad = list.getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                if (ad.getItem(i) instanceof SendList) out.add((SendList) ad.getItem(i));
            }
            return !out.isEmpty();
        });
        return out;
    }

    /** The row view of the batch, made by the list's own adapter. */
    private static View row(ListView list, String id) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // The row is inflated anew through the list's own adapter with no convertView. Clicks
            // on its buttons therefore reach the listeners that adapter attaches. If no batch has
            // the id, an AssertionError is thrown.
            if (ad.getItem(i) instanceof SendList && id.equals(((SendList) ad.getItem(i)).getId())) return ad.getView(i, null, list);
        }
        throw new AssertionError("no batch " + id);
    }

    /** The text at the foot of a pulled list. */
    private static TextView foot(ListView list) {
        ListAdapter ad = list.getAdapter();
        // Assumes the adapter's last position is the foot view. That view must be a ViewGroup
        // whose first child is the TextView carrying the load-more state.
        return (TextView) ((ViewGroup) ad.getView(ad.getCount() - 1, null, list)).getChildAt(0);
    }

    private static List<String> ids(List<SendList> batches) {
        List<String> out = new ArrayList<>();
        for (SendList b : batches) out.add(b.getId());
        return out;
    }

    private static ListView sendList(SendlistItemActivity a) {
        // The second radio button switches the activity to the send-list page, which is fetched
        // afterwards by class.
        a.findViewById(R.id.radiobutton2).performClick();
        return (ListView) page(a, SendlistFragment.class).getView().findViewById(R.id.listview);
    }

    @Test
    public void sendBatchesAreListedAndAScheduledOneIsCancelled() {
        SendlistItemActivity a = start(SendlistItemActivity.class, openFromHome("发送记录", SendlistItemActivity.class));
        ListView list = sendList(a);
        List<SendList> batches = awaitBatches(list);
        assertTrue(ids(batches).containsAll(Arrays.asList("501", "502", "503")));
        // Looks the batch up by id rather than by position, so the order of the list does not
        // matter here.
        SendList first = batches.get(ids(batches).indexOf("501"));
        assertEquals("发送:3/计费:3", first.getListres());
        assertEquals("带编号短信", first.getSend_type());
        // A batch sent at once has an empty clock result. Scheduled batches carry a prefixed time
        // text, as later tests check.
        assertEquals("", first.getClockres());
        // a sent batch has no cancel; the scheduled one has
        assertEquals(View.GONE, row(list, "501").findViewById(R.id.del).getVisibility());
        View scheduled = row(list, "504");
        assertEquals(View.VISIBLE, scheduled.findViewById(R.id.del).getVisibility());
        assertTrue(scheduled.findViewById(R.id.del).performClick());
        // The confirmation dialog is recognised by its OK button. This separates it from any
        // progress dialog that may be the latest one.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_ok) != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_ok).performClick());
        awaitToast("取消成功!");
        // The list is reloaded after the cancel, so the wait re-reads the batches until 504 is
        // gone. 503 must remain, which shows that only the chosen batch was removed.
        await(() -> !ids(awaitBatches(list)).contains("504"));
        assertTrue(ids(awaitBatches(list)).contains("503"));
    }

    @Test
    public void batchDetailFiltersItsNumbers() {
        SendlistItemActivity a = start(SendlistItemActivity.class, openFromHome("发送记录", SendlistItemActivity.class));
        ListView list = sendList(a);
        awaitBatches(list);
        assertTrue(row(list, "501").findViewById(R.id.statusbutton).performClick());
        // The status button of a row opens DetailActivity; the intent it launched is captured and
        // the activity started from it.
        DetailActivity d = start(DetailActivity.class, awaitStarted(a, DetailActivity.class));
        ListView numbers = (ListView) d.findViewById(R.id.listView);
        List<HashMap<String, String>> rows = awaitRows(numbers);
        assertEquals(Arrays.asList("13711110001", "13711110002", "13900000000"), column(rows, "mobile"));
        // the blacklisted number failed, the others were delivered
        assertEquals(Arrays.asList("0", "0", "1"), column(rows, "status"));
        assertEquals("全部状态   总共 3 条数据", ((TextView) d.findViewById(R.id.notetextview)).getText().toString());

        Spinner status = (Spinner) d.findViewById(R.id.spinnergrid);
        // Position 2 of the status spinner narrows the detail to the failed number, the only row
        // with status "1".
        status.getOnItemSelectedListener().onItemSelected(status, null, 2, 2);
        numbers.setAdapter(null);
        // search_reply is the search button's click handler, called directly. It ignores the view
        // it is given, as the null argument shows.
        d.search_reply(null);
        rows = awaitRows(numbers);
        assertEquals(Arrays.asList("13900000000"), column(rows, "mobile"));

        // Position 0 restores the all-status filter, so the order-code filter alone picks the
        // A-102 row.
        status.getOnItemSelectedListener().onItemSelected(status, null, 0, 0);
        type(d, R.id.orderid, "A-102");
        numbers.setAdapter(null);
        d.search_reply(null);
        rows = awaitRows(numbers);
        assertEquals(Arrays.asList("13711110002"), column(rows, "mobile"));

        // The adapter is not cleared before this search. No match brings a toast rather than rows,
        // and the toast is what is awaited.
        type(d, R.id.mobile, "13711119999");
        d.search_reply(null);
        awaitToast("没有任何数据");

        // a batch whose send time is still ahead has no result yet
        assertTrue(row(list, "503").findViewById(R.id.statusbutton).performClick());
        DetailActivity later = start(DetailActivity.class, awaitStarted(a, DetailActivity.class));
        rows = awaitRows((ListView) later.findViewById(R.id.listView));
        // Batch 503 is scheduled in the future, so its detail lists a single row with status "3"
        // instead of delivery results.
        assertEquals(Arrays.asList("3"), column(rows, "status"));
    }

    @Test
    public void scheduledTimeIsChangedWithinThreeDays() {
        SendlistItemActivity a = start(SendlistItemActivity.class, openFromHome("发送记录", SendlistItemActivity.class));
        ListView list = sendList(a);
        awaitBatches(list);
        assertTrue(row(list, "503").findViewById(R.id.editclockbutton).performClick());
        ModifyClockdateActivity m = start(ModifyClockdateActivity.class, awaitStarted(a, ModifyClockdateActivity.class));
        // The old time shown must come from the seeded schedule of batch 503.
        assertTrue(((TextView) m.findViewById(R.id.olddate)).getText().toString().startsWith("原来定时时间:2099-01-01 08:00"));
        // Submitting with no date chosen is refused with a toast and does not leave the screen.
        m.btn_submit(null);
        awaitToast("定时发送请选择日期！");

        Calendar c = Calendar.getInstance();
        // Today plus 5 days lies beyond the three-day limit the screen enforces, so this submit
        // must be refused.
        c.add(Calendar.DAY_OF_MONTH, 5);
        pickDate(m.findViewById(R.id.smsdate), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        assertTrue(m.findViewById(R.id.smstime).performClick());
        await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        // Sets 10:30 as the new time of day; it is kept for the later, accepted date.
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        m.btn_submit(null);
        awaitToast("错误:定时不能超过3天或系统日期有误");

        // Moving back 4 days from today plus 5 gives tomorrow, which is within the limit, so the
        // change succeeds and the activity finishes.
        c.add(Calendar.DAY_OF_MONTH, -4);
        pickDate(m.findViewById(R.id.smsdate), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        m.btn_submit(null);
        awaitToast("修改成功");
        assertTrue(m.isFinishing());
        // The expected day is zero-padded (yyyy-MM-dd), because the list shows the stored time in
        // that form even though the picker button shows it unpadded.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

        // The first list is closed and a fresh one opened, so the batches are fetched again and
        // show the stored time, not a cached row.
        a.finish();
        SendlistItemActivity again = start(SendlistItemActivity.class, openFromHome("发送记录", SendlistItemActivity.class));
        List<SendList> batches = awaitBatches(sendList(again));
        assertEquals("定时发送时间:" + day + " 10:30:00", batches.get(ids(batches).indexOf("503")).getClockres());
    }

    /** The items of a list once its adapter is set. */
    private static <T> List<T> awaitItems(ListView list, Class<T> cls) {
        await(() -> list.getAdapter() != null);
        List<T> out = new ArrayList<>();
        // cls.cast throws a ClassCastException if an item has a different type, so a list bound to
        // another bean fails at once.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(cls.cast(list.getAdapter().getItem(i)));
        return out;
    }

    /** Taps the row's "more" (or "detail") button and returns the detail board it opens. */
    static Dialog more(ListView list, int pos) {
        // Remembers the current latest dialog, so the wait below accepts only a dialog opened by
        // this tap.
        Dialog before = ShadowDialog.getLatestDialog();
        View row = list.getAdapter().getView(pos, null, list);
        View more = row.findViewById(R.id.morebutton);
        // Rows that have no more button offer a detail text instead, and whichever exists is
        // tapped.
        assertTrue((more != null ? more : row.findViewById(R.id.tv_detail)).performClick());
        // The board counts as ready only once its timestamp text is filled in, so the fields read
        // afterwards hold the row's data and not empty placeholders.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.board_status) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.board_timestamp)).getText().length() > 0);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void smsQueryFindsTheNumbersSentByDateAndCode() {
        QueryActivity q = start(QueryActivity.class, openFromHome("查询编号", QueryActivity.class));
        View v = page(q, SmsqueryFragment.class).getView();
        // a range that ends before it starts is refused
        pickDate(v.findViewById(R.id.fromdate), 2024, 3, 6);
        pickDate(v.findViewById(R.id.todate), 2024, 3, 5);
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        awaitToast("开始日期不能晚于结束日期");

        pickDate(v.findViewById(R.id.fromdate), 2024, 3, 5);
        pickDate(v.findViewById(R.id.todate), 2024, 3, 6);
        ((TextView) v.findViewById(R.id.orderid)).setText("B20");
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        ListView list = (ListView) v.findViewById(R.id.listview);
        List<Smsquery> rows = awaitItems(list, Smsquery.class);
        assertEquals(2, rows.size());
        assertEquals("13711110003", rows.get(0).getMobile());
        assertEquals("B201", rows.get(0).getSms_code());
        assertEquals("13711110001", rows.get(1).getMobile());
        Dialog board = more(list, 0);
        assertEquals("客户号码:13711110003", text(board, R.id.board_mobile));
        assertEquals("发送成功", text(board, R.id.board_status));
        assertEquals("您的快递已到驿站", text(board, R.id.board_content));

        ((TextView) v.findViewById(R.id.orderid)).setText("A-103");
        // Cleared so that awaitItems returns the A-103 result rather than the two B20 rows.
        list.setAdapter(null);
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        rows = awaitItems(list, Smsquery.class);
        assertEquals("13900000000", rows.get(0).getMobile());
        assertEquals("发送失败", text(more(list, 0), R.id.board_status));
    }

    @Test
    public void smsQueryLeftBeforeItsAnswerComesEndsQuietly() {
        // An ActivityController is kept, instead of start, so the test can pause, stop and destroy
        // the activity while the request is still pending.
        org.robolectric.android.controller.ActivityController<QueryActivity> q = org.robolectric.Robolectric
                .buildActivity(QueryActivity.class, openFromHome("查询编号", QueryActivity.class)).setup();
        View v = page(q.get(), SmsqueryFragment.class).getView();
        // the sign-in has ended on the server; the user searches and leaves before the answer comes
        server.sessions.remove(PreferenceUtils.getString2("token", ""));
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        // The activity is destroyed right after the search is sent, so the answer arrives for a
        // destroyed screen.
        q.pause().stop().destroy();
        // Passes once the latest dialog is no longer showing; the test fails if handling the late
        // answer throws. The search must have shown a dialog, because a null latest dialog would
        // throw here.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voiceQueryShowsEachCallAndItsDetail() {
        QueryActivity q = start(QueryActivity.class, openFromHome("查询编号", QueryActivity.class));
        // The second radio button switches to the voice-query page.
        q.findViewById(R.id.radiobutton2).performClick();
        View v = page(q, VoiceQueryFragment.class).getView();
        pickDate(v.findViewById(R.id.fromdate), 2024, 3, 5);
        pickDate(v.findViewById(R.id.todate), 2024, 3, 5);
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        ListView list = (ListView) v.findViewById(R.id.listview);
        List<Voicequery> rows = awaitItems(list, Voicequery.class);
        List<String> mobiles = new ArrayList<>();
        for (Voicequery r : rows) mobiles.add(r.getMobile() + ":" + r.getStatus());
        // the malformed number could not be called
        assertEquals(Arrays.asList("13711110008:1", "123:0", "13711110006:1", "13711110007:1"), mobiles);
        Dialog board = more(list, 0);
        assertEquals("呼叫成功,通话:12s", text(board, R.id.board_status));
        // Only an answered call shows the sound row on its board.
        assertEquals(View.VISIBLE, board.findViewById(R.id.ll_sound).getVisibility());
        assertEquals("呼叫失败", text(more(list, 1), R.id.board_status));

        ((TextView) v.findViewById(R.id.mobile)).setText("13711119999");
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        awaitToast("没有任何数据");
    }

    @Test
    public void localQueryFindsTheNumbersKeptOnThePhone() {
        QueryActivity q = start(QueryActivity.class, openFromHome("查询编号", QueryActivity.class));
        // two parcels entered on this phone today, as the SMS screen stores them
        KDGApplication.dbHelper.open();
        KDGApplication.dbHelper.insertMobile("13722220001", 7, 2, "A", "A-7", 0, "", "0", "", "0");
        KDGApplication.dbHelper.insertMobile("13722230001", 8, 2, "B", "B-8", 0, "", "0", "", "0");
        q.findViewById(R.id.radiobutton3).performClick();
        View v = page(q, LocalQueryFragment.class).getView();
        ((TextView) v.findViewById(R.id.local_query_input)).setText("001");
        assertTrue(v.findViewById(R.id.local_query_button).performClick());
        // Three digits are refused; at least four are required before the phone's records are
        // searched.
        awaitToast("请输入至少4位手机号！");

        ((TextView) v.findViewById(R.id.local_query_input)).setText("0001");
        assertTrue(v.findViewById(R.id.local_query_button).performClick());
        ListView list = (ListView) v.findViewById(R.id.local_query_list);
        // No wait is needed here, because the local query fills the adapter before the click
        // returns.
        assertEquals(2, list.getAdapter().getCount());
        ((TextView) v.findViewById(R.id.local_query_input)).setText("20001");
        assertTrue(v.findViewById(R.id.local_query_button).performClick());
        assertEquals(1, list.getAdapter().getCount());
        // Each row's string starts with the stored number, the mobile and the shelf letter.
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("编号 7  13722220001  A"));
        ((TextView) v.findViewById(R.id.local_query_input)).setText("9999");
        assertTrue(v.findViewById(R.id.local_query_button).performClick());
        awaitToast("没有查到记录！");
    }

    @Test
    public void problemParcelCallsAreListedByDayAndStatus() {
        VoicelistsoActivity a = start(VoicelistsoActivity.class, openFromHome("问题件呼叫", VoicelistsoActivity.class));
        // today has no calls
        awaitToast("没有任何数据");
        pickDate(a.findViewById(R.id.searchdate), 2024, 3, 5);
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Searches the chosen day directly through the button's handler.
        a.search_reply(null);
        List<HashMap<String, String>> rows = awaitRows(list);
        // only the problem-parcel group call of that day, not the ordinary one
        assertEquals(Arrays.asList("13711110006", "13711110007"), column(rows, "mobile"));
        assertEquals("呼叫成功,通话:12s", rows.get(0).get("res"));
        assertEquals("编号:D501", rows.get(0).get("orderid"));
        assertEquals("到件通知", rows.get(0).get("title"));

        Spinner status = (Spinner) a.findViewById(R.id.spinnergrid);
        // Position 1 of the status spinner leaves that day with no matching calls.
        status.getOnItemSelectedListener().onItemSelected(status, null, 1, 1);
        // Cleared because the opening search already showed the same toast, which would otherwise
        // satisfy the wait below.
        ShadowToast.reset();
        a.search_reply(null);
        awaitToast("没有任何数据");
        status.getOnItemSelectedListener().onItemSelected(status, null, 2, 2);
        // Status position 2 together with order code D502 keeps only the second call of the day.
        type(a, R.id.orderid, "D502");
        a.search_reply(null);
        rows = awaitRows(list);
        assertEquals(Arrays.asList("13711110007"), column(rows, "mobile"));
    }

    /** A customer's reply to a notice, as the phone keeps it. */
    private static ReplyBean reply(String mobile, String code, String notice, String text, String group) {
        ReplyBean b = new ReplyBean();
        // Every reply belongs to the station master's account. Its contents, notice text and times
        // are fixed, and only the mobile, the code, the text and the group vary.
        b.setUsernme("13800000005");
        b.setMobile(mobile);
        b.setSms_code(code);
        b.setAdd_time("2024-03-05 10:20:00");
        b.setContents(text);
        b.setReplyread(1);
        b.setReplysender(0);
        // The same group string is stored as both id and comid_id, so each mobile gets a group of
        // its own.
        b.setId(group);
        b.setSource_con(notice);
        b.setSend_time("2024-03-05 10:00:00");
        b.setComid_id(group);
        b.setType("0");
        return b;
    }

    /** Opens the replies with two conversations kept on the phone, of the two mobiles. */
    private static ReplyListActivity openReplies(String m1, String m2) {
        // The intent is taken first, which signs in, and the activity is started only after the
        // insert. The list therefore reads both conversations when it is created.
        Intent i = openFromHome("用户回复", ReplyListActivity.class);
        KDGApplication.dbHelper.open();
        KDGApplication.dbHelper.insertReplies(Arrays.asList(
                reply(m1, "A-101", "您的快递已到驿站", "好的，晚上来取", m1 + "g"),
                reply(m2, "A-102", "您的快递已到驿站", "请帮我放门口", m2 + "g")));
        return start(ReplyListActivity.class, i);
    }

    private static int position(ListView list, String mobile) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Returns -1 when no row has the mobile, which the deletion test asserts directly.
            if (mobile.equals(((ReplyListBean) list.getAdapter().getItem(p)).getMobile())) return p;
        }
        return -1;
    }

    @Test
    public void aReadConversationIsDeleted() {
        ReplyListActivity a = openReplies("13755550001", "13755550002");
        ListView list = (ListView) a.findViewById(R.id.lv_reply_list);
        int pos = position(list, "13755550001");
        assertTrue(position(list, "13755550002") >= 0);
        // unread: the row shows the count and no delete
        View row = list.getAdapter().getView(pos, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_reply_del)).getText().toString());
        // performClick returns false because the unread row's delete view has no click listener.
        assertTrue(!row.findViewById(R.id.tv_reply_del).performClick());
        // Opening and closing the detail is what marks the conversation as read for the next list.
        list.performItemClick(null, pos, pos);
        start(ReplyDdetailAct.class, awaitStarted(a, ReplyDdetailAct.class)).finish();

        // A new list activity is started from the same intent, so the rows are read again with the
        // updated read state.
        ReplyListActivity back = start(ReplyListActivity.class, a.getIntent());
        ListView list2 = (ListView) back.findViewById(R.id.lv_reply_list);
        View read = list2.getAdapter().getView(position(list2, "13755550001"), null, list2);
        // cancelling the question keeps the conversation
        assertTrue(read.findViewById(R.id.tv_reply_del).performClick());
        // Cancelling the dialog must leave the row in place.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_cancel).performClick());
        assertTrue(position(list2, "13755550001") >= 0);
        assertTrue(read.findViewById(R.id.tv_reply_del).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_ok).performClick());
        assertEquals(-1, position(list2, "13755550001"));
        assertTrue(position(list2, "13755550002") >= 0);
        // and the phone no longer keeps it
        ListView list3 = (ListView) start(ReplyListActivity.class, a.getIntent()).findViewById(R.id.lv_reply_list);
        assertEquals(-1, position(list3, "13755550001"));
    }

    @Test
    public void serverRepliesAreQueriedByDayAndCode() {
        ReplyListActivity l = openReplies("13766660001", "13766660002");
        click(l, R.id.ll_search);
        ReplyActivity a = start(ReplyActivity.class, awaitStarted(l, ReplyActivity.class));
        // Opening the reply query runs a search for today, which has no replies.
        awaitToast("没有任何数据");
        pickDate(a.findViewById(R.id.searchdate), 2024, 3, 5);
        click(a, R.id.btn_search);
        ListView list = (ListView) a.findViewById(R.id.listview);
        List<Reply> rows = awaitItems(list, Reply.class);
        assertEquals(2, rows.size());
        assertEquals("请帮我放门口", rows.get(0).getContents());
        assertEquals("13711110001", rows.get(1).getMobile());
        type(a, R.id.orderid, "A-101");
        // Cleared so that awaitItems waits for the A-101 search rather than returning the two rows
        // of the day.
        list.setAdapter(null);
        click(a, R.id.btn_search);
        rows = awaitItems(list, Reply.class);
        assertEquals(1, rows.size());
        assertEquals("好的，晚上来取", rows.get(0).getContents());
    }

    @Test
    public void aConversationIsAnsweredBySms() {
        ReplyListActivity l = openReplies("13777770001", "13777770002");
        ListView list = (ListView) l.findViewById(R.id.lv_reply_list);
        int pos = position(list, "13777770002");
        list.performItemClick(null, pos, pos);
        Intent i = awaitStarted(l, ReplyDdetailAct.class);
        // SEND_SMS is granted before the detail activity is created, so sending goes through
        // SmsManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ReplyDdetailAct d = start(ReplyDdetailAct.class, i);
        ExpandableListView talk = (ExpandableListView) d.findViewById(R.id.lv_reply);
        assertEquals(1, talk.getExpandableListAdapter().getGroupCount());
        // nothing typed: nothing to send
        assertTrue(!d.findViewById(R.id.tv_send).isEnabled());
        type(d, R.id.et_reply_counts, "放门口了");
        assertTrue(d.findViewById(R.id.tv_send).isEnabled());
        click(d, R.id.tv_send);
        // The shadow SmsManager keeps the last text sent, which is checked for number and body.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13777770002", sms.getDestinationAddress());
        assertEquals("放门口了", sms.getText());
        try {
            // Fires the sent PendingIntent with RESULT_OK, as the radio would after a successful
            // send. Only then does the screen confirm and add the message.
            sms.getSentIntent().send(d, Activity.RESULT_OK, new Intent("3"));
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        awaitToast("短信发送成功！");
        // One group existed before; the sent reply adds a second to the conversation.
        assertEquals(2, talk.getExpandableListAdapter().getGroupCount());
        KDGApplication.dbHelper.open();
        Cursor c = KDGApplication.dbHelper.queryMessages("13777770002");
        // Both the customer's reply and the sent answer are now stored for that mobile.
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void groupCallRecordsOfRecentDays() {
        OutlineSoActivity so = start(OutlineSoActivity.class, openFromHome("滞留件处理", OutlineSoActivity.class));
        // a group call placed today with the voice template, as the SMS screen submits it
        final String[] answer = new String[1];
        // Submits today's voice group call for two numbers, one of them malformed, through the
        // same API call the SMS screen uses. The callback receives the body once the server
        // answers.
        ExpressApi.getInstance().submitVoice(PreferenceUtils.getString2("username", ""),
                PreferenceUtils.getString2("token", ""), "1", "13733330001-E1,1373333-E2", "dev", "510", "1", "", "0", "", "",
                "", "", (code, body, cookies) -> answer[0] = body, so);
        await(() -> answer[0] != null);
        // The button's handler opens the voice list, whose intent is captured and started.
        so.btn_solist(null);
        VoicelistActivity a = start(VoicelistActivity.class, awaitStarted(so, VoicelistActivity.class));
        ListView list = (ListView) a.findViewById(R.id.listView);
        // opened from there it shows today's unanswered calls
        List<HashMap<String, String>> rows = awaitRows(list);
        // The list opens filtered to unanswered calls, so only the malformed number appears.
        assertEquals(Arrays.asList("1373333"), column(rows, "mobile"));
        assertEquals("呼叫失败", rows.get(0).get("res"));

        Spinner status = (Spinner) a.findViewById(R.id.spinnergrid);
        // Position 0 widens the filter to every status, and the adapter is cleared so the new rows
        // are awaited.
        status.getOnItemSelectedListener().onItemSelected(status, null, 0, 0);
        list.setAdapter(null);
        a.search_reply(null);
        rows = awaitRows(list);
        assertEquals(Arrays.asList("13733330001", "1373333"), column(rows, "mobile"));
        assertEquals("呼叫成功,通话:12s", rows.get(0).get("res"));
        Dialog board = more(list, 0);
        assertEquals("客户号码:13733330001", text(board, R.id.board_mobile));

        // An order code that no call has leads to the no-data toast.
        type(a, R.id.orderid, "E9");
        a.search_reply(null);
        awaitToast("没有任何数据");
    }

    /** Sends a notice as the SMS screen submits it (at the time, or at once for "") and waits for the answer. */
    private static void submitSms(String mobiles, String content, String time) {
        final String[] answer = new String[1];
        ExpressApi.getInstance().submitSms(PreferenceUtils.getString2("username", ""),
                PreferenceUtils.getString2("token", ""), "1", "dev", "1", mobiles, content, "1", time, "", "1",
                (code, body, cookies) -> answer[0] = body, RuntimeEnvironment.getApplication());
        await(() -> answer[0] != null);
        // The raw JSON body must carry return_code 0. The body is the failure message, so a
        // refused submit shows the server's reason.
        assertTrue(answer[0], answer[0].contains("\"return_code\":0"));
    }

    @Test
    public void sendListPagesFiveBatchesAtATimeAndBillsLongMessages() {
        // A separate account keeps these batches apart from the seeded ones of the other tests,
        // which page and count exactly.
        Intent i = openFromHome("13800000006", "发送记录", SendlistItemActivity.class);
        // An array of 71 NUL chars, each replaced, gives a 71-character body.
        String long71 = new String(new char[71]).replace('\0', '件');
        // Six immediate batches are sent, each to two numbers. The first has the long body, the
        // others a short numbered text.
        for (int n = 1; n <= 6; n++) submitSms("1374444000" + n + "-F" + n + ",13744449999-G" + n, n == 1 ? long71 : "第" + n + "批", "");
        SendlistItemActivity a = start(SendlistItemActivity.class, i);
        ListView list = sendList(a);
        List<SendList> batches = awaitBatches(list);
        // A page holds five batches, newest first, so batch 6 leads and batch 1 is not yet loaded.
        assertEquals(5, batches.size());
        assertEquals("第6批", batches.get(0).getContents());
        // a tap on the list's foot loads the next page
        assertTrue(foot(list).performClick());
        await(() -> "没有更多了".equals(foot(list).getText().toString()));
        // Index 5 is the sixth batch, appended after the five of the first page, which makes it
        // the oldest.
        SendList first = awaitBatches(list).get(5);
        assertEquals(long71, first.getContents());
        // 71 characters bill as two messages a number
        assertEquals("发送:2/计费:4 (长短信)", first.getListres());

        // ten batches: two full pages, and a third, empty, leaves them shown
        for (int n = 7; n <= 10; n++) submitSms("1374444000" + n + "-F" + n, "第" + n + "批", "");
        // onRefresh reloads from the first page, which now starts with batch 10.
        page(a, SendlistFragment.class).onRefresh();
        await(() -> "第10批".equals(awaitBatches(list).get(0).getContents()) && awaitBatches(list).size() == 5);
        assertTrue(foot(list).performClick());
        // The second page is full, so the foot still offers more; a third request is needed to
        // learn that the list has ended.
        await(() -> "加载更多".equals(foot(list).getText().toString()));
        // The set drops repeats, so ten distinct ids show that the two pages do not overlap.
        assertEquals(10, new HashSet<>(ids(awaitBatches(list))).size());
        assertTrue(foot(list).performClick());
        await(() -> "没有更多了".equals(foot(list).getText().toString()));
        // The empty third page leaves the ten batches shown and turns the foot into the end label.
        assertEquals(10, awaitBatches(list).size());
    }

    @Test
    public void aSendScheduledAtAOneDigitHourIsSentOnceDue() {
        Intent i = openFromHome("13800000001", "发送记录", SendlistItemActivity.class);
        // due earlier today at a one-digit hour, written unpadded as the SMS screen writes it
        Calendar c = Calendar.getInstance();
        // Month and day are unpadded, as the SMS screen writes them. The time is always earlier
        // than now: before 10 o'clock, 0:0:00 is midnight; from 10 o'clock on, 9:5:00 means 09:05,
        // which has already passed.
        String due = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
                + (c.get(Calendar.HOUR_OF_DAY) < 10 ? " 0:0:00" : " 9:5:00");
        submitSms("13744440101-H1", "定时的一批", due);
        SendlistItemActivity a = start(SendlistItemActivity.class, i);
        ListView list = sendList(a);
        SendList sent = awaitBatches(list).get(0);
        assertEquals("定时的一批", sent.getContents());
        // The clock result repeats the time as submitted, unpadded.
        assertEquals("定时发送时间:" + due, sent.getClockres());
        // sent: it can no longer be changed or cancelled
        assertEquals(View.GONE, row(list, sent.getId()).findViewById(R.id.editclockbutton).getVisibility());
        assertEquals(View.GONE, row(list, sent.getId()).findViewById(R.id.del).getVisibility());
    }
}
