// Stand-in for the audiobook API server, used by tests and the start command (not part of the app).
//
// It routes on the path only, whatever host the app named, and answers from data.json. Calls under
// /yyting/ carry the signature sc (app.net.RequestSigner) and, except AutoRegister, a token that
// AutoRegister or autoLogin issued: a bad signature answers status 403, an unknown token status 481
// (JSON status in an HTTP 200 answer, which app.interceptor.ErrorCodeInterceptor hands to
// AccountReloginInterceptor), and a token marked stale status 482 (AccountRefreshInterceptor).
// Chapter audio is a short WAV served by this server under /audio/.
// A logged-in user's play report (/upload/playAndDown, op 1) is kept as that user's recent listen.
//
// Test-only endpoints (the phone and the payment stand-ins; only a test or a run calls them):
//   GET /stub/qrcode/scan?qrcodeKey=K     the phone scans code K (status 0 -> 1)
//   GET /stub/qrcode/confirm?qrcodeKey=K  the phone confirms scanned K for the data's user (-> 2)
//   GET /stub/qrcode/pay?qrcodeKey=K      the VIP payment (type 5) of scanned K is paid (-> 3), the
//                                         data's user becomes VIP; without it a payment stays unpaid
//   GET /stub/token/stale?token=T         token T must be refreshed: each call with it answers 482
//   GET /stub/uploads                     what arrived under /upload/ (monitor reports, analytics
//                                         lines): [{path, query, body}], oldest first
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static apiserver.Catalog.map;

public class ApiServer {
    static final String SALT = "YOUR_SIGN_SALT"; // RequestSigner's ENCRYPT_SALT
    static final String JSON = "application/json;charset=UTF-8"; // the type ErrorCodeInterceptor reads
    static final int NOT_FOUND = 1, EMPTY = 2, NOT_BOUGHT = 402, BAD_SIGN = 403, BAD_TOKEN = 481, STALE_TOKEN = 482, QR_EXPIRED = 12010;
    static final int QR_VIP = 5; // createQRCode type of QRVipPayActivity; QRLoginActivity uses 1
    static final long VIP_DAYS_MS = 30L * 24 * 3600 * 1000;

    /** How long a QR code lives; a test may shorten it. */
    public long qrLifetimeMillis = 120_000;

    static class Session {
        final Catalog.User user; // null: a device token from AutoRegister
        final String key;        // whose favourites and recent listens

        Session(Catalog.User user, String token) {
            this.user = user;
            this.key = user != null ? "user:" + user.userId : "token:" + token;
        }
    }

    static class Qr {
        int type, status;
        long expires;
        Catalog.User user;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Catalog catalog = Catalog.load();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> staleTokens = new HashSet<>();
    private final Map<String, Qr> qrCodes = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Map<String, Object>>> favourites = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Map<String, Object>>> recents = new HashMap<>();
    private final List<Map<String, Object>> uploads = new ArrayList<>();
    private long nextId = 1;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = params(rawQuery, false), p = q;
            if (path.startsWith("/audio/")) {
                audio(ex, path, q);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p = params(body, true); // a form is not signed (SignInterceptor.signPostRequest)
                p.putAll(q);
            }
            Object answer;
            synchronized (this) {
                if (path.startsWith("/upload/")) {
                    uploads.add(map("path", path, "query", rawQuery, "body", body));
                    answer = map("status", 0);
                    Session s = sessions.get(q.get("token"));
                    if (path.equals("/upload/playAndDown") && "1".equals(q.get("op")) && s != null && s.user != null) {
                        // a logged-in user's play report is that user's recent listen (chapter id = entity id * 1000 + section)
                        long id = Long.parseLong(q.get("id")), section = id % 1000;
                        boolean book = "0".equals(q.get("type"));
                        listen(s, gson.toJson(map("list", Collections.singletonList(map("bookId", id / 1000,
                                "entityType", book ? 0 : 1, "listpos", section, "pagenum", book ? (section - 1) / 50 + 1 : 1,
                                "playpos", Long.parseLong(q.getOrDefault("stopTime", "0")) / 1000, "sonId", id,
                                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))))));
                    }
                } else {
                    answer = path.startsWith("/stub/") ? stub(path, q) : api(path, q, p);
                }
            }
            if (answer == null) send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** q: the URL's query, which is signed; p: q with the form's fields. */
    private Object api(String path, Map<String, String> q, Map<String, String> p) {
        if (!path.startsWith("/yyting/")) return null;
        if (!signed(path, q)) return err(BAD_SIGN, "bad signature");
        if (path.equals("/yyting/usercenter/AutoRegister.action")) return map("status", 0, "token", newToken(null));
        Session s = sessions.get(p.get("token"));
        if (s == null) return err(BAD_TOKEN, "unknown token");
        if (staleTokens.contains(p.get("token"))) return err(STALE_TOKEN, "token must be refreshed");
        Catalog.User u = s.user;
        try {
            switch (path.substring("/yyting/".length())) {
                case "bookclient/typeFilteredList.action":
                    return ok(map("typeList", catalog.categories));
                case "tradeclient/getBuyBookList.action": {
                    List<Object> list = new ArrayList<>();
                    if (u != null) for (Catalog.Buy b : u.buys) list.add(Catalog.item(catalog.find(b.entityType == 2, b.entityId)));
                    list = page(list, (int) num(p, "p", 1), (int) num(p, "s", 20));
                    return list.isEmpty() ? map("status", EMPTY, "msg", "no purchases", "data", list) : ok(list);
                }
                case "bookclient/getRecommendTypes.action": {
                    long typeId = num(p, "typeId", 0);
                    List<Object> list = new ArrayList<>();
                    for (Catalog.Entity e : catalog.all()) {
                        if (typeId > 0 ? !e.album && e.typeId == typeId : e.recommend)
                            list.add(map("name", e.name, "payType", e.priceType == 0 ? 0 : 1, "tags", e.tags,
                                    "type", e.album ? 1 : 0, "url", e.id));
                    }
                    return ok(Collections.singletonList(map("list", page(list, 1, (int) num(p, "size", 20)))));
                }
                case "snsresource/getRecommendAblumns.action": {
                    long typeId = num(p, "typeId", 0), referId = num(p, "referId", 0);
                    List<Object> list = new ArrayList<>();
                    for (Catalog.Entity e : catalog.albums)
                        if (e.id != referId && (typeId > 0 ? e.typeId == typeId : e.recommend)) list.add(Catalog.item(e));
                    return ok(page(list, 1, (int) num(p, "size", 20)));
                }
                case "bookclient/ClientGetBookDetail.action":
                case "snsresource/getAblumnDetail.action": {
                    boolean album = path.endsWith("getAblumnDetail.action");
                    Catalog.Entity e = catalog.find(album, num(p, "id", 0));
                    if (e == null) return err(NOT_FOUND, "no such " + (album ? "album" : "book"));
                    Map<String, Object> d = Catalog.detail(u, e, collected(s, e));
                    if (album) return map("status", 0, "ablumn", d);
                    d.put("status", 0);
                    d.put("msg", "");
                    return d;
                }
                case "bookclient/ClientGetBookResource.action":
                case "snsresource/getAblumnAudios.action": {
                    boolean album = path.endsWith("getAblumnAudios.action");
                    Catalog.Entity e = catalog.find(album, num(p, album ? "ablumnId" : "bookId", 0));
                    if (e == null) return err(NOT_FOUND, "no such " + (album ? "album" : "book"));
                    int size = album ? e.sections : (int) num(p, "pageSize", 50);
                    int from = album ? 0 : (int) (Math.max(num(p, "pageNum", 1), 1) - 1) * size;
                    List<Object> list = new ArrayList<>();
                    for (int i = from; i < Math.min(from + size, e.sections); i++) {
                        int section = num(p, "sortType", 0) == 0 ? i + 1 : e.sections - i;
                        list.add(Catalog.chapter(u, e, section, audioUrl(e, section, p.get("token"))));
                    }
                    return ok(list);
                }
                case "gateway/entityPath.action": {
                    long type = num(p, "entityType", 0); // 0 book, 1 album, as reportPlayAndDown names them
                    Catalog.Entity e = catalog.find(type == 1, num(p, "entityId", 0));
                    if (e == null) return err(NOT_FOUND, "no such entity");
                    List<Object> list = new ArrayList<>();
                    for (JsonElement el : JsonParser.parseString(p.get("sections")).getAsJsonArray()) {
                        int section = el.getAsInt();
                        if (section < 1 || section > e.sections) return err(NOT_FOUND, "no such section " + section);
                        if (!Catalog.entitled(u, e, section)) return err(NOT_BOUGHT, "section " + section + " not bought");
                        list.add(map("id", e.chapterId(section), "path", audioUrl(e, section, p.get("token")),
                                "type", type, "section", section));
                    }
                    return list.isEmpty() ? err(NOT_FOUND, "no sections") : ok(list);
                }
                case "tradeclient/entityPrice.action": {
                    long type = num(p, "entityType", 0); // 1 book, 2 album
                    Catalog.Entity e = type == 1 || type == 2 ? catalog.find(type == 2, num(p, "entityId", 0)) : null;
                    return e == null ? err(NOT_FOUND, "no such entity") : Catalog.price(u, e);
                }
                case "search/searchBatch.action": {
                    String word = p.get("keyWord");
                    if (word == null || word.trim().isEmpty()) return err(NOT_FOUND, "no keyword");
                    return ok(map("bookResult", search(catalog.books, word, p), "albumResult", search(catalog.albums, word, p)));
                }
                case "bookclient/ClientAddConllection.action":
                    return collect(s, p.get("list"));
                case "collection/getFolderEntities.action":
                    return ok(page(newestFirst(favourites, s), 1, (int) num(p, "pageSize", 100)));
                case "bookclient/ClientAddRecentListen.action":
                    return listen(s, p.get("list"));
                case "bookclient/ClientGetRecentListenBooks.action":
                    return ok(newestFirst(recents, s));
                case "qrcode/createQRCode.action": {
                    String key = UUID.randomUUID().toString().replace("-", "");
                    Qr c = new Qr();
                    c.type = (int) num(p, "type", 1);
                    c.expires = System.currentTimeMillis() + qrLifetimeMillis;
                    qrCodes.put(key, c);
                    return ok(map("qrcodeKey", key, "url", baseUrl() + "/stub/qrcode/scan?qrcodeKey=" + key,
                            "expiredTime", c.expires));
                }
                case "qrcode/getQRCodeStatus.action": {
                    Qr c = qrCodes.get(p.get("qrcodeKey"));
                    if (c == null) return err(NOT_FOUND, "no such qrcode");
                    return expired(c) ? err(QR_EXPIRED, "qrcode expired") : ok(map("qrcodeStatus", c.status));
                }
                case "usercenter/autoLogin.action": {
                    Qr c = qrCodes.get(p.get("qrcodeKey"));
                    if (c == null || c.user == null) return err(NOT_FOUND, "qrcode not confirmed");
                    if (expired(c)) return err(QR_EXPIRED, "qrcode expired");
                    return ok(Catalog.user(c.user, newToken(c.user)));
                }
                case "userclient/ClientGetUserInfo.action": {
                    if (u == null) return err(NOT_FOUND, "not logged in");
                    Map<String, Object> m = Catalog.user(u, p.get("token"));
                    m.put("status", 0);
                    m.put("msg", "");
                    return m;
                }
                default:
                    return null;
            }
        } catch (RuntimeException e) { // a missing or malformed parameter
            return err(NOT_FOUND, "bad parameter: " + e);
        }
    }

    /** Favourites: {"list":[{srcType 3 book / 2 album, srcEntityId, opType 0 add / 1 delete, ...}]}. */
    private Object collect(Session s, String json) {
        LinkedHashMap<String, Map<String, Object>> mine = mine(favourites, s);
        for (JsonElement el : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("list")) {
            JsonObject o = el.getAsJsonObject();
            int type = o.get("srcType").getAsInt();
            long id = o.get("srcEntityId").getAsLong();
            Catalog.Entity e = type == 3 || type == 2 ? catalog.find(type == 2, id) : null;
            if (e == null) return err(NOT_FOUND, "no such entity " + id);
            String k = type + ":" + id;
            mine.remove(k);
            if (o.get("opType").getAsInt() == 0)
                mine.put(k, map("collectionId", nextId++, "entityId", id, "entityType", type, "name", e.name,
                        "payType", e.priceType == 0 ? 0 : 1, "tags", e.tags));
        }
        return ok(null);
    }

    /** Recent listens: {"list":[{bookId, entityType, listpos, pagenum, playpos, sonId, createTime, isDelete}]}. */
    private Object listen(Session s, String json) {
        LinkedHashMap<String, Map<String, Object>> mine = mine(recents, s);
        for (JsonElement el : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("list")) {
            JsonObject o = el.getAsJsonObject();
            int type = o.get("entityType").getAsInt();
            if (type == 0) type = 4; // a local record names a book 0, the server 4 (ListenRecordTable.isBook)
            long id = o.get("bookId").getAsLong();
            Catalog.Entity e = catalog.find(type != 4, id);
            if (e == null) return err(NOT_FOUND, "no such entity " + id);
            String k = type + ":" + id;
            mine.remove(k);
            if (!o.has("isDelete") || o.get("isDelete").getAsInt() != 1)
                mine.put(k, map("id", nextId++, "bookId", id, "entityType", type, "name", e.name,
                        "date", o.has("createTime") ? o.get("createTime").getAsString() : "",
                        "playpos", num(o, "playpos"), "listpos", num(o, "listpos"), "pageNum", num(o, "pagenum"),
                        "sonId", o.has("sonId") ? o.get("sonId").getAsLong() : 0,
                        "payType", e.priceType == 0 ? 0 : 1, "tags", e.tags));
        }
        return ok(null);
    }

    private Object stub(String path, Map<String, String> q) {
        if (path.equals("/stub/uploads")) return ok(new ArrayList<>(uploads));
        if (path.equals("/stub/token/stale")) {
            staleTokens.add(q.get("token"));
            return ok(null);
        }
        Qr c = qrCodes.get(q.get("qrcodeKey"));
        if (c == null) return err(NOT_FOUND, "no such qrcode");
        if (expired(c)) return err(QR_EXPIRED, "qrcode expired");
        switch (path) {
            case "/stub/qrcode/scan":
                if (c.status == 0) c.status = 1;
                break;
            case "/stub/qrcode/confirm":
                if (c.status != 1) return err(NOT_FOUND, "qrcode not scanned");
                c.status = 2;
                c.user = catalog.user;
                break;
            case "/stub/qrcode/pay":
                if (c.type != QR_VIP) return err(NOT_FOUND, "not a VIP payment code");
                if (c.status == 0) return err(NOT_FOUND, "qrcode not scanned");
                if (c.status != 3) {
                    c.status = 3;
                    c.user = catalog.user;
                    c.user.userState |= Catalog.VIP_FLAG;
                    c.user.vipExpireTime = Math.max(c.user.vipExpireTime, System.currentTimeMillis()) + VIP_DAYS_MS;
                }
                break;
            default:
                return null;
        }
        return ok(map("qrcodeStatus", c.status));
    }

    /** GET /audio/{0 book|1 album}/{entityId}/{section}.wav?token=T: the chapter's sound, for an entitled token. */
    private void audio(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        try {
            String[] part = path.split("/");
            Catalog.Entity e;
            int section;
            synchronized (this) {
                Session s = sessions.get(q.get("token"));
                e = catalog.find(part[2].equals("1"), Long.parseLong(part[3]));
                section = Integer.parseInt(part[4].replace(".wav", ""));
                if (e == null || section < 1 || section > e.sections) e = null;
                else if (s == null || !Catalog.entitled(s.user, e, section)) {
                    send(ex, 403, "text/plain", "not bought".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (e == null) {
                send(ex, 404, "text/plain", "no such chapter".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] wav = wav(e.seconds(section), 220 + 40 * (section % 8));
            int from = 0, to = wav.length - 1;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", -1);
                from = Integer.parseInt(r[0].trim());
                if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
                    send(ex, 416, "text/plain", new byte[0]);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + wav.length);
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            byte[] slice = new byte[to - from + 1];
            System.arraycopy(wav, from, slice, 0, slice.length);
            send(ex, range != null ? 206 : 200, "audio/wav", slice);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** 8 kHz mono 16-bit PCM WAV holding a sine tone. */
    static byte[] wav(int seconds, int hz) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000)));
        return b.array();
    }

    private String audioUrl(Catalog.Entity e, int section, String token) {
        return baseUrl() + "/audio/" + (e.album ? 1 : 0) + "/" + e.id + "/" + section + ".wav?token=" + token;
    }

    private String newToken(Catalog.User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, token));
        return token;
    }

    private boolean expired(Qr c) {
        return System.currentTimeMillis() > c.expires;
    }

    private boolean collected(Session s, Catalog.Entity e) {
        return mine(favourites, s).containsKey((e.album ? 2 : 3) + ":" + e.id);
    }

    private static LinkedHashMap<String, Map<String, Object>> mine(
            Map<String, LinkedHashMap<String, Map<String, Object>>> all, Session s) {
        LinkedHashMap<String, Map<String, Object>> m = all.get(s.key);
        if (m == null) all.put(s.key, m = new LinkedHashMap<>());
        return m;
    }

    private static List<Object> newestFirst(Map<String, LinkedHashMap<String, Map<String, Object>>> all, Session s) {
        List<Object> list = new ArrayList<Object>(mine(all, s).values());
        Collections.reverse(list);
        return list;
    }

    /** SearchAllInfo.ResultMode: names holding the keyword, ignoring case; paged by pageNum/pageSize. */
    private static Map<String, Object> search(List<Catalog.Entity> from, String word, Map<String, String> p) {
        List<Object> hits = new ArrayList<>();
        for (Catalog.Entity e : from) if (e.name.toLowerCase().contains(word.trim().toLowerCase())) hits.add(Catalog.item(e));
        int pageNum = (int) Math.max(num(p, "pageNum", 1), 1), pageSize = (int) Math.max(num(p, "pageSize", 20), 1);
        return map("count", hits.size(), "hasNext", pageNum * pageSize < hits.size() ? 1 : 0,
                "list", page(hits, pageNum, pageSize));
    }

    /** RequestSigner: md5(path + "?" + decoded key-sorted query without sc + salt); no "?" without a query. */
    static boolean signed(String path, Map<String, String> query) {
        TreeMap<String, String> sorted = new TreeMap<>(query);
        String sc = sorted.remove("sc");
        StringBuilder b = new StringBuilder(path);
        char sep = '?';
        for (Map.Entry<String, String> kv : sorted.entrySet()) {
            b.append(sep).append(kv.getKey());
            if (kv.getValue() != null) b.append('=').append(kv.getValue());
            sep = '&';
        }
        return sc != null && sc.equals(md5(b.append(SALT).toString()));
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** First value of each name; the query keeps '+' (Uri.decode does), a form body reads it as space. */
    static Map<String, String> params(String raw, boolean form) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq), form);
            if (!m.containsKey(k)) m.put(k, eq < 0 ? null : decode(part.substring(eq + 1), form));
        }
        return m;
    }

    private static String decode(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long num(Map<String, String> p, String key, long fallback) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? fallback : Long.parseLong(v.trim());
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0;
    }

    private static <T> List<T> page(List<T> list, int pageNum, int pageSize) {
        int from = (Math.max(pageNum, 1) - 1) * Math.max(pageSize, 1);
        return from >= list.size() ? new ArrayList<T>()
                : new ArrayList<>(list.subList(from, Math.min(from + Math.max(pageSize, 1), list.size())));
    }

    private static Map<String, Object> ok(Object data) {
        return map("status", 0, "msg", "", "data", data);
    }

    private static Map<String, Object> err(int status, String msg) {
        return map("status", status, "msg", msg);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
