package com.example.hybrid.utils;

import android.content.Context;

import cncn.mochou.hybrid.utils.MCHybridCommUtil;

/**
 * The web container's helpers: the merchant container's MCHybridCommUtil (one copy for both), plus the
 * URL tag that only this container adds to its pages.
 */
public class HybridCommUtil extends MCHybridCommUtil {

    /**
     * Marks a page address as opened from the app (the program's URL tag).
     */
    public static String addUrlTag(String url, Context context) {
        return com.pelrirex.api.utils.Util.addUrlTag(url);
    }
}
