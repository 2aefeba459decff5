package com.pelrirex.linechat.greendao.db;

/**
 * A LineChat user as the server describes it: uid, token, type, name and avatar.
 * Stored in table "users" of the chat database "line_chat_db" (greenDAO 3).
 */
public class UserInfo implements java.io.Serializable {
    Long dbId;
    String uid;
    String token;
    String type;
    String name;
    String avatar;
    transient int user_type;

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserType() {
        return user_type;
    }

}
