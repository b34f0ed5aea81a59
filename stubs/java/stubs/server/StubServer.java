/*
 * Stand-in for the payment platform behind UrlConstant.URL_PAY / URL_BANK (the pmc and pmc-ac services:
 * bank cards, order detail, password check, pre-order, consume, order status, order lists) and for the
 * face server's live check (face/live), which can't be had here. Users, cards and orders live in memory,
 * read from the data file given at start. Run: java stubs.server.StubServer 8090 stubs/data.json
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class StubServer {
    HttpServer http;
    JSONObject data;
    int seq;

    public static StubServer start(int port, File dataFile) {
        StubServer s = new StubServer();
        try {
            s.data = JSON.parseObject(Files.readString(dataFile.toPath()));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("stub payment server at " + start(Integer.parseInt(args[0]), new File(args[1])).url());
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        JSONObject q = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Object out;
        try {
            out = path.equals("face/live") ? live(q) : new JSONObject().fluentPut("code", "0")
                    .fluentPut("message", "success").fluentPut("data", answer(path, q));
        } catch (RuntimeException e) {
            out = new JSONObject().fluentPut("code", "1").fluentPut("message", e.getMessage());
        }
        byte[] b = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    Object answer(String path, JSONObject q) {
        JSONObject u = null;
        for (Object o : data.getJSONArray("users")) {
            JSONObject x = (JSONObject) o;
            if (x.getString("sadicn").equals(q.getString("sadicn")) && x.getString("stpId").equals(q.getString("stpId"))
                    && x.getString("pdpcd").equals(q.getString("pdpcd"))) u = x;
        }
        if (u == null) throw new RuntimeException("用户不存在");
        JSONArray cards = list(u, "cards"), orders = list(u, "orders");
        JSONObject o;
        switch (path) {
            case "pmc-ac/api/pay/bankCard/list":
                return new JSONObject().fluentPut("records", cards);
            case "pmc-ac/api/pay/bankCard/del":
                cards.remove(must(cards, "bankCardId", q.getString("bankCardId"), "银行卡不存在"));
                return new JSONObject();
            case "pmc-ac/api/pay/bankCard/add":
                String no = q.getString("bankNo");
                if (no == null || no.length() < 6) throw new RuntimeException("卡号错误");
                if (find(cards, "bankNo", no) != null) throw new RuntimeException("该银行卡已绑定");
                JSONObject bins = data.getJSONObject("bins"), bin = bins == null ? null : bins.getJSONObject(no.substring(0, 6));
                o = bin == null ? new JSONObject().fluentPut("bankName", "银行卡").fluentPut("cardType", "D") : new JSONObject(bin);
                cards.add(o.fluentPut("bankCardId", "N" + ++seq).fluentPut("bankNo", no));
                return o;
            case "pmc/api/orddtl/query":
                return order(orders, q);
            case "pmc/api/local/check_hse_pwd":
                order(orders, q);
                byte[] in = u.getString("pwd").getBytes(StandardCharsets.UTF_8), h = new byte[32];
                SM3Digest d = new SM3Digest();
                d.update(in, 0, in.length);
                d.doFinal(h, 0);
                if (!Hex.toHexString(h).toUpperCase().equals(q.getString("pwd"))) throw new RuntimeException("支付密码错误");
                return new JSONObject();
            case "pmc/api/ord/pay":
                o = order(orders, q);
                o.put("setlSn", "SETL" + o.getString("payOrdId"));
                o.put("ownpaySn", "OWN" + o.getString("payOrdId"));
                o.put("ordStas", o.getDoubleValue("ownpayAmt") <= 0 ? "2" : "1");
                return new JSONObject().fluentPut("setlSn", o.get("setlSn")).fluentPut("ownpaySn", o.get("ownpaySn"));
            case "pmc-ac/api/pay/v3/trans/consume":
                must(cards, "bankCardId", q.getString("bankCardId"), "银行卡不存在");
                must(orders, "ownpaySn", q.getString("orderNo"), "订单不存在").put("ordStas", "2");
                return new JSONObject();
            case "pmc/api/ordstat/query":
                o = order(orders, q);
                JSONObject r = new JSONObject().fluentPut("ordStas", o.getString("ordStas"))
                        .fluentPut("extData", new JSONObject().fluentPut("rxDtl", o));
                if ("2".equals(o.getString("ordStas"))) o.put("ordStas", "6");
                return r;
            case "pmc/api/ord/unpaid_list":
            case "pmc/api/ord/setl_list":
                JSONArray a = new JSONArray();
                for (Object x : orders) {
                    String s = ((JSONObject) x).getString("ordStas");
                    if (("0".equals(s) || "1".equals(s)) == path.endsWith("unpaid_list")) a.add(x);
                }
                return a;
        }
        throw new RuntimeException("unknown path " + path);
    }

    static JSONArray list(JSONObject u, String key) {
        if (u.getJSONArray(key) == null) u.put(key, new JSONArray());
        return u.getJSONArray(key);
    }

    static JSONObject find(JSONArray a, String key, String value) {
        for (Object o : a) if (String.valueOf(((JSONObject) o).get(key)).equals(value)) return (JSONObject) o;
        return null;
    }

    static JSONObject must(JSONArray a, String key, String value, String error) {
        JSONObject o = find(a, key, value);
        if (o == null) throw new RuntimeException(error);
        return o;
    }

    static JSONObject order(JSONArray orders, JSONObject q) {
        return must(orders, "payOrdId", q.getString("payOrdId"), "订单不存在");
    }

    static JSONObject live(JSONObject q) {
        String[] img = String.valueOf(q.getString("img")).split("_", 2);
        String why = empty(q.getString("app_id")) || empty(q.getString("app_secret")) ? "app_id或app_secret为空"
                : img.length < 2 ? "img格式错误" : null;
        for (int i = 0; why == null && i < 2; i++) {
            String[] p = img[i].split(",", 2);
            try {
                if (p.length < 2 || p[1].isEmpty() || Base64.getMimeDecoder().decode(p[0]).length == 0) why = "第" + (i + 1) + "张人脸图片无效";
            } catch (IllegalArgumentException e) {
                why = "图片不是base64";
            }
        }
        return why == null ? new JSONObject().fluentPut("result", 0).fluentPut("info", "success").fluentPut("extInfo", 1)
                : new JSONObject().fluentPut("result", 1).fluentPut("info", why);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
