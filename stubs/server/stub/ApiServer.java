/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers every call of the app's API (and its two picture paths and the update download) by
 * path, whatever host the request names. The app reaches it as the JVM's HTTP proxy. It loads
 * data.json at each start and keeps what the app changes in memory.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class ApiServer {

    public static final int PORT = Integer.getInteger("http.proxyPort", 18082);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** smsId -> {mobile, code}: the codes that sendValidCode made. */
    public static final Map<String, String[]> sms = new HashMap<>();
    private static HttpServer server;
    private static JSONObject data;
    private static int nextId;

    /** Starts the server once, and (re)loads its data on every call. */
    public static synchronized void start() throws IOException, JSONException {
        data = new JSONObject(new String(read("data.json"), StandardCharsets.UTF_8));
        sms.clear();
        nextId = 1;
        for (String table : new String[]{"barcodes", "boxcodes", "money", "withdraws"}) {
            JSONArray rows = data.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                seed(table, rows.getJSONObject(i));
            }
        }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", ApiServer::handle);
            server.start();
        }
    }

    /** The data as the server holds it now. */
    public static JSONObject data() {
        return data;
    }

    // gives a row of data.json its id, date and the fields taken from its guide and product
    private static void seed(String table, JSONObject row) throws JSONException {
        int monthsAgo = row.getInt("months_ago");
        LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(monthsAgo);
        String time = month.withDayOfMonth(monthsAgo == 0 ? 1 : 28).atTime(9, 0).plusMinutes(nextId).format(TIME);
        JSONObject guide = find("guides", "guide_id", row.getLong("guide_id"));
        switch (table) {
            case "money":
                row.put("guide_money_id", nextId++).put("create_time", time).put("year", month.getYear())
                        .put("month", month.getMonthValue());
                return;
            case "withdraws":
                row.put("withdraw_id", nextId++).put("create_time", time).put("guide_name", guide.getString("name"))
                        .put("bank_name", guide.getString("bank_name")).put("bank_number", guide.getString("bank_number"));
                if ("已支付".equals(row.getString("status"))) {
                    row.put("pay_date", time.substring(0, 10));
                }
                return;
            default:
                JSONObject product = data.getJSONArray("products").getJSONObject(row.getInt("product"));
                copy(product, row, "box_barcode", "product_name", "batch_number");
                row.put("sale_id", nextId++).put("create_time", time)
                        .put("address", find("customers", "customer_id", guide.getLong("customer_id")).getString("address"));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        int code = 200;
        byte[] out;
        synchronized (ApiServer.class) {
            try {
                if (path.startsWith("/api/")) {
                    JSONObject in = new JSONObject();
                    if (body.length > 0) {
                        in = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    }
                    String query = exchange.getRequestURI().getRawQuery();
                    for (String pair : query == null ? new String[0] : query.split("&")) {
                        String[] kv = pair.split("=", 2);
                        in.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
                    }
                    JSONObject answer = api(path.substring(5), in);
                    out = answer == null ? null : toJson(answer).getBytes(StandardCharsets.UTF_8);
                } else if (path.matches("/(customer_images|guide_images|download)/[\\w.]+")) {
                    out = read(path.substring(path.lastIndexOf('/') + 1));
                } else {
                    out = null;
                }
            } catch (JSONException e) {
                out = null;
            }
        }
        if (out == null) {
            code = 404;
            out = ("no such call: " + path).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject api(String call, JSONObject in) throws JSONException {
        switch (call) {
            case "guide/isMobileValid": {
                JSONObject guide = find("guides", "mobile", in.getString("mobile"));
                if (guide == null) {
                    return answer(false, "该手机号码未登记", 0);
                }
                return guide.getBoolean("verified") ? answer(true, "", 1) : answer(false, "请获取短信验证码登录", 1);
            }
            case "guide/sendValidCode": {
                String smsId = String.valueOf(nextId++);
                String code = String.format("%06d", new Random().nextInt(1000000));
                sms.put(smsId, new String[]{in.getString("mobile"), code});
                System.out.println("SMS to " + in.getString("mobile") + ": " + code);
                return answer(true, "验证码已发送", smsId);
            }
            case "guide/login": {
                JSONObject guide = find("guides", "mobile", in.optString("mobile"));
                if (guide == null) {
                    return answer(false, "该手机号码未登记", null);
                }
                if (!guide.getBoolean("verified")) {
                    String[] sent = sms.get(in.optString("smsId"));
                    if (sent == null || !sent[0].equals(guide.getString("mobile")) || !sent[1].equals(in.optString("validCode"))) {
                        return answer(false, "验证码错误", null);
                    }
                    guide.put("verified", true);
                }
                guide.put("imei", in.optString("imei"));
                JSONObject customer = find("customers", "customer_id", guide.getLong("customer_id"));
                JSONObject profile = copy(guide, new JSONObject(), "guide_id", "name", "customer_id", "guide_type",
                        "idcard", "mobile", "bank_number", "belonger_id", "status");
                copy(customer, profile, "image_path");
                return answer(true, "登录成功", profile.put("customer_name", customer.getString("name"))
                        .put("customer_type", customer.getInt("type")));
            }
            case "guide/queryGuideById": {
                JSONObject guide = find("guides", "guide_id", in.getLong("guideId"));
                JSONObject info = copy(guide, new JSONObject(), "name", "gender", "mobile", "idcard", "idcard_image",
                        "bank_name", "bank_number", "bank_image", "unique_id", "status");
                return answer(true, "", info.put("type_name", guide.getString("guide_type")).put("customer_name",
                        find("customers", "customer_id", guide.getLong("customer_id")).getString("name")));
            }
            case "user/queryMobileById":
                return answer(true, "", copy(find("users", "user_id", in.getLong("userId")), new JSONObject(), "mobile", "name"));
            case "guideWithdraw/countBarcodeByGuideId": {
                JSONObject counts = new JSONObject();
                String[] names = {"audit", "valid", "invalid"};
                for (int status = 1; status <= 3; status++) {
                    for (String table : new String[]{"barcodes", "boxcodes"}) {
                        counts.put(names[status - 1] + "_" + table.substring(0, 7), rows(table, in, status, thisMonth()).size());
                    }
                }
                return answer(true, "", counts);
            }
            case "guideWithdraw/queryTerminalTaskByTerminalId": {
                JSONObject customer = find("customers", "customer_id", in.getLong("terminalId"));
                JSONObject task = copy(customer, new JSONObject(), "name", "address", "month_task", "money", "type",
                        "longitude", "latitude", "unallowed");
                return answer(true, "", task.put("customer_type", customer.getString("type_name")));
            }
            case "guideWithdraw/addBarcode":
                return addBarcode(in);
            case "guideWithdraw/queryBarcodeByPaging":
                return page(rows("barcodes", in, in.getInt("status"), thisMonth()), in);
            case "guideWithdraw/queryHistoryBarcodeByPaging": {
                String begin = in.getString("beginDate");
                String end = in.getString("endDate");
                return page(rows("barcodes", in, in.getInt("status"), row -> {
                    String day = row.optString("create_time").substring(0, 10);
                    return day.compareTo(begin) >= 0 && day.compareTo(end) <= 0;
                }), in);
            }
            case "guideWithdraw/queryBoxcodeByPaging":
                return page(rows("boxcodes", in, in.getInt("status"), row -> true), in);
            case "guideWithdraw/countMoneyByGuideId": {
                JSONObject sums = new JSONObject();
                for (String state : new String[]{"current_month", "extractable", "extracted", "unextractable"}) {
                    sums.put(state + "_money", sum(in.getLong("guideId"), state));
                }
                return answer(true, "", sums);
            }
            case "guideWithdraw/addGuideWithdraw":
                return addWithdraw(in);
            case "guideWithdraw/queryHistoryMoneyByPaging": {
                List<JSONObject> rows = rows("money", in, 0, row -> true);
                for (JSONObject row : rows) {
                    row.put("status", stateName(row.getString("state")));
                }
                return page(rows, in);
            }
            case "guideWithdraw/queryWithdrawByPaging":
                return page(rows("withdraws", in, 0, row -> true), in);
            case "appVersion/queryNewestVersion":
                return answer(true, "", data.getJSONObject("version"));
            default:
                return null;
        }
    }

    private static JSONObject addBarcode(JSONObject in) throws JSONException {
        String[] codes = in.getString("barcodes").split(",");
        List<JSONObject> products = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].isEmpty()) {
                continue;
            }
            JSONObject product = find("products", "barcode", codes[i]);
            if (find("barcodes", "barcode", codes[i]) != null) {
                return answer(false, "第" + (i + 1) + "个码" + codes[i] + "已经上传过", null);
            }
            if (product == null) {
                return answer(false, "第" + (i + 1) + "个码" + codes[i] + "不是有效的产品码", null);
            }
            products.add(product);
        }
        JSONObject customer = find("customers", "customer_id", in.getLong("customerId"));
        long metres = Math.round(distance(customer.getDouble("longitude"), customer.getDouble("latitude"),
                in.getDouble("longitude"), in.getDouble("latitude")));
        for (JSONObject product : products) {
            JSONObject row = copy(product, new JSONObject(), "barcode", "box_barcode", "product_name", "batch_number");
            data.getJSONArray("barcodes").put(row.put("sale_id", nextId++).put("guide_id", in.getLong("guideId"))
                    .put("address", in.getString("address")).put("location", metres)
                    .put("create_time", LocalDateTime.now().format(TIME)).put("status", 1));
        }
        return answer(true, "上传成功", null);
    }

    private static JSONObject addWithdraw(JSONObject in) throws JSONException {
        long guideId = in.getLong("guideId");
        double extractable = sum(guideId, "extractable");
        if (extractable <= 0 || Math.abs(in.getDouble("extractableMoney") - extractable) > 0.005) {
            return answer(false, "提现金额与可提现金额不符", null);
        }
        int quantity = 0;
        for (JSONObject row : rows("money", new JSONObject().put("guideId", guideId), 0, row -> true)) {
            if ("extractable".equals(row.getString("state"))) {
                row.put("state", "extracted");
                quantity++;
            }
        }
        JSONObject guide = find("guides", "guide_id", guideId);
        JSONObject row = copy(guide, new JSONObject(), "guide_id", "bank_name", "bank_number");
        data.getJSONArray("withdraws").put(row.put("withdraw_id", nextId++).put("guide_name", guide.getString("name"))
                .put("repay_times", 0).put("quantity", quantity).put("money", extractable)
                .put("create_time", LocalDateTime.now().format(TIME)).put("status", "待支付"));
        return answer(true, "提现申请已提交", null);
    }

    private static Predicate<JSONObject> thisMonth() {
        String month = LocalDate.now().toString().substring(0, 7);
        return row -> row.optString("create_time").startsWith(month);
    }

    // a guide's rows of a table, of one status (0: any), newest first
    private static List<JSONObject> rows(String table, JSONObject in, int status, Predicate<JSONObject> filter)
            throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = data.getJSONArray(table);
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject row = all.getJSONObject(i);
            if (row.getLong("guide_id") == in.getLong("guideId") && (status == 0 || row.getInt("status") == status)
                    && filter.test(row)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
        return rows;
    }

    private static JSONObject page(List<JSONObject> rows, JSONObject in) throws JSONException {
        int size = in.getInt("pageRow");
        int from = Math.min(rows.size(), (in.getInt("currentPage") - 1) * size);
        return answer(true, "", new JSONObject().put("totalRows", rows.size())
                .put("resultList", new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)))));
    }

    private static double sum(long guideId, String state) throws JSONException {
        double sum = 0;
        for (JSONObject row : rows("money", new JSONObject().put("guideId", guideId), 0, row -> true)) {
            String rowState = row.getString("state");
            if (rowState.equals(state) || "current_month".equals(state) && "current".equals(rowState)) {
                sum += row.getDouble("money");
            }
        }
        return Math.round(sum * 100) / 100.0;
    }

    private static String stateName(String state) {
        switch (state) {
            case "current":
                return "本月";
            case "extractable":
                return "可提现";
            case "extracted":
                return "已提现";
            default:
                return "未达标";
        }
    }

    /** The distance in metres between two points. */
    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
    }

    private static JSONObject find(String table, String key, Object value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    private static JSONObject answer(boolean success, String message, Object data) throws JSONException {
        return new JSONObject().put("success", success).put("message", message)
                .put("data", data == null ? JSONObject.NULL : data);
    }

    // JSON text in which a decimal keeps its point ("0.0"), as the app reads money as text
    private static String toJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            StringBuilder out = new StringBuilder("{");
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.append(JSONObject.quote(key)).append(':').append(toJson(((JSONObject) value).get(key)));
                out.append(keys.hasNext() ? "," : "");
            }
            return out.append('}').toString();
        }
        if (value instanceof JSONArray) {
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                out.append(i > 0 ? "," : "").append(toJson(((JSONArray) value).get(i)));
            }
            return out.append(']').toString();
        }
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    private static byte[] read(String resource) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(resource);
        return in == null ? null : read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
