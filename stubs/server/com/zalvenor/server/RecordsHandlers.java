// Stand-in for the app's backend: the send records, per-number results, voice call records and
// SMS replies, computed from the send batches that submitSms/sendSms/submitVoice stored.
package com.zalvenor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Raw;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A batch (sms_record / voice_record) keeps what was sent: mobiles (a JSON list of
 * {mobile, num|orderid} or "mobile-code" items split by , or ;), content, send_time (empty: at
 * once). Its numbers become result rows with ids "batch_i" (calls: batch * 1000 + i, as the
 * screens read a call's id as a number): a number not of 11 digits starting
 * with 1, or on the user's blacklist, fails (SMS status 1, call status 0); a number of a batch
 * whose send time is still ahead has no result yet (SMS status 3); the others succeed.
 */
class RecordsHandlers {
    static final int SEND_PAGE = 5;

    private final StubServer s;

    private RecordsHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        RecordsHandlers r = new RecordsHandlers(s);
        h.put("getSendList", r::sendList);
        h.put("cancelSmsClock", r::cancelClock);
        h.put("changeSmsClock", r::changeClock);
        h.put("getSmsDetailList", r::detailList);
        h.put("querySmsList", r::smsList);
        h.put("querySmsMore", r::smsMore);
        h.put("getVoiceDetail", r::voiceDetail);
        h.put("queryVoiceDetail", r::voiceQuery);
        h.put("queryVoiceMore", r::voiceMore);
        h.put("getSmsReplyList", r::replyList);
    }

    // ---- batches

    private List<JSONObject> batches(Req r, String table) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> t = s.table(table);
        for (int i = t.size() - 1; i >= 0; i--) {
            if (r.owner().equals(t.get(i).getString("user"))) out.add(t.get(i));
        }
        return out;
    }

    private static String sendTime(JSONObject b) {
        String t = b.getString("send_time");
        return t == null || t.isEmpty() ? b.getString("add_time") : t;
    }

    private static boolean scheduled(JSONObject b) {
        String t = b.getString("send_time");
        return t != null && !t.isEmpty();
    }

    /** Scheduled and not yet due (the screens send the time unpadded: "2024-3-5 9:5:00"). */
    private static boolean pending(JSONObject b) {
        Date due = parse(sendTime(b), "yyyy-M-d H:m:s");
        return scheduled(b) && due != null && due.after(new Date());
    }

    /** {mobile, code} of each number of the batch. */
    private static List<String[]> numbers(JSONObject b) {
        List<String[]> out = new ArrayList<>();
        String m = b.getString("mobiles");
        if (m == null || m.trim().isEmpty()) return out;
        m = m.trim();
        if (m.startsWith("[")) {
            for (Object o : JSON.parseArray(m)) {
                if (o instanceof JSONObject) {
                    JSONObject x = (JSONObject) o;
                    String code = x.getString("num");
                    if (code == null || code.isEmpty()) code = x.getString("orderid");
                    out.add(new String[]{x.getString("mobile"), code == null ? "" : code});
                } else {
                    out.add(new String[]{String.valueOf(o), ""});
                }
            }
            return out;
        }
        for (String p : m.split("[,;]")) {
            if (p.trim().isEmpty()) continue;
            int d = p.indexOf('-');
            out.add(d < 0 ? new String[]{p.trim(), ""} : new String[]{p.substring(0, d).trim(), p.substring(d + 1).trim()});
        }
        return out;
    }

    private boolean fails(Req r, String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return true;
        for (JSONObject x : s.table("blacklist")) {
            if (StubServer.owned(x, r) && mobile.equals(x.getString("num"))) return true;
        }
        return false;
    }

    private static String content(JSONObject b) {
        String c = b.getString("content");
        return c == null ? "" : c;
    }

    /** What the send-list shows of one batch. */
    private JSONObject summary(JSONObject b) {
        int n = numbers(b).size();
        int parts = Math.max(1, (content(b).length() + 69) / 70);
        JSONObject o = new JSONObject(true);
        o.put("id", b.getString("id"));
        o.put("send_type", "2".equals(b.getString("sendMode")) ? "2" : "1");
        o.put("send_num", String.valueOf(n));
        o.put("fee_num", String.valueOf(n * parts));
        o.put("is_clock", scheduled(b) ? "2" : "1");
        o.put("clock_time", scheduled(b) ? b.getString("send_time") : "");
        o.put("contents", content(b));
        o.put("status", pending(b) ? "1" : "0");
        o.put("add_time", b.getString("add_time"));
        return o;
    }

    /**
     * Both callers' shapes: return_info the SMS batches of the page (5 a page, the send list; an
     * empty page is [], as "" would clear what the list shows), info the payments received by day
     * (the collection list, see WalletHandlers.receipts).
     */
    private Object sendList(Req r) {
        List<JSONObject> all = batches(r, "sms_record");
        int page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        JSONArray list = new JSONArray();
        for (JSONObject b : StubServer.page(all, page, SEND_PAGE)) {
            list.add(summary(b));
        }
        JSONObject o = new JSONObject(true);
        o.put("code", 0);
        o.put("info", WalletHandlers.receipts(s, r));
        o.put("return_code", 0);
        o.put("return_info", list);
        return new Raw(o);
    }

    private JSONObject pendingBatch(Req r, String id) {
        for (JSONObject b : batches(r, "sms_record")) {
            if (b.getString("id").equals(id)) {
                if (!pending(b)) throw new Reply(-1, "该短信已发送，不能修改");
                return b;
            }
        }
        throw new Reply(-1, "记录不存在");
    }

    private Object cancelClock(Req r) {
        s.table("sms_record").remove(pendingBatch(r, r.get("send_id")));
        return "取消成功";
    }

    private Object changeClock(Req r) {
        JSONObject b = pendingBatch(r, r.get("sendId"));
        Date d = parse(r.get("nowDatetime"), "yyyy-M-d H:m:s");
        if (d == null) throw new Reply(-1, "定时时间格式错误");
        String t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        if (t.compareTo(StubServer.now()) <= 0) throw new Reply(-1, "定时时间小于当前时间");
        b.put("send_time", t);
        return "修改成功";
    }

    // ---- per-number SMS results

    private List<JSONObject> smsRows(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : batches(r, "sms_record")) {
            List<String[]> nums = numbers(b);
            for (int i = 0; i < nums.size(); i++) {
                JSONObject o = new JSONObject(true);
                o.put("id", b.getString("id") + "_" + i);
                o.put("send_id", b.getString("id"));
                o.put("mobile", nums.get(i)[0]);
                o.put("sms_code", nums.get(i)[1]);
                o.put("status", fails(r, nums.get(i)[0]) ? "1" : pending(b) ? "3" : "0");
                o.put("other_status", "");
                o.put("callstate", "");
                o.put("send_time", sendTime(b));
                o.put("content", content(b));
                o.put("admin_name", r.owner());
                out.add(o);
            }
        }
        return out;
    }

    /** status: 2 all, 4 the failed and the unreturned, "" the WeChat successes; else that status. */
    private static boolean statusMatches(String want, JSONObject o) {
        String st = o.getString("status");
        if (want.equals("2")) return true;
        if (want.equals("4")) return st.equals("1") || st.equals("3");
        if (want.isEmpty()) return "1".equals(o.getString("other_status"));
        return want.equals(st);
    }

    private static boolean has(String field, String want) {
        return want.isEmpty() || field != null && field.contains(want);
    }

    private static Object answer(List<JSONObject> rows) {
        return rows.isEmpty() ? "" : StubServer.array(rows);
    }

    private Object detailList(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : smsRows(r)) {
            if (o.getString("send_id").equals(r.get("sendId")) && statusMatches(r.get("_FLAG"), o)
                    && has(o.getString("mobile"), r.get("p4")) && has(o.getString("sms_code"), r.get("p5"))) rows.add(o);
        }
        return answer(rows);
    }

    private Object smsList(Req r) {
        Date from = parse(r.get("fromDate"), "yyyy-M-d");
        Date to = parse(r.get("toDate"), "yyyy-M-d");
        if (from == null || to == null) throw new Reply(-1, "日期格式错误");
        if (from.after(to)) throw new Reply(-1, "开始日期不能晚于结束日期");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : smsRows(r)) {
            if (inDays(o.getString("send_time"), from, to) && statusMatches(r.get("smsstatus"), o)
                    && has(o.getString("mobile"), r.get("keywordValue")) && has(o.getString("sms_code"), r.get("sqlTail"))) rows.add(o);
        }
        return answer(rows);
    }

    private Object smsMore(Req r) {
        for (JSONObject o : smsRows(r)) {
            if (o.getString("id").equals(r.get("details"))) return o;
        }
        throw new Reply(-1, "记录不存在");
    }

    // ---- voice call results

    private List<JSONObject> voiceRows(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : batches(r, "voice_record")) {
            JSONObject tpl = s.find("voice_tpl", "id", String.valueOf(b.getString("template_id")));
            List<String[]> nums = numbers(b);
            for (int i = 0; i < nums.size(); i++) {
                boolean ok = !fails(r, nums.get(i)[0]) && !pending(b);
                JSONObject o = new JSONObject(true);
                o.put("id", String.valueOf(b.getIntValue("id") * 1000 + i));
                o.put("mobile", nums.get(i)[0]);
                o.put("voice_num", nums.get(i)[1]);
                o.put("title", tpl == null ? "" : tpl.getString("title"));
                o.put("content", tpl == null ? "" : tpl.getString("contents"));
                o.put("status", ok ? "1" : "0");
                o.put("user_key", "");
                o.put("callduration", ok && tpl != null ? String.valueOf(seconds(tpl)) : "0");
                o.put("callstate", "");
                o.put("total_num", tpl == null ? "0" : tpl.getString("total_num"));
                o.put("add_time", sendTime(b));
                o.put("admin_name", r.owner());
                o.put("problem", "1".equals(b.getString("p6")) ? "1" : "0");
                out.add(o);
            }
        }
        return out;
    }

    /** A call's length in seconds: a recording's (total_num, in ms), a text's read out at 4 characters a second. */
    private static long seconds(JSONObject tpl) {
        return tpl.getIntValue("stype") == 1 ? (tpl.getLongValue("total_num") + 999) / 1000 : (tpl.getString("contents").length() + 3) / 4;
    }

    /**
     * status 2 all, else that status; searchdate a day (yyyy-M-d) or a count of days back from
     * today; p6 "1" the problem-parcel calls, "0" the others.
     */
    private Object voiceDetail(Req r) {
        String day = r.get("searchdate");
        Date from;
        Date to;
        if (day.matches("\\d{1,3}")) {
            Calendar c = Calendar.getInstance();
            to = parse(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), "yyyy-M-d");
            c.add(Calendar.DAY_OF_MONTH, 1 - Integer.parseInt(day));
            from = parse(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), "yyyy-M-d");
        } else {
            from = to = parse(day, "yyyy-M-d");
            if (from == null) throw new Reply(-1, "日期格式错误");
        }
        String want = r.get("status");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : voiceRows(r)) {
            if (inDays(o.getString("add_time"), from, to) && (want.equals("2") || want.isEmpty() || want.equals(o.getString("status")))
                    && (r.get("p6").isEmpty() || r.get("p6").equals(o.getString("problem")))
                    && has(o.getString("mobile"), r.get("mobile")) && has(o.getString("voice_num"), r.get("orderid"))) rows.add(o);
        }
        return answer(rows);
    }

    private Object voiceQuery(Req r) {
        Date from = parse(r.get("start_date"), "yyyy-M-d");
        Date to = parse(r.get("end_date"), "yyyy-M-d");
        if (from == null || to == null) throw new Reply(-1, "日期格式错误");
        if (from.after(to)) throw new Reply(-1, "开始日期不能晚于结束日期");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : voiceRows(r)) {
            if (inDays(o.getString("add_time"), from, to) && has(o.getString("mobile"), r.get("mobile"))
                    && has(o.getString("voice_num"), r.get("order_id"))) rows.add(o);
        }
        return answer(rows);
    }

    private Object voiceMore(Req r) {
        for (JSONObject o : voiceRows(r)) {
            if (o.getString("id").equals(r.get("id"))) return o;
        }
        throw new Reply(-1, "记录不存在");
    }

    // ---- replies of customers (sms_reply: mobile, sms_code, contents, add_time)

    private Object replyList(Req r) {
        Date day = parse(r.get("date"), "yyyy-M-d");
        if (day == null) throw new Reply(-1, "日期格式错误");
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> t = s.table("sms_reply");
        for (int i = t.size() - 1; i >= 0; i--) {
            JSONObject o = t.get(i);
            if (StubServer.owned(o, r) && inDays(o.getString("add_time"), day, day) && has(o.getString("mobile"), r.get("mobile"))
                    && has(o.getString("sms_code"), r.get("orderId"))) rows.add(o);
        }
        return answer(rows);
    }

    // ---- dates

    private static Date parse(String v, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return v == null ? null : f.parse(v.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The time's day lies from `from` to `to`, both whole days. */
    private static boolean inDays(String time, Date from, Date to) {
        Date d = time == null || time.length() < 10 ? null : parse(time.substring(0, 10), "yyyy-M-d");
        return d != null && !d.before(from) && !d.after(to);
    }
}
