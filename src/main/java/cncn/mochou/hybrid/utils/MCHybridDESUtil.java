package cncn.mochou.hybrid.utils;

import com.pelrirex.api.utils.DES;

/**
 * DES encryption of the parameters a page receives, the same as the app's request parameters.
 */
public class MCHybridDESUtil {

    public static String encryptDES(String plain) {
        try {
            return DES.encryptDES(plain);
        } catch (Exception e) {
            return "";
        }
    }
}
