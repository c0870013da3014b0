// Stand-in for the app's backend: the print endpoints, answered from the order records.
package com.zalvenor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.function.Function;

class PrintHandlers {

    private final StubServer s;

    private PrintHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        PrintHandlers x = new PrintHandlers(s);
        h.put("printWaybillOrder", x::printWaybillOrder);
        h.put("getStampNum", x::stampNum);
    }

    /**
     * A print job for the template page: {documentID, contents: [{data, templateURL}]}, the
     * template the "page" record of that name, served by this server.
     */
    static JSONObject job(StubServer s, String id, JSONObject data, String template) {
        JSONObject item = new JSONObject(true);
        item.put("data", data);
        item.put("templateURL", "http://127.0.0.1:" + s.port + "/page/" + template);
        JSONArray contents = new JSONArray();
        contents.add(item);
        JSONObject job = new JSONObject(true);
        job.put("documentID", id);
        job.put("contents", contents);
        return job;
    }

    /**
     * Issues the station its next postal stamp number (YM, the station's id, a 4-digit count) and
     * answers it as a print job of the stamp template (stamp_tpl) for the template page.
     */
    private Object stampNum(Req r) {
        int n = 1;
        for (JSONObject x : s.table("stamp_issued")) if (r.owner().equals(x.getString("user"))) n++;
        String num = String.format("YM%s%04d", r.user.getString("id"), n);
        JSONObject rec = new JSONObject(true);
        rec.put("id", s.newId());
        rec.put("user", r.owner());
        rec.put("stamp_num", num);
        rec.put("add_time", StubServer.now());
        s.table("stamp_issued").add(rec);
        JSONObject data = new JSONObject(true);
        data.put("waybillCode", num);
        data.put("stamp_num", num);
        data.put("station_name", r.user.getString("station_name"));
        data.put("mobile", r.user.getString("mobile"));
        data.put("attribute", "2");
        JSONArray out = new JSONArray();
        out.add(job(s, num, data, "stamp_tpl"));
        return out;
    }

    /**
     * A scanned postal stamp (result): the order it is bound to (stamp_num, or its waybill number)
     * becomes a print job, printer commands (CPCL, URL-encoded) for the printer named in address,
     * answered with code 9: [{cmd_content, cmd_encoding, data: {sender: {name, mobile}}}]. The order
     * is marked printed.
     */
    private Object printWaybillOrder(Req r) {
        String code = r.get("result");
        JSONObject o = null;
        for (JSONObject x : s.table("order")) {
            if (r.owner().equals(x.getString("user")) && !code.isEmpty()
                    && (code.equals(x.getString("stamp_num")) || code.equals(x.getString("logistic_code")))) o = x;
        }
        if (o == null) throw new Reply(-1, "邮码未绑定订单：" + code);
        String cpcl = "! 0 200 200 600 1\r\n"
                + "TEXT 4 0 20 20 " + o.getString("shipper_name") + " " + o.getString("logistic_code") + "\r\n"
                + "TEXT 3 0 20 100 " + o.getString("receive_name") + " " + o.getString("receive_phone") + "\r\n"
                + "TEXT 3 0 20 150 " + o.getString("receive_address") + "\r\n"
                + "TEXT 3 0 20 250 " + o.getString("send_name") + " " + o.getString("send_phone") + "\r\n"
                + "BARCODE 128 1 1 80 20 320 " + code + "\r\n"
                + "PRINT\r\n";
        JSONObject sender = new JSONObject(true);
        sender.put("name", o.getString("send_name"));
        sender.put("mobile", o.getString("send_phone"));
        JSONObject data = new JSONObject(true);
        data.put("sender", sender);
        JSONObject job = new JSONObject(true);
        try {
            job.put("cmd_content", URLEncoder.encode(cpcl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        job.put("cmd_encoding", "urlencode");
        job.put("data", data);
        o.put("state", "2");
        o.put("print_time", StubServer.now());
        o.put("printer", r.get("address"));
        JSONArray out = new JSONArray();
        out.add(job);
        throw new Reply(9, out);
    }
}
