// Stand-in for the app's backend: the settings endpoints, kept in the user's notify_setting record.
package com.zalvenor.server;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class SettingsHandlers {

    /** The SMS notices a station can switch: 1 on, 2 off (the default). */
    static final List<String> ALERTS = Arrays.asList("alert_send", "alert_receive", "alert_receipt_send", "alert_receipt_receive");
    private final StubServer s;

    private SettingsHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        SettingsHandlers x = new SettingsHandlers(s);
        h.put("getNotifySetting", x::notifySetting);
        h.put("setNotifySetting", x::setNotifySetting);
        h.put("listCustomers", x::listCustomers);
    }

    private JSONObject settings(Req r) {
        JSONObject rec = null;
        for (JSONObject x : s.table("notify_setting")) if (r.owner().equals(x.getString("user"))) rec = x;
        if (rec == null) {
            rec = new JSONObject(true);
            rec.put("user", r.owner());
            for (String a : ALERTS) rec.put(a, "2");
            s.table("notify_setting").add(rec);
        }
        return rec;
    }

    private Object notifySetting(Req r) {
        return settings(r);
    }

    private Object setNotifySetting(Req r) {
        if (!ALERTS.contains(r.get("item"))) throw new Reply(-1, "未知设置项");
        if (!r.get("value").equals("1") && !r.get("value").equals("2")) throw new Reply(-1, "设置值不正确");
        settings(r).put(r.get("item"), r.get("value"));
        return "设置成功";
    }

    /**
     * The station's customers: one per mobile of its parcels, newest first, 20 a page (pn from 1),
     * with vid, the size of the book, by which the app knows it has synced it.
     */
    private Object listCustomers(Req r) {
        Map<String, JSONObject> book = new LinkedHashMap<>();
        List<JSONObject> t = s.table("stock");
        for (int i = t.size() - 1; i >= 0; i--) {
            JSONObject p = t.get(i);
            String m = p.getString("mobile");
            if (!r.owner().equals(p.getString("user")) || m == null || m.length() < 4 || book.containsKey(m)) continue;
            JSONObject c = new JSONObject(true);
            c.put("mobile", m);
            c.put("last4", m.substring(m.length() - 4));
            c.put("name", p.getString("name") == null ? "" : p.getString("name"));
            c.put("addr", "");
            c.put("note", p.getString("note") == null ? "" : p.getString("note"));
            book.put(m, c);
        }
        List<JSONObject> all = new ArrayList<>(book.values());
        int pn = r.get("pn").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pn"))) : 1;
        JSONObject o = new JSONObject(true);
        o.put("list", StubServer.page(all, pn, Endpoints.PAGE_SIZE));
        o.put("vid", String.valueOf(all.size()));
        return o;
    }
}
