/*
 * Drives the site-management screens end to end. Each test signs in through StationTest.login and
 * opens SiteMangAct from the home grid, then taps its bottom tabs (id_site_1 to id_site_4) to
 * reach the home figures, the site list, the staff list or the all-site totals. Waybill rows are
 * seeded straight into the server's site_waybill table with waybill(), and a new SiteMangAct,
 * SiteActivity or StaffActivity is then started so the figures load again. Every figure check
 * compares against a baseline read before seeding, so the tests hold whatever rows earlier tests
 * left. Rows are found by name in the adapters, not by position, because sites are added, deleted
 * and re-sorted here.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sydador.activity.SearchSiteAct;
import com.sydador.activity.SiteActivity;
import com.sydador.activity.SiteAddAct;
import com.sydador.activity.SiteSearchAct;
import com.sydador.activity.StaffActivity;
import com.sydador.activity.StaffAddAct;
import com.sydador.fragment.SiteCountFragment;
import com.sydador.fragment.SiteFragment;
import com.sydador.fragment.StaffManageFragment;
import com.sydador.model.SiteInfo;
import com.sydador.model.StaffInfo;

import org.junit.Test;

/** Part K: site and staff management, from the home tab's "wdgl" entry. */
public class SiteTest extends AppTest {

    /** Signs in and opens site management from the home tab. */
    static SiteMangAct sites() {
        MainActivity main = StationTest.login();
        // The tap on the wdgl tile is made on the signed-in main screen, and what openGrid hands
        // back is passed to start to build the site screen itself.
        return start(SiteMangAct.class, StatisticsTest.openGrid(main, R.id.id_tab_0, R.id.home_gridview, "wdgl", SiteMangAct.class));
    }

    static Fragment shown(SiteMangAct m) {
        // Whichever fragment the bottom tabs last placed in the shared container. Callers check
        // its type before casting, because a tab switch may not have taken effect yet.
        return m.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A staff member's waybill of today: type "in" (picked up when got) or "send" with money. */
    static void waybill(String employeeId, String type, boolean got, String money) {
        // The number gets a fresh server id after the ZT9 prefix, so repeated calls never collide.
        // get_time is filled with the server's current time only for picked-up rows. Example:
        // waybill("33", "send", false, "8.50") seeds an unpicked send row with money 8.50 and an
        // empty get_time.
        StatisticsTest.seed("site_waybill", 0, "employee_id", employeeId, "type", type, "num", "ZT9" + server.newId(),
                "mobile", "13700000099", "isget", got ? "1" : "0", "get_time", got ? com.zalvenor.server.StubServer.now() : "",
                "markname", "中通", "daofu", "0.00", "pic", "", "money", money);
    }

    static ListView list(Activity a) {
        // The id lv_track_list is shared by lists on several screens, so this one helper reads the
        // staff list of SiteActivity, the main screen's staff tab and both search screens.
        return (ListView) a.findViewById(R.id.lv_track_list);
    }

    /** Opens the site tab and waits for the list to show the site. */
    static SiteFragment siteTab(SiteMangAct m, String name) {
        // Selects the site tab. The await retries until the container holds a SiteFragment whose
        // list already contains the named site, so the caller can read rows at once.
        click(m, R.id.id_site_2);
        await(() -> shown(m) instanceof SiteFragment && find((SiteFragment) shown(m), name) >= 0);
        return (SiteFragment) shown(m);
    }

    static int find(SiteFragment f, String name) {
        // Walks the adapter rather than the laid-out children, so rows off screen count too. Items
        // that are not SiteInfo are skipped. The result is -1 when the name is absent, which tests
        // use to prove a deletion.
        ListView lv = (ListView) f.getView().findViewById(R.id.lv_track_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof SiteInfo && name.equals(((SiteInfo) o).getSite_name())) return i;
        }
        return -1;
    }

    static SiteInfo site(SiteFragment f, String name) {
        ListView lv = (ListView) f.getView().findViewById(R.id.lv_track_list);
        // The caller must know the site is listed: find's -1 is passed straight to getItem.
        return (SiteInfo) lv.getAdapter().getItem(find(f, name));
    }

    @Test
    public void homeCountsTodaysWaybillsOfTheStaff() {
        SiteMangAct m = sites();
        // The home figures tab. The await also rejects a site total ending in "null", so the
        // figures below are read only after the server reply has filled them in.
        click(m, R.id.id_site_1);
        await(() -> text(m, R.id.tv_date_1).startsWith("站点总数: ") && !text(m, R.id.tv_date_1).endsWith("null"));
        // Every non-digit is stripped, so a caption such as "当日入库: 5" yields 5.
        int in = Integer.parseInt(text(m, R.id.tv_date_3).replaceAll("\\D", ""));
        int send = Integer.parseInt(text(m, R.id.tv_date_5).replaceAll("\\D", ""));
        // Two in rows (one picked up, one not) and one send row. The stock-in figure must
        // therefore grow by 2 and the received figure by 1; a baseline of 5 and 3 expects "当日入库:
        // 7" and "当日收件: 4".
        waybill("32", "in", true, "");
        waybill("33", "in", false, "");
        waybill("33", "send", false, "8.50");
        // A new activity is started because the figures are read when the screen loads; m still
        // shows the old numbers.
        SiteMangAct again = start(SiteMangAct.class);
        await(() -> again.findViewById(R.id.tv_date_3) != null && text(again, R.id.tv_date_3).equals("当日入库: " + (in + 2)));
        assertEquals("当日收件: " + (send + 1), text(again, R.id.tv_date_5));
    }

    @Test
    public void sitesAreAddedEditedAndStarred() {
        SiteMangAct m = sites();
        SiteFragment f = siteTab(m, "东门站点");
        // Each pass first posts the empty form to see the name check fail. It then fills in name
        // and address and expects the screen to close after the success toast.
        for (String name : new String[]{"北门站点", "南门站点"}) {
            f.getView().findViewById(R.id.ib_add).performClick();
            SiteAddAct add = start(SiteAddAct.class, awaitStarted(m, SiteAddAct.class));
            click(add, R.id.tv_site_post);
            assertEquals("请填写站点名称！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            type(add, R.id.et_site_name, name);
            type(add, R.id.et_site_addr, name + "路1号");
            click(add, R.id.tv_site_post);
            awaitToast("添加成功");
            assertTrue(add.isFinishing());
        }
        // Reloaded so the list reflects both additions. The new 南门站点 has no staff, which gives the
        // employee count "0".
        SiteMangAct again = start(SiteMangAct.class);
        SiteFragment f2 = siteTab(again, "北门站点");
        assertTrue(find(f2, "南门站点") >= 0);
        assertEquals("北门站点路1号", site(f2, "北门站点").getSite_address());
        assertEquals("0", site(f2, "南门站点").getEmployee_num());

        ListView lv = (ListView) f2.getView().findViewById(R.id.lv_track_list);
        // The row is built on demand with getView instead of taken from the laid-out children, and
        // its edit button opens SiteAddAct already filled with that site.
        lv.getAdapter().getView(find(f2, "北门站点"), null, lv).findViewById(R.id.tv_site_edit).performClick();
        SiteAddAct edit = start(SiteAddAct.class, awaitStarted(again, SiteAddAct.class));
        assertEquals("北门站点", text(edit, R.id.et_site_name));
        type(edit, R.id.et_site_mob, "13811119999");
        click(edit, R.id.tv_site_post);
        // The toast is read only after the edit screen finishes, because it follows the server's
        // reply to the save.
        await(edit::isFinishing);
        assertEquals("修改成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        lv.getAdapter().getView(find(f2, "南门站点"), null, lv).findViewById(R.id.tv_site_edit).performClick();
        SiteAddAct del = start(SiteAddAct.class, awaitStarted(again, SiteAddAct.class));
        // On the edit screen the header button deletes the site. 南门站点 has no staff, so the
        // deletion is accepted.
        click(del, R.id.headbutton);
        await(del::isFinishing);
        assertEquals("删除成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The star is set through the old list, but it is checked only after a reload, to show
        // that it reached the server.
        lv.getAdapter().getView(find(f2, "北门站点"), null, lv).findViewById(R.id.iv_site_star).performClick();

        SiteMangAct last = start(SiteMangAct.class);
        SiteFragment f3 = siteTab(last, "北门站点");
        // The edited phone, the star and the deletion are all read back from a fresh load of the
        // list.
        await(() -> "1".equals(site(f3, "北门站点").getStar()));
        assertEquals("13811119999", site(f3, "北门站点").getPhone());
        assertEquals(-1, find(f3, "南门站点"));
    }

    @Test
    public void aPullDownOnTheSitesEndsWhenTheSignInHasLapsed() {
        SiteFragment f = siteTab(sites(), "东门站点");
        // the sign-in has ended on the server (the password was reset elsewhere): the reload is refused
        server.sessions.remove(com.zalvenor.www.util.PreferenceUtils.getString2("token", ""));
        // The refresh is started by hand: setRefreshing shows the spinner and onRefresh runs the
        // reload that a pull gesture would trigger.
        com.view.SwipeRefreshLayoutUpDown pull = (com.view.SwipeRefreshLayoutUpDown) f.getView().findViewById(R.id.sl_refresh);
        pull.setRefreshing(true);
        f.onRefresh();
        // The test passes only if the spinner is cleared even though the reload was refused, and
        // if the rows already shown are kept rather than emptied.
        await(() -> !pull.isRefreshing());
        assertTrue(find(f, "东门站点") >= 0);
    }
    /** Opens a site's staff screen from the site tab. */
    static SiteActivity siteScreen(SiteMangAct m, String name) {
        SiteFragment f = siteTab(m, name);
        ListView lv = (ListView) f.getView().findViewById(R.id.lv_track_list);
        int i = find(f, name);
        // performItemClick with a null view, and with the position passed as the id, acts as a tap
        // on that row. The SiteActivity is built from the Intent it started, so that screen
        // carries the chosen site.
        lv.performItemClick(null, i, i);
        return start(SiteActivity.class, awaitStarted(m, SiteActivity.class));
    }

    static int staffIndex(ListView lv, String name) {
        // The same scan as find, but for StaffInfo rows matched by exact name, with -1 when
        // absent.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof StaffInfo && name.equals(((StaffInfo) o).getName())) return i;
        }
        return -1;
    }

    @Test
    public void staffJoinASiteWithTheCodeSentToTheirAccount() {
        SiteMangAct m = sites();
        // 西门站点 already has 李四, and the test later checks that adding a member keeps him.
        SiteActivity site = siteScreen(m, "西门站点");
        await(() -> staffIndex(list(site), "李四") >= 0);
        click(site, R.id.ib_add);
        StaffAddAct add = start(StaffAddAct.class, awaitStarted(site, StaffAddAct.class));
        assertEquals("西门站点", text(add, R.id.tv_site));
        type(add, R.id.et_staff_name, "王五");
        type(add, R.id.et_staff_zalvenor, "13800000002");
        type(add, R.id.et_staff_mob, "13800000002");
        // With no code typed, the post is refused by the screen's own check.
        click(add, R.id.tv_staff_post);
        assertEquals("验证码不能为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Requests a code for the account typed in et_staff_zalvenor. The server keeps it in
        // verify_codes under the mobile, which is where the test reads it back below.
        click(add, R.id.tv_staff_yzm);
        awaitToast("发送成功，请注意查收！");
        // A code that cannot match is tried first, to see the server reject it.
        type(add, R.id.et_staff_code, "000000x");
        click(add, R.id.tv_staff_post);
        awaitToast("验证码错误");
        type(add, R.id.et_staff_code, server.find("verify_codes", "mobile", "13800000002").getString("code"));
        click(add, R.id.tv_staff_post);
        awaitToast("添加成功");
        assertTrue(add.isFinishing());

        // Restarting from the site screen's own Intent reloads the same site's staff. The new
        // member must appear with that site's name, and 李四 must still be listed.
        SiteActivity again = start(SiteActivity.class, site.getIntent());
        await(() -> staffIndex(list(again), "王五") >= 0);
        assertTrue(staffIndex(list(again), "李四") >= 0);
        assertEquals("西门站点", ((StaffInfo) list(again).getAdapter().getItem(staffIndex(list(again), "王五"))).getSite_name());
    }

    static String[] counts(Activity a) {
        // Reads four figures in a fixed order; tv_count_4 is not read. The values are kept as text
        // so they can be compared both as numbers and unchanged.
        int[] ids = {R.id.tv_count_1, R.id.tv_count_2, R.id.tv_count_3, R.id.tv_count_5};
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) out[i] = text(a, ids[i]);
        return out;
    }

    static int n(String s) {
        // Throws NumberFormatException on empty text, so callers first wait for a non-empty
        // figure.
        return Integer.parseInt(s);
    }

    @Test
    public void aSitesReportCountsItsStaffsWaybillsOfTheWeek() {
        SiteMangAct m = sites();
        SiteActivity site = siteScreen(m, "东门站点");
        click(site, R.id.ib_count);
        // The Intent is kept so the same report can be started again after seeding.
        Intent i = awaitStarted(site, StaffActivity.class);
        StaffActivity report = start(StaffActivity.class, i);
        await(() -> !text(report, R.id.tv_count_1).isEmpty());
        String[] before = counts(report);
        // Three in rows: two for staff 32 (one picked up, one not) and one for 33. The first
        // figure must grow by 2, the second and third by 1 each, and the fourth must stay as it
        // was. A baseline of {10, 4, 6, 3} therefore expects {12, 5, 7, 3}.
        waybill("32", "in", true, "");
        waybill("32", "in", false, "");
        waybill("33", "in", false, "");
        StaffActivity again = start(StaffActivity.class, i);
        // Waits until the first figure differs from its baseline, because a stale value would make
        // the comparison below meaningless.
        await(() -> !text(again, R.id.tv_count_1).isEmpty() && !text(again, R.id.tv_count_1).equals(before[0]));
        String[] after = counts(again);
        assertEquals(n(before[0]) + 2, n(after[0]));
        assertEquals(n(before[1]) + 1, n(after[1]));
        assertEquals(n(before[2]) + 1, n(after[2]));
        assertEquals(before[3], after[3]);
    }

    @Test
    public void theStatsTabSumsAllSitesAndTheSiteSearchFindsByName() {
        SiteMangAct m = sites();
        // The fourth tab sums all sites. tv_count_5 is read as the baseline once it is non-empty.
        click(m, R.id.id_site_4);
        await(() -> shown(m) instanceof SiteCountFragment && !text(m, R.id.tv_count_5).isEmpty());
        int send = n(text(m, R.id.tv_count_5));
        // Two send rows from staff of different sites, so the all-site figure must grow by exactly
        // 2.
        waybill("33", "send", false, "6.00");
        waybill("32", "send", false, "4.00");
        SiteMangAct again = start(SiteMangAct.class);
        await(() -> shown(again) instanceof SiteCountFragment && text(again, R.id.tv_count_5).equals(String.valueOf(send + 2)));

        SiteFragment f = siteTab(again, "东门站点");
        f.getView().findViewById(R.id.ib_search).performClick();
        SearchSiteAct search = start(SearchSiteAct.class, awaitStarted(again, SearchSiteAct.class));
        // An empty query is refused before any search.
        click(search, R.id.btn_search);
        assertEquals("请输入站点名称", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // "门站" is part of every seeded site name, so at least two results are expected, and every
        // SiteInfo row must contain the query.
        type(search, R.id.et_search_content, "门站");
        click(search, R.id.btn_search);
        await(() -> list(search).getAdapter().getCount() >= 2);
        for (int i = 0; i < list(search).getAdapter().getCount(); i++) {
            Object o = list(search).getAdapter().getItem(i);
            if (o instanceof SiteInfo) assertTrue(((SiteInfo) o).getSite_name().contains("门站"));
        }
        // "zz" matches no site, and the list must empty out rather than keep the earlier results.
        type(search, R.id.et_search_content, "zz");
        click(search, R.id.btn_search);
        await(() -> list(search).getAdapter().getCount() == 0);
    }

    @Test
    public void staffAreListedStarredAndFoundByName() {
        SiteMangAct m = sites();
        click(m, R.id.id_site_3);
        await(() -> shown(m) instanceof StaffManageFragment && staffIndex(list(m), "张三") >= 0);
        int i = staffIndex(list(m), "张三");
        // The current star is read first, so the test holds whatever state 张三 starts in: "1" must
        // flip to "0", and anything else to "1".
        String star = ((StaffInfo) list(m).getAdapter().getItem(i)).getStar();
        android.view.View row = list(m).getAdapter().getView(i, null, list(m));
        row.findViewById(R.id.iv_staff_star).performClick();
        String want = "1".equals(star) ? "0" : "1";
        // Retries until the reloaded list shows 张三 with the flipped value; 李四 must still be listed
        // afterwards.
        await(() -> staffIndex(list(m), "张三") >= 0
                && want.equals(((StaffInfo) list(m).getAdapter().getItem(staffIndex(list(m), "张三"))).getStar()));
        assertTrue(staffIndex(list(m), "李四") >= 0);

        shown(m).getView().findViewById(R.id.ib_search).performClick();
        com.sydador.activity.SearchStaffAct search = start(com.sydador.activity.SearchStaffAct.class,
                awaitStarted(m, com.sydador.activity.SearchStaffAct.class));
        click(search, R.id.btn_search);
        assertEquals("请输入员工姓名！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // "李" matches 李四 but not 张三, so the search filters by part of the name.
        type(search, R.id.et_search_content, "李");
        click(search, R.id.btn_search);
        await(() -> staffIndex(list(search), "李四") >= 0);
        assertEquals(-1, staffIndex(list(search), "张三"));
    }

    @Test
    public void theHomeSearchFindsAStaffWaybillByNumberAndTheStaffsPlace() {
        SiteMangAct m = sites();
        // Seeds a waybill for staff 32 with a recipient name and a picture, so that its row offers
        // the picture buttons.
        StatisticsTest.seed("site_waybill", 0, "employee_id", "32", "type", "in", "num", "ZT8000000009", "name", "孙丽", "mobile", "13700000019",
                "isget", "0", "get_time", "", "markname", "中通", "daofu", "0.00", "pic", "http://127.0.0.1/scan.jpg");
        click(m, R.id.id_site_1);
        await(() -> m.findViewById(R.id.et_ocr_phone) != null);
        // The typed text is a prefix of the seeded number. The search must return exactly three
        // rows, the seeded one last at index 2, and each row carries the site of its staff member.
        type(m, R.id.et_ocr_phone, "ZT800000000");
        click(m, R.id.iv_search);
        SiteSearchAct s = start(SiteSearchAct.class, awaitStarted(m, SiteSearchAct.class));
        await(() -> list(s).getAdapter().getCount() == 3);
        com.sydador.model.Waybill w = (com.sydador.model.Waybill) list(s).getAdapter().getItem(0);
        assertTrue(w.getNum().startsWith("ZT800000000"));
        assertEquals("东门站点", w.getSite_name());
        assertEquals("孙丽", ((com.sydador.model.Waybill) list(s).getAdapter().getItem(2)).getName());
        // the last row's scan picture is saved under its own number
        assertTrue(list(s).getAdapter().getView(2, null, list(s)).findViewById(R.id.tv_waybill_pic).performClick());
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload) != null);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload).performClick());
        // The picture is stored under external storage as zalvenor/ followed by the row's full
        // number and .jpg, not the typed prefix.
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "zalvenor/ZT8000000009.jpg").exists());
        // so is the one its state button asks for
        android.app.Dialog pic = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The file is deleted before the state-button path, so its existence afterwards proves the
        // second dialog wrote it again. pic is remembered so the await can tell the new dialog
        // from the old one.
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "zalvenor/ZT8000000009.jpg").delete());
        assertTrue(list(s).getAdapter().getView(2, null, list(s)).findViewById(R.id.tv_waybill_sign).performClick());
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != pic
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload) != null);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload).performClick());
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "zalvenor/ZT8000000009.jpg").exists());

        // The staff tab. Tapping 张三 opens his screen, and its location button must pass
        // employee_id 32 to the map, so 张三 is the staff member with id 32.
        click(m, R.id.id_site_3);
        await(() -> shown(m) instanceof StaffManageFragment && staffIndex(list(m), "张三") >= 0);
        int i = staffIndex(list(m), "张三");
        list(m).performItemClick(null, i, i);
        StaffActivity staff = start(StaffActivity.class, awaitStarted(m, StaffActivity.class));
        click(staff, R.id.ib_location);
        com.sydador.activity.LocationAcvitity map = start(com.sydador.activity.LocationAcvitity.class,
                awaitStarted(staff, com.sydador.activity.LocationAcvitity.class));
        assertEquals("32", map.getIntent().getStringExtra("employee_id"));
    }
    @Test
    public void aSiteWithStaffIsNotDeletedAndOnlyARegisteredAccountGetsACode() {
        SiteMangAct m = sites();
        SiteFragment f = siteTab(m, "东门站点");
        ListView lv = (ListView) f.getView().findViewById(R.id.lv_track_list);
        // 东门站点 has staff, so the header delete button must be refused with a toast, and the edit
        // screen must stay open.
        lv.getAdapter().getView(find(f, "东门站点"), null, lv).findViewById(R.id.tv_site_edit).performClick();
        SiteAddAct edit = start(SiteAddAct.class, awaitStarted(m, SiteAddAct.class));
        click(edit, R.id.headbutton);
        awaitToast("该站点下还有员工，不能删除");
        assertTrue(!edit.isFinishing());

        SiteActivity site = siteScreen(start(SiteMangAct.class), "东门站点");
        click(site, R.id.ib_add);
        StaffAddAct add = start(StaffAddAct.class, awaitStarted(site, StaffAddAct.class));
        type(add, R.id.et_staff_name, "张三");
        type(add, R.id.et_staff_zalvenor, "13822220001");
        type(add, R.id.et_staff_mob, "13822220001");
        // An 11-digit account unknown to the server is answered with "该账号未注册", and no dialog may
        // be left showing after the reply.
        click(add, R.id.tv_staff_yzm);
        awaitToast("该账号未注册");
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // A 10-digit account fails the screen's own format check at once, so the toast is read
        // without waiting.
        type(add, R.id.et_staff_zalvenor, "1382222000");
        click(add, R.id.tv_staff_yzm);
        assertEquals("请输入正确快递哥账号！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
    static boolean sorted(SiteFragment f, java.util.function.Function<SiteInfo, String> key, boolean desc) {
        ListView lv = (ListView) f.getView().findViewById(R.id.lv_track_list);
        // Fewer than two rows gives false, so an await on this keeps waiting until the list holds
        // something to compare.
        if (lv.getAdapter().getCount() < 2) return false;
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            // Each neighbouring pair of keys is parsed as a number. Descending allows equal or
            // falling values and ascending allows equal or rising ones. Example: keys 5, 3, 3 pass
            // with desc true, but with desc false they fail at the first pair. A key that is not
            // numeric throws.
            double a = Double.parseDouble(key.apply((SiteInfo) lv.getAdapter().getItem(i - 1)));
            double b = Double.parseDouble(key.apply((SiteInfo) lv.getAdapter().getItem(i)));
            if (desc ? a < b : a > b) return false;
        }
        return true;
    }

    static void sortBy(SiteFragment f, int tab, int which) {
        // Taps a sort header and then picks the entry at index which of the AlertDialog it opened.
        f.getView().findViewById(tab).performClick();
        org.robolectric.shadows.ShadowAlertDialog d = org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        d.clickOnItem(which);
    }

    @Test
    public void sitesAreRankedByTheirStaffsWaybills() {
        // Called only to sign in. The rows below are seeded before a new SiteMangAct loads the
        // list.
        sites();
        waybill("33", "send", false, "3.00");
        waybill("33", "send", false, "3.00");
        waybill("32", "in", false, "");
        SiteMangAct again = start(SiteMangAct.class);
        SiteFragment f = siteTab(again, "西门站点");
        // After these two sorts, the waybill counts must be in falling order and the tb_list
        // counts in rising order. Each await retries until the reloaded list is ordered.
        sortBy(f, R.id.tv_get, 1);
        await(() -> sorted(f, SiteInfo::getWaybill_count, true));
        sortBy(f, R.id.tv_dispatch, 0);
        await(() -> sorted(f, SiteInfo::getTb_list_count, false));
    }
}
