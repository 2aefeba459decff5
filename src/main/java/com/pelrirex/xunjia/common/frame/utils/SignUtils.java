package com.pelrirex.xunjia.common.frame.utils;

/** The signature of the request tokens: the MD5 of the joined values. */
public class SignUtils {

    public static String sign(String text) {
        return Md5Helper.md5(text);
    }
}
