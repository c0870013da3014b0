/*
 * Drives the freight-template screens through Robolectric and checks the freight that new orders
 * get from them. Each test starts from the main menu and opens the shipper list. From there it
 * either binds a shipper to a template or builds standard and tiered templates through their chain
 * of editor activities. Each next activity is started by hand from the Intent its parent launched,
 * and picker results are fed back with receiveResult. The small static helpers are shared: later
 * helpers stack on earlier ones, tiered on tieredEditor on moulds, and the assertions read the
 * lists back through text, templates and groups.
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

/** Freight templates and the freight they give new orders. */
public class FreightTest extends OrdersBase {
    @Test
    public void freightTemplatesBoundToShippersPriceNewOrders() {
        // The second freight(main) call opens a fresh template screen, so the bound names are read
        // back after reloading rather than from the screen that set them.
        MainActivity main = menu();
        FreightMouldActivity f = freight(main);
        bind(f, "中通快递", "江浙沪包邮");
        bind(f, "圆通速递", "全国标准");
        FreightMouldActivity again = freight(main);
        assertEquals("江浙沪包邮", ((TextView) shipperRow(again, "中通快递").findViewById(R.id.tv_moudle)).getText().toString());
        assertEquals("全国标准", ((TextView) shipperRow(again, "圆通速递").findViewById(R.id.tv_moudle)).getText().toString());

        // the create form prices by the bound template: same city, province, a province it lacks
        AloneCreatActivity a = createForm(main);
        // The same form is reused for all three receivers; priced overwrites the address and
        // weight each time, so the total always reflects the latest pair.
        assertEquals("8.0", priced(a, "杨九13900000061浙江省杭州市上城区解放路2号", "2.5"));
        assertEquals("16.0", priced(a, "朱十13900000062江苏省南京市鼓楼区中山北路3号", "2.5"));
        // The return value is ignored here: a province the bound template lacks is shown by the
        // toast, not by a total.
        priced(a, "秦一13900000063广东省广州市天河区天河路4号", "1");
        awaitToast("运费模板异常,无法自动计算运费！");
    }

    @Test
    public void aWeightThatIsNoNumberLeavesTheBatchReceiversFreightEmpty() {
        MainActivity main = menu();
        bind(freight(main), "中通快递", "全国标准");
        AloneCreatActivity a = createForm(main);
        // The header button opens a popup menu; its first item leads to the batch-create screen,
        // whose first row then opens the batch receiver editor.
        click(a, R.id.headbutton);
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        BatchCreatActivity batch = start(BatchCreatActivity.class, awaitStarted(a, BatchCreatActivity.class));
        ListView rows = (ListView) batch.findViewById(R.id.lv_rlist);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        BeatchReceviActivity r = start(BeatchReceviActivity.class, awaitStarted(batch, BeatchReceviActivity.class));
        intell(r, R.id.tv_recive_writ, "杨九13900000061浙江省杭州市上城区解放路2号", R.id.et_recive_name);
        type(r, R.id.tv_goods_weight, "2.5");
        // At 2.5 kg under 全国标准 the batch receiver's total must come out as 18.0, so the batch
        // screen prices from the bound template just like the single form.
        assertEquals("18.0", text(r, R.id.et_logi_total));
        // only a decimal point typed: no freight, and the screen stays
        type(r, R.id.tv_goods_weight, ".");
        assertEquals("", text(r, R.id.et_logi_total));
        assertTrue(!r.isFinishing());
    }

    /** The freight the create form gives the receiver (its intelligent input) and the weight. */
    static String priced(AloneCreatActivity a, String receiver, String weight) {
        // Pastes the receiver text into the intelligent-input field; the name field is expected to
        // be filled from it.
        intell(a, R.id.tv_recive_writ, receiver, R.id.et_recive_name);
        // The weight is typed only once the name field holds a prefix of the receiver text.
        // Otherwise the freight could be worked out before the address is known.
        await(() -> receiver.startsWith(text(a, R.id.et_recive_name)));
        type(a, R.id.tv_goods_weight, weight);
        // This is the total as the form shows it, e.g. "8.0"; it is empty when no freight was set.
        return text(a, R.id.et_logi_total);
    }

    @Test
    public void freightTemplatesAreAddedForEveryProvince() {
        MainActivity main = menu();
        FreightMouldActivity f = freight(main);
        // the form's own check: a province still at 0
        click(f, R.id.headbutton);
        EditMouldActivity edit = start(EditMouldActivity.class, awaitStarted(f, EditMouldActivity.class));
        // The editor lists one row per province; 31 rows must be present before saving, or the
        // zero check would run on a partial list.
        await(() -> ((ListView) edit.findViewById(R.id.lv_edit_list)).getAdapter().getCount() == 31);
        click(edit, R.id.headbutton);
        // All prices start at 0, so the first row, 北京市, is the one the check names.
        awaitToast("北京市首重价格不能为0！");

        addTemplate(f, "偏远加价", "18", "9");
        addTemplate(f, "全国统一", "12", "6");
        assertTrue(shipperRow(f, "中通快递").findViewById(R.id.ll_module).performClick());
        MouldListActivity moulds = start(MouldListActivity.class, awaitStarted(f, MouldListActivity.class));
        ListView list = (ListView) moulds.findViewById(R.id.mould_list);
        List<String> names = new ArrayList<>();
        // The count is awaited before the names are read, because the list fills in after the
        // screen starts.
        await(() -> list.getAdapter().getCount() >= 4);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_price_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("偏远加价") && names.contains("全国统一"));
    }

    @Test
    public void standardTemplatesAreMadeFromASameCityPriceAndProvinces() {
        MainActivity main = menu();
        FreightMouldActivity f = freight(main);
        assertTrue(shipperRow(f, "中通快递").findViewById(R.id.ll_module).performClick());
        MouldListActivity moulds = start(MouldListActivity.class, awaitStarted(f, MouldListActivity.class));
        click(moulds, R.id.tv_add_mould);
        // The add dialog offers the standard kind (ll_module_standard) and the tiered kind
        // (ll_module_senior); this test takes the standard one.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_module_standard).performClick());
        EditCityPriceActivity city = start(EditCityPriceActivity.class, awaitStarted(moulds, EditCityPriceActivity.class));
        // the screens' own checks: a same-city price, then provinces, are needed
        click(city, R.id.tv_city_post);
        awaitToast("请填写首重价格！");
        click(city, R.id.ll_city_pca);
        // The city picker is a dialog with a "确定" button; confirming it with the defaults must
        // fill tv_city_pca.
        assertTrue(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick());
        assertTrue(text(city, R.id.tv_city_pca).length() > 0);
        type(city, R.id.et_city_first, "5");
        type(city, R.id.et_city_second, "1");
        click(city, R.id.tv_city_post);
        PriceSetActivity price = start(PriceSetActivity.class, awaitStarted(city, PriceSetActivity.class));
        // Waits for the price screen's loading to finish before its first post, so the province
        // check is what answers.
        loaded();
        click(price, R.id.tv_post);
        awaitToast("请选择省份！");

        // every province at one price: pick them all in the province list
        click(price, R.id.ll_price_pca);
        Intent choose = awaitStarted(price, CityChoiceActivity.class);
        CityChoiceActivity provinces = start(CityChoiceActivity.class, choose);
        ListView list = (ListView) provinces.findViewById(R.id.lv_city_list);
        assertEquals(31, list.getAdapter().getCount());
        // Clicks every one of the 31 positions, so all provinces share the one price of 11, 5 more
        // per step.
        for (int i = 0; i < 31; i++) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        click(provinces, R.id.headbutton);
        // Robolectric does not hand the result back by itself, so the picker's result Intent is
        // given to the price screen here under request code 1.
        shadowOf(price).receiveResult(choose, 1, shadowOf(provinces).getResultIntent());
        type(price, R.id.et_price_first, "11");
        type(price, R.id.et_price_second, "5");
        click(price, R.id.tv_post);
        // The first post with valid data turns the button into "保存"; only the second click asks
        // for a name.
        assertEquals("保存", text(price, R.id.tv_post));
        click(price, R.id.tv_post);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.et_mould_name)).setText("同城五元");
        assertTrue(named.findViewById(R.id.bt_del_ok).performClick());
        await(price::isFinishing);

        assertTrue(shipperRow(freight(main), "中通快递").findViewById(R.id.ll_module).performClick());
        MouldListActivity again = start(MouldListActivity.class, awaitStarted(f, MouldListActivity.class));
        ListView rows = (ListView) again.findViewById(R.id.mould_list);
        await(() -> rows.getAdapter().getCount() >= 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(text(row, R.id.tv_price_name) + "/" + text(row, R.id.tv_fs));
        }
        // The list line comes from the same-city price typed earlier (5, then 1), not from the
        // province price of 11 and 5.
        assertTrue(shown.toString(), shown.contains("同城五元/市内：首重 5 元，续重 1 元"));
    }

    /** The button with the text inside the view. */
    static View button(View v, String label) {
        // Depth-first search over the view tree; it returns the first Button whose text equals the
        // label exactly.
        if (v instanceof android.widget.Button && ((TextView) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        // Returns null when no match is found; callers call performClick on it directly, so a
        // missing button fails the test there.
        return null;
    }

    static String text(View v, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // it is not found under v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills and saves one weight band of the same-city conditions. */
    static void band(SeniorCityActivity a, String max, String firstPer, String firstPrice, String secondPrice) {
        type(a, R.id.et_senior_max, max);
        type(a, R.id.et_senior_first_per, firstPer);
        type(a, R.id.et_senior_first_price, firstPrice);
        // Despite the parameter name, the last value goes into et_senior_second_per; band callers
        // pass the per-kilo extra here.
        type(a, R.id.et_senior_second_per, secondPrice);
        click(a, R.id.tv_save);
    }

    @Test
    public void tieredTemplatesStartFromSameCityWeightBands() {
        MainActivity main = menu();
        FreightMouldActivity f = freight(main);
        assertTrue(shipperRow(f, "中通快递").findViewById(R.id.ll_module).performClick());
        MouldListActivity moulds = start(MouldListActivity.class, awaitStarted(f, MouldListActivity.class));
        click(moulds, R.id.tv_add_mould);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_module_senior).performClick());
        SeniorCityActivity city = start(SeniorCityActivity.class, awaitStarted(moulds, SeniorCityActivity.class));
        // the screen's own checks: a city, then at least one band, each band complete and rising
        click(city, R.id.tv_city_post);
        awaitToast("请选择城市！");
        click(city, R.id.ll_city_pca);
        assertTrue(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick());
        click(city, R.id.tv_city_post);
        awaitToast("请添加至少一组条件！");
        click(city, R.id.tv_add_condition);
        click(city, R.id.tv_save);
        // A new band with no maximum cannot be saved.
        awaitToast("请填写当前条件最大区间值");
        band(city, "3", "1000", "6", "2");
        // After a band up to 3 is saved, the next band starts one above it, at 4.
        assertEquals("4", text(city, R.id.tv_senior_min));
        band(city, "2", "1000", "8", "3");
        // A maximum of 2 is below the current minimum of 4, so the band is refused and not
        // counted.
        awaitToast("最大值不能小于最小值");
        band(city, "20", "1000", "8", "3");
        // "条件3" labels the band now being entered; two bands, up to 3 and up to 20, have been
        // saved.
        assertEquals("条件3", text(city, R.id.tv_senior_num));
        click(city, R.id.tv_city_post);
        Intent next = awaitStarted(city, SeniorPriceSetAct.class);
        // The next screen gets the saved bands as a serializable list under "seniorlist", 2 here,
        // and the picked city under "cityname".
        assertEquals(2, ((List<?>) next.getSerializableExtra("seniorlist")).size());
        assertEquals(text(city, R.id.tv_city_pca), next.getStringExtra("cityname"));
        start(SeniorPriceSetAct.class, next);
        loaded();
    }

    /** The shipper's template list, once it has loaded. */
    static MouldListActivity moulds(FreightMouldActivity f) {
        // Every helper works on 中通快递's templates; it waits for at least one row so that later
        // reads see a loaded list.
        assertTrue(shipperRow(f, "中通快递").findViewById(R.id.ll_module).performClick());
        MouldListActivity moulds = start(MouldListActivity.class, awaitStarted(f, MouldListActivity.class));
        ListView list = (ListView) moulds.findViewById(R.id.mould_list);
        await(() -> list.getAdapter().getCount() > 0);
        return moulds;
    }

    /** The list's templates as "name/same-city line". */
    static List<String> templates(MouldListActivity moulds) {
        ListView rows = (ListView) moulds.findViewById(R.id.mould_list);
        List<String> shown = new ArrayList<>();
        // Rows are built fresh through getView with a null convertView, so each read reflects the
        // adapter's current data.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            shown.add(text(row, R.id.tv_price_name) + "/" + text(row, R.id.tv_fs));
        }
        return shown;
    }

    /** Picks the provinces at the positions in the province list that the screen opens with ll_price_pca. */
    static void provinces(Activity a, int... positions) {
        click(a, R.id.ll_price_pca);
        Intent choose = awaitStarted(a, CityChoiceActivity.class);
        CityChoiceActivity c = start(CityChoiceActivity.class, choose);
        ListView list = (ListView) c.findViewById(R.id.lv_city_list);
        // Each position is clicked once; on a screen that already has provinces picked, a click
        // may change the choice rather than add to it, as the edit test's "天津市," shows.
        for (int i : positions) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        click(c, R.id.headbutton);
        // The picker's result must be passed back by hand under request code 1 before the caller
        // reads the screen.
        shadowOf(a).receiveResult(choose, 1, shadowOf(c).getResultIntent());
    }

    /** Fills and saves one weight band of a province's conditions (the step weight stays 1000). */
    static void band(Activity a, String max, String firstPrice, String secondPrice) {
        type(a, R.id.et_senior_max, max);
        // The step stays 1000 in every province band; only the maximum and the two prices change.
        type(a, R.id.et_senior_first_per, "1000");
        type(a, R.id.et_senior_first_price, firstPrice);
        type(a, R.id.et_senior_second_per, secondPrice);
        click(a, R.id.tv_save);
    }

    /** The tiered price editor for a new template, the picker's first city (杭州市) at 6, 2 a kilo more, in the same city. */
    static SeniorPriceSetAct tieredEditor(FreightMouldActivity f) {
        MouldListActivity moulds = moulds(f);
        click(moulds, R.id.tv_add_mould);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_module_senior).performClick());
        SeniorCityActivity city = start(SeniorCityActivity.class, awaitStarted(moulds, SeniorCityActivity.class));
        click(city, R.id.ll_city_pca);
        assertTrue(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick());
        click(city, R.id.tv_add_condition);
        // Same-city band: up to 3 at 6, then 2 per step; this is where the "首重 6 元，续重 2 元" lines
        // in later asserts come from.
        band(city, "3", "1000", "6", "2");
        click(city, R.id.tv_city_post);
        SeniorPriceSetAct set = start(SeniorPriceSetAct.class, awaitStarted(city, SeniorPriceSetAct.class));
        loaded();
        return set;
    }

    /** A tiered template: Tianjin and Hebei up to 10 kg at the first price, 3 a kilo more; the rest not delivered. */
    static void tiered(FreightMouldActivity f, String name, String first) {
        SeniorPriceSetAct set = tieredEditor(f);
        // Positions 1 and 2 give 天津市 and 河北省, as the detail rows later confirm.
        provinces(set, 1, 2);
        click(set, R.id.tv_add_condition);
        band(set, "10", first, "3");
        click(set, R.id.tv_post);
        // Posting the band for the two provinces leaves 31 − 2 = 29 unpriced, as tv_pca_count
        // shows.
        assertEquals("29", text(set, R.id.tv_pca_count));
        // tv_other marks the 29 remaining provinces as not delivered; only then does the post
        // button read "保存".
        click(set, R.id.tv_other);
        assertEquals("保存", text(set, R.id.tv_post));
        click(set, R.id.tv_post);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.et_mould_name)).setText(name);
        assertTrue(named.findViewById(R.id.bt_del_ok).performClick());
        // The editor closes once the named template is saved; callers rely on that before they
        // reopen the list.
        await(set::isFinishing);
    }

    @Test
    public void tieredTemplatesAreSavedWithEveryProvince() {
        FreightMouldActivity f = freight(menu());
        // the editor's own checks: provinces first, then a condition for them
        SeniorPriceSetAct set = tieredEditor(f);
        // No province has been picked yet, so all 31 are counted as open.
        assertEquals("31", text(set, R.id.tv_pca_count));
        click(set, R.id.tv_post);
        awaitToast("请选择省份！");
        provinces(set, 1);
        click(set, R.id.tv_post);
        // Once a province is picked, the next check wants at least one band.
        awaitToast("请至少添加一个条件！");

        tiered(f, "阶梯同城", "9");
        tiered(f, "阶梯次日", "7");
        List<String> shown = templates(moulds(f));
        // Both templates share the same same-city band, so the list lines differ only in the name.
        assertTrue(shown.toString(), shown.contains("阶梯同城/市内：首重 6 元，续重 2 元")
                && shown.contains("阶梯次日/市内：首重 6 元，续重 2 元"));
    }

    /** Opens the listed template with the name: a tiered one opens its detail, loaded. */
    static SeniorDetailActivity detail(FreightMouldActivity f, String name) {
        MouldListActivity moulds = moulds(f);
        ListView list = (ListView) moulds.findViewById(R.id.mould_list);
        int pos = 0;
        while (!templates(moulds).get(pos).startsWith(name + "/")) pos++;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        SeniorDetailActivity d = start(SeniorDetailActivity.class, awaitStarted(moulds, SeniorDetailActivity.class));
        loaded();
        return d;
    }

    /** The detail's rows (the same-city header first) as "name/price". */
    static List<String> groups(SeniorDetailActivity d) {
        // Row 0 is the same-city header; the other rows are the province groups in the adapter's
        // order.
        ListView list = (ListView) d.findViewById(R.id.lv_price_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tv_name) + "/" + text(row, R.id.tv_price));
        }
        return out;
    }

    @Test
    public void tieredTemplatesAreListedRenamedAndDeleted() {
        FreightMouldActivity f = freight(menu());
        tiered(f, "阶梯甲", "9");
        tiered(f, "阶梯乙", "7");
        SeniorDetailActivity d = detail(f, "阶梯甲");
        assertEquals("阶梯甲", text(d, R.id.tv_price_name));
        List<String> rows = groups(d);
        // Three rows: the same-city header, the not-delivered group, and the 天津市,河北省 group.
        assertEquals(3, rows.size());
        assertEquals("杭州市(同城)/首重6元，续重2元", rows.get(0));
        assertTrue(rows.toString(), rows.contains("天津市,河北省,/首重9元，续重3元"));
        // The not-delivered group is row 1 and lists the remaining provinces in list order; since
        // 天津市 and 河北省 are priced, 北京市 is followed by 山西省.
        assertTrue(rows.toString(), rows.get(1).startsWith("北京市,山西省,") && rows.get(1).endsWith("/暂不派送"));

        click(d, R.id.tv_edit_name);
        Dialog named = ShadowDialog.getLatestDialog();
        // The rename dialog is filled with the current name before it is edited.
        assertEquals("阶梯甲", ((EditText) named.findViewById(R.id.et_mould_name)).getText().toString());
        ((EditText) named.findViewById(R.id.et_mould_name)).setText("阶梯丙");
        assertTrue(named.findViewById(R.id.bt_del_ok).performClick());
        await(d::isFinishing);
        // The renamed template keeps its province groups; detail finds it only under the new name.
        assertTrue(groups(detail(f, "阶梯丙")).contains("天津市,河北省,/首重9元，续重3元"));

        SeniorDetailActivity b = detail(f, "阶梯乙");
        click(b, R.id.headbutton);
        awaitToast("删除成功！");
        // A successful delete closes the detail at once, so isFinishing is checked without
        // waiting.
        assertTrue(b.isFinishing());
        List<String> shown = templates(moulds(f));
        assertTrue(shown.toString(), shown.contains("阶梯丙/市内：首重 6 元，续重 2 元"));
        // Neither the old name nor the deleted template may remain in the list.
        for (String t : shown) assertTrue(shown.toString(), !t.startsWith("阶梯甲/") && !t.startsWith("阶梯乙/"));
    }

    @Test
    public void aTieredTemplateStaysWhenTheSignInHasLapsed() {
        FreightMouldActivity f = freight(menu());
        tiered(f, "阶梯戊", "8");
        SeniorDetailActivity d = detail(f, "阶梯戊");
        // the sign-in has ended on the server (the password was reset elsewhere): the delete is refused
        server.sessions.remove(com.zalvenor.www.util.PreferenceUtils.getString2("token", ""));
        click(d, R.id.headbutton);
        loaded();
        // A refused delete must keep the detail open and leave the template row on the server.
        assertTrue(!d.isFinishing());
        assertTrue(server.find("express_template", "name", "阶梯戊") != null);
    }

    @Test
    public void aTieredTemplatesProvincesGetNewConditions() {
        FreightMouldActivity f = freight(menu());
        tiered(f, "阶梯丁", "5");
        SeniorDetailActivity d = detail(f, "阶梯丁");
        ListView list = (ListView) d.findViewById(R.id.lv_price_list);
        // Finds the 天津市,河北省 group by its text in groups and clicks that row's tv_change; the row
        // index can differ between templates.
        assertTrue(list.getAdapter().getView(groups(d).indexOf("天津市,河北省,/首重5元，续重3元"), null, list).findViewById(R.id.tv_change).performClick());
        SeniorEditActivity edit = start(SeniorEditActivity.class, awaitStarted(d, SeniorEditActivity.class));
        assertEquals("天津市,河北省,", text(edit, R.id.tv_price_pca));
        // The edit starts at 11, one above the group's existing band that ends at 10.
        assertEquals("11", text(edit, R.id.tv_senior_min));
        // the editor's own checks: a band needs its maximum, and at least one band is needed
        click(edit, R.id.tv_add_condition);
        click(edit, R.id.tv_save);
        awaitToast("请填写当前条件最大区间值");
        ListView bands = (ListView) edit.findViewById(R.id.lv_condition);
        assertTrue(bands.getAdapter().getView(0, null, bands).findViewById(R.id.iv_senior_del).performClick());
        // Deleting the empty band is awaited until the list is empty, so the next post hits the
        // no-band check.
        await(() -> bands.getAdapter().getCount() == 0);
        click(edit, R.id.tv_edit_post);
        awaitToast("请至少添加一个条件！");

        // Tianjin alone at 4 up to 20 kg, 1 more a kilo: Hebei, left out, is no longer delivered to
        band(edit, "20", "4", "1");
        provinces(edit, 2);
        // The pick leaves only 天津市 in the group.
        assertEquals("天津市,", text(edit, R.id.tv_price_pca));
        click(edit, R.id.tv_edit_post);
        awaitToast("保存成功！");
        assertTrue(edit.isFinishing());
        List<String> rows = groups(detail(f, "阶梯丁"));
        assertTrue(rows.toString(), rows.contains("天津市,/首重4元，续重1元"));
        // 河北省, dropped from the group, joins the not-delivered row in list order, between 北京市 and
        // 山西省.
        assertTrue(rows.toString(), rows.get(1).startsWith("北京市,河北省,山西省,") && rows.get(1).endsWith("/暂不派送"));
    }

    @Test
    public void tieredTemplatesPriceNewOrdersByTheirWeightBands() {
        MainActivity main = menu();
        tiered(freight(main), "阶梯戊", "9");
        bind(freight(main), "中通快递", "阶梯戊");
        AloneCreatActivity a = createForm(main);
        // Tianjin: 9 the first kilo, 3 each kilo more; the same city: 6 the first kilo, 2 each kilo more
        assertEquals("15.0", priced(a, "毕二13900000064天津市天津市和平区南京路3号", "3"));
        // 2.5 kg in the same city comes to 10.0 = 6 + 2 × 2: the 1.5 kg above the first kilo
        // counts as two whole kilos.
        assertEquals("10.0", priced(a, "杨九13900000061浙江省杭州市上城区解放路2号", "2.5"));
        // Jiangsu is not delivered to: no freight
        assertEquals("", priced(a, "朱十13900000062江苏省南京市鼓楼区中山北路3号", "3"));
        // An empty total must come from the not-delivered rule, not from the template-error path,
        // so that error toast must not be the latest.
        assertTrue(!"运费模板异常,无法自动计算运费！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
