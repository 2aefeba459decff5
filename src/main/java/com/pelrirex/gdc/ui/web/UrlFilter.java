/*
 * Reports whether a URL contains none of the listed strings.
 */
package com.pelrirex.gdc.ui.web;

public class UrlFilter {

    private static final String[] URLS = new String[]{"http://m.travel.example/guwen"};

    public static boolean isNotGuwenUrl(String url) {
        for (String urlContry : URLS) {
            // This is a substring match, so the string counts anywhere in url; a null url throws.
            if (url.contains(urlContry)) {
                return false;
            }
        }

        return true;
    }

}
