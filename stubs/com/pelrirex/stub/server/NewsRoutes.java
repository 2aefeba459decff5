/*
 * Stand-in for the travel news part of the app's API (tourist circle): news lists by column with
 * view and comment counts, article pages (/blog/<id>), comments, replies and likes, my comments and
 * comments to me. News are the rows of "news" (stubs/data/news.json: id, column, title, summary, time,
 * subClass, vCount, top); comments are stored in "news_reviews" (reviewID, newsID, uid, uName, review,
 * pID, pUID, pUName, pReview, createAt, likes = list of uids who liked it).
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.pelrirex.stub.server.AccountRoutes.ACCOUNTS;
import static com.pelrirex.stub.server.AccountRoutes.empty;
import static com.pelrirex.stub.server.AccountRoutes.error;
import static com.pelrirex.stub.server.AccountRoutes.ok;

final class NewsRoutes {
    static final String NEWS = "news";
    static final String REVIEWS = "news_reviews";
    static final String ARTICLES = "/blog/";
    /** Longest comment accepted. */
    static final int MAX_REVIEW = 500;
    /** A comment with at least this many likes counts as a high-quality one. */
    static final int HIQ_LIKES = 3;
    static final int PAGE_SIZE = 10;

    private NewsRoutes() {
    }

    static void register(ApiServer s) {
        Store st = s.store;
        s.route(ApiUrls.newsListPath, req -> newsList(s, st, req));
        s.route(ApiUrls.viewCountPath, req -> counts(st, req, true));
        s.route(ApiUrls.reviewCountPath, req -> counts(st, req, false));
        s.route(ApiUrls.NEWS_DETAIL, req -> newsInfo(st, req));
        s.route(ApiUrls.newsInfoUrl, req -> newsInfo(st, req));
        s.route(ApiUrls.ADD_COMMENT, req -> addReview(st, req));
        s.route(ApiUrls.addReview, req -> addReview(st, req));
        s.route(ApiUrls.replyReviewUrl, req -> addReview(st, req));
        s.route(ApiUrls.reviewList, req -> reviewList(st, req));
        s.route(ApiUrls.likeReview, req -> like(st, req));
        s.route(ApiUrls.myCommentListPath, req -> myComments(s, st, req));
        s.route(ApiUrls.commentToMeUrl, req -> commentsToMe(s, st, req));
        s.route(ARTICLES, req -> article(st, req));
    }

    static int num(String s, int def) {
        try {
            return empty(s) ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long id(Object v) {
        return MessageRoutes.num(v);
    }

    private static List<Map<String, Object>> reviewsOf(Store st, String newsId) {
        return st.findAll(REVIEWS, "newsID", newsId);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> likes(Map<String, Object> review) {
        Object l = review.get("likes");
        if (!(l instanceof List)) {
            l = new ArrayList<Object>();
            review.put("likes", l);
        }
        return (List<Object>) l;
    }

    private static Map<String, Object> item(Store st, Map<String, Object> n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.get("id"));
        m.put("title", n.get("title"));
        m.put("summary", n.get("summary"));
        m.put("time", n.get("time"));
        m.put("channel", n.get("channel"));
        m.put("subClass", n.get("subClass"));
        m.put("flag", "0");
        m.put("imgPath", "");
        m.put("linkPath", n.get("id"));
        m.put("vCount", String.valueOf(n.get("vCount")));
        m.put("rCount", String.valueOf(reviewsOf(st, String.valueOf(n.get("id"))).size()));
        return m;
    }

    /** One column, newest first; sinceID gives the ones newer than it, maxID the ones older. */
    private static Object newsList(ApiServer s, Store st, ApiServer.Request req) {
        String column = req.param("column");
        long since = num(req.param("sinceID"), 0);
        long max = num(req.param("maxID"), 0);
        int page = num(req.param("page"), 0);
        int size = num(req.param("pageSize"), PAGE_SIZE);
        List<Map<String, Object>> rows = new ArrayList<>(empty(column) ? st.table(NEWS) : st.findAll(NEWS, "column", column));
        rows.sort((a, b) -> Long.compare(id(b.get("id")), id(a.get("id"))));
        List<Map<String, Object>> top = new ArrayList<>();
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> n : rows) {
            if ("1".equals(String.valueOf(n.get("top")))) top.add(item(st, n));
            long i = id(n.get("id"));
            if (since > 0 && i <= since) continue;
            if (max > 0 && i >= max) continue;
            matching.add(n);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        int from = Math.min(page * size, matching.size());
        int to = Math.min(from + size, matching.size());
        for (Map<String, Object> n : matching.subList(from, to)) list.add(item(st, n));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("linkBase", s.baseUrl() + ARTICLES);
        data.put("imgBase", s.baseUrl() + "/m/news/img/");
        data.put("endofList", to >= matching.size() ? "1" : "0");
        data.put("total", String.valueOf(matching.size()));
        data.put("top", top);
        data.put("list", list);
        return ok(data);
    }

    /** View counts or comment counts of the news given as comma-separated newsIDs. */
    private static Object counts(Store st, ApiServer.Request req, boolean views) {
        List<Map<String, Object>> list = new ArrayList<>();
        String ids = req.param("newsIDs");
        if (!empty(ids)) {
            for (String id : ids.split(",")) {
                Map<String, Object> n = st.find(NEWS, "id", id.trim());
                if (n == null) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", n.get("id"));
                m.put("ct", views ? String.valueOf(n.get("vCount")) : String.valueOf(reviewsOf(st, id.trim()).size()));
                list.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return ok(data);
    }

    private static Object newsInfo(Store st, ApiServer.Request req) {
        Map<String, Object> n = st.find(NEWS, "id", req.param("newsID"));
        if (n == null) return error(-1, "no such news");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", n.get("title"));
        data.put("summary", n.get("summary"));
        data.put("imgPath", "");
        data.put("rCount", String.valueOf(reviewsOf(st, String.valueOf(n.get("id"))).size()));
        return ok(data);
    }

    /** A comment on a news item, or a reply to a comment (replyReviewID, toID). */
    private static Object addReview(Store st, ApiServer.Request req) {
        Map<String, Object> user = st.find(ACCOUNTS, "uid", req.param("uid"));
        if (user == null) return error(-1, "not logged in");
        Map<String, Object> n = st.find(NEWS, "id", req.param("newsID"));
        if (n == null) return error(-2, "no such news");
        String text = req.param("review");
        if (empty(text)) return error(-3, "empty review");
        if (text.length() > MAX_REVIEW) return error(-4, "review too long");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("reviewID", MessageRoutes.nextId(st, REVIEWS));
        r.put("id", r.get("reviewID"));
        r.put("newsID", n.get("id"));
        r.put("uid", user.get("uid"));
        r.put("uName", user.get("contact_name"));
        r.put("auth_flag", user.get("auth_flag"));
        r.put("review", text);
        r.put("createAt", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        String replyTo = req.param("replyReviewID");
        if (!empty(replyTo)) {
            Map<String, Object> parent = st.find(REVIEWS, "reviewID", replyTo);
            if (parent == null) return error(-5, "no such review");
            r.put("pID", parent.get("reviewID"));
            r.put("pUID", parent.get("uid"));
            r.put("pUName", parent.get("uName"));
            r.put("pReview", parent.get("review"));
        }
        r.put("likes", new ArrayList<Object>());
        st.insert(REVIEWS, r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reviewID", r.get("reviewID"));
        return ok(data);
    }

    private static Map<String, Object> reviewRow(Map<String, Object> r, String me) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"review", "reviewID", "pID", "pUName", "uName", "pUID", "uid", "createAt", "auth_flag"})
            m.put(k, r.get(k) == null ? "" : String.valueOf(r.get(k)));
        List<Object> likes = likes(r);
        m.put("likeCount", String.valueOf(likes.size()));
        m.put("liked", me != null && likes.contains(me) ? "1" : "0");
        m.put("hiQ", likes.size() >= HIQ_LIKES ? "1" : "0");
        return m;
    }

    /** Comments of a news item (id), newest first, a page at a time. */
    private static Object reviewList(Store st, ApiServer.Request req) {
        String newsId = req.param("id");
        if (st.find(NEWS, "id", newsId) == null) return error(-1, "no such news");
        List<Map<String, Object>> all = new ArrayList<>(reviewsOf(st, newsId));
        all.sort((a, b) -> Long.compare(id(b.get("reviewID")), id(a.get("reviewID"))));
        int page = Math.max(num(req.param("page"), 1), 1);
        String me = MessageRoutes.caller(st, req);
        List<Map<String, Object>> list = new ArrayList<>();
        int hiQ = 0;
        for (Map<String, Object> r : all) if (likes(r).size() >= HIQ_LIKES) hiQ++;
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        for (Map<String, Object> r : all.subList(from, Math.min(from + PAGE_SIZE, all.size()))) list.add(reviewRow(r, me));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", String.valueOf(all.size()));
        data.put("totalHiQ", String.valueOf(hiQ));
        data.put("reviewUser", String.valueOf(all.stream().map(r -> String.valueOf(r.get("uid"))).distinct().count()));
        data.put("list", list);
        return ok(data);
    }

    /** isLike "1" likes the comment, "0" takes the like back; the user is the caller. */
    private static Object like(Store st, ApiServer.Request req) {
        Map<String, Object> r = st.find(REVIEWS, "reviewID", req.param("reviewID"));
        if (r == null) return error(-1, "no such review");
        String me = MessageRoutes.caller(st, req);
        if (me == null) me = "device";
        List<Object> likes = likes(r);
        if ("0".equals(req.param("isLike"))) likes.remove(me);
        else if (!likes.contains(me)) likes.add(me);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("likeCount", String.valueOf(likes.size()));
        return ok(data);
    }

    private static Map<String, Object> commentRow(Store st, Map<String, Object> r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"review", "pID", "reviewID", "pUName", "pUID", "pReview", "createAt", "uName", "uid"})
            m.put(k, r.get(k) == null ? "" : String.valueOf(r.get(k)));
        Map<String, Object> n = st.find(NEWS, "id", r.get("newsID"));
        m.put("newsID", r.get("newsID"));
        m.put("newsTitle", n == null ? "" : n.get("title"));
        m.put("pCreateAt", "");
        m.put("atUsers", new ArrayList<Object>());
        return m;
    }

    private static Object pageOf(ApiServer s, Store st, List<Map<String, Object>> rows, ApiServer.Request req, boolean zeroBased) {
        rows.sort((a, b) -> Long.compare(id(b.get("reviewID")), id(a.get("reviewID"))));
        int page = num(req.param("page"), zeroBased ? 0 : 1) - (zeroBased ? 0 : 1);
        int size = num(req.param("pageSize"), PAGE_SIZE);
        int from = Math.min(Math.max(page, 0) * size, rows.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows.subList(from, Math.min(from + size, rows.size()))) list.add(commentRow(st, r));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", String.valueOf(rows.size()));
        data.put("linkBase", s.baseUrl() + ARTICLES);
        data.put("list", list);
        return ok(data);
    }

    private static Object myComments(ApiServer s, Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (st.find(ACCOUNTS, "uid", uid) == null) return error(-1, "no such user");
        return pageOf(s, st, new ArrayList<>(st.findAll(REVIEWS, "uid", uid)), req, true);
    }

    private static Object commentsToMe(ApiServer s, Store st, ApiServer.Request req) {
        String uid = req.param("uid");
        if (st.find(ACCOUNTS, "uid", uid) == null) return error(-1, "no such user");
        return pageOf(s, st, new ArrayList<>(st.findAll(REVIEWS, "pUID", uid)), req, true);
    }

    /** The article page of a news item. */
    private static Object article(Store st, ApiServer.Request req) {
        String id = req.path.substring(ARTICLES.length());
        Map<String, Object> n = st.find(NEWS, "id", id);
        req.contentType = "text/html; charset=utf-8";
        if (n == null) return "<html><body><h1>404</h1></body></html>";
        return "<html><head><title>" + n.get("title") + "</title></head><body><h1>" + n.get("title")
                + "</h1><p>" + n.get("summary") + "</p></body></html>";
    }
}
