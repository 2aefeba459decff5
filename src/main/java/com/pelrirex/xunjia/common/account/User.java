/*
 * Data model of a user's account fields, carried as data in UserInfoResponse, with one shared
 * instance kept in a static field.
 */
package com.pelrirex.xunjia.common.account;

import com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class User extends BaseModel {

    public String cellphone;
    public String cert_status;
    public String company;
    public String contact_name;
    public String id;
    public String isConsultant;
    public String jinbi;
    public String level;
    public String logo;
    public String needActive;
    public String nickname;
    public String role;
    public String sup_level_name;
    public String token;
    public String uid;
    public String zoneId;
    /**
     * ischild is the only numeric field; apart from the two lists, every other field is a string.
     */
    public int ischild;
    public String my_subscribe;
    public String title;
    public String b2b_type;
    public String posted_flag;
    public String guwen_qrcode;
    public String guideID;
    public String auth_flag;
    public String certFailedMask;
    public String vip;
    public String guwen_level;
    public String daoyou_qrcode;
    public String certMask;
    public String hasShop;
    public String daoyou_rank;
    public List<CommonAutoLoginManager.Cookie> cookies;
    public String sex;
    public List<String> telphone;
    public String daoyou_lang;
    public String certProcessingMask;
    public String from_city;
    public String new_department;
    public String jifen;
    public String department;
    private static User mInstance;

    /**
     * Returns the static instance, creating an empty User on the first call; later calls return
     * that same object, so changes to its fields are seen by every caller.
     */
    public static User getInstance() {
        if (mInstance == null) {
            mInstance = new User();
        }

        return mInstance;
    }

    public void logout(){

    }
}
