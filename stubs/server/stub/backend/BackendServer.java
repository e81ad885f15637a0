// Stand-in for the app's backend server (RequestUrl.DOMAIN) and the Google Directions API, which cannot be had here; answers every URL the app calls from in-memory data seeded from seed.json.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    static final String[] ORDER_KEYS = {"col_order_id", "col_user_id", "col_user_lat", "col_user_long",
        "col_driver_id", "col_rig_id", "col_rig_type", "col_order_otp", "col_order_on", "col_order_status",
        "col_status", "col_name", "col_user_number"};
    static final double RADIUS_KM = 50;

    private static HttpsServer server;
    private static volatile JSONObject data;
    private static final Map<String, String> otps = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static synchronized void start() {
        if (server != null) return;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("tls.keystore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            int port = Integer.parseInt(System.getProperty("backend.port", "443"));
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new RuntimeException("backend stub failed to start", e);
        }
    }

    public static synchronized String lastOtp(String key) {
        return otps.get(key);
    }

    public static JSONObject data() {
        return data;
    }

    private static String newOtp(String key, String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        synchronized (BackendServer.class) {
            otps.put(key, otp);
        }
        System.out.println("SMS to " + mobile + " : OTP " + otp);
        return otp;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            parseForm(new String(body, StandardCharsets.UTF_8), p);
            String answer;
            synchronized (data) {
                answer = answer(path, p);
            }
            byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            boolean json = answer != null && (answer.startsWith("[") || answer.startsWith("{"));
            ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=UTF-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Answer text for a path, or null for 404. Called holding the data lock. */
    static String answer(String path, Map<String, String> p) throws Exception {
        if (path.equals("/maps/api/directions/json")) return directions(p.get("origin"), p.get("destination"));
        if (!path.startsWith("/app/") || !path.endsWith(".php")) return null;
        String name = path.substring(5, path.length() - 4);
        String uid = p.getOrDefault("user_id", "");
        JSONObject order = find("orders", "col_order_id", p.get("order_id"));
        switch (name) {
            case "sendotp": {
                JSONObject d = find("drivers", "mobile", p.get("umobile"));
                JSONObject r = new JSONObject();
                r.put("otp", d == null ? "invalid" : newOtp(d.getString("mobile"), d.getString("mobile")));
                r.put("docstatus", d == null ? "" : d.getString("id"));
                r.put("terms_status", d == null ? "" : d.optString("terms_status", "0"));
                r.put("driver_of", d == null ? "" : d.optString("driver_of", ""));
                return new JSONArray().put(r).toString();
            }
            case "sendotptorigowner": {
                String rigId = p.getOrDefault("rig_id", "");
                JSONObject rig = find("rigs", "col_rig_id", rigId);
                JSONObject o = rig == null ? null : find("owners", "id", rig.optString("owner"));
                JSONObject r = new JSONObject();
                r.put("otp", o == null ? "invalid" : newOtp("rig:" + rigId, o.getString("mobile")));
                r.put("docstatus", o == null ? "" : o.getString("id"));
                r.put("terms_status", o == null ? "" : o.optString("terms_status", "1"));
                return new JSONArray().put(r).toString();
            }
            case "load_terms":
                return new JSONArray().put(new JSONObject().put("terms", data.optString("terms", "Terms and conditions."))).toString();
            case "updateterms":
                return setField("drivers", "id", uid, "terms_status", "1");
            case "load_rigs": {
                JSONArray out = new JSONArray();
                for (JSONObject rig : list("rigs")) {
                    if (rig.optString("owner").equals(p.get("driver_of"))) {
                        out.put(new JSONObject().put("col_rig_id", rig.getString("col_rig_id"))
                            .put("col_rig_name", rig.getString("col_rig_name")).put("col_rig_type", rig.getString("col_rig_type")));
                    }
                }
                return out.toString();
            }
            case "allot_rig":
                return setField("drivers", "id", uid, "rig_id", p.getOrDefault("rig_id", ""));
            case "selectstate":
                return data.getJSONArray("states").toString();
            case "selectcity": {
                JSONArray out = new JSONArray();
                for (JSONObject c : list("cities")) {
                    if (c.optString("state_id").equals(p.get("state_id"))) out.put(c);
                }
                return out.toString();
            }
            case "registeruser": {
                String mobile = p.getOrDefault("smobile", "").trim();
                if (p.getOrDefault("sname", "").trim().isEmpty() || mobile.isEmpty()) return "error";
                if (find("drivers", "mobile", mobile) != null || find("users", "smobile", mobile) != null) return "already";
                JSONObject u = new JSONObject();
                for (Map.Entry<String, String> e : p.entrySet()) u.put(e.getKey(), e.getValue());
                u.put("id", String.valueOf(1000 + data.getJSONArray("users").length()));
                data.getJSONArray("users").put(u);
                return "success";
            }
            case "load_orders_driver":
                return nearbyOpenOrders(p, true).toString();
            case "load_my_bookings": {
                JSONArray out = new JSONArray();
                for (JSONObject o : list("orders")) {
                    if (!uid.isEmpty() && o.optString("col_driver_id").equals(uid)) out.put(orderView(o));
                }
                return out.toString();
            }
            case "accept_order":
                if (order == null) return "error";
                if (!order.optString("col_order_status").equals("0")) return "already";
                order.put("col_driver_id", uid).put("col_rig_id", p.getOrDefault("rig_id", "")).put("col_order_status", "1");
                return "added";
            case "start_drill":
                if (order == null) return "error";
                order.put("col_order_status", "2");
                return "added";
            case "submit_report":
                if (order == null) return "error";
                order.put("col_order_status", "3").put("report", p.getOrDefault("report", ""));
                return "success";
            case "cancelbooking":
                if (order == null) return "error";
                order.put("col_order_status", "6").put("cancel_reason", p.getOrDefault("reason", ""));
                return "success";
            case "bookingsandrating": {
                JSONObject d = find("drivers", "id", uid);
                JSONObject r = new JSONObject().put("rating", d == null ? "0" : d.optString("rating", "0"))
                    .put("totalbookings", String.valueOf(nearbyOpenOrders(p, false).length()));
                return new JSONArray().put(r).toString();
            }
            case "change_status":
                return setField("drivers", "id", uid, "online_status", p.getOrDefault("status", ""));
            default:
                return null;
        }
    }

    private static JSONArray nearbyOpenOrders(Map<String, String> p, boolean view) throws Exception {
        JSONArray out = new JSONArray();
        double lat, lng;
        try {
            lat = Double.parseDouble(p.get("userlat").trim());
            lng = Double.parseDouble(p.get("userlong").trim());
        } catch (RuntimeException e) {
            return out;
        }
        for (JSONObject o : list("orders")) {
            if (!o.optString("col_order_status").equals("0")) continue;
            double d = haversineKm(lat, lng, Double.parseDouble(o.getString("col_user_lat")), Double.parseDouble(o.getString("col_user_long")));
            if (d <= RADIUS_KM) out.put(view ? orderView(o) : o);
        }
        return out;
    }

    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static JSONObject orderView(JSONObject o) throws Exception {
        JSONObject v = new JSONObject();
        for (String k : ORDER_KEYS) v.put(k, o.optString(k, ""));
        return v;
    }

    private static Iterable<JSONObject> list(String name) throws Exception {
        JSONArray a = data.optJSONArray(name);
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONObject find(String name, String key, String value) throws Exception {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject o : list(name)) {
            if (o.optString(key).equals(value)) return o;
        }
        return null;
    }

    private static String setField(String name, String key, String value, String field, String newValue) throws Exception {
        JSONObject o = find(name, key, value);
        if (o == null) return "error";
        o.put(field, newValue);
        return "success";
    }

    /**
     * Unlike the Directions API, which follows roads and returns a full route with distances,
     * durations and an overview polyline, this returns one leg with one step. That step's polyline
     * runs straight from origin to destination. Only "lat,lng" pairs are read, so a place name
     * that the real service would geocode gives INVALID_REQUEST here, and any key parameter is
     * ignored.
     */
    static String directions(String origin, String destination) throws Exception {
        try {
            String[] a = origin.split(","), b = destination.split(",");
            StringBuilder enc = new StringBuilder();
            long[] prev = {0, 0};
            for (String[] pt : new String[][] {a, b}) {
                for (int i = 0; i < 2; i++) {
                    long v = Math.round(Double.parseDouble(pt[i].trim()) * 1e5);
                    encode(v - prev[i], enc);
                    prev[i] = v;
                }
            }
            JSONObject step = new JSONObject().put("polyline", new JSONObject().put("points", enc.toString()));
            JSONObject leg = new JSONObject().put("steps", new JSONArray().put(step));
            JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg));
            return new JSONObject().put("routes", new JSONArray().put(route)).put("status", "OK").toString();
        } catch (RuntimeException e) {
            return new JSONObject().put("routes", new JSONArray()).put("status", "INVALID_REQUEST").toString();
        }
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
