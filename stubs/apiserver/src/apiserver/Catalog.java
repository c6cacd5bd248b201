// Stand-in for the audiobook API server, used by tests and the start command: its data (data.json)
// and the answers built from it, in the JSON shapes of the app's model classes.
package apiserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalog {
    static final int VIP_FLAG = 16384; // bit of userState that AccountUtils.hasVipFlag reads

    static class Tag { int type; String name; }

    static class Category { long id; String name, desc, cover; int pt; }

    /** A book or an album; sections are numbered 1..sections. */
    static class Entity {
        long id, typeId, strategy;
        String name, frees;
        int sections, sort, priceType, price;
        boolean recommend, album;
        List<Tag> tags;

        long chapterId(int section) { return id * 1000 + section; }

        String chapterName(int section) { return (album ? "Episode " : "Chapter ") + section; }

        int seconds(int section) { return 3 + section % 3; }

        /** Entity type as entityPrice and the data's buys name it: 1 book, 2 album. */
        int priceType() { return album ? 2 : 1; }
    }

    static class Buy { int entityType; long entityId; String sections; }

    static class User {
        long userId, defaultFolderId, vipExpireTime;
        String account, nickname, cover;
        int userState;
        List<Buy> buys;
    }

    List<Category> categories;
    List<Entity> books, albums;
    User user;

    static Catalog load() {
        try (InputStreamReader in = new InputStreamReader(
                Catalog.class.getResourceAsStream("/apiserver/data.json"), StandardCharsets.UTF_8)) {
            Catalog c = new Gson().fromJson(in, Catalog.class);
            for (Entity a : c.albums) a.album = true;
            return c;
        } catch (Exception e) {
            throw new IllegalStateException("apiserver/data.json not readable", e);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Entity find(boolean album, long id) {
        for (Entity e : album ? albums : books) if (e.id == id) return e;
        return null;
    }

    List<Entity> all() {
        List<Entity> list = new ArrayList<>(books);
        list.addAll(albums);
        return list;
    }

    /** True when spec ("all", "7", "1-20", "3,5-6") holds section n. */
    static boolean holds(String spec, int n) {
        if (spec == null || spec.isEmpty()) return false;
        if (spec.equals("all")) return true;
        for (String part : spec.split(",")) {
            String[] r = part.trim().split("-");
            if (n >= Integer.parseInt(r[0].trim()) && n <= Integer.parseInt(r[r.length - 1].trim())) return true;
        }
        return false;
    }

    static boolean vipActive(User u) {
        return u != null && (u.userState & VIP_FLAG) != 0 && u.vipExpireTime > System.currentTimeMillis();
    }

    /** What user u bought of e, as a section list ("" when nothing). */
    static String bought(User u, Entity e) {
        if (u != null && u.buys != null)
            for (Buy b : u.buys) if (b.entityType == e.priceType() && b.entityId == e.id) return b.sections;
        return "";
    }

    static boolean free(Entity e, int section) {
        return e.priceType == 0 || holds(e.frees, section);
    }

    /** The purchase check: free, bought, or a VIP strategy (flags 1-8) and an active VIP. */
    static boolean entitled(User u, Entity e, int section) {
        return free(e, section) || holds(bought(u, e), section) || ((e.strategy & 15) != 0 && vipActive(u));
    }

    /** EntityPrice for user u. */
    static Map<String, Object> price(User u, Entity e) {
        return map("status", 0, "priceType", e.priceType, "price", e.price, "frees", e.frees == null ? "" : e.frees,
                "buys", bought(u, e), "sections", e.sections, "strategy", e.strategy);
    }

    /** BookDetail / ProgramDetail fields; the caller adds status or wraps it. */
    static Map<String, Object> detail(User u, Entity e, boolean collected) {
        return map("id", e.id, "name", e.name, "payType", e.priceType == 0 ? 0 : 1, "isCollected", collected ? 1 : 0,
                "sort", e.sort, "tags", e.tags, "sections", e.sections, "priceInfo", price(u, e));
    }

    /** BookChapterItem or ProgramChapterItem; path only for a chapter that u may play. */
    static Map<String, Object> chapter(User u, Entity e, int section, String path) {
        Map<String, Object> m = map("name", e.chapterName(section), "section", section, "length", e.seconds(section),
                "size", 44 + 16000L * e.seconds(section), "buy", holds(bought(u, e), section) ? 1 : 0,
                "payType", free(e, section) ? 0 : 1, "strategy", e.strategy);
        if (e.album) {
            m.put("audioId", e.chapterId(section));
            m.put("typeId", e.typeId);
            m.put("cover", "");
        } else {
            m.put("id", e.chapterId(section));
            m.put("hasLyric", 0);
            if (entitled(u, e, section)) m.put("path", path);
        }
        return m;
    }

    /** SearchItem / UserBuyInfo / AblumnRecommItem: entityType 0 is a book. */
    static Map<String, Object> item(Entity e) {
        return map("id", e.id, "entityType", e.album ? 2 : 0, "name", e.name, "payType", e.priceType == 0 ? 0 : 1,
                "tags", e.tags);
    }

    static Map<String, Object> user(User u, String token) {
        return map("userId", u.userId, "account", u.account, "token", token, "nickname", u.nickname, "cover", u.cover,
                "userState", u.userState, "vipExpireTime", u.vipExpireTime, "serverTime", System.currentTimeMillis(),
                "defaultFolderId", u.defaultFolderId);
    }
}
