/*
 * Plain field holder for a login cookie, stored as JSON by MCHybridSpCache.
 */
package cncn.mochou.hybrid.db;

/**
 * 登陆cookie
 *
 */
public class MCHybridCookie {
    public String domain;
    public int expired_at;
    public String session_id;
    public String uid;
}
