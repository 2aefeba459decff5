// Stand-in for the Landi communication library's string helper (com.landicorp.robert.comm.util.StringUtil).
package com.landicorp.robert.comm.util;

public class StringUtil {

    public static byte[] hexStr2Bytes(String hex) {
        return com.landicorp.mpos.util.StringUtil.hexStr2Bytes(hex);
    }
}
