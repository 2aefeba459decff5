/*
 * Carries one message record as a mutable bean. Both constructors and every setter only store
 * values, and getters return them unchanged, with no parsing or validation. Most fields are
 * strings, including flag-like ones such as isr, isg and isread_local. Callers therefore compare
 * them as text, not as booleans or numbers.
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;
import com.pelrirex.api.manager.model.MessageExtra;

/**
 * @Description: 消息实体
 */
public class MessageSms extends BaseInfo {


    /**
     * These four constants are static but not final, so they are shared by every instance and can
     * be reassigned at runtime. They are also not compile-time constants.
     */
    public static String STATE_SEND_ERROR = "send_error";
    public static String STATE_HISTORY = "history";
    /**
     * The read flags are the strings "1" and "0", so comparisons against them must use equals
     * rather than ==.
     */
    public static String ISREAD = "1";
    public static String UNREAD = "0";

    /**
     * A primitive long, so a message built with the no-arg constructor has id 0 rather than null.
     */
    private long id;
    private String fr;
    private String to;
    private String ct;
    private String time;
    private String isr;
    private String isresponse;
    private String img;
    private String mty;
    private String idLocal;
    private String isg;
    private String tip;
    private String credit;
    private String isread_local;
    private String user_id;
    private boolean sending;
    private String state;
    /**
     * extraJson and extra are stored independently. Setting one never updates the other, so code
     * that needs both must set both.
     */
    private String extraJson;
    /**
     * Holds the parsed extra data. No constructor sets it, so it stays null until setExtra is
     * called.
     */
    private MessageExtra extra;

    public MessageSms() {
    }

    /**
     * Takes eighteen arguments in field order, every field except extra. A message built here
     * still returns null from getExtra.
     */
    public MessageSms(long id, String fr, String to, String ct, String time,
                      String isr, String isresponse, String img, String mty,
                      String idLocal, String isg, String tip, String credit,
                      String isread_local, String user_id, boolean sending,
                      String state,String extraJson) {
        this.id = id;
        this.fr = fr;
        this.to = to;
        this.ct = ct;
        this.time = time;
        this.isr = isr;
        this.isresponse = isresponse;
        this.img = img;
        this.mty = mty;
        this.idLocal = idLocal;
        this.isg = isg;
        this.tip = tip;
        this.credit = credit;
        this.isread_local = isread_local;
        this.user_id = user_id;
        this.sending = sending;
        this.state = state;
        this.extraJson = extraJson;
    }

    public MessageExtra getExtra() {
        return extra;
    }

    public void setExtra(MessageExtra extra) {
        this.extra = extra;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFr() {
        return fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsr() {
        return isr;
    }

    public void setIsr(String isr) {
        this.isr = isr;
    }

    public String getIsresponse() {
        return isresponse;
    }

    public void setIsresponse(String isresponse) {
        this.isresponse = isresponse;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMty() {
        return mty;
    }

    public void setMty(String mty) {
        this.mty = mty;
    }

    public String getIdLocal() {
        return idLocal;
    }

    public void setIdLocal(String idLocal) {
        this.idLocal = idLocal;
    }

    public String getIsg() {
        return isg;
    }

    public void setIsg(String isg) {
        this.isg = isg;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getIsread_local() {
        return isread_local;
    }

    public void setIsread_local(String isread_local) {
        this.isread_local = isread_local;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * The boolean getter uses the get prefix, not is, so bean-style tools see a property named
     * sending.
     */
    public boolean getSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }
}
