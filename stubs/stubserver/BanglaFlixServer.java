/*
 * Stand-in for the app's server, which cannot be had. A small working replacement, written from the
 * app's callers (ServerUtilities, CheckUserInfo, HTTPGateway, ChangePasswordActivity): it answers their
 * form POSTs over HTTPS on loopback, keeps users, passwords, coupons, packs, my list, ratings, play
 * times, continue watching and feedback in memory, and serves the catalogue in catalogue.json with
 * paging and search computed from it, plus a solid placeholder PNG for every image and a silent
 * clip as long as the item for every video.
 * Start: mvn -q -B exec:java -Dexec.mainClass=stubserver.BanglaFlixServer -Dexec.classpathScope=compile
 * (port 8443, key target/server.jks).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BanglaFlixServer {

    public static final int PORT = 8443;
    static final String BASE = "https://127.0.0.1:" + PORT + "/";
    static final int PAGE_SIZE = 6;

    private static HttpsServer server;

    /** How many of the app's next requests (not images or videos) fail, as when the network drops; tests set it. */
    public static final java.util.concurrent.atomic.AtomicInteger failNext = new java.util.concurrent.atomic.AtomicInteger();

    final JSONObject categories;
    final List<JSONObject> items = new ArrayList<>();
    final Map<String, String> coupons = new HashMap<>();      // coupon -> pack, removed once used
    final String promoText;

    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> packs = new HashMap<>();
    final Map<String, List<String>> myLists = new HashMap<>();
    final Map<String, Map<String, Integer>> positions = new HashMap<>();   // msisdn -> contentid -> ms
    final Map<String, Map<String, String>> ratings = new HashMap<>();
    final Map<String, List<String>> feedback = new HashMap<>();

    BanglaFlixServer() throws Exception {
        JSONObject data;
        try (InputStream in = BanglaFlixServer.class.getResourceAsStream("catalogue.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        categories = data.getJSONObject("categories");
        JSONArray list = data.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) items.add(list.getJSONObject(i));
        JSONObject c = data.getJSONObject("coupons");
        for (java.util.Iterator<String> it = c.keys(); it.hasNext(); ) {
            String k = it.next();
            coupons.put(k, c.getString(k));
        }
        promoText = data.getString("promotext");
    }

    public static void main(String[] args) throws Exception {
        start(System.getProperty("keystore", "target/server.jks"));
        System.out.println("BanglaFlix server stand-in on " + BASE);
    }

    /** Starts the server once per JVM; a port already bound (by a server started before) is accepted. */
    public static synchronized void start(String keystore) throws Exception {
        if (server != null) return;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "banglaflix".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "banglaflix".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        BanglaFlixServer state = new BanglaFlixServer();
        s.createContext("/", state::handle);
        s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        s.start();
        server = s;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("video/")) {
                video(ex, path);
                return;
            } else if (path.startsWith("images/")) {
                body = image(path);
                type = "image/png";
            } else if (failNext.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                code = 503;
                body = "unavailable".getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String out;
                synchronized (this) {
                    out = answer(path, p);
                }
                if (out == null) {
                    code = 404;
                    out = "not found";
                }
                body = out.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    String answer(String file, Map<String, String> p) throws JSONException {
        String msisdn = p.getOrDefault("msisdn", "");
        switch (file) {
            case "login.php": {
                boolean ok = passwords.containsKey(msisdn) && passwords.get(msisdn).equals(p.get("password"));
                return new JSONArray().put(new JSONObject().put("result", ok ? "success" : "failed")
                        .put("token", ok ? Integer.toHexString((msisdn + p.get("deviceid")).hashCode()) : "")
                        .put("play", ok && hasPack(msisdn) ? 1 : 0).put("packcode", ok ? pack(msisdn) : "")).toString();
            }
            case "coupon_validate.php": {
                boolean ok = coupons.containsKey(p.get("coupon"));
                return new JSONArray().put(new JSONObject().put("status", ok ? "success" : "failed")
                        .put("response", ok ? "Coupon is valid" : "Invalid or used coupon")).toString();
            }
            case "signup.php": {
                if (passwords.containsKey(msisdn))
                    return new JSONObject().put("status", "failed").put("message", "This number already has an account").toString();
                passwords.put(msisdn, p.getOrDefault("password", ""));
                String pack = coupons.remove(p.get("coupon"));
                if (pack != null) packs.put(msisdn, pack);
                return new JSONObject().put("status", "success").put("message", "Account created").toString();
            }
            case "coupon.php": {
                String pack = passwords.containsKey(msisdn) ? coupons.remove(p.get("coupon")) : null;
                if (pack != null) packs.put(msisdn, pack);
                return new JSONArray().put(new JSONObject().put("userinfo", pack != null ? "1" : "0")
                        .put("response", pack != null ? "Coupon accepted: " + pack + " pack" : "Coupon refused")
                        .put("play", hasPack(msisdn) ? 1 : 0).put("packcode", pack(msisdn))).toString();
            }
            case "forget.php":
                return new JSONObject().put("message", passwords.containsKey(msisdn)
                        ? "Your password has been sent to " + msisdn : "No account for " + msisdn).toString();
            case "logout.php":
                return new JSONArray().put(new JSONObject().put("result", "success").put("changetext", "Logged out")).toString();
            case "feedback.php":
                feedback.computeIfAbsent(msisdn, k -> new ArrayList<>()).add(p.getOrDefault("feedback", ""));
                return new JSONObject().put("message", "Thank you for your feedback").toString();
            case "flix_changepass.php": {
                boolean ok = passwords.containsKey(msisdn) && passwords.get(msisdn).equals(p.get("oldpassword"));
                if (ok) passwords.put(msisdn, p.getOrDefault("newpassword", ""));
                return new JSONObject().put("result", ok ? "success" : "failed")
                        .put("message", ok ? "Password changed" : "Old password is wrong").toString();
            }
            case "text.php":
                return "PromoText".equals(p.get("name")) ? promoText : "";
            case "view_content.php":
                return viewContent(msisdn, p.getOrDefault("code", "home"));
            case "cat_content.php":
                return page(filter(p.get("catcode"), null), p, null);
            case "search.php":
                return page(filter(null, p.getOrDefault("query", "").toLowerCase()), p, null);
            case "mylist.php":
                return page(byIds(myLists.getOrDefault(msisdn, new ArrayList<>())), p, null);
            case "continue_watch.php":
                return page(byIds(new ArrayList<>(positions.getOrDefault(msisdn, new LinkedHashMap<>()).keySet())), p, msisdn);
            case "detail.php":
                return detail(p.get("contentid"), msisdn);
            case "playtime.php":
                if (item(p.get("contentid")) == null) return "failed";
                Map<String, Integer> mine = positions.computeIfAbsent(msisdn, k -> new LinkedHashMap<>());
                mine.remove(p.get("contentid"));
                mine.put(p.get("contentid"), Integer.parseInt(p.getOrDefault("position", "0")));
                return "ok";
            case "rating.php":
                ratings.computeIfAbsent(msisdn, k -> new HashMap<>()).put(p.get("contentid"), p.get("rating"));
                return "ok";
            case "mylist_add.php": {
                List<String> list = myLists.computeIfAbsent(msisdn, k -> new ArrayList<>());
                if (!list.contains(p.get("contentid"))) list.add(p.get("contentid"));
                return "ok";
            }
            case "mylist_remove.php":
                myLists.getOrDefault(msisdn, new ArrayList<>()).remove(p.get("contentid"));
                return "ok";
            default:
                return null;
        }
    }

    private boolean hasPack(String msisdn) {
        return packs.containsKey(msisdn);
    }

    private String pack(String msisdn) {
        return packs.getOrDefault(msisdn, "nopack");
    }

    JSONObject item(String id) {
        for (JSONObject o : items) if (o.optString("contentid").equals(id)) return o;
        return null;
    }

    private List<JSONObject> filter(String catcode, String query) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : items) {
            if (catcode != null && !o.optString("catcode").equals(catcode)) continue;
            if (query != null && !o.optString("name").toLowerCase().contains(query)) continue;
            out.add(o);
        }
        return out;
    }

    private List<JSONObject> byIds(List<String> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids) {
            JSONObject o = item(id);
            if (o != null) out.add(o);
        }
        return out;
    }

    private JSONObject card(JSONObject o, String msisdn) throws JSONException {
        String id = o.getString("contentid");
        JSONObject c = new JSONObject().put("contentid", id).put("name", o.getString("name"))
                .put("image", imageUrl(id))
                .put("duration", hms(o.getInt("seconds"))).put("genre", o.getString("genre"))
                .put("catcode", o.getString("catcode")).put("cp", "BanglaFlix").put("hd", String.valueOf(o.getInt("hd")))
                .put("isfree", String.valueOf(o.getInt("isfree"))).put("type", o.getString("catcode"))
                .put("url", videoUrl(id));
        Integer pos = msisdn == null ? null : positions.getOrDefault(msisdn, new HashMap<>()).get(id);
        if (pos != null) {
            c.put("playposition", pos).put("percent", Math.min(100, pos / 10 / o.getInt("seconds")));
        }
        return c;
    }

    private static String videoUrl(String id) {
        return BASE + "video/" + id + ".mp4";
    }

    private static String imageUrl(String id) {
        return BASE + "images/" + id + ".png";
    }

    private static String hms(int s) {
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** One page of the list; "nodata" when the list is empty, success with no contents past its end. */
    private String page(List<JSONObject> list, Map<String, String> p, String msisdn) throws JSONException {
        if (list.isEmpty()) return new JSONObject().put("result", "nodata").put("contents", new JSONArray()).toString();
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) out.put(card(list.get(i), msisdn));
        return new JSONObject().put("result", "success").put("total", list.size()).put("contents", out).toString();
    }

    private JSONObject section(String catcode, String main, String name, int type, int viewType, JSONArray contents)
            throws JSONException {
        return new JSONObject().put("catcode", catcode).put("maincategory", main).put("catname", name)
                .put("contenttype", type).put("contentviewtype", viewType).put("tc", contents.length())
                .put("dt", 1).put("resolution", 1).put("contents", contents);
    }

    private String viewContent(String msisdn, String code) throws JSONException {
        JSONArray sections = new JSONArray();
        List<JSONObject> scope = "home".equals(code) ? items : filter(code, null);
        JSONArray slider = new JSONArray();
        for (int i = 0; i < Math.min(3, scope.size()); i++) slider.put(card(scope.get(i), null));
        sections.put(section(code, code, "Featured", 4, 3, slider));
        if ("home".equals(code) && !positions.getOrDefault(msisdn, new HashMap<>()).isEmpty()) {
            JSONArray cw = new JSONArray();
            for (JSONObject o : byIds(new ArrayList<>(positions.get(msisdn).keySet()))) cw.put(card(o, msisdn));
            sections.put(section("cw", "home", "Continue Watching", 2, 2, cw));
        }
        int[] viewTypes = {1, 7, 8};
        int n = 0;
        for (java.util.Iterator<String> it = categories.keys(); it.hasNext(); ) {
            String cat = it.next();
            if (!"home".equals(code) && !cat.equals(code)) continue;
            JSONArray row = new JSONArray();
            for (JSONObject o : filter(cat, null)) row.put(card(o, null));
            sections.put(section(cat, cat, categories.getString(cat), 1, viewTypes[n++ % viewTypes.length], row));
        }
        return sections.toString();
    }

    private String detail(String id, String msisdn) throws JSONException {
        JSONObject o = item(id);
        if (o == null) return new JSONArray().toString();
        JSONArray similar = new JSONArray();
        for (JSONObject s : filter(o.getString("catcode"), null)) if (s != o) similar.put(card(s, null));
        int pos = positions.getOrDefault(msisdn, new HashMap<>()).getOrDefault(id, 0);
        String rating = ratings.getOrDefault(msisdn, new HashMap<>()).getOrDefault(id, "0");
        return new JSONArray().put(new JSONObject().put("name", o.getString("name")).put("info", o.getString("info"))
                .put("length", hms(o.getInt("seconds"))).put("length2", o.getInt("seconds") / 60 + " min")
                .put("genre", o.getString("genre")).put("catcode", o.getString("catcode")).put("url", videoUrl(id))
                .put("urlhd", videoUrl(id)).put("urlpreview", videoUrl(id + "_preview"))
                .put("image", imageUrl(id)).put("playposition", pos)
                .put("mylist", myLists.getOrDefault(msisdn, new ArrayList<>()).contains(id) ? 1 : 0)
                .put("episode", 0).put("serialname", "").put("episodelist", "").put("rating", rating)
                .put("freecontent", o.getInt("isfree")).put("showad", 0)
                .put("shareurl", BASE + "share/" + id).put("hd", o.getInt("hd"))
                .put("cp", "BanglaFlix").put("cast", o.getString("cast")).put("released", o.getString("released"))
                .put("others", "").put("similar", new JSONArray().put(new JSONObject()
                        .put("similarcatname", "More " + categories.getString(o.getString("catcode")))
                        .put("similarcontents", similar)).toString())).toString();
    }

    /** The item's clip: silent 8 kHz 8-bit mono WAV audio as long as the item, written as it is read. */
    private void video(HttpExchange ex, String path) throws java.io.IOException {
        String id = path.substring(6).replaceAll("\\..*", "");
        JSONObject o;
        synchronized (this) {
            o = item(id);
        }
        int rate = 8000, size = (o == null ? 60 : o.optInt("seconds", 60)) * rate;
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(size);
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, 44 + size);
        byte[] silence = new byte[rate];
        java.util.Arrays.fill(silence, (byte) 0x80);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(h.array());
            for (int left = size; left > 0; left -= rate) os.write(silence, 0, Math.min(rate, left));
        } catch (java.io.IOException closedByPlayer) {
            // the player stops reading when it has buffered enough or is released
        }
    }

    /** A solid 32x18 PNG whose colour follows the name, so that items are told apart. */
    private static byte[] image(String path) throws java.io.IOException {
        BufferedImage img = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 18; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
