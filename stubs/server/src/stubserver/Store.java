package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The content of data.json and everything the app submitted (kept in memory: a restart starts clean). */
@SuppressWarnings("unchecked")
final class Store {
    static Map<String, Object> data;
    static Map<String, Object> st;

    static void load() throws IOException {
        data = (Map<String, Object>) Json.parse(Files.readString(StubServer.dir.resolve("data.json"), StandardCharsets.UTF_8));
        st = new LinkedHashMap<>();
    }

    /** A list of data.json ("kind") or, for submitted things, of the state. */
    static List<Map<String, Object>> items(String kind) {
        Object l = data.get(kind);
        return l == null ? new ArrayList<>() : (List<Map<String, Object>>) l;
    }

    static List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) st.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static Map<String, Object> map(String name) {
        return (Map<String, Object>) st.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    static long nextId() {
        long n = num(st.getOrDefault("lastId", 1000L)) + 1;
        st.put("lastId", n);
        return n;
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Keeps an uploaded file under the work folder and answers its record (id, name, url). */
    static Map<String, Object> upload(StubServer.Part p) throws IOException {
        long id = nextId();
        String name = p.name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(StubServer.work.resolve("uploads").resolve(id + "_" + name), p.data);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("name", name);
        u.put("url", "https://api.news.example/uploads/" + id + "/" + name);
        list("uploads").add(u);
        return u;
    }

    static Object uploaded(String rest) {
        long id = num(rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest);
        for (Map<String, Object> u : list("uploads")) {
            if (num(u.get("id")) == id) return StubServer.work.resolve("uploads").resolve(id + "_" + u.get("name"));
        }
        return null;
    }

    /** GET /debug/sms?mobile=N: the last SMS code sent to N. */
    static Object debugSms(String mobile) {
        Map<String, Object> r = new LinkedHashMap<>();
        Object code = map("sms").get(mobile);
        r.put("state", code != null);
        r.put("mobile", mobile);
        r.put("code", code);
        return r;
    }

    /** GET /debug/store: everything submitted so far. */
    static Object debugStore() {
        return st;
    }
}
