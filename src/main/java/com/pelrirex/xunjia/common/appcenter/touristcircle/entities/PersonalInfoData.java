/*
 * Holds one user profile as public String fields, covering identity, contact, counts,
 * certification, business and role details, along with a relation code checked against the
 * RELATION_ constants.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class PersonalInfoData extends BaseModel implements Serializable {
    private static final long serialVersionUID = -3407395183416448195L;

    /**
     * Compare relation with these constants using equals, because == tests identity and a string
     * built at runtime is generally a different instance.
     */
    public static final String RELATION_UNFAMILIAR = "0"; // 陌生人
    public static final String RELATION_FRIENDS = "1"; // 互相关注
    public static final String RELATION_ATTENTION = "2"; // 关注
    public static final String RELATION_BE_ATTENTION = "3"; // 被关注
    public static final String RELATION_BLACKLIST = "4";//黑名单

    /**
     * Every profile field is a String, including counts such as reviewCount, tourGroupCount and
     * marketPostCount, so numeric use needs a null check and parsing.
     */
    public String name;
    public String locate;
    public String level;
    public String phone;
    public String jifen;
    public String tourGroupCount;
    public String reviewCount;
    public String scheduleDesc;
    public String wellReviewed;
    public String certMask;
    public String certYears;
    public String experienceDays;
    public String shop_url;
    public String authFlag;
    public String supplier_url;
    public String marketPostCount;
    public String signature;
    /**
     * relation matches one of the RELATION_ codes only when it equals one of those strings; null
     * or any other value matches none of them.
     */
    public String relation;
    public String mainBusi;

    /**
     * role, companyName, department and position are independent nullable Strings, and nothing
     * here ties them together.
     */
    public String role;
    public String companyName;
    public String department;
    public String position;

    public String new_department;
    public String sex;
    public String vip;
    public String intro;
    public String friends;

    public String nickName;

}
