// Stand-in for the app's server and WeChat's sign-in API, answering on a loopback port from stubs/server-data.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.bratanor.liewei.core.SystemParams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAppStandIn;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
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

import javax.imageio.ImageIO;

public class ParkServer {
    public static final String BAD_PARAM = "1001";
    public static JSONObject sysDatas;
    public static JSONArray carports, users, wechatUsers;
    // WeChat access tokens issued, each to the openid it was issued for.
    private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private static HttpServer server;
    private static String base;

    public static synchronized String start() throws IOException {
        if (server == null) {
            load();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        serve(exchange);
                    } finally {
                        exchange.close();
                    }
                }
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    // Reads the data files again, dropping any change a test made.
    public static synchronized void load() throws IOException {
        sysDatas = JSON.parseObject(read("sys_datas.json"));
        carports = JSON.parseArray(read("carports.json"));
        users = JSON.parseArray(read("users.json"));
        wechatUsers = JSON.parseArray(read("wechat_users.json"));
        tokens.clear();
    }

    private static String read(String name) throws IOException {
        try (InputStream in = ParkServer.class.getResourceAsStream("/parkserver/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.matches("/img/[^/]+\\.png")) {
            // A plain grey square.
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
            return;
        }
        Object answer;
        try {
            answer = answer(path, params(exchange));
        } catch (IllegalArgumentException e) {
            answer = envelope(BAD_PARAM, "参数错误:" + e.getMessage(), null);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            send(exchange, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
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
                // The map gets the carports within distance; the list the page after distance, nearest first.
                boolean page = path.endsWith("by_page.json");
                int shareType = (int) number(p, "share_type");
                if (shareType != 1 && shareType != 2) {
                    throw new IllegalArgumentException("share_type");
                }
                List<JSONObject> near = byDistance(number(p, "lat"), number(p, "lng"), shareType);
                double distance = number(p, "distance");
                int size = near.size();
                if (page) {
                    number(p, "order_type");
                    size = (int) number(p, "page_size");
                    if (size <= 0) {
                        throw new IllegalArgumentException("page_size");
                    }
                }
                JSONArray rows = new JSONArray();
                for (JSONObject carport : near) {
                    double metres = carport.getDoubleValue("distance");
                    if (rows.size() < size && (page ? metres > distance : metres <= distance)) {
                        rows.add(carport);
                    }
                }
                return ok("share_carports", rows);
            }
            case "/app-api/api/user/login_by_third_account.json": {
                String unionId = text(p, "union_id");
                String openId = text(p, "open_id");
                String token = text(p, "access_token");
                if (!"1".equals(text(p, "type"))) {
                    throw new IllegalArgumentException("type");
                }
                number(p, "lng");
                number(p, "lat");
                if (!openId.equals(tokens.get(token))) {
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
                JSONObject user = code.startsWith(WXAppStandIn.CODE_PREFIX)
                        ? find(wechatUsers, "$.openid", code.substring(WXAppStandIn.CODE_PREFIX.length())) : null;
                if (user == null) {
                    return wechatError(40029, "invalid code");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.getString("openid"));
                return new JSONObject().fluentPut("access_token", token).fluentPut("expires_in", 7200)
                        .fluentPut("openid", user.getString("openid")).fluentPut("scope", "snsapi_userinfo");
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

    // The carports of the share type (1 peak only, 2 all), nearest first, each with its distance in metres.
    private static List<JSONObject> byDistance(double lat, double lng, int shareType) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : carports) {
            JSONObject carport = absolute((JSONObject) o);
            if (shareType == 2 || carport.getIntValue("share_type") == shareType) {
                double dLat = Math.toRadians(carport.getDoubleValue("lat") - lat);
                double dLng = Math.toRadians(carport.getDoubleValue("lng") - lng);
                double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                        * Math.cos(Math.toRadians(carport.getDoubleValue("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
                carport.put("distance", String.format(Locale.ROOT, "%.2f", 2 * 6371000 * Math.asin(Math.sqrt(a))));
                rows.add(carport);
            }
        }
        rows.sort(new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance"));
            }
        });
        return rows;
    }

    private static JSONObject find(JSONArray rows, String path, String value) {
        for (Object o : rows) {
            if (value.equals(String.valueOf(JSONPath.eval(o, path)))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    // A copy whose paths on this server ("/img/...") are made absolute.
    private static JSONObject absolute(JSONObject object) {
        JSONObject copy = (JSONObject) object.clone();
        for (Map.Entry<String, Object> entry : copy.entrySet()) {
            if (entry.getValue() instanceof String && ((String) entry.getValue()).startsWith("/")) {
                entry.setValue(base + entry.getValue());
            }
        }
        return copy;
    }

    private static JSONObject ok(String key, Object value) {
        return envelope(SystemParams.SUCCESS, "成功", new JSONObject().fluentPut(key, value));
    }

    // A null data is left out of the answer.
    private static JSONObject envelope(String code, String message, JSONObject data) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("data", data);
    }

    private static JSONObject wechatError(int code, String message) {
        return new JSONObject().fluentPut("errcode", code).fluentPut("errmsg", message);
    }

    private static String text(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }

    private static double number(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(text(p, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name);
        }
    }

    // Form parameters from the query string and the body.
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
