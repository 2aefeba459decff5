package com.pelrirex.network.utils;

/**
 * Settings of the v3 HTTP clients: the API base (the same "xunjia.api" setting as the program's
 * ApiUrls), timeouts in seconds, and the merchant server's config.
 */
public class NetWorkConfig {

    private static MCConfig sMcConfig;

    /**
     * Base URL of the v3 REST API.
     */
    public static String getBaseUrl() {
        String host = System.getProperty("xunjia.api", "http://127.0.0.1:8080");
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + "/rest/";
    }

    public static long getConnectTimeout() {
        return 15;
    }

    public static long getReadTimeout() {
        return 20;
    }

    public static long getWriteTimeout() {
        return 20;
    }

    public static MCConfig getMcConfig() {
        return sMcConfig;
    }

    public static void setMcConfig(MCConfig config) {
        sMcConfig = config;
    }
}
