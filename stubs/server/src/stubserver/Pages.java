package stubserver;

import java.util.Map;

/** Small HTML pages the about screen shows in its WebView (index/page, index/moreapp). */
@SuppressWarnings("unchecked")
final class Pages {
    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static Object page(String name) {
        Map<String, Object> pages = (Map<String, Object>) Store.data.get("pages");
        Map<String, Object> p = pages == null ? null : (Map<String, Object>) pages.get(name);
        if (p == null) return html("页面不存在", "");
        StringBuilder b = new StringBuilder();
        for (String para : String.valueOf(p.get("text")).split("\n")) b.append("<p>").append(esc(para)).append("</p>");
        return html(String.valueOf(p.get("title")), b.toString());
    }

    /** /content/ID.html: the page of a content (the url/shareurl of data.json items). */
    static Object content(String id) {
        Map<String, Object> m = MobileApi.findAny(id);
        if (m == null) return null;
        Object body = m.get("content");
        return html(String.valueOf(m.get("title")), body != null ? body.toString() : "<p>" + esc(String.valueOf(m.getOrDefault("summary", ""))) + "</p>");
    }

    static Object moreApps() {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> a : Store.items("moreapps")) {
            b.append("<li><img src=\"").append(esc(String.valueOf(a.get("icon")))).append("\" width=\"48\" height=\"48\"> <b>")
                    .append(esc(String.valueOf(a.get("name")))).append("</b> ").append(esc(String.valueOf(a.get("text"))))
                    .append(" <a href=\"").append(esc(String.valueOf(a.get("apk")))).append("\">下载</a></li>");
        }
        return html("更多应用", b.append("</ul>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
