package com.example.hybrid.db;

import java.util.List;

/**
 * The server's answer that carries the web log-in cookies: {"data": {"cookies": [...]}}.
 */
public class HybridResults {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<HybridCookie> cookies;

        public List<HybridCookie> getCookies() {
            return cookies;
        }
    }
}
