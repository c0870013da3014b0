// Stand-in for the app's backend: the notice endpoints: SMS templates and their review,
// signatures, the sent notices ("sms_record", "voice_record", read by the send records and the
// statistics), the number-entry list's sync, the cloud copy of the customers, the balance.
package com.zalvenor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * A template: title, content, signnature, is_pass (the review: "1" passed, "2" refused with a
 * reason, "-1" a shared third-party one), key, sort. A notice: see notice(). A cloud change of a customer:
 * vid, device_id, man, mobile, addr, note, type (1 stored, 2 deleted).
 */
class NoticeHandlers {

    static final int CLOUD_PAGE = 100;

    private final StubServer s;

    private NoticeHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        NoticeHandlers x = new NoticeHandlers(s);
        h.put("getSmsTemplates", x::templates);
        h.put("uploadSmsTemplate", x::addTemplate);
        h.put("editSmsTemplate", x::editTemplate);
        h.put("sortTemplate", x::sort);
        h.put("getSignatures", x::signatures);
        h.put("addMarketingTemplate", x::addMarketing);
        h.put("editMarketingTemplate", x::editMarketing);
        h.put("getMarketingSendList", x::marketingSent);
        h.put("submitSms", r -> x.notice(r, "sms_record", "", "mobiles", r.get("content"), "outlineTplId", "sendDateTime"));
        h.put("submitRemind", r -> x.notice(r, "sms_record", "", "mobiles", r.get("content"), "sendTplId", ""));
        h.put("sendSms", r -> x.notice(r, "sms_record", "", "sdata", r.get("tplContent"), "tplId", "time"));
        h.put("sendMarketingSms", r -> x.notice(r, "sms_record", "marketing", "mobiles", x.marketing(r), "templateId", ""));
        h.put("submitVoice", r -> x.notice(r, "voice_record", "", "mobiles", x.voice(r, "voiceTplId"), "voiceTplId", "sendDateTime"));
        h.put("sendVoice", r -> x.notice(r, "voice_record", "", "mobileList", x.voice(r, "tplId"), "tplId", "sendTime"));
        h.put("syncMobiles", x::syncMobiles);
        h.put("deleteMobiles", x::deleteMobiles);
        h.put("editList", x::editList);
        h.put("uploadContacts", r -> x.upload(r, "gsonString"));
        h.put("uploadYunback", r -> x.upload(r, "json"));
        h.put("getCloudContacts", r -> x.download(r, "vid", "deviceId"));
        h.put("downloadYunback", r -> x.download(r, "vid_", "androidId"));
        h.put("getUserVoiceTpl", x::voiceTemplates);
        h.put("uploadTplFile", x::addVoice);
        h.put("editVoiceTpl", x::editVoice);
        h.put("getShippers", x::shippers);
        h.put("getFee", x::fee);
        h.put("createMarketingTask", x::marketingTask);
    }

    private List<JSONObject> mine(Req r, String table) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> t = s.table(table);
        for (int i = t.size() - 1; i >= 0; i--) {
            JSONObject x = t.get(i);
            if (StubServer.owned(x, r)) out.add(x);
        }
        return out;
    }

    private JSONObject find(Req r, String table, String id) {
        for (JSONObject x : mine(r, table)) if (x.getString("id").equals(id)) return x;
        throw new Reply(-1, "记录不存在");
    }

    // ---- SMS templates

    /** A template as the lists read it: with the station's phone and address filled in. */
    private JSONObject view(Req r, JSONObject t) {
        JSONObject o = new JSONObject(true);
        o.putAll(t);
        o.put("mobile", r.user.getString("mobile"));
        o.put("addr", r.user.getString("site_addr") == null ? "" : r.user.getString("site_addr"));
        return o;
    }

    /** The templates of a review state (templateType), highest sort first, then newest. */
    private Object templates(Req r) {
        String type = r.get("templateType");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : mine(r, "sms_template")) {
            if (type.isEmpty() || type.equals(t.getString("is_pass"))) rows.add(view(r, t));
        }
        rows.sort((a, b) -> Integer.compare(b.getIntValue("sort"), a.getIntValue("sort")));
        return StubServer.array(rows);
    }

    /** The first word of the bad-word list that the text holds answers code 3 with the word. */
    private void review(String text) {
        for (JSONObject w : s.table("bad_words")) {
            if (text.contains(w.getString("word"))) throw new Reply(3, w.getString("word"));
        }
    }

    private Object addTemplate(Req r) {
        review(r.get("marketContent"));
        JSONObject t = new JSONObject(true);
        t.put("id", s.newId());
        t.put("user", r.owner());
        t.put("title", r.get("tTitle"));
        t.put("content", r.get("marketContent"));
        t.put("signnature", r.get("signature"));
        t.put("is_pass", "1");
        t.put("reason", "");
        t.put("key", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        t.put("sort", "0");
        t.put("add_time", StubServer.now());
        s.table("sms_template").add(t);
        return StubServer.array(Arrays.asList(view(r, t)));
    }

    private Object editTemplate(Req r) {
        JSONObject t = find(r, "sms_template", r.get("id"));
        review(r.get("content"));
        t.put("title", r.get("title"));
        t.put("content", r.get("content"));
        t.put("signnature", r.get("signature"));
        return StubServer.array(Arrays.asList(view(r, t)));
    }

    /** A marketing template carries no title or signature; it is reviewed as the others. */
    private Object addMarketing(Req r) {
        review(r.get("marketContent"));
        JSONObject t = new JSONObject(true);
        t.put("id", s.newId());
        t.put("user", r.owner());
        t.put("title", "");
        t.put("content", r.get("marketContent"));
        t.put("signnature", "");
        t.put("is_pass", "1");
        t.put("reason", "");
        t.put("key", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        t.put("add_time", StubServer.now());
        s.table("marketing_template").add(t);
        return StubServer.array(Arrays.asList(view(r, t)));
    }

    private Object editMarketing(Req r) {
        JSONObject t = find(r, "marketing_template", r.get("id"));
        review(r.get("content"));
        t.put("content", r.get("content"));
        return StubServer.array(Arrays.asList(view(r, t)));
    }

    /** list: [{id, sort}]; tag "txt" sorts the SMS templates, else the text voice templates. */
    private Object sort(Req r) {
        String table = r.get("tag").equals("txt") ? "sms_template" : "voice_tpl";
        for (Object o : JSON.parseArray(r.get("list"))) {
            JSONObject d = (JSONObject) o;
            find(r, table, d.getString("id")).put("sort", d.getString("sort"));
        }
        return "排序成功";
    }

    /** The station's name as a signature, then those the user's templates carry. */
    private Object signatures(Req r) {
        Set<String> out = new LinkedHashSet<>();
        String name = r.user.getString("station_name");
        if (name != null && !name.isEmpty()) out.add("【" + name + "】");
        for (JSONObject t : mine(r, "sms_template")) {
            String g = t.getString("signnature");
            if (g != null && !g.isEmpty()) out.add(g);
        }
        return new JSONArray(new ArrayList<Object>(out));
    }

    // ---- voice templates: stype 0 a text read out, 1 a recording (contents: the recording)

    private Object voiceTemplates(Req r) {
        List<JSONObject> rows = mine(r, "voice_tpl");
        rows.sort((a, b) -> Integer.compare(b.getIntValue("sort"), a.getIntValue("sort")));
        return StubServer.array(rows);
    }

    /**
     * p2: the stype; a recording must hold data; a text is reviewed for bad words at once, as the
     * SMS templates are.
     */
    private Object addVoice(Req r) {
        if ("1".equals(r.get("p2")) && r.get("content").isEmpty()) throw new Reply(-1, "录音文件为空");
        review(r.get("content"));
        JSONObject t = new JSONObject(true);
        t.put("id", Integer.parseInt(s.newId()));
        t.put("user", r.owner());
        t.put("stype", "1".equals(r.get("p2")) ? 1 : 0);
        t.put("title", r.get("name"));
        t.put("contents", r.get("content"));
        t.put("total_num", r.get("duration").matches("\\d+") ? Long.parseLong(r.get("duration")) : 0);
        t.put("is_pass", 1);
        t.put("reason", "");
        t.put("voicekey", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        t.put("admin_name", r.owner());
        t.put("sort", "0");
        t.put("add_time", StubServer.now());
        s.table("voice_tpl").add(t);
        return t;
    }

    private Object editVoice(Req r) {
        JSONObject t = find(r, "voice_tpl", r.get("id"));
        review(r.get("content"));
        t.put("title", r.get("name"));
        t.put("contents", r.get("content"));
        return t;
    }

    // ---- notices

    /**
     * The numbers of a list sent as JSON (objects with mobile and num or orderid, or strings) or
     * as text, each as "mobile" or "mobile-code".
     */
    static List<String> numbers(String v) {
        List<String> out = new ArrayList<>();
        if (v.trim().startsWith("[")) {
            for (Object o : JSON.parseArray(v)) {
                String m = o instanceof JSONObject ? ((JSONObject) o).getString("mobile") : String.valueOf(o);
                if (m == null || m.trim().isEmpty()) continue;
                String code = o instanceof JSONObject ? ((JSONObject) o).getString("num") : null;
                if ((code == null || code.isEmpty()) && o instanceof JSONObject) code = ((JSONObject) o).getString("orderid");
                out.add(code == null || code.isEmpty() ? m.trim() : m.trim() + "-" + code);
            }
        } else {
            for (String m : v.split("[,;\\s]+")) if (!m.isEmpty()) out.add(m);
        }
        return out;
    }

    /** The text of the voice template sent (a recorded one by its title). */
    private String voice(Req r, String key) {
        for (JSONObject t : mine(r, "voice_tpl")) {
            if (t.getString("id").equals(r.get(key))) {
                return t.getIntValue("stype") == 1 ? t.getString("title") : t.getString("contents");
            }
        }
        return "";
    }

    private String marketing(Req r) {
        for (JSONObject t : mine(r, "marketing_template")) {
            if (t.getString("id").equals(r.get("templateId"))) return t.getString("content");
        }
        return "";
    }

    /**
     * Stores a notice (a batch, which the send records and the statistics read; type "marketing"
     * marks those of the marketing screen): its numbers as
     * "mobile[-code]" items joined by commas, the content, the send time (empty: at once), p6 ("1": a problem-parcel call).
     */
    private Object notice(Req r, String table, String type, String numbersKey, String content, String tplKey, String timeKey) {
        List<String> nums = numbers(r.get(numbersKey));
        if (nums.isEmpty()) throw new Reply(-1, "没有要发送的号码");
        if (r.get(tplKey).isEmpty()) throw new Reply(-1, "请选择模板");
        JSONObject n = new JSONObject(true);
        n.put("id", s.newId());
        n.put("user", r.owner());
        n.put("mobiles", String.join(",", nums));
        n.put("content", content);
        n.put("template_id", r.get(tplKey));
        n.put("send_time", timeKey.isEmpty() ? "" : r.get(timeKey));
        n.put("sendMode", r.get("sendMode"));
        n.put("device_id", r.get("deviceId"));
        n.put("p6", r.get("p6"));
        if (!type.isEmpty()) n.put("type", type);
        n.put("add_time", StubServer.now());
        s.table(table).add(n);
        return "提交成功";
    }

    /** The marketing notices as the history lists them, newest first. */
    private Object marketingSent(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : mine(r, "sms_record")) {
            if (!"marketing".equals(n.getString("type"))) continue;
            int num = numbers(n.getString("mobiles")).size();
            String c = n.getString("content") == null ? "" : n.getString("content");
            JSONObject o = new JSONObject(true);
            o.put("id", n.getString("id"));
            o.put("send_type", "营销短信");
            o.put("send_num", String.valueOf(num));
            o.put("fee_num", String.valueOf(num * (c.length() <= 70 ? 1 : (c.length() - 70 + 66) / 67 + 1)));
            o.put("add_time", n.getString("add_time"));
            o.put("contents", c);
            o.put("is_clock", "0");
            o.put("clock_time", "");
            o.put("status", "1");
            rows.add(o);
        }
        return StubServer.array(rows);
    }

    // ---- the number-entry list's copy and the customers' cloud copy

    /** json: the entered rows [{id, mobile, ...}]; kept a row each by the device's own id. */
    private Object syncMobiles(Req r) {
        for (Object o : JSON.parseArray(r.get("json"))) {
            JSONObject m = (JSONObject) o;
            JSONObject row = new JSONObject(true);
            row.putAll(m);
            row.put("local_id", m.getString("id"));
            row.put("id", s.newId());
            row.put("user", r.owner());
            row.put("device_id", r.get("deviceId"));
            row.put("add_time", StubServer.now());
            s.table("mobile_sync").add(row);
        }
        return "上传成功";
    }

    /** json: one entered row {id, mobile, ...} changed on the device md: its copy takes the new values. */
    private Object editList(Req r) {
        JSONObject m = JSON.parseObject(r.get("json"));
        for (JSONObject row : mine(r, "mobile_sync")) {
            if (!r.get("md").equals(row.getString("device_id")) || !m.getString("id").equals(row.getString("local_id"))) continue;
            for (String k : m.keySet()) if (!k.equals("id")) row.put(k, m.get(k));
            return "修改成功";
        }
        throw new Reply(-1, "记录不存在");
    }

    private Object deleteMobiles(Req r) {
        List<String> ids = Arrays.asList(r.get("ids").split(","));
        s.table("mobile_sync").removeIf(m -> r.owner().equals(m.getString("user"))
                && r.get("deviceId").equals(m.getString("device_id")) && ids.contains(m.getString("local_id")));
        return "删除成功";
    }

    /** The changed customers [{name, mobile, addr, note, type}] become changes numbered on. */
    private Object upload(Req r, String key) {
        for (Object o : JSON.parseArray(r.get(key))) {
            JSONObject c = (JSONObject) o;
            JSONObject ch = new JSONObject(true);
            ch.put("vid", s.newId());
            ch.put("user", r.owner());
            ch.put("device_id", r.get("androidId"));
            ch.put("man", c.getString("name") == null ? "" : c.getString("name"));
            ch.put("mobile", c.getString("mobile"));
            ch.put("addr", c.getString("addr") == null ? "" : c.getString("addr"));
            ch.put("note", c.getString("note") == null ? "" : c.getString("note"));
            ch.put("type", "2".equals(c.getString("type")) ? 2 : 1);
            s.table("contact_change").add(ch);
        }
        return "上传成功";
    }

    /**
     * The changes after vid that other devices made, oldest first, a page at a time:
     * {vid: the last one answered, data, total: the count answered}.
     */
    private Object download(Req r, String vidKey, String deviceKey) {
        long after = r.get(vidKey).matches("\\d+") ? Long.parseLong(r.get(vidKey)) : 0;
        JSONArray data = new JSONArray();
        String vid = r.get(vidKey);
        for (JSONObject c : s.table("contact_change")) {
            if (data.size() == CLOUD_PAGE) break;
            if (!r.owner().equals(c.getString("user")) || c.getLongValue("vid") <= after
                    || r.get(deviceKey).equals(c.getString("device_id"))) continue;
            JSONObject d = new JSONObject(true);
            for (String k : new String[]{"addr", "man", "mobile", "note", "type"}) d.put(k, c.get(k));
            data.add(d);
            vid = c.getString("vid");
        }
        JSONObject o = new JSONObject(true);
        o.put("vid", vid);
        o.put("data", data);
        o.put("total", data.size());
        return o;
    }

    // ---- the station's brands, the balance and the marketing recipients

    /**
     * The station's brands in the order added, as the number entry reads them: the brand's
     * number (mark: the record's own, else its id) and the company's name.
     */
    private Object shippers(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> t = s.table("shipper");
        for (JSONObject x : t) {
            if (!r.owner().equals(x.getString("user"))) continue;
            JSONObject o = new JSONObject(true);
            JSONObject company = s.find("express_company", "shipper_code", String.valueOf(x.getString("shipper_code")));
            o.put("id", x.getString("id"));
            o.put("shipper_code", x.getString("shipper_code"));
            o.put("shipper_name", x.getString("shipper_name") != null ? x.getString("shipper_name") : company == null ? "" : company.getString("shipper_name"));
            o.put("img", x.getString("img") != null ? x.getString("img") : company == null ? "" : company.getString("img"));
            o.put("sta_id", x.getString("sta_id") == null ? "" : x.getString("sta_id"));
            o.put("state", x.getString("state") == null ? "1" : x.getString("state"));
            o.put("mark", x.getString("mark") != null && x.getString("mark").matches("\\d+") ? x.getString("mark") : x.getString("id"));
            rows.add(o);
        }
        return StubServer.array(rows);
    }

    /** "2024-1-5" as "2024-01-05"; anything else as "". */
    static String day(String d) {
        String[] p = d.trim().split("-");
        if (p.length != 3 || !d.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return "";
        return p[0] + "-" + (p[1].length() == 1 ? "0" : "") + p[1] + "-" + (p[2].length() == 1 ? "0" : "") + p[2];
    }

    private Object fee(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("fee", r.user.getString("fee"));
        return o;
    }

    /**
     * The customers served at least serviceTimes times (parcels stocked in for their number)
     * between the dates from and to: [{mobile, tcount}], most served first.
     */
    private Object marketingTask(Req r) {
        int times = r.get("serviceTimes").matches("\\d+") ? Integer.parseInt(r.get("serviceTimes")) : 1;
        String from = day(r.get("from")), to = day(r.get("to"));
        Map<String, Integer> count = new LinkedHashMap<>();
        for (JSONObject p : mine(r, "stock")) {
            String day = p.getString("add_time") == null ? "" : p.getString("add_time").substring(0, 10);
            String m = p.getString("mobile");
            if (m == null || m.isEmpty() || !from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            count.merge(m, 1, Integer::sum);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : count.entrySet()) {
            if (e.getValue() < times) continue;
            JSONObject o = new JSONObject(true);
            o.put("mobile", e.getKey());
            o.put("tcount", String.valueOf(e.getValue()));
            rows.add(o);
        }
        rows.sort((a, b) -> Integer.compare(b.getIntValue("tcount"), a.getIntValue("tcount")));
        return StubServer.array(rows);
    }
}
