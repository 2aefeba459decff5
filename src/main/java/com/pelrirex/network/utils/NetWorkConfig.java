package com.pelrirex.network.utils;

/**
 * Settings of the v3 HTTP clients: the API base (the same "xunjia.api" setting as the program's
 * ApiUrls), timeouts in seconds, and the merchant server's config (the member's, once one is
 * picked at log-in; before that the merchant API under the same setting).
 */
public class NetWorkConfig {

    private static MCConfig sMcConfig;

    /**
     * Base URL of the v3 REST API.
     */
    public static String getBaseUrl() {
        return getHost() + "/rest/";
    }

    private static String getHost() {
        String host = System.getProperty("xunjia.api", "http://127.0.0.1:8080");
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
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
        if (sMcConfig == null) {
            MCConfig config = new MCConfig();
            config.MC_BASE_URL = getHost() + "/mc/";
            return config;
        }
        return sMcConfig;
    }

    public static void setMcConfig(MCConfig config) {
        sMcConfig = config;
    }
}
