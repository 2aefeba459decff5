package com.example.hybrid.utils;

import com.pelrirex.api.utils.DES;

/**
 * DES encryption of the parameters a page receives, the same as the app's request parameters.
 */
public class HybridDESUtil {

    public static String encryptDES(String plain) {
        try {
            return DES.encryptDES(plain);
        } catch (Exception e) {
            return "";
        }
    }
}
