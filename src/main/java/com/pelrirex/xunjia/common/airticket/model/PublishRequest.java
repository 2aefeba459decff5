/*
 * Maps a publish response with a status, a message and a list of User in data, and names its
 * result codes as int constants.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class PublishRequest extends BaseModel {
    /**
     * 1 is the only success code; every error code is negative, from -1 to -6 and -10 to -14,
     * while status itself is held as a String.
     */
    public static final int SUCCESSED = 1;

    public static final int ERROR_UID = -1;
    public static final int ERROR_NO_AREA = -2;
    public static final int ERROR_NO_TYPE = -3;
    public static final int ERROR_NO_CONTACT = -4;
    public static final int ERROR_TOO_LESS = -5;
    public static final int ERROR_TOO_LONG = -6;

    public static final int ERROR_REPEAT = -10;
    public static final int ERROR_FREEZE = -11;
    public static final int ERROR_OUT_OF_DATE = -12;
    public static final int ERROR_FREEZE_1 = -13;
    public static final int ERROR_UNKONW = -14;

    public String status;
    public String msg;
    public List<User> data;
}
