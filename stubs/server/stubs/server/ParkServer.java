// Stand-in for the app's server and WeChat's sign-in API, on a loopback port.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bratanor.liewei.core.SystemParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ParkServer implements HttpHandler {
    public static JSONObject sysDatas;
    public static JSONArray carports, users, wechatUsers;
    // WeChat access token to openid.
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static String base;

    public static synchronized String start() throws IOException {
        if (base == null) {
            load();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new ParkServer());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    // Reloads the data files, dropping a test's changes.
    public static synchronized void load() throws IOException {
        sysDatas = (JSONObject) JSON.parse(read("sys_datas.json"));
        // One carport a line, its fields named by the first line.
        String[] lines = new String(read("carports.csv"), StandardCharsets.UTF_8).split("\n");
        String[] names = lines[0].split(",");
        carports = new JSONArray();
        for (int i = 1; i < lines.length; i++) {
            String[] values = lines[i].split(",");
            JSONObject carport = new JSONObject(true);
            for (int field = 0; field < names.length; field++) {
                carport.put(names[field], values[field]);
            }
            carports.add(carport);
        }
        users = (JSONArray) JSON.parse(read("users.json"));
        wechatUsers = (JSONArray) JSON.parse(read("wechat_users.json"));
        tokens.clear();
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = ParkServer.class.getResourceAsStream("/parkserver/" + name)) {
            return in.readAllBytes();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Object answer;
            try {
                answer = path.matches("/img/[^/]+\\.png") ? read("placeholder.png") : answer(path, params(exchange));
            } catch (IllegalArgumentException e) {
                answer = envelope("1001", "参数错误:" + e.getMessage(), null);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            boolean image = answer instanceof byte[];
            byte[] body = image ? (byte[]) answer : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private static Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/parking-api/api/sys/find_sys_datas.json":
                return ok("sys_datas", absolute(sysDatas));
            case "/parking-api/api/message/get_unread_message_count.json": {
                JSONObject user = find(users, "$.user_info.user_id", text(p, "user_id"));
                return user == null ? envelope("1002", "用户不存在", null) : ok("unread_msg_count", user.getIntValue("unread_msg_count"));
            }
            case "/app-api/api/carport/share/find_map_carport_share_new.json":
            case "/app-api/api/carport/share/find_carport_share_by_page.json": {
                // Share type 1 is peak only, 2 all; the map gets those within distance, the list a page beyond.
                boolean page = path.endsWith("by_page.json");
                int shareType = (int) number(p, "share_type");
                check(shareType == 1 || shareType == 2, "share_type");
                LatLng centre = new LatLng(number(p, "lat"), number(p, "lng"));
                double distance = number(p, "distance");
                int size = Integer.MAX_VALUE;
                if (page) {
                    number(p, "order_type");
                    size = (int) number(p, "page_size");
                    check(size > 0, "page_size");
                }
                List<JSONObject> rows = new ArrayList<>();
                for (Object o : carports) {
                    JSONObject carport = absolute((JSONObject) o);
                    carport.put("distance", String.format(Locale.ROOT, "%.2f", DistanceUtil.getDistance(centre,
                            new LatLng(carport.getDoubleValue("lat"), carport.getDoubleValue("lng")))));
                    double metres = carport.getDoubleValue("distance");
                    if ((shareType == 2 || carport.getIntValue("share_type") == shareType) && (page ? metres > distance : metres <= distance)) {
                        rows.add(carport);
                    }
                }
                rows.sort(Comparator.comparingDouble(row -> row.getDoubleValue("distance")));
                return ok("share_carports", rows.subList(0, Math.min(size, rows.size())));
            }
            case "/app-api/api/user/login_by_third_account.json": {
                String unionId = text(p, "union_id");
                boolean granted = text(p, "open_id").equals(tokens.get(text(p, "access_token")));
                check("1".equals(text(p, "type")), "type");
                number(p, "lng");
                number(p, "lat");
                if (!granted) {
                    return envelope("1003", "微信授权无效", null);
                }
                JSONObject user = find(users, "$.union_id", unionId);
                return user == null ? envelope(SystemParams.WEIXIN_BINDING, "请绑定手机号", new JSONObject())
                        : ok("user_info", absolute(user.getJSONObject("user_info")));
            }
            case "/sns/oauth2/access_token": {
                if (!SystemParams.WECHAT_APPID.equals(p.get("appid")) || !SystemParams.WECHAT_SECRET.equals(p.get("secret"))
                        || !"authorization_code".equals(p.get("grant_type"))) {
                    return wechatError(40001, "invalid credential");
                }
                String code = p.getOrDefault("code", "");
                // A code is accepted any number of times, while a WeChat code works only once.
                JSONObject user = code.startsWith(WXAppStandIn.CODE_PREFIX)
                        ? find(wechatUsers, "$.openid", code.substring(WXAppStandIn.CODE_PREFIX.length())) : null;
                if (user == null) {
                    return wechatError(40029, "invalid code");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.getString("openid"));
                // Answers with only access_token and openid; WeChat's reply also carries
                // expires_in, refresh_token and scope, and its tokens expire, which these never do
                // until load() runs.
                return new JSONObject().fluentPut("access_token", token).fluentPut("openid", user.getString("openid"));
            }
            case "/sns/userinfo": {
                String openId = p.getOrDefault("openid", "");
                JSONObject user = find(wechatUsers, "$.openid", openId);
                if (user == null || !openId.equals(tokens.get(p.getOrDefault("access_token", "")))) {
                    return wechatError(40014, "invalid access_token");
                }
                return absolute(user);
            }
            default:
                return null;
        }
    }

    private static JSONObject find(JSONArray rows, String path, String value) {
        for (Object o : rows) {
            if (value.equals(String.valueOf(JSONPath.eval(o, path)))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    // A copy with this server's image paths made absolute.
    private static JSONObject absolute(JSONObject object) {
        return JSON.parseObject(JSON.toJSONString(object).replace("\"/img/", "\"" + base + "/img/"));
    }

    private static JSONObject ok(String key, Object value) {
        return envelope(SystemParams.SUCCESS, "成功", new JSONObject().fluentPut(key, value));
    }

    private static JSONObject envelope(String code, String message, JSONObject data) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("data", data);
    }

    private static JSONObject wechatError(int code, String message) {
        return new JSONObject().fluentPut("errcode", code).fluentPut("errmsg", message);
    }

    private static void check(boolean valid, String name) {
        if (!valid) {
            throw new IllegalArgumentException(name);
        }
    }

    private static String text(Map<String, String> p, String name) {
        String value = p.get(name);
        check(value != null && !value.isEmpty(), name);
        return value;
    }

    private static double number(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(text(p, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name);
        }
    }

    /**
     * Reads parameters only from a form-encoded body and ignores the query string, while WeChat's
     * sns endpoints take theirs in the query of a GET request.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                params.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
