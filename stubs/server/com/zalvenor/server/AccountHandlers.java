// Stand-in for the app's backend: the account endpoints (the shop profile) and the call
// records, computed from the user's record and the calls stored.
package com.zalvenor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Req;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class AccountHandlers {

    static final List<String> SHOP = Arrays.asList("site_addr", "visittime", "work_days", "start_time", "end_time",
            "service_type", "shipper_brand", "shipper_code", "province", "city", "area", "mobile", "longitude", "latitude",
            "station_name");
    private final StubServer s;

    private AccountHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        AccountHandlers x = new AccountHandlers(s);
        h.put("editShopInfo", x::editShopInfo);
        h.put("getCallList", x::callList);
    }

    /**
     * Changes the fields of the shop that the request fills: the screens that set one field (the
     * work status) send the others empty and the coordinates 0. The brands of shipper_code
     * become the shop's "shipper" list of {shipper_code, shipper_name, img}.
     */
    private Object editShopInfo(Req r) {
        for (String k : SHOP) {
            String v = r.get(k);
            boolean unset = v.isEmpty() || (k.equals("longitude") || k.equals("latitude")) && Double.parseDouble(v) == 0;
            if (!unset) r.user.put(k, v);
        }
        r.user.put("has_init", "1");
        r.user.put("user_ok", "1");
        JSONArray shipper = new JSONArray();
        for (String code : r.user.getString("shipper_code") == null ? new String[0] : r.user.getString("shipper_code").split(",")) {
            JSONObject c = s.find("express_company", "shipper_code", code);
            if (c == null) continue;
            JSONObject o = new JSONObject(true);
            o.put("shipper_code", code);
            o.put("shipper_name", c.getString("shipper_name"));
            o.put("img", c.getString("img"));
            shipper.add(o);
        }
        r.user.put("shipper", shipper);
        JSONObject o = new JSONObject(true);
        o.putAll(r.user);
        o.remove("password");
        return o;
    }

    /**
     * The user's calls, newest first: the direct calls (call_realname, stype 1) and the callbacks
     * (call, stype 2); the app reports no duration, so it is 0 unless the record has one.
     */
    private Object callList(Req r) {
        JSONArray out = new JSONArray();
        for (String t : new String[]{"call_realname", "call"}) {
            for (JSONObject c : s.table(t)) {
                if (!r.owner().equals(c.getString("user"))) continue;
                JSONObject o = new JSONObject(true);
                o.put("id", c.getString("id"));
                o.put("mobile", c.getString("phone"));
                o.put("realname", c.getString("mCallName"));
                o.put("stype", t.equals("call") ? "2" : "1");
                o.put("callduration", c.getOrDefault("callduration", "0"));
                o.put("url", "");
                o.put("shareurl", "");
                o.put("add_time", c.getString("add_time"));
                out.add(o);
            }
        }
        out.sort((a, b) -> ((JSONObject) b).getIntValue("id") - ((JSONObject) a).getIntValue("id"));
        // with no calls the screen expects an empty info, not an empty list
        return out.isEmpty() ? "" : out;
    }
}
