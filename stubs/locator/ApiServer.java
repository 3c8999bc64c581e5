// Stand-in for the app's API server, which can't be had: JSON over HTTP on loopback, state in memory. Membership
// is billing, not rebuilt: users stay unpaid unless a test's own call to setVip makes one a member.
package locator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import okhttp3.HttpUrl;

public class ApiServer {

    private static class User {
        boolean vip;
        String location = "";
        long time;
        final Set<String> friends = new LinkedHashSet<>();
        final List<JSONObject> notices = new ArrayList<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private JSONObject update;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/locating/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void setVip(String phone, boolean vip) {
        user(phone).vip = vip;
    }

    public synchronized void setUpdate(int versionCode, String versionName, String url) {
        update = json("versionCode", versionCode, "versionName", versionName, "url", url);
    }

    public synchronized List<JSONObject> notices(String phone) {
        return new ArrayList<>(user(phone).notices);
    }

    private User user(String phone) {
        return users.computeIfAbsent(phone, p -> new User());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        JSONObject body = in.hasNext() ? JSON.parseObject(in.next()) : new JSONObject();
        byte[] out = answer(HttpUrl.get(url() + exchange.getRequestURI()), body).toJSONString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JSONObject answer(HttpUrl url, JSONObject body) {
        String path = url.encodedPath();
        String phone = url.queryParameter("phone");
        String other = body.getString("phone");
        boolean noOther = null == other || other.isEmpty();
        if (path.endsWith("/Update")) {
            boolean newer = null != update && update.getIntValue("versionCode") > Integer.parseInt(url.queryParameter("version"));
            return reply(0, "", newer ? update : null);
        }
        if (null == phone || phone.isEmpty())
            return reply(1, "请先登录", null);
        User me = user(phone);
        if (path.endsWith("/Info"))
            return reply(0, "", json("phone", phone, "vip", me.vip));
        if (path.endsWith("/Friends")) {
            String location = body.getString("Location");
            if (body.getBooleanValue("IsSendData") && null != location && !location.isEmpty()) {
                me.location = location;
                me.time = System.currentTimeMillis() / 1000;
            }
            JSONArray list = new JSONArray();
            for (String friendPhone : me.friends) {
                User friend = user(friendPhone);
                list.add(json("friendPhone", friendPhone, "status", friend.location.isEmpty() ? 0 : 1,
                        "location", friend.location, "createTime", friend.time));
            }
            return reply(0, "", json("friendList", list));
        }
        if (path.endsWith("/AddFriend")) {
            if (noOther || other.equals(phone))
                return reply(2, noOther ? "请输入好友手机号" : "不能添加自己为好友", null);
            me.friends.add(other);
            user(other).friends.add(phone);
            return reply(0, "", null);
        }
        if (path.endsWith("/Notice")) {
            if (!me.friends.contains(other))
                return reply(3, "对方不是你的好友", null);
            user(other).notices.add(json("from", phone, "latitude", body.get("latitude"), "longitude", body.get("longitude")));
            return reply(0, "", null);
        }
        return reply(404, "no such call: " + path, null);
    }

    private static JSONObject reply(int code, String msg, Object data) {
        return json("code", code, "msg", msg, "data", data);
    }

    private static JSONObject json(Object... pairs) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
            object.put((String) pairs[i], pairs[i + 1]);
        return object;
    }
}
