/*
 * Plain field holder for hybrid token settings, stored and read as JSON by MCHybridSpCache.
 */
package cncn.mochou.hybrid.db;

/**
 * HybridToken
 */
public class MCHybridToken {
    public String url;
    public String urlPath;
    public String service;
    public String ver;
    public String appId;
    public String appSecret;
    public String uuid;

}
