package com.pelrirex.network.utils;

/**
 * The merchant (MC) server's settings, given at log-in: API base, mobile-site base and app keys.
 */
public class MCConfig {
    public String MC_BASE_URL;
    public String M_URL;
    public String APP_ID = "";
    public String APP_SECRET = "";
}
