/*
 * Session credentials returned by the login calls and filled by Gson under the listed JSON keys.
 * SessionManager stores them and builds the refresh signature from authenUserId and sessionSecret,
 * sending authenTicket alongside.
 */
package com.pelrirex.gdc.model;

import com.google.gson.annotations.SerializedName;

public class LoginInfo extends BaseModel {

    /**
     * 授权用户id
     */
    @SerializedName("authenUserId")
    public String authenUserId;

    /**
     * 平台服务密钥，刷新登陆的时候用于获取新的票据
     */
    @SerializedName("sessionSecret")
    public String sessionSecret;


    /**
     * 接入平台票据
     */
    @SerializedName("authenTicket")
    public String authenTicket;

    /**
     * 交易成功页面地址
     */
    @SerializedName("paySuccessUrl")
    public String paySuccessUrl;


    /**
     * 提示语页面地址
     */
    @SerializedName("tipUrl")
    public String tipUrl;

    @SerializedName("accessToken")
    public String accessToken;
}
