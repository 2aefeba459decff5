package com.pelrirex.linechat.greendao.db;
public class UserInfo {
}
