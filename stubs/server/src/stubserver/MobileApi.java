/*
 * Answers the mobile API by routing each "controller/action" pair to a handler, and gives a failed
 * reply for unknown pairs. Handlers read and change the shared in-memory Store: contents, members,
 * comments, votes and submissions. Every reply is a map with state, message, time in epoch seconds
 * and more, plus data on success. Paged lists take the page size from the store's "pagesize", 10
 * when absent. Issued SMS codes and captchas are removed once they are checked.
 */
package stubserver;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** /mobile/index.php?app=mobile&controller=C&action=A: every query DrabeTroApi sends, in the shapes its models read. */
@SuppressWarnings("unchecked")
final class MobileApi {
    private static final SecureRandom RND = new SecureRandom();
    /** data.json lists of contents and the modelid each one has in lists. */
    private static final String[][] KINDS = {{"articles", "1"}, {"pictures", "2"}, {"links", "3"}, {"videos", "4"},
            {"events", "7"}, {"votes", "8"}, {"surveys", "9"}, {"specials", "10"}, {"articlelinks", "11"}};
    /** Long fields left out of list items. */
    private static final List<String> DETAIL_ONLY = List.of("content", "pictures", "groups", "fields", "options", "comments");
    private static final List<String> COMMON = List.of("app", "controller", "action", "version", "type", "phonetype", "thumbsize");

    static Object handle(StubServer.Req r) throws IOException {
        String c = r.p("controller"), a = r.p("action");
        Object out = route(r, c, a);
        return out != null ? out : fail("未知接口 " + c + "/" + a);
    }

    private static Object route(StubServer.Req r, String c, String a) throws IOException {
        switch (c + "/" + a) {
            case "index/app": return ok(Store.items("apps"));
            case "index/page": return Pages.page(r.p("page"));
            case "index/moreapp": return Pages.moreApps();
            case "index/feedback": return feedback(r);
            case "content/index": return paged(r, channel(r.i("catid", -1), r.p("keyword"), false));
            case "content/slide": return list(channel(r.i("catid", -1), "", true));
            case "article/content": return content("articles", r);
            case "link/content": return content("links", r);
            case "eventlive/content": return content("articlelinks", r);
            case "picture/index": return paged(r, classified("pictures", r, false));
            case "picture/content": return content("pictures", r);
            case "video/index": return paged(r, classified("videos", r, false));
            case "video/content": return content("videos", r);
            case "special/index": return paged(r, classified("specials", r, false));
            case "special/slide": return list(classified("specials", r, true));
            case "special/content": return special(r);
            case "live/index": return paged(r, classified("lives", r, false));
            case "live/content": return content("lives", r);
            case "vote/index": return paged(r, classified("votes", r, false));
            case "vote/content": return content("votes", r);
            case "vote/vote_seccode": return seccode(r);
            case "vote/vote": return vote(r);
            case "survey/index": return paged(r, classified("surveys", r, false));
            case "survey/content": return content("surveys", r);
            case "survey/answer": return form(r, "surveys", "answers", "提交成功，感谢您的参与");
            case "activity/index": return paged(r, classified("events", r, false));
            case "activity/content": return content("events", r);
            case "activity/signup": return signupForm(r);
            case "activity/add": return form(r, "events", "signups", "报名成功");
            case "comment/index": return comments(r);
            case "comment/comment": return postComment(r);
            case "comment/support": return mark(r, "supports", "您已经顶过了");
            case "comment/report": return mark(r, "reports", "您已经举报过了");
            case "weibo/index": return weiboList(r);
            case "weibo/content": return weibo(r);
            case "weibo/comments": return weiboComments(r);
            case "weather/index": return ok(Store.items("provinces"));
            case "weather/weather": return weather(r);
            case "upload/upload": return upload(r);
            case "baoliao/baoliao": return tip(r);
            case "member/sendmessage": return sendSms(r);
            case "member/register": return register(r);
            case "member/login": return login(r);
            case "member/bindmobile": return bindMobile(r);
            case "member/update": return update(r);
            case "member/avatar": return avatar(r);
            case "member/thirdparty": return thirdParty(r);
            case "member/getpassword": return getPassword(r);
        }
        return null;
    }

    // ---------------------------------------------------------------- replies

    static Map<String, Object> reply(boolean state, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", state);
        m.put("message", message);
        m.put("time", String.valueOf(now()));
        m.put("more", false);
        return m;
    }

    static Map<String, Object> fail(String message) {
        return reply(false, message);
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = reply(true, "");
        m.put("data", data);
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Object list(List<Map<String, Object>> all) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : all) out.add(listItem(m));
        return ok(out);
    }

    /** One page (page from 1, data.json "pagesize" items); "more" when items follow. */
    private static Object paged(StubServer.Req r, List<Map<String, Object>> all) {
        int size = (int) Store.num(Store.data.getOrDefault("pagesize", 10L));
        int page = Math.max(1, r.i("page", 1));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        Map<String, Object> out = (Map<String, Object>) list(all.subList(from, to));
        out.put("more", to < all.size());
        return out;
    }

    // ---------------------------------------------------------------- contents

    private static String kindOf(Map<String, Object> m) {
        for (String[] k : KINDS) if (Store.items(k[0]).contains(m)) return k[0];
        return "";
    }

    static long topicOf(Map<String, Object> m) {
        return Store.num(m.containsKey("topicid") ? m.get("topicid") : m.get("contentid"));
    }

    /** A content as its detail model reads it: data.json fields plus modelid, topicid and the counts. */
    private static Map<String, Object> view(Map<String, Object> m) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        String kind = kindOf(m);
        for (String[] k : KINDS) if (k[0].equals(kind)) v.putIfAbsent("modelid", Long.valueOf(k[1]));
        v.put("topicid", topicOf(m));
        v.put("commentcount", commentCount(topicOf(m)));
        long id = Store.num(m.get("contentid"));
        if (kind.equals("votes")) {
            Map<String, Object> counts = (Map<String, Object>) Store.map("votes").getOrDefault("" + id, new LinkedHashMap<>());
            List<Object> opts = new ArrayList<>();
            for (Map<String, Object> o : (List<Map<String, Object>>) m.get("options")) {
                Map<String, Object> ov = new LinkedHashMap<>(o);
                ov.put("count", Store.num(counts.getOrDefault("" + o.get("optionid"), 0L)));
                opts.add(ov);
            }
            v.put("options", opts);
            v.put("joincount", joined("voted", id));
        }
        if (kind.equals("surveys")) v.put("joincount", joined("answers", id));
        if (kind.equals("events")) v.put("joincount", joined("signups", id));
        return v;
    }

    private static long joined(String list, long id) {
        long n = 0;
        for (Map<String, Object> s : Store.list(list)) if (Store.num(s.get("contentid")) == id) n++;
        return n;
    }

    private static Map<String, Object> listItem(Map<String, Object> m) {
        Map<String, Object> v = view(m);
        v.keySet().removeAll(DETAIL_ONLY);
        return v;
    }

    private static Map<String, Object> find(String kind, String id) {
        for (Map<String, Object> m : Store.items(kind)) if (String.valueOf(m.get("contentid")).equals(id)) return m;
        return null;
    }

    /** A content of any kind (or a live) by contentid. */
    static Map<String, Object> findAny(String id) {
        for (String[] k : KINDS) if (find(k[0], id) != null) return find(k[0], id);
        return find("lives", id);
    }

    private static Object content(String kind, StubServer.Req r) {
        Map<String, Object> m = find(kind, r.p("contentid"));
        return m == null ? fail("内容不存在") : ok(view(m));
    }

    /** News channel catid (0: the home page, every channel; or a keyword search): contents of every kind, newest first; slides only if asked. */
    private static List<Map<String, Object>> channel(long catid, String keyword, boolean slides) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] k : KINDS) {
            for (Map<String, Object> m : Store.items(k[0])) {
                boolean in = !keyword.isEmpty() ? String.valueOf(m.get("title")).contains(keyword)
                        : catid == 0 ? m.containsKey("catid") : Store.num(m.get("catid")) == catid;
                if (in && (!slides || Boolean.TRUE.equals(m.get("slide")))) out.add(m);
            }
        }
        out.sort((x, y) -> Long.compare(Store.num(y.get("published")), Store.num(x.get("published"))));
        return out;
    }

    /** Contents of one kind in class classifyid (0, -1 or none: all). */
    private static List<Map<String, Object>> classified(String kind, StubServer.Req r, boolean slides) {
        long cls = r.i("classifyid", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Store.items(kind)) {
            if ((cls <= 0 || Store.num(m.get("classifyid")) == cls) && (!slides || Boolean.TRUE.equals(m.get("slide")))) out.add(m);
        }
        return out;
    }

    /** A special: its groups' contentid lists become list items. */
    private static Object special(StubServer.Req r) {
        Map<String, Object> s = find("specials", r.p("contentid"));
        if (s == null) return fail("专题不存在");
        Map<String, Object> v = view(s);
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> g : (List<Map<String, Object>>) s.get("groups")) {
            List<Object> items = new ArrayList<>();
            for (Object id : (List<Object>) g.get("items")) {
                for (String[] k : KINDS) {
                    Map<String, Object> m = find(k[0], String.valueOf(id));
                    if (m != null) items.add(listItem(m));
                }
            }
            Map<String, Object> gv = new LinkedHashMap<>(g);
            gv.put("items", items);
            groups.add(gv);
        }
        v.put("groups", groups);
        return ok(v);
    }

    // ---------------------------------------------------------------- members

    /** {UserInfo key, member field}. */
    private static final String[][] USER = {{"userid", "id"}, {"token", "token"}, {"username", "username"},
            {"name", "truename"}, {"avatar", "avatar"}, {"email", "email"}, {"mobile", "mobile"},
            {"mobileverified", "mobileverified"}, {"sex", "sex"}, {"birthday", "birthday"}, {"qq", "qq"}, {"address", "address"}};

    private static Map<String, Object> member(String token) {
        return token.isEmpty() ? null : memberBy("token", token);
    }

    private static Map<String, Object> memberBy(String field, String value) {
        for (Map<String, Object> m : Store.list("members")) if (value.equals(m.get(field))) return m;
        return null;
    }

    private static Map<String, Object> userReply(String message, Map<String, Object> m) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String[] k : USER) v.put(k[0], m.getOrDefault(k[1], ""));
        Map<String, Object> out = reply(true, message);
        out.put("data", v);
        return out;
    }

    private static Map<String, Object> newMember(String username, String email, String password) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", Store.nextId());
        m.put("username", username);
        m.put("email", email);
        m.put("password", password);
        m.put("token", hex(16));
        m.put("truename", "");
        m.put("avatar", Store.data.getOrDefault("default_avatar", ""));
        m.put("mobile", "");
        m.put("mobileverified", "0");
        Store.list("members").add(m);
        return m;
    }

    /** Issues a 6-digit code for the number; it is logged and readable at /debug/sms?mobile=N. */
    private static Object sendSms(StubServer.Req r) {
        String mobile = r.p("mobilenumber");
        if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
        String code = String.format("%06d", RND.nextInt(1000000));
        Store.map("sms").put(mobile, code);
        StubServer.log("SMS code for " + mobile + ": " + code);
        return reply(true, "验证码已发送");
    }

    private static boolean smsOk(String mobile, String code) {
        if (mobile.isEmpty() || !code.equals(Store.map("sms").get(mobile))) return false;
        Store.map("sms").remove(mobile);
        return true;
    }

    private static Object register(StubServer.Req r) {
        String user = r.p("username"), email = r.p("email"), pw = r.p("password"), mobile = r.p("mobile");
        if (user.isEmpty()) return fail("请填写用户名");
        if (pw.isEmpty()) return fail("请填写密码");
        if (!email.contains("@")) return fail("请填写正确的邮箱");
        if (memberBy("username", user) != null) return fail("用户名已存在");
        boolean withSms = r.params.containsKey("reg_mobile_code");
        if (withSms && !smsOk(mobile, r.p("reg_mobile_code"))) return fail("验证码错误");
        Map<String, Object> m = newMember(user, email, pw);
        if (withSms) {
            m.put("mobile", mobile);
            m.put("mobileverified", "1");
        }
        return userReply("注册成功", m);
    }

    private static Object login(StubServer.Req r) {
        String user = r.p("username"), pw = r.p("password");
        if (user.isEmpty() || pw.isEmpty()) return fail("请填写用户名和密码");
        Map<String, Object> m = memberBy("username", user);
        if (m == null) return fail("用户不存在");
        if (!pw.equals(m.get("password"))) return fail("密码错误");
        return userReply("登录成功", m);
    }

    private static Object bindMobile(StubServer.Req r) {
        Map<String, Object> m = member(r.p("userauth"));
        if (m == null) return fail("请先登录");
        String mobile = r.p("mobilenumber");
        if (!smsOk(mobile, r.p("reg_mobile_code"))) return fail("验证码错误");
        m.put("mobile", mobile);
        m.put("mobileverified", "1");
        Map<String, Object> out = userReply("绑定成功", m);
        out.put("mobile", mobile);
        return out;
    }

    private static Object update(StubServer.Req r) {
        Map<String, Object> m = member(r.p("userauth"));
        if (m == null) return fail("请先登录");
        String[][] f = {{"usertruename", "truename"}, {"usersex", "sex"}, {"userbirthday", "birthday"},
                {"userqq", "qq"}, {"useraddress", "address"}};
        for (String[] k : f) if (r.params.containsKey(k[0])) m.put(k[1], r.p(k[0]));
        if (r.params.containsKey("userphone") && !r.p("userphone").equals(m.get("mobile"))) {
            m.put("mobile", r.p("userphone"));
            m.put("mobileverified", "0");
        }
        return userReply("修改成功", m);
    }

    private static Object avatar(StubServer.Req r) throws IOException {
        Map<String, Object> m = member(r.p("userauth"));
        if (m == null) return fail("请先登录");
        StubServer.Part f = r.file("avatar");
        if (f == null || f.data.length == 0) return fail("请选择头像");
        m.put("avatar", Store.upload(f).get("url"));
        return userReply("头像已更新", m);
    }

    /** Sign-in with a third-party account ("birthday " carries its id): that account's member, made on first use. */
    private static Object thirdParty(StubServer.Req r) {
        String openid = r.p("birthday "), name = r.p("name"), user = r.p("username");
        if (openid.isEmpty()) return fail("缺少第三方帐号");
        Map<String, Object> m = memberBy("openid", openid);
        if (m == null) {
            String base = !user.isEmpty() ? user : !name.isEmpty() ? name : "用户" + openid, un = base;
            for (int i = 2; memberBy("username", un) != null; i++) un = base + i;
            m = newMember(un, "", "");
            m.put("openid", openid);
        }
        if (!name.isEmpty()) m.put("truename", name);
        if (!r.p("sex").isEmpty()) m.put("sex", r.p("sex"));
        if (!r.p("avatar").isEmpty()) m.put("avatar", r.p("avatar"));
        return userReply("登录成功", m);
    }

    /** Sets a new password and "mails" it (kept in the store's mails, and logged). */
    private static Object getPassword(StubServer.Req r) {
        Map<String, Object> m = memberBy("username", r.p("username"));
        if (m == null) return fail("用户不存在");
        if (r.p("email").isEmpty() || !r.p("email").equals(m.get("email"))) return fail("用户名与邮箱不符");
        String pw = hex(4);
        m.put("password", md5Chars(pw));
        Map<String, Object> mail = new LinkedHashMap<>();
        mail.put("to", m.get("email"));
        mail.put("content", "您的新密码：" + pw);
        Store.list("mails").add(mail);
        StubServer.log("new password for " + m.get("username") + ": " + pw);
        return reply(true, "新密码已发送到您的邮箱");
    }

    // ---------------------------------------------------------------- comments (shared with Changyan)

    static long commentCount(long topicId) {
        long n = 0;
        for (Map<String, Object> c : Store.list("comments")) if (Store.num(c.get("topicid")) == topicId) n++;
        return n;
    }

    static Map<String, Object> comment(long id) {
        for (Map<String, Object> c : Store.list("comments")) if (Store.num(c.get("id")) == id) return c;
        return null;
    }

    /** Comments of a topic, newest first. */
    static List<Map<String, Object>> commentsOf(long topic) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> cs = Store.list("comments");
        for (int i = cs.size() - 1; i >= 0; i--) if (Store.num(cs.get(i).get("topicid")) == topic) out.add(cs.get(i));
        return out;
    }

    static Map<String, Object> addComment(long topic, long follow, String content, long userId, String nick, String avatar, String ip) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", Store.nextId());
        c.put("topicid", topic);
        c.put("followid", follow);
        c.put("content", content);
        c.put("userid", userId);
        c.put("nickname", nick.isEmpty() ? "匿名网友" : nick);
        c.put("avatar", avatar);
        c.put("ip", ip);
        c.put("created", now());
        c.put("supports", 0L);
        c.put("reports", 0L);
        Store.list("comments").add(c);
        return c;
    }

    private static Object comments(StubServer.Req r) {
        List<Map<String, Object>> all = commentsOf(Store.num(r.p("topicid")));
        int size = (int) Store.num(Store.data.getOrDefault("pagesize", 10L));
        int page = Math.max(1, r.i("page", 1));
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        List<Object> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Map<String, Object> c : all.subList(from, to)) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("commentid", c.get("id"));
            v.put("authorid", c.get("userid"));
            v.put("nickname", c.get("nickname"));
            v.put("location", c.get("ip"));
            Map<String, Object> q = comment(Store.num(c.get("followid")));
            v.put("content", q == null ? c.get("content") : c.get("content") + " //@" + q.get("nickname") + "：" + q.get("content"));
            v.put("time", f.format(new Date(Store.num(c.get("created")) * 1000)));
            v.put("avatar", c.get("avatar"));
            out.add(v);
        }
        Map<String, Object> m = ok(out);
        m.put("more", to < all.size());
        return m;
    }

    private static Object postComment(StubServer.Req r) {
        long topic = Store.num(r.p("topicid"));
        if (topic <= 0) return fail("缺少评论对象");
        if (r.p("content").isEmpty()) return fail("评论内容不能为空");
        Map<String, Object> m = member(r.p("userauth"));
        if (m == null && !r.p("userauth").isEmpty()) return fail("登录已失效，请重新登录");
        if (m == null && Boolean.TRUE.equals(Store.data.get("comment_login"))) return fail("请先登录");
        long follow = Math.max(0, Store.num(r.p("followid")));
        if (follow > 0 && comment(follow) == null) return fail("回复的评论不存在");
        if (m == null) addComment(topic, follow, r.p("content"), 0, "", String.valueOf(Store.data.getOrDefault("default_avatar", "")), r.ip);
        else addComment(topic, follow, r.p("content"), Store.num(m.get("id")), String.valueOf(m.get("username")), String.valueOf(m.get("avatar")), r.ip);
        return reply(true, "评论成功");
    }

    /** Support or report, once per userauth: answers the new count. */
    private static Object mark(StubServer.Req r, String what, String again) {
        Map<String, Object> c = comment(Store.num(r.p("commentid")));
        if (c == null) return fail("评论不存在");
        String who = c.get("id") + ":" + r.p("userauth");
        List<Object> done = (List<Object>) (List<?>) Store.list(what);
        if (!r.p("userauth").isEmpty() && done.contains(who)) return fail(again);
        done.add(who);
        c.put(what, Store.num(c.get(what)) + 1);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("count", c.get(what));
        return ok(d);
    }

    // ---------------------------------------------------------------- votes, surveys, events

    /** A captcha from data.json under a new seccodeid. */
    private static Object seccode(StubServer.Req r) {
        if (find("votes", r.p("contentid")) == null) return fail("投票不存在");
        List<Map<String, Object>> caps = Store.items("captchas");
        Map<String, Object> cap = caps.get(RND.nextInt(caps.size()));
        String id = hex(8);
        Store.map("captchas").put(id, cap.get("code"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("seccodeid", id);
        d.put("image", cap.get("image"));
        return ok(d);
    }

    /** A captcha is used once: the code typed must be the one of its id. */
    private static boolean captchaOk(String id, String code) {
        Object want = Store.map("captchas").remove(id);
        return want != null && want.toString().equals(code);
    }

    private static Object vote(StubServer.Req r) {
        Map<String, Object> v = find("votes", r.p("contentid"));
        if (v == null) return fail("投票不存在");
        String window = window(v, "starttime", "endtime", "投票");
        if (window != null) return fail(window);
        List<String> chosen = new ArrayList<>();
        for (String s : r.p("optionid").replaceAll("[\\[\\]\\s]", "").split(",")) if (!s.isEmpty()) chosen.add(s);
        if (chosen.isEmpty()) return fail("请选择投票选项");
        long max = Store.num(v.getOrDefault("maxselect", 0L));
        if (max > 0 && chosen.size() > max) return fail("最多只能选择" + max + "项");
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> o : (List<Map<String, Object>>) v.get("options")) ids.add(String.valueOf(o.get("optionid")));
        if (!ids.containsAll(chosen)) return fail("投票选项不存在");
        // the app sends the captcha id as seccode and the typed code as sessionid
        if (Boolean.TRUE.equals(v.get("seccode")) && !captchaOk(r.p("seccode"), r.p("sessionid"))) return fail("验证码错误");
        Map<String, Object> m = member(r.p("userauth"));
        long id = Store.num(v.get("contentid"));
        if (m != null) for (Map<String, Object> s : Store.list("voted")) {
            if (Store.num(s.get("contentid")) == id && m.get("id").equals(s.get("userid"))) return fail("您已经投过票了");
        }
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("contentid", id);
        rec.put("userid", m == null ? 0L : m.get("id"));
        rec.put("options", String.join(",", chosen));
        Store.list("voted").add(rec);
        Map<String, Object> counts = (Map<String, Object>) Store.map("votes").computeIfAbsent("" + id, k -> new LinkedHashMap<>());
        for (String s : chosen) counts.put(s, Store.num(counts.getOrDefault(s, 0L)) + 1);
        Map<String, Object> out = reply(true, "投票成功");
        out.put("data", view(v));
        return out;
    }

    /** Null when now is inside [start, end] of the item (0 = open), else why not. */
    private static String window(Map<String, Object> m, String start, String end, String what) {
        long s = Store.num(m.getOrDefault(start, 0L)), e = Store.num(m.getOrDefault(end, 0L));
        if (s > now()) return what + "尚未开始";
        if (e > 0 && e < now()) return what + "已结束";
        return null;
    }

    private static Object signupForm(StubServer.Req r) {
        Map<String, Object> e = find("events", r.p("contentid"));
        if (e == null) return fail("活动不存在");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("contentid", e.get("contentid"));
        d.put("fields", e.get("fields"));
        return ok(d);
    }

    /** A survey answer or an event sign-up: checked against the item's fields, then kept in the store list. */
    private static Object form(StubServer.Req r, String kind, String store, String done) {
        Map<String, Object> item = find(kind, r.p("contentid"));
        if (item == null) return fail("内容不存在");
        boolean survey = kind.equals("surveys");
        String window = survey ? window(item, "starttime", "endtime", "调查") : window(item, "signstart", "signend", "报名");
        if (window != null) return fail(window);
        Map<String, Object> m = member(r.p("userauth"));
        if (m == null && Store.num(item.get("needlogin")) == 1) return fail("请先登录");
        long id = Store.num(item.get("contentid"));
        if (m != null) for (Map<String, Object> s : Store.list(store)) {
            if (Store.num(s.get("contentid")) == id && m.get("id").equals(s.get("userid"))) return fail(survey ? "您已经参与过了" : "您已经报过名了");
        }
        for (Map<String, Object> f : (List<Map<String, Object>>) item.get("fields")) {
            String v = r.p(String.valueOf(f.get("fieldid"))), name = String.valueOf(f.get("name"));
            if (v.isEmpty()) {
                if (Store.num(f.get("required")) == 1) return fail((survey ? "请回答：" : "请填写") + name);
                continue;
            }
            List<Map<String, Object>> opts = (List<Map<String, Object>>) f.get("options");
            if (opts != null && !opts.isEmpty()) {
                List<String> values = new ArrayList<>();
                for (Map<String, Object> o : opts) values.add(String.valueOf(o.get("value")));
                List<String> picked = Arrays.asList(v.split(","));
                if (!values.containsAll(picked)) return fail(name + "：选项无效");
                long max = Store.num(f.getOrDefault("maxselect", 0L));
                if (max > 0 && picked.size() > max) return fail(name + "：最多选择" + max + "项");
            }
            long len = Store.num(f.getOrDefault("maxlength", 0L));
            if (len > 0 && v.length() > len) return fail(name + "：不能超过" + len + "字");
        }
        Map<String, Object> s = submission(r);
        s.put("contentid", id);
        s.put("userid", m == null ? 0L : m.get("id"));
        Store.list(store).add(s);
        return reply(true, done);
    }

    private static Map<String, Object> submission(StubServer.Req r) {
        Map<String, Object> s = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) if (!COMMON.contains(e.getKey())) s.put(e.getKey(), e.getValue());
        s.put("time", now());
        return s;
    }

    // ---------------------------------------------------------------- weibo, weather

    private static Map<String, Object> weiboItem(Map<String, Object> w) {
        Map<String, Object> v = new LinkedHashMap<>(w);
        v.remove("comments");
        v.put("commentcount", (long) ((List<Object>) w.getOrDefault("comments", new ArrayList<>())).size());
        return v;
    }

    /** Weibo older than lastid (none: the newest), a page at a time, with the account. */
    private static Object weiboList(StubServer.Req r) {
        long last = Store.num(r.p("lastid"));
        long size = Store.num(Store.data.getOrDefault("pagesize", 10L));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> w : Store.items("weibo")) {
            if ((last <= 0 || Store.num(w.get("id")) < last) && items.size() < size) items.add(weiboItem(w));
        }
        Map<String, Object> out = ok(items);
        out.put("user", Store.data.get("weibo_user"));
        return out;
    }

    private static Map<String, Object> weiboById(String id) {
        for (Map<String, Object> w : Store.items("weibo")) if (String.valueOf(w.get("id")).equals(id)) return w;
        return null;
    }

    private static Object weibo(StubServer.Req r) {
        Map<String, Object> w = weiboById(r.p("id"));
        return w == null ? fail("微博不存在") : ok(weiboItem(w));
    }

    private static Object weiboComments(StubServer.Req r) {
        Map<String, Object> w = weiboById(r.p("id"));
        if (w == null) return fail("微博不存在");
        long last = Store.num(r.p("lastid"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) w.getOrDefault("comments", new ArrayList<>())) {
            if (last <= 0 || Store.num(c.get("id")) < last) out.add(c);
        }
        return ok(out);
    }

    /** The city's weather (by name, else by area code), dated today. */
    private static Object weather(StubServer.Req r) {
        Map<String, Object> found = null;
        for (Map<String, Object> w : Store.items("weather")) if (r.p("cityname").equals(w.get("city"))) found = w;
        if (found == null) for (Map<String, Object> w : Store.items("weather")) if (r.p("weatherid").equals(String.valueOf(w.get("areacode")))) found = w;
        if (found == null) return fail("没有该城市的天气");
        Map<String, Object> v = new LinkedHashMap<>(found);
        Date today = new Date();
        v.put("date", new SimpleDateFormat("yyyy-MM-dd").format(today));
        v.put("week", "星期" + "日一二三四五六".charAt(java.time.LocalDate.now().getDayOfWeek().getValue() % 7));
        return ok(v);
    }

    // ---------------------------------------------------------------- submissions

    private static Object feedback(StubServer.Req r) {
        if (r.p("content").isEmpty()) return fail("反馈内容不能为空");
        Map<String, Object> f = submission(r);
        Map<String, Object> m = member(r.p("userauth"));
        f.put("userid", m == null ? 0L : m.get("id"));
        Store.list("feedback").add(f);
        return reply(true, "感谢您的反馈");
    }

    /** Any uploaded file (file1; the tip-off video arrives as f_video): its id and URL. */
    private static Object upload(StubServer.Req r) throws IOException {
        if (r.files.isEmpty() || r.files.get(0).data.length == 0) return fail("没有上传文件");
        Map<String, Object> u = Store.upload(r.files.get(0));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", u.get("id"));
        d.put("url", u.get("url"));
        Map<String, Object> out = reply(true, "上传成功");
        out.put("data", d);
        return out;
    }

    private static Object tip(StubServer.Req r) {
        if (r.p("title").isEmpty()) return fail("标题不能为空");
        if (r.p("content").isEmpty()) return fail("内容不能为空");
        Map<String, Object> t = submission(r);
        List<Object> files = new ArrayList<>();
        for (String s : r.p("image").split(",")) {
            for (Map<String, Object> u : Store.list("uploads")) if (String.valueOf(u.get("id")).equals(s.trim())) files.add(u.get("url"));
        }
        t.put("id", Store.nextId());
        t.put("files", files);
        Store.list("tips").add(t);
        return reply(true, "爆料成功，感谢您的参与");
    }

    // ---------------------------------------------------------------- helpers

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** The app's password encoding: MD5 of each char's low byte, lower-case hex. */
    static String md5Chars(String s) {
        try {
            byte[] in = new byte[s.length()];
            for (int i = 0; i < s.length(); i++) in[i] = (byte) s.charAt(i);
            StringBuilder out = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(in)) out.append(String.format("%02x", x));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
