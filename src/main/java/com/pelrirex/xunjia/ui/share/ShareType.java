/*
 * Six distinct int share-type codes, 101 to 106; a new code needs a value not already used.
 */
package com.pelrirex.xunjia.ui.share;

/**
 * @ClassName ShareType
 */

public class ShareType {

    public static final int APP = 101;
    public static final int NEWS = 102;
    public static final int BUSI = 103;
    public static final int XIANLU = 104;
    public static final int CALLBACK_NATIVE = 105;
    public static final int CALLBACK_WEB = 106;
}
