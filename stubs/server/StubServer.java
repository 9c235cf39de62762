// Stands in for the app's backend (the servlets /ServletInterface/servlet* and /appapi/*, which can't be had):
// a small HTTP server on loopback that answers every fn of the app from data held in memory, seeded from
// seed.json beside this class, stores what the app submits and serves the images and files it hands out.
// It accepts proxy-form request lines, so with http.proxyHost/http.proxyPort pointing here every request
// of the app reaches it whatever host it names. Run alone: java -cp <classes>:<gson> server.StubServer [port]
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StubServer implements HttpHandler {
    static final int PAGE = 10;
    static final long DAY = 86400000L;
    static final String[] GRADE = {"", "差评", "中评", "好评"}, LEVEL = {"", "一类", "二类", "三类"}, RATING = {"", "AAA", "AA", "A"};
    static final String[] SCORES = {"p_jssp", "p_sfbz", "p_dnhj", "p_fwtd", "p_wxzl"};
    static final List<String> API = Arrays.asList("/ServletInterface/servletLogin", "/ServletInterface/servletEr",
            "/ServletInterface/servletCar", "/ServletInterface/servletAcci", "/appapi/users", "/appapi/misc");
    static StubServer running;

    HttpServer http;
    String base;
    JsonObject seed;
    final Random rnd = new Random();
    int seq = 1000;
    // seeded tables (the stored ones below are added to by the app)
    List<JsonObject> cities, tree = new ArrayList<>(), merchants, experts, headlines, erecords, asktypes = new ArrayList<>();
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> sms = new HashMap<>(), pages = new HashMap<>();
    final Map<String, Set<Integer>> follows = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Set<String> images = new HashSet<>();
    List<JsonObject> evals = new ArrayList<>(), questions, answers;
    final List<JsonObject> cars = new ArrayList<>(), complaints = new ArrayList<>(), warns = new ArrayList<>(),
            accidents = new ArrayList<>(), history = new ArrayList<>();
    // the request being answered
    Map<String, String> q;
    int uid;
    JsonObject me;

    /** Starts the stand-in on 127.0.0.1 (port 0 = a free port) and returns its port; returns the running one if started. */
    public static synchronized int start(int port) throws IOException {
        if (running == null) {
            StubServer s = new StubServer();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
            s.load();
            s.http.createContext("/", s);
            s.http.start();
            running = s;
        }
        return running.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** The last SMS code sent to this phone (the SMS gateway it stands in for would have delivered it). */
    public static String lastSms(String phone) {
        StubServer s = running;
        if (s == null) return null;
        synchronized (s) {
            return s.sms.get(phone);
        }
    }

    /** Sets the app version the server offers as the current one (fn queryVersion), as a new release would. */
    public static void setVersion(int version) {
        StubServer s = running;
        synchronized (s) {
            s.seed.getAsJsonObject("version").addProperty("version", String.valueOf(version));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("StubServer listening on http://127.0.0.1:" + port
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }

    // ---------------------------------------------------------------- seed

    void load() throws IOException {
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        cities = list(seed, "cities");
        for (JsonObject u : list(seed, "users")) addUser(s(u, "username"), s(u, "password"), s(u, "nickname"));
        for (JsonObject b : list(seed, "brands")) {
            tree.add(node(b, 1, 0, img("car" + n(b, "code"))));
            for (JsonObject se : list(b, "series")) {
                tree.add(node(se, 3, n(b, "code"), ""));
                for (JsonObject m : list(se, "models")) tree.add(node(m, 4, n(se, "code"), ""));
            }
        }
        merchants = list(seed, "merchants");
        for (JsonObject m : merchants) {
            String id = s(m, "id");
            m.addProperty("photo", img("m" + id));
            m.addProperty("qyjjurl", page("intro" + id, s(m, "title"), s(m, "intro")));
            m.addProperty("fwxmurl", page("service" + id, s(m, "title") + " 服务项目", String.join("<br>", strings(m.getAsJsonArray("services")))));
            JsonArray acts = new JsonArray();
            for (JsonObject a : list(m, "activities"))
                acts.add(o("title", s(a, "title"), "url", page("act" + id + "_" + acts.size(), s(a, "title"), s(a, "text"))));
            m.add("acts", acts);
            m.addProperty("yhhd", acts.size() > 0 ? s(acts.get(0).getAsJsonObject(), "url") : "");
        }
        for (JsonObject e : list(seed, "evaluations")) {
            JsonObject v = blankEval();
            for (String k : e.keySet()) if (!k.equals("scores")) v.add(k, e.get(k));
            for (int i = 0; i < 5; i++) v.addProperty(SCORES[i], e.getAsJsonArray("scores").get(i).getAsInt());
            v.addProperty("id", ++seq);
            v.addProperty("hradurl", img("user" + seq));
            evals.add(v);
        }
        experts = list(seed, "experts");
        for (JsonObject e : experts) {
            e.addProperty("headpic", img("e" + n(e, "jid")));
            e.addProperty("yhhd", s(e, "promo").isEmpty() ? "" : page("expert" + n(e, "jid"), s(e, "name"), s(e, "promo")));
        }
        for (String t : strings(seed.getAsJsonArray("asktypes"))) asktypes.add(o("aid", asktypes.size() + 1, "name", t));
        questions = list(seed, "questions");
        answers = list(seed, "answers");
        for (JsonObject a : answers) a.addProperty("anid", ++seq);
        for (JsonObject qn : questions) {
            qn.addProperty("headurl", img("asker" + n(qn, "qid")));
            if (byPhone(s(qn, "phone")) != null) qn.addProperty("uid", n(byPhone(s(qn, "phone")), "uid"));
        }
        headlines = list(seed, "headlines");
        for (int i = 0; i < headlines.size(); i++) {
            JsonObject h = headlines.get(i);
            h.addProperty("id", i + 1);
            h.addProperty("image", img("news" + (i + 1)));
            h.addProperty("url", page("news" + (i + 1), s(h, "title"), s(h, "text")));
        }
        erecords = list(seed, "erecords");
        for (JsonObject e : erecords) {
            double wh = 0, mas = 0, jc = 0, jg = 0, zd = 0;
            for (JsonObject w : list(e, "wh")) {
                w.addProperty("id", ++seq);
                w.addProperty("je", d(w, "gsdj") * d(w, "jsgs"));
                wh += d(w, "je");
            }
            for (JsonObject m : list(e, "mas")) {
                m.addProperty("id", ++seq);
                mas += d(m, "sl") * d(m, "dj");
            }
            for (JsonObject x : list(e, "jcs")) jc += d(x, "jcxmje");
            for (JsonObject x : list(e, "jgs")) jg += d(x, "jgje");
            for (JsonObject x : list(e, "wxs")) zd += d(x, "zdxmje");
            e.addProperty("hjgsf", wh);
            e.addProperty("pjzje", mas);
            e.addProperty("jczje", jc);
            e.addProperty("jgzje", jg);
            e.addProperty("zdzje", zd);
            e.addProperty("qtfyzje", d(e, "qtfyzje"));
            e.addProperty("zfy", wh + mas + jc + jg + zd + d(e, "qtfyzje"));
        }
        JsonObject ab = seed.getAsJsonObject("askBanner");
        ab.addProperty("imageurl", img(s(ab, "name")));
        ab.addProperty("adurl", page(s(ab, "name"), s(ab, "title"), s(ab, "text")));
        for (JsonObject a : list(seed, "ads")) {
            a.addProperty("imageurl", img(s(a, "name")));
            a.addProperty("url", page(s(a, "name"), s(a, "title"), s(a, "text")));
        }
        pages.put("/MoSite/mobile/index.html", html("事故快速处理示例", s(seed, "acciExample")));
    }

    JsonObject node(JsonObject x, int level, int parent, String url) {
        String w = s(x, "word"), c = s(x, "name").substring(0, 1).toUpperCase();
        return o("code", n(x, "code"), "name", s(x, "name"), "url", url, "level", level, "parent", parent,
                "word", !w.isEmpty() ? w : c.matches("[A-Z]") ? c : "#");
    }

    JsonObject addUser(String phone, String pwd, String nick) {
        int id = users.size() + 1;
        JsonObject u = o("uid", id, "username", phone, "password", pwd, "nickname", nick, "avatar", "");
        users.put(id, u);
        return u;
    }

    String img(String name) {
        images.add(name);
        return base + "/img/" + name + ".png";
    }

    String page(String name, String title, String text) {
        pages.put("/page/" + name + ".html", html(title, text));
        return base + "/page/" + name + ".html";
    }

    static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public synchronized void handle(HttpExchange x) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json;charset=GBK";
        try {
            URI u = x.getRequestURI();
            String path = u.getPath() == null ? "/" : u.getPath();
            q = form(u.getRawQuery(), StandardCharsets.UTF_8);
            if ("POST".equalsIgnoreCase(x.getRequestMethod())) {
                String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
                Charset cs = ct.contains("charset=") ? Charset.forName(ct.substring(ct.indexOf("charset=") + 8).split(";")[0].trim()) : StandardCharsets.UTF_8;
                q.putAll(form(new String(x.getRequestBody().readAllBytes(), cs), cs));
            }
            JsonElement r = null;
            body = null;
            if (API.contains(path)) {
                Integer t = tokens.get(p("token"));
                uid = t == null ? 0 : t;
                me = users.get(uid);
                r = api(p("fn"));
                if (r != null) body = ascii(r.toString()).getBytes(StandardCharsets.US_ASCII);
            } else if (pages.containsKey(path)) {
                body = pages.get(path).getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            } else if (path.equals("/CXFDemo/action/custAction")) {
                body = custAction(URLDecoder.decode(p("carNo"), "UTF-8"), URLDecoder.decode(p("acciNo"), "UTF-8")).getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=UTF-8";
            } else if (path.startsWith("/img/") && path.endsWith(".png") && images.contains(path.substring(5, path.length() - 4))) {
                body = png(path);
                type = "image/png";
            } else if (path.equals("/files/" + s(seed.getAsJsonObject("version"), "file"))) {
                body = apk();
                type = "application/vnd.android.package-archive";
            } else if (files.containsKey(path.substring(1))) {
                body = files.get(path.substring(1));
                type = body.length > 3 && body[1] == 'P' && body[2] == 'N' ? "image/png" : "image/jpeg";
            }
            if (body == null) {
                status = 404;
                body = "Not Found".getBytes(StandardCharsets.US_ASCII);
                type = "text/plain";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static Map<String, String> form(String s, Charset cs) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), cs.name()), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), cs.name()));
        }
        return m;
    }

    /** JSON with every non-ASCII character as a \\u escape, so it reads the same decoded as GBK, UTF-8 or anything ASCII-based. */
    static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 128) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    static byte[] png(String name) throws IOException {
        BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 255) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    byte[] apk() {
        byte[] b = new byte[64 * 1024];
        new Random(n(seed.getAsJsonObject("version"), "version")).nextBytes(b);
        b[0] = 'P';
        b[1] = 'K';
        return b;
    }

    String custAction(String carNo, String acciNo) {
        StringBuilder b = new StringBuilder();
        for (JsonObject a : accidents)
            if (s(a, "vehiNo").equals(carNo) && s(a, "acciNumber").equals(acciNo))
                b.append("事故编号：").append(acciNo).append("<br>时间：").append(s(a, "acciDt")).append("<br>地点：").append(s(a, "acciAdds"))
                        .append("<br>状态：").append(s(a, "acciDecripse"));
        return html("事故查询", b.length() > 0 ? b.toString() : "未查询到车牌 " + carNo + " 编号 " + acciNo + " 的事故");
    }

    // ---------------------------------------------------------------- API

    JsonElement api(String fn) {
        switch (fn) {
            // ---- account, session, app
            case "INIT":
                return ok(o("uid", uid, "token", "false", "forceupdate", "0", "lastversionurl", apkUrl()));
            case "LOGIN": {
                JsonObject u = byPhone(p("username"));
                if (u == null) return err("该手机号未注册");
                if (!s(u, "password").equalsIgnoreCase(p("password"))) return err("密码错误");
                String t = p("token").isEmpty() ? UUID.randomUUID().toString().replace("-", "") : p("token");
                tokens.put(t, n(u, "uid"));
                return ok(o("username", s(u, "username"), "token", t, "avatar", s(u, "avatar"), "nickname", s(u, "nickname")));
            }
            case "sendCode": {
                String phone = p("phone");
                boolean reg = !"2".equals(p("type")), known = byPhone(phone) != null;
                if (!phone.matches("1\\d{10}")) return err("手机号码格式不正确");
                if (reg && known) return err("该手机号已注册");
                if (!reg && !known) return err("该手机号未注册");
                String c = String.format("%06d", rnd.nextInt(1000000));
                sms.put(phone, c);
                sms.put(phone + (reg ? ":1" : ":2"), c);
                System.out.println("[StubServer] SMS to " + phone + ": 您的验证码是 " + c);
                return ok("");
            }
            case "register": {
                String phone = p("username");
                if (byPhone(phone) != null) return err("该手机号已注册");
                if (!smsOk(phone + ":1", p("verification"))) return err("验证码错误");
                if (p("password").isEmpty()) return err("请输入密码");
                addUser(phone, p("password"), phone);
                return ok("");
            }
            case "forgetPwd": {
                JsonObject u = byPhone(p("phone"));
                if (u == null) return err("该手机号未注册");
                if (!smsOk(p("phone") + ":2", p("code"))) return err("验证码错误");
                u.addProperty("password", p("newpwd"));
                return ok("");
            }
            case "updatePwd": {
                JsonObject u = me != null ? me : byPhone(p("phone"));
                if (u == null) return err("请先登录");
                if (!s(u, "password").equalsIgnoreCase(p("oldpwd"))) return err("原密码错误");
                u.addProperty("password", p("newpwd"));
                return ok("");
            }
            case "updateNickName":
                if (me == null) return err("请先登录");
                if (!p("headurl").isEmpty()) me.addProperty("avatar", p("headurl"));
                me.addProperty("nickname", p("nickname"));
                return ok("");
            case "queryVersion":
                return ok(o("version", s(seed.getAsJsonObject("version"), "version"), "url", apkUrl()));
            case "firstPageInfo": {
                String city = p("city").isEmpty() ? "320100" : p("city");
                List<JsonObject> mech = experts(2);
                return ok(o("menus", strings(seed.getAsJsonArray("menus")).stream().map(this::img).collect(Collectors.toList()),
                        "news", sortDesc(headlines, "date").stream().limit(5).map(h -> o("id", n(h, "id"), "title", s(h, "title"), "url", s(h, "url"))).collect(Collectors.toList()),
                        "cdfs", experts(1).stream().limit(3).collect(Collectors.toList()),
                        "mechanics", mech.size() >= 3 ? mech.subList(0, 3) : Collections.emptyList(),
                        "enterprises", merchants.stream().filter(m -> s(m, "cityid").equals(city)).limit(5).map(m -> merchant(m, 0, 0)).collect(Collectors.toList()),
                        "ads", list(seed, "ads").stream().map(a -> o("imageurl", s(a, "imageurl"), "url", s(a, "url"))).collect(Collectors.toList())));
            }
            case "queryHeadline":
                return pg(sortDesc(headlines, "date").stream().map(h -> o("title", s(h, "title"), "date", s(h, "date"), "image", s(h, "image"), "url", s(h, "url"))).collect(Collectors.toList()));
            case "queryLicenseByUser": {
                JsonObject dr = find(list(seed, "drivers"), x -> s(x, "qr").equals(p("QRcode")));
                return dr == null ? err("未查询到该驾驶证信息") : ok(o("userName", s(dr, "userName"), "sfz", s(dr, "sfz"), "driverType", s(dr, "driverType"), "time", s(dr, "time"), "licenseCode", s(dr, "licenseCode")));
            }
            case "queryCarByUser": {
                JsonObject v = find(list(seed, "vehicles"), x -> s(x, "qr").equals(p("QRcode")));
                return v == null ? err("未查询到该行驶证信息") : ok(o("carNo", s(v, "carNo")));
            }
            // ---- car tree, garage
            case "queryCarTreeChild": {
                int t = ni("type", 1), code = ni("code", 0);
                return ok(tree.stream().filter(x -> n(x, "level") == t && (t == 1 || n(x, "parent") == code))
                        .map(x -> o("code", n(x, "code"), "name", s(x, "name"), "url", s(x, "url"), "word", s(x, "word"))).collect(Collectors.toList()));
            }
            case "submitGarage": {
                if (me == null) return err("请先登录");
                String carNo = p("carNo").trim().toUpperCase();
                if (carNo.length() != 7) return err("请输入正确的车牌号");
                if (find(cars, c -> n(c, "uid") == uid && s(c, "carNo").equals(carNo)) != null) return err("该车辆已在您的车库中");
                boolean known = find(list(seed, "vehicles"), v -> s(v, "carNo").equals(carNo) && s(v, "fdjhm").equalsIgnoreCase(p("fdjhm"))) != null;
                cars.add(o("gid", ++seq, "uid", uid, "carNo", carNo, "brand", p("brand"), "honda", p("honda"), "model", p("model"), "fdjhm", p("fdjhm"),
                        "picurl", p("picurl"), "vehitype", p("vehitype"), "insuNo", "", "type", known ? 1 : 2, "isdefault", myCars().isEmpty() ? 1 : 0));
                return ok("");
            }
            case "queryMyGarage": {
                List<JsonObject> mine = myCars();
                if (mine.isEmpty()) return o("code", 1, "msg", "暂无车辆", "totalcount", 0, "result", new JsonArray());
                JsonObject r = ok(mine);
                r.addProperty("totalcount", cars.stream().filter(c -> n(c, "type") == 1).map(c -> n(c, "uid")).distinct().count());
                return r;
            }
            case "submitIsdefault":
            case "delGarage":
            case "submitInsuNo": {
                JsonObject car = find(myCars(), c -> s(c, "gid").equals(p("gid")));
                if (car == null) return err("车辆不存在");
                if (fn.equals("submitInsuNo")) {
                    if (p("insuNo").isEmpty()) return err("请输入保单号");
                    car.addProperty("insuNo", p("insuNo"));
                    car.addProperty("type", 1);
                } else if (fn.equals("delGarage")) {
                    cars.remove(car);
                    if (n(car, "isdefault") == 1 && !myCars().isEmpty()) myCars().get(0).addProperty("isdefault", 1);
                } else for (JsonObject c : myCars()) c.addProperty("isdefault", c == car ? 1 : 0);
                return ok("");
            }
            // ---- cities, merchants, follows
            case "queryCity":
                return ok(cities.stream().map(c -> o("cityid", s(c, "cityid"), "name", s(c, "name"), "type", s(c, "type"))).collect(Collectors.toList()));
            case "queryArea": {
                JsonObject c = find(cities, x -> s(x, "cityid").equals(p("cityid")));
                List<JsonObject> r = new ArrayList<>(Collections.singletonList(o("areaid", "0", "name", "全市")));
                if (c != null) r.addAll(list(c, "areas"));
                return ok(r);
            }
            case "getMerchants": {
                double la = nd("latitude"), lo = nd("longitude");
                JsonObject b = find(tree, x -> n(x, "level") == 1 && s(x, "code").equals(p("brand")));
                String brand = b == null ? "" : s(b, "name");
                List<JsonObject> f = merchants.stream().filter(m -> any("cityid", s(m, "cityid")) && any("areaid", s(m, "areaid")) && any("type", s(m, "type"))
                        && any("level", s(m, "level")) && any("rating_level", s(m, "rating")) && s(m, "brands").contains(brand)).collect(Collectors.toList());
                Comparator<JsonObject> dist = Comparator.comparingDouble(m -> km(la, lo, d(m, "lat"), d(m, "lng")));
                Comparator<JsonObject> rate = Comparator.comparingDouble(this::rate), count = Comparator.comparingInt(this::repairs);
                switch (p("smarttype")) {
                    case "1": f.sort(dist); break;
                    case "2": f.sort(rate.reversed()); break;
                    case "3": f.sort(rate); break;
                    case "4": f.sort(count.reversed()); break;
                    case "5": f.sort(count); break;
                    default: f.sort(rate.reversed().thenComparing(dist));
                }
                return pg(f.stream().map(m -> merchant(m, la, lo)).collect(Collectors.toList()));
            }
            case "queryFuzzyMer":
                if (p("title").trim().isEmpty()) return err("请输入企业名称");
                return ok(merchants.stream().filter(m -> any("cityid", s(m, "cityid")) && s(m, "title").contains(p("title").trim()))
                        .map(m -> o("mid", n(m, "id"), "title", s(m, "title"), "type", s(m, "type"), "rate", String.format("%.1f%%", rate(m)))).collect(Collectors.toList()));
            case "getShopDetailsById": {
                JsonObject m = merchant(p("mid"));
                if (m == null) return err("企业不存在");
                List<JsonObject> ev = evalsOf(s(m, "id"));
                JsonObject r = o("name", s(m, "title"), "address", s(m, "address"), "tel3", s(m, "tel3"), "level", LEVEL[n(m, "level")],
                        "rating_level", RATING[n(m, "rating")], "zxcx", s(m, "zxcx"), "qcpp", s(m, "brands"), "tsfw", s(m, "tsfw"), "latitude", s(m, "lat"),
                        "longitude", s(m, "lng"), "wxlnum", repairs(m), "pjnum", ev.size(), "hpnum", grades(ev, 3), "zpnum", grades(ev, 2), "cpnum", grades(ev, 1),
                        "scnum", fol("m" + s(m, "id")).size(), "issc", fol("m" + s(m, "id")).contains(uid) ? 1 : 0, "fwxmurl", s(m, "fwxmurl"),
                        "qyjjurl", s(m, "qyjjurl"), "yhhd", s(m, "yhhd"), "sjlx", s(m, "type"),
                        "evaListy", ev.stream().limit(3).map(this::evOut).collect(Collectors.toList()),
                        "entlist", merchants.stream().filter(x -> x != m && !s(m, "chain").isEmpty() && s(x, "chain").equals(s(m, "chain"))).map(x -> merchant(x, 0, 0)).collect(Collectors.toList()));
                for (String k : SCORES) r.addProperty(k.substring(2), (int) Math.round(ev.stream().mapToInt(e -> n(e, k)).average().orElse(0)));
                return ok(r);
            }
            case "getcollectseller": {
                if (me == null) return err("请先登录");
                int t = ni("type", 1);
                String key = t <= 2 ? "m" + p("mid") : "e" + p("jid");
                if (t <= 2 ? merchant(p("mid")) == null : expert(ni("jid", 0)) == null) return err(t <= 2 ? "企业不存在" : "专家不存在");
                if (t % 2 == 1) fol(key).add(uid);
                else fol(key).remove(uid);
                return ok("");
            }
            case "querycollects": {
                if ("2".equals(p("type")))
                    return pg(experts.stream().filter(e -> fol("e" + n(e, "jid")).contains(uid)).map(this::expertOut).collect(Collectors.toList()));
                return pg(merchants.stream().filter(m -> fol("m" + s(m, "id")).contains(uid)).map(m -> merchant(m, nd("latitude"), nd("longitude"))).collect(Collectors.toList()));
            }
            case "queryActivitys": {
                JsonObject m = merchant(p("mid"));
                return m == null ? err("企业不存在") : ok(m.get("acts"));
            }
            case "queryRescueErecord": {
                double la = nd("latitude"), lo = nd("longitude");
                String tel = seed.getAsJsonObject("hotlines").has(p("cityid")) ? seed.getAsJsonObject("hotlines").get(p("cityid")).getAsString() : "";
                return pg(list(seed, "rescue").stream().filter(r -> any("cityid", s(r, "cityid")))
                        .sorted(Comparator.comparingDouble(r -> km(la, lo, d(r, "lat"), d(r, "lng"))))
                        .map(r -> o("title", s(r, "title"), "address", s(r, "address"), "sjfwrx", r.has("sjfwrx") ? s(r, "sjfwrx") : JsonNull.INSTANCE, "jycls", s(r, "jycls"),
                                "distance", dist(la, lo, r), "qsjyfwdh", tel)).collect(Collectors.toList()));
            }
            case "queryHoursInfo":
                return pg(merchants.stream().filter(m -> any("city", s(m, "cityid")) && any("area", s(m, "areaid")) && any("level", s(m, "level"))
                        && s(m, "title").contains(p("wxcname").trim())).map(m -> o("wxcname", s(m, "title"), "level", s(m, "level"), "gsdj", s(m, "gsdj"))).collect(Collectors.toList()));
            case "queryWorkPriceInfo":
                return ok(list(seed, "workprices").stream().filter(w -> s(w, "city").equals(p("city")) && s(w, "type").equals(p("type")))
                        .map(w -> o("title", s(w, "title"), "price", s(w, "price"), "custList", w.get("custList"))).collect(Collectors.toList()));
            // ---- e-records, evaluations, complaints
            case "queryErecord": {
                if (find(myCars(), c -> s(c, "carNo").equals(p("carNo")) && n(c, "type") == 1) == null) return err("该车辆尚未通过认证");
                return pg(sortDesc(erecords, "jcrq").stream().filter(e -> s(e, "cph").equals(p("carNo"))).map(e -> {
                    JsonObject r = e.deepCopy();
                    for (String k : new String[]{"wh", "mas", "jcs", "jgs", "wxs"}) r.remove(k);
                    r.addProperty("wxcname", s(merchant(s(e, "mid")), "title"));
                    r.addProperty("ispj", find(evals, v -> s(v, "pid").equals(s(e, "id"))) != null ? 1 : 0);
                    r.addProperty("ists", find(complaints, c -> s(c, "pid").equals(s(e, "id"))) != null ? 1 : 0);
                    return r;
                }).collect(Collectors.toList()));
            }
            case "getErecordInfo": {
                JsonObject e = find(erecords, x -> s(x, "id").equals(p("id")));
                if (e == null) return err("维修记录不存在");
                JsonObject main = new JsonObject();
                for (String k : new String[]{"id", "cph", "gdhm", "jcrq", "ccrq", "jclcs", "pjzje", "hjgsf", "zdzje", "jczje", "jgzje"}) main.add(k, e.get(k));
                return ok(o("count", String.valueOf(warns.stream().filter(w -> s(w, "pid").equals(s(e, "id"))).count()), "main", main,
                        "wh", e.get("wh"), "jcs", e.get("jcs"), "jgs", e.get("jgs"), "mas", e.get("mas"), "wxs", e.get("wxs")));
            }
            case "submitOpenWarn":
            case "submitWarn": {
                if (me == null) return err("请先登录");
                if (fn.equals("submitOpenWarn") && find(warns, w -> n(w, "uid") == uid && !p("pid").isEmpty() && s(w, "pid").equals(p("pid"))) != null)
                    return err("您已提醒过该企业");
                if (merchant(p("mid")) == null) return err("企业不存在");
                warns.add(o("uid", uid, "mid", p("mid"), "mname", p("mname"), "cph", p("cph"), "wxdate", p("wxdate"), "content", p("content"), "pid", p("pid"), "date", now()));
                return ok("");
            }
            case "uploadPicEv": {
                byte[] b;
                try {
                    b = Base64.getMimeDecoder().decode(p("photo").replace(' ', '+'));
                } catch (IllegalArgumentException e) {
                    b = new byte[0];
                }
                if (b.length == 0) return err("图片为空");
                String name = "up" + (++seq) + (b.length > 3 && b[1] == 'P' && b[2] == 'N' ? ".png" : ".jpg");
                files.put(name, b);
                return ok("9".equals(p("type")) ? name : base + "/" + name);
            }
            case "submitEvaluate": {
                if (me == null) return err("请先登录");
                int t = ni("type", 1);
                JsonObject v;
                if (t == 1) {
                    JsonObject e = find(erecords, x -> s(x, "id").equals(p("pid")));
                    if (e == null) return err("维修记录不存在");
                    if (find(evals, x -> s(x, "pid").equals(p("pid"))) != null) return err("该维修记录已评价");
                    int g = ni("grade", 0);
                    if (g < 1 || g > 3) return err("请选择评价等级");
                    JsonObject car = find(myCars(), c -> s(c, "carNo").equals(s(e, "cph")));
                    v = blankEval();
                    v.addProperty("id", ++seq);
                    v.addProperty("uid", uid);
                    v.addProperty("mid", n(e, "mid"));
                    v.addProperty("pid", s(e, "id"));
                    v.addProperty("car_num", p("carNo").isEmpty() ? s(e, "cph") : p("carNo"));
                    v.addProperty("brand", car == null ? "" : s(car, "brand"));
                    v.addProperty("p_grade", GRADE[g]);
                    v.addProperty("type", "1");
                    setText(v, "p");
                    evals.add(0, v);
                } else {
                    v = find(evals, x -> s(x, "id").equals(p("eid")) && n(x, "uid") == uid);
                    if (v == null) return err("评价不存在");
                    if (t == 3) {
                        if (!s(v, "zp_date").isEmpty()) return err("您已追评过");
                        setText(v, "zp");
                        return ok("");
                    }
                    if (t != 5) return err("评价类型错误");
                    v.addProperty("p_grade", GRADE[3]);
                    v.addProperty("type", "5");
                    setText(v, "hp");
                }
                for (String k : SCORES) if (ni(k.substring(2), 0) > 0) v.addProperty(k, Math.min(5, ni(k.substring(2), 0)));
                return ok("");
            }
            case "submitIsGrade": {
                JsonObject v = find(evals, x -> s(x, "id").equals(p("eid")) && n(x, "uid") == uid && uid > 0);
                if (v == null) return err("评价不存在");
                v.addProperty("p_grade", GRADE[3]);
                v.addProperty("type", "5");
                return ok("");
            }
            case "getUserEvalList":
                return pg(evals.stream().filter(v -> uid > 0 && n(v, "uid") == uid).map(this::evOut).collect(Collectors.toList()));
            case "getUserEvaluate": {
                JsonObject v = find(evals, x -> s(x, "id").equals(p("eid")));
                return v == null ? err("评价不存在") : ok(evOut(v));
            }
            case "getBusinessEvaluationInfo": {
                List<JsonObject> ev = evalsOf(p("id"));
                int g = ni("gradetype", 0);
                JsonObject r = pg(ev.stream().filter(v -> g < 1 || g > 3 || s(v, "p_grade").equals(GRADE[g])).map(this::evOut).collect(Collectors.toList()));
                r.add("result", o("sb", o("hpNum", "" + grades(ev, 3), "zpNum", "" + grades(ev, 2), "cpNum", "" + grades(ev, 1)), "ebs", r.get("result")));
                return r;
            }
            case "submitComplaint": {
                if (me == null) return err("请先登录");
                if (p("content").trim().isEmpty()) return err("请填写投诉内容");
                JsonObject e = find(erecords, x -> s(x, "id").equals(p("pid")));
                JsonObject m = merchant(e != null ? s(e, "mid") : p("mid"));
                if (m == null) return err("企业不存在");
                if (find(complaints, c -> n(c, "uid") == uid && !p("pid").isEmpty() && s(c, "pid").equals(p("pid")) && n(c, "stat") != 2) != null)
                    return err("该维修记录已投诉");
                String now = now();
                complaints.add(0, o("cid", ++seq, "uid", uid, "mid", n(m, "id"), "pid", p("pid"), "carNo", p("carNo").isEmpty() && e != null ? s(e, "cph") : p("carNo"),
                        "wxcname", s(m, "title"), "content", p("content").trim(), "path", paths(p("path")), "date", now, "tsdate", now, "canceldate", "",
                        "cxdate", "", "zzdate", "", "sldate", "", "jjdate", "", "stat", 1));
                return ok("");
            }
            case "getUserComplaintList":
                return pg(complaints.stream().filter(c -> uid > 0 && n(c, "uid") == uid).map(this::aged).collect(Collectors.toList()));
            case "queryAllComplaint": {
                JsonObject c = find(complaints, x -> s(x, "cid").equals(p("cid")) && n(x, "uid") == uid);
                if (c == null) return err("投诉不存在");
                JsonObject r = aged(c);
                r.addProperty("days", n(r, "stat") == 1 ? Math.max(0, 7 - (int) ((System.currentTimeMillis() - time(s(c, "tsdate"))) / DAY)) : 0);
                return ok(r);
            }
            case "revokeComplaint": {
                JsonObject c = find(complaints, x -> s(x, "cid").equals(p("cid")) && n(x, "uid") == uid && uid > 0);
                if (c == null) return err("投诉不存在");
                int to = ni("stat", 0), from = n(aged(c), "stat");
                if (to == 2 && from == 1) {
                    c.addProperty("cxdate", now());
                    c.addProperty("canceldate", now());
                } else if (to == 5 && from == 4) c.addProperty("jjdate", now());
                else return err("当前状态不能进行此操作");
                c.addProperty("stat", to);
                return ok("");
            }
            // ---- questions and experts
            case "queryAskType":
                return ok(asktypes);
            case "queryQuestionsHead": {
                String brand = p("brand");
                return ok(o("count", questions.stream().filter(x -> solved(x) && (brand.isEmpty() || uid == 0 || s(x, "brand").contains(brand))).count(),
                        "adurl", s(seed.getAsJsonObject("askBanner"), "adurl"), "imageurl", s(seed.getAsJsonObject("askBanner"), "imageurl"),
                        "cdfList", experts(1), "jsList", experts(2), "zjList", experts(3), "asktype", asktypes.subList(0, Math.min(7, asktypes.size()))));
            }
            case "queryQuestionsBody": {
                int aid = ni("aid", 0);
                return pg(sortDesc(questions, "date").stream().filter(x -> aid == 0 || n(x, "aid") == aid).map(this::qrow).collect(Collectors.toList()));
            }
            case "queryQuestionsByType": {
                boolean want = "1".equals(p("type"));
                return pg(sortDesc(questions, "date").stream().filter(x -> solved(x) == want && s(x, "brand").contains(p("brand"))).map(this::qrow).collect(Collectors.toList()));
            }
            case "queryFuzzyQue": {
                String t = p("type"), title = p("title").trim(), hk = uid > 0 ? "u" + uid : "t" + p("token");
                if ("0".equals(t))
                    return pg(history.stream().filter(h -> s(h, "key").equals(hk)).map(h -> o("mid", n(h, "mid"), "title", s(h, "title"))).collect(Collectors.toList()));
                if (!title.isEmpty() && !"1".equals(t)) {
                    history.removeIf(h -> s(h, "key").equals(hk) && s(h, "title").equals(title));
                    history.add(0, o("key", hk, "mid", ++seq, "title", title));
                }
                return pg(sortDesc(questions, "date").stream().filter(x -> ("1".equals(t) ? uid > 0 && n(x, "uid") == uid : true) && s(x, "content").contains(title)
                        && (!"3".equals(t) || s(x, "brand").contains(p("brand"))))
                        .map(x -> o("qid", n(x, "qid"), "content", s(x, "content"), "brand", s(x, "brand"), "date", s(x, "date"), "stat", stat(x), "path", s(x, "path"))).collect(Collectors.toList()));
            }
            case "submitQuestions": {
                if (me == null) return err("请先登录");
                String c = p("content").trim();
                if (c.length() < 5 || c.length() > 100) return err("问题描述需5到100个字");
                int aid = ni("aid", 0);
                questions.add(o("qid", ++seq, "uid", uid, "aid", aid >= 0 && aid <= asktypes.size() && aid <= 7 ? aid : 0, "content", c, "path", paths(p("path")),
                        "brand", p("brand").trim(), "jid", ni("jid", 0), "date", now()));
                return ok("");
            }
            case "queryQuestionsInfo": {
                JsonObject x = find(questions, y -> s(y, "qid").equals(p("qid")));
                if (x == null) return err("问题不存在");
                JsonObject r = pg(answersOf(n(x, "qid")).stream().map(a -> {
                    JsonObject e = expert(n(a, "jid"));
                    return o("anid", n(a, "anid"), "qid", n(a, "qid"), "jid", n(a, "jid"), "name", s(e, "name"), "headurl", s(e, "headpic"), "type", n(e, "type"),
                            "content", s(a, "content"), "date", s(a, "date"), "isadopt", n(a, "isadopt"), "path", "");
                }).collect(Collectors.toList()));
                r.add("result", o("qid", n(x, "qid"), "content", s(x, "content"), "path", s(x, "path"), "brand", s(x, "brand"), "date", s(x, "date"),
                        "ansNum", answersOf(n(x, "qid")).size(), "stat", stat(x), "ansList", r.get("result")));
                return r;
            }
            case "submitIsAdopt": {
                JsonObject x = find(questions, y -> s(y, "qid").equals(p("qid")));
                if (x == null) return err("问题不存在");
                if (uid == 0 || n(x, "uid") != uid) return err("只有提问者才能采纳答案");
                if (solved(x)) return err("该问题已采纳答案");
                JsonObject a = find(answersOf(n(x, "qid")), y -> s(y, "anid").equals(p("anid")));
                if (a == null) return err("回答不存在");
                a.addProperty("isadopt", 1);
                return ok("");
            }
            case "queryIfMechanic":
                return pg(experts.stream().filter(e -> any("type", s(e, "type")) && any("area", s(e, "cityid")) && anyOf(p("scpp"), s(e, "scpp")) && anyOf(p("scly"), s(e, "scly")))
                        .map(this::expertOut).collect(Collectors.toList()));
            case "queryMechanicInfo": {
                int jid = ni("jid", 0);
                JsonObject r = pg(sortDesc(questions, "date").stream().filter(x -> find(answersOf(n(x, "qid")), a -> n(a, "jid") == jid) != null).map(x -> o(
                        "qid", n(x, "qid"), "ansNum", answersOf(n(x, "qid")).size(), "anscontent", s(find(answersOf(n(x, "qid")), a -> n(a, "jid") == jid), "content"),
                        "brand", s(x, "brand"), "content", s(x, "content"), "date", s(x, "date"), "name", asker(x, "nickname"), "path", s(x, "path"),
                        "url", asker(x, "avatar"))).collect(Collectors.toList()));
                r.add("result", o("quelist", r.get("result")));
                return r;
            }
            // ---- accidents, POIs
            case "acciSubmit": {
                if (p("vehiNo").isEmpty() || p("acciAdds").isEmpty() || p("acciDt").isEmpty()) return err("事故信息不完整");
                JsonObject a = new JsonObject();
                for (String k : new String[]{"acciType", "acciResp", "acciAdds", "acciDt", "acciDesc", "drivName", "drivCrno", "proxNo", "vehiNo", "vhnoType",
                        "vehiType", "custInsu", "acciPath", "otherNo", "crshPost", "coordX", "coordY", "procType", "sourceType"}) a.addProperty(k, p(k));
                String now = now();
                boolean self = "1".equals(p("procType"));
                a.addProperty("acciNumber", "SG" + now.substring(0, 10).replace("-", "") + (++seq));
                a.addProperty("owner", me != null ? s(me, "username") : p("proxNo"));
                a.addProperty("acciPath", paths(p("acciPath"), 99));
                a.addProperty("acciStatus", self ? 3 : 2);
                a.addProperty("acciDecripse", self ? "已定责（双方自行协商）" : "等待交警远程定责");
                a.addProperty("stetsDate1", now);
                a.addProperty(self ? "stetsDate3" : "stetsDate2", now);
                accidents.add(0, a);
                return ok(s(a, "acciNumber"));
            }
            case "UploadStateList":
                return pg(accidents.stream().filter(a -> !p("phone").isEmpty() && (s(a, "owner").equals(p("phone")) || s(a, "proxNo").equals(p("phone")))).map(a -> {
                    if (n(a, "acciStatus") == 2 && System.currentTimeMillis() - time(s(a, "stetsDate1")) > 1800000L) {
                        a.addProperty("acciStatus", 3);
                        a.addProperty("acciDecripse", "交警已远程定责");
                        a.addProperty("stetsDate3", now());
                    }
                    return o("acciNumber", s(a, "acciNumber"), "acciTime", s(a, "acciDt"), "acciAddress", s(a, "acciAdds"), "carNo", s(a, "vehiNo"),
                            "otherCarNum", s(a, "otherNo"), "acciStatus", n(a, "acciStatus"), "acciDecripse", s(a, "acciDecripse"), "acciStets", s(a, "acciStatus"),
                            "acciType", s(a, "acciType"), "acciResp", s(a, "acciResp"), "custInsu", s(a, "custInsu"), "sourceType", s(a, "sourceType"),
                            "stetsDate1", s(a, "stetsDate1"), "stetsDate2", s(a, "stetsDate2"), "stetsDate3", s(a, "stetsDate3"), "stetsDate4", "", "stetsDate5", "");
                }).collect(Collectors.toList()));
            case "fastQuery":
                return ok(accidents.stream().filter(a -> s(a, "vehiNo").equals(p("carNo")) && s(a, "acciNumber").equals(p("acciId"))).map(a -> o(
                        "acciId", s(a, "acciNumber"), "repNo", s(a, "acciNumber"), "acciAddr", s(a, "acciAdds"), "acciDate", s(a, "acciDt"), "acciWeat", "",
                        "acciPath", s(a, "acciPath"), "url", base + "/", "drivNo", s(a, "drivCrno"), "vehiNo", s(a, "vehiNo"), "vehiType", s(a, "vehiType"),
                        "custInsu", s(a, "custInsu"), "insuNo", "", "impactLocation", s(a, "crshPost"), "duty", s(a, "acciResp"), "dingsun", "",
                        "transactor", s(a, "drivName"), "theirPlants", "", "otherNo", s(a, "otherNo"), "isFixedDuty", n(a, "acciStatus") == 3 ? "1" : "0"))
                        .collect(Collectors.toList()));
            case "getpois":
                return ok(list(seed, "pois").stream().filter(x -> s(x, "type").equals(p("type")) && (p("region").isEmpty() || s(x, "region").equals(p("region"))))
                        .map(x -> o("title", s(x, "title"), "address", s(x, "address"), "tel", s(x, "tel"), "lat", s(x, "lat"), "lng", s(x, "lng"))).collect(Collectors.toList()));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- shapes and lookups

    JsonObject merchant(String id) {
        return find(merchants, m -> s(m, "id").equals(id));
    }

    JsonObject merchant(JsonObject m, double la, double lo) {
        String area = "";
        for (JsonObject c : cities) for (JsonObject a : list(c, "areas")) if (s(a, "areaid").equals(s(m, "areaid"))) area = s(a, "name");
        return o("id", s(m, "id"), "title", s(m, "title"), "address", s(m, "address"), "type", s(m, "type"), "merchant_photo", s(m, "photo"),
                "count", "" + repairs(m), "num", "" + evalsOf(s(m, "id")).size(), "rate", String.format("%.1f%%", rate(m)), "grade", RATING[n(m, "rating")],
                "quality", LEVEL[n(m, "level")], "brade", s(m, "brands"), "region", area, "distance", dist(la, lo, m), "latitude", s(m, "lat"),
                "longitude", s(m, "lng"), "areaid", n(m, "areaid"), "cityid", n(m, "cityid"), "bestreputation", "", "bradereputation", "",
                "enthusiasticenterprise", "", "recommendation", "", "maintenancebrade", s(m, "brands"),
                "juli", la == 0 && lo == 0 ? 0 : (int) (km(la, lo, d(m, "lat"), d(m, "lng")) * 1000));
    }

    int repairs(JsonObject m) {
        return n(m, "count") + (int) erecords.stream().filter(e -> s(e, "mid").equals(s(m, "id"))).count();
    }

    double rate(JsonObject m) {
        List<JsonObject> ev = evalsOf(s(m, "id"));
        return ev.isEmpty() ? 0 : grades(ev, 3) * 100.0 / ev.size();
    }

    List<JsonObject> evalsOf(String mid) {
        return sortDesc(evals, "p_date").stream().filter(v -> s(v, "mid").equals(mid)).collect(Collectors.toList());
    }

    static int grades(List<JsonObject> ev, int g) {
        return (int) ev.stream().filter(v -> s(v, "p_grade").equals(GRADE[g])).count();
    }

    static JsonObject blankEval() {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"pid", "car_num", "brand", "name", "hradurl", "p_grade", "p_content", "p_date", "p_path", "h_content", "h_date", "h_path",
                "zp_content", "zp_date", "zp_path", "zh_content", "zh_date", "zh_path", "hp_content", "hp_date", "hp_path"}) v.addProperty(k, "");
        for (String k : SCORES) v.addProperty(k, 0);
        v.addProperty("uid", 0);
        v.addProperty("type", "1");
        return v;
    }

    void setText(JsonObject v, String prefix) {
        v.addProperty(prefix + "_content", p("content").trim());
        v.addProperty(prefix + "_path", paths(p("path")));
        v.addProperty(prefix + "_date", now());
    }

    /** One evaluation with the keys of every evaluation bean (EV1, ebs, PingjiaList, PingjiaDetail). */
    JsonObject evOut(JsonObject v) {
        JsonObject r = v.deepCopy();
        JsonObject u = users.get(n(v, "uid"));
        if (u != null) {
            r.addProperty("name", s(u, "nickname"));
            r.addProperty("hradurl", s(u, "avatar"));
        }
        r.addProperty("eid", n(v, "id"));
        r.addProperty("imageUrl", s(r, "hradurl"));
        r.addProperty("wxqyname", s(merchant(s(v, "mid")), "title"));
        r.addProperty("wxcname", s(r, "wxqyname"));
        r.addProperty("iszp", s(v, "zp_date").isEmpty() ? 0 : 1);
        return r;
    }

    /** A complaint copy, with stat moved on by time: forwarded to the authority after 7 days, accepted by it after 10. */
    JsonObject aged(JsonObject c) {
        long ts = time(s(c, "tsdate")), now = System.currentTimeMillis();
        if (n(c, "stat") == 1 && now >= ts + 7 * DAY) {
            c.addProperty("stat", 3);
            c.addProperty("zzdate", fmt(ts + 7 * DAY));
        }
        if (n(c, "stat") == 3 && now >= ts + 10 * DAY) {
            c.addProperty("stat", 4);
            c.addProperty("sldate", fmt(ts + 10 * DAY));
        }
        return c.deepCopy();
    }

    JsonObject expert(int jid) {
        return find(experts, e -> n(e, "jid") == jid);
    }

    List<JsonObject> experts(int type) {
        return experts.stream().filter(e -> n(e, "type") == type).map(this::expertOut).collect(Collectors.toList());
    }

    JsonObject expertOut(JsonObject e) {
        int jid = n(e, "jid");
        List<JsonObject> ans = answers.stream().filter(a -> n(a, "jid") == jid).collect(Collectors.toList());
        long adopted = ans.stream().filter(a -> n(a, "isadopt") == 1).count();
        return o("jid", jid, "type", n(e, "type"), "name", s(e, "name"), "headpic", s(e, "headpic"), "summary", s(e, "summary"), "offhours", s(e, "offhours"),
                "zwmc", s(e, "zwmc"), "scpp", s(e, "scpp"), "scly", s(e, "scly"), "dtNum", "" + ans.size(), "cnl", "" + (ans.isEmpty() ? 0 : adopted * 100 / ans.size()),
                "iscoll", fol("e" + jid).contains(uid) ? 1 : 0, "yhhd", s(e, "yhhd"), "qyjjurl", s(e, "lat") + "," + s(e, "lng"), "quelist", new JsonArray());
    }

    List<JsonObject> answersOf(int qid) {
        return answers.stream().filter(a -> n(a, "qid") == qid).collect(Collectors.toList());
    }

    boolean solved(JsonObject x) {
        return answersOf(n(x, "qid")).stream().anyMatch(a -> n(a, "isadopt") == 1);
    }

    String stat(JsonObject x) {
        return solved(x) ? "已解决" : "未解决";
    }

    /** The asker's nickname or avatar: the registered user's current ones, or the seeded name and picture. */
    String asker(JsonObject x, String key) {
        JsonObject u = users.get(n(x, "uid"));
        if (u == null) return s(x, key.equals("avatar") ? "headurl" : "name");
        return key.equals("nickname") && s(u, key).isEmpty() ? s(u, "username") : s(u, key);
    }

    JsonObject qrow(JsonObject x) {
        List<JsonObject> ans = answersOf(n(x, "qid"));
        String[] mec = {"", "", ""};
        for (int i = 0; i < Math.min(3, ans.size()); i++) mec[i] = s(expert(n(ans.get(i), "jid")), "headpic");
        return o("qid", n(x, "qid"), "aid", n(x, "aid"), "aname", n(x, "aid") > 0 ? s(asktypes.get(n(x, "aid") - 1), "name") : "其他",
                "name", asker(x, "nickname"), "headurl", asker(x, "avatar"), "content", s(x, "content"), "path", s(x, "path"), "brand", s(x, "brand"),
                "date", s(x, "date"), "stat", stat(x), "ansNum", ans.size(), "mecurl1", mec[0], "mecurl2", mec[1], "mecurl3", mec[2]);
    }

    JsonObject byPhone(String phone) {
        return find(new ArrayList<>(users.values()), u -> s(u, "username").equals(phone));
    }

    boolean smsOk(String key, String code) {
        if (code.isEmpty() || !code.equals(sms.get(key))) return false;
        sms.remove(key);
        return true;
    }

    List<JsonObject> myCars() {
        return cars.stream().filter(c -> uid > 0 && n(c, "uid") == uid).collect(Collectors.toList());
    }

    Set<Integer> fol(String key) {
        return follows.computeIfAbsent(key, k -> new HashSet<>());
    }

    String apkUrl() {
        return base + "/files/" + s(seed.getAsJsonObject("version"), "file");
    }

    // ---------------------------------------------------------------- envelopes, paging, params

    static JsonObject ok(Object result) {
        return o("code", 0, "msg", "OK", "result", result);
    }

    static JsonObject err(String msg) {
        return o("code", 1, "msg", msg);
    }

    /** A page of rows (page from 1, 10 a page, -1 = all) with totalcount = all rows. */
    JsonObject pg(List<JsonObject> all) {
        int page = ni("page", 1), from = page < 0 ? 0 : Math.min(all.size(), (Math.max(page, 1) - 1) * PAGE);
        JsonObject r = ok(all.subList(from, page < 0 ? all.size() : Math.min(all.size(), from + PAGE)));
        r.addProperty("totalcount", all.size());
        return r;
    }

    String p(String k) {
        return q.getOrDefault(k, "");
    }

    int ni(String k, int def) {
        try {
            return (int) Double.parseDouble(p(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double nd(String k) {
        try {
            return Double.parseDouble(p(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The filter param k is absent, "" or "0" (= all), or equals v. */
    boolean any(String k, String v) {
        return p(k).isEmpty() || p(k).equals("0") || p(k).equals(v);
    }

    /** The comma-separated wanted values are empty, or one of them is in have. */
    static boolean anyOf(String wanted, String have) {
        return Arrays.stream(wanted.split(",")).map(String::trim).allMatch(String::isEmpty)
                || Arrays.stream(wanted.split(",")).map(String::trim).anyMatch(w -> !w.isEmpty() && have.contains(w));
    }

    /** Comma-separated photo references without empty entries, at most 3 (the lists that show them break on more). */
    static String paths(String s) {
        return paths(s, 3);
    }

    static String paths(String s, int max) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).limit(max).collect(Collectors.joining(","));
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String dist(double la, double lo, JsonObject x) {
        return la == 0 && lo == 0 ? "" : String.format("%.1fkm", km(la, lo, d(x, "lat"), d(x, "lng")));
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    static String fmt(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], el(kv[i + 1]));
        return r;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v == null ? "" : String.valueOf(v));
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> r = new ArrayList<>();
        if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) r.add(e.getAsJsonObject());
        return r;
    }

    static List<String> strings(JsonArray a) {
        List<String> r = new ArrayList<>();
        if (a != null) for (JsonElement e : a) r.add(e.getAsString());
        return r;
    }

    static List<JsonObject> sortDesc(List<JsonObject> l, String k) {
        return l.stream().sorted(Comparator.comparing((JsonObject x) -> s(x, k)).reversed()).collect(Collectors.toList());
    }

    static JsonObject find(List<JsonObject> l, Predicate<JsonObject> f) {
        return l.stream().filter(f).findFirst().orElse(null);
    }
}
