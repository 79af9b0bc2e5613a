/*
 * Answers the Changyan API paths from this server's own Store rather than from the Changyan
 * service: logins, topics and "supports" marks live in Store lists, comments are read and written
 * through MobileApi, and each failure comes back as a map with error_code 1 and error_msg.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** changyan.sohu.com/api/2/...: the paths the Changyan stand-in SDK and DrabeTroApi.getChangyanComments call. */
final class Changyan {
    static Object handle(StubServer.Req r) {
        switch (r.path.substring("/api/2/".length())) {
            case "user/login": return login(r);
            case "topic/load": return loadTopic(r);
            case "topic/comments": return comments(r);
            case "comment/submit": return submit(r);
            case "comment/action": return action(r);
            default: return null;
        }
    }

    private static Map<String, Object> error(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", 1L);
        m.put("error_msg", msg);
        return m;
    }

    private static Map<String, Object> user(String token) {
        for (Map<String, Object> u : Store.list("cyusers")) if (!token.isEmpty() && token.equals(u.get("access_token"))) return u;
        return null;
    }

    private static Object login(StubServer.Req r) {
        String ref = r.p("isv_refer_id");
        if (ref.isEmpty()) return error("缺少用户标识");
        Map<String, Object> u = null;
        for (Map<String, Object> x : Store.list("cyusers")) if (ref.equals(x.get("isv_refer_id"))) u = x;
        if (u == null) {
            u = new LinkedHashMap<>();
            u.put("isv_refer_id", ref);
            u.put("access_token", "cy" + Store.nextId() + Long.toHexString(System.nanoTime()));
            Store.list("cyusers").add(u);
        }
        u.put("nickname", r.p("nickname"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", u.get("access_token"));
        return m;
    }

    /** A topic per source id (the CMS content id), created on first load. */
    private static Object loadTopic(StubServer.Req r) {
        String src = r.p("topic_source_id");
        if (src.isEmpty()) return error("缺少topic_source_id");
        Map<String, Object> t = null;
        for (Map<String, Object> x : Store.list("cytopics")) if (src.equals(x.get("source_id"))) t = x;
        if (t == null) {
            t = new LinkedHashMap<>();
            t.put("topic_id", Store.nextId());
            t.put("source_id", src);
            Store.list("cytopics").add(t);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("topic_id", t.get("topic_id"));
        return m;
    }

    /** The comment-store topic (source content id) of a Changyan topic id. */
    private static long source(String topicId) {
        for (Map<String, Object> x : Store.list("cytopics")) if (topicId.equals(String.valueOf(x.get("topic_id")))) return Store.num(x.get("source_id"));
        return -1;
    }

    private static Object comments(StubServer.Req r) {
        long src = source(r.p("topic_id"));
        if (src < 0) return error("话题不存在");
        int size = Math.max(1, r.i("page_size", 10)), page = Math.max(1, r.i("page_no", 1));
        List<Map<String, Object>> all = MobileApi.commentsOf(src);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))) {
            Map<String, Object> v = new LinkedHashMap<>(), u = new LinkedHashMap<>();
            v.put("id", c.get("id"));
            v.put("content", c.get("content"));
            v.put("createtime", Store.num(c.get("created")) * 1000);
            u.put("nickname", c.get("nickname"));
            v.put("user", u);
            rows.add(v);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", (long) all.size());
        m.put("comments", rows);
        return m;
    }

    private static Object submit(StubServer.Req r) {
        long src = source(r.p("topic_id"));
        if (src < 0) return error("话题不存在");
        String content = r.p("content");
        if (content.isEmpty()) return error("评论内容不能为空");
        String token = r.p("access_token");
        Map<String, Object> u = user(token);
        if (!token.isEmpty() && u == null) return error("登录已失效");
        long reply = Store.num(r.p("reply_id"));
        if (reply > 0 && MobileApi.comment(reply) == null) return error("回复的评论不存在");
        Map<String, Object> c = MobileApi.addComment(src, Math.max(0, reply), content, 0, u == null ? "" : String.valueOf(u.get("nickname")),
                String.valueOf(Store.data.getOrDefault("default_avatar", "")), r.ip);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.get("id"));
        return m;
    }

    private static Object action(StubServer.Req r) {
        Map<String, Object> c = MobileApi.comment(Store.num(r.p("comment_id")));
        if (c == null || Store.num(c.get("topicid")) != source(r.p("topic_id"))) return error("评论不存在");
        String token = r.p("access_token");
        @SuppressWarnings("unchecked")
        List<Object> done = (List<Object>) (List<?>) Store.list("supports");
        String who = c.get("id") + ":" + token;
        if (!token.isEmpty() && done.contains(who)) return error("已经顶过了");
        done.add(who);
        c.put("supports", Store.num(c.get("supports")) + 1);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", c.get("supports"));
        return m;
    }
}
