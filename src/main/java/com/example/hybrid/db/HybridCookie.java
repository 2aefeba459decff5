package com.example.hybrid.db;

/**
 * 登陆cookie: one web log-in cookie as the server gives it (domain, name, value, expiry in seconds).
 */
public class HybridCookie {
    private String domain;
    private String name;
    private String value;
    private String expire_at;

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getExpire_at() {
        return expire_at;
    }
}
