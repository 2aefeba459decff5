/*
 * Holds a user account profile with nested NimUser credentials, cookies, a procurement
 * configuration and several certification and role fields. It extends TypeConverInfo, so it also
 * carries the conver string.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 * <pre>
 * {
 *     "ischild":1,//主账号=0，子账号=1
 *     "parent_uid": "123456",//主账号ID,如果ischild=1时有效
 *     "roles":[20,27,35,36,57,60]//子账号与erp_role_mask做与运算，结果!=0则表示有权限
 * }
 * </pre>
 */
public class User extends TypeConverInfo {

    public String uid;
    public String nickname;
    public String balance;//余额
    public String company;
    public String contact_name;
    public String title;
    /**
     * 用，号拼接
     *
     */
    public List<String> telphone;
    public String cellphone;
    public String avatar;
    public String sex;
    public String token;
    public String id;
    public String from_city;
    public String department;
    public String new_department; //":"普通用户"
    public String guwen_qrcode;
    public String isConsultant; //":"true"
    public String hasShop;     // ":"false",
    public String role;// 普通用户	尊贵用户	顾问	餐厅餐位熟客	添加到老摆已粉丝	高端定制分销	高分销	普通分销
    public String is_gw;//	1,
    public String daoyou_lang;//	"中", 导游语言
    public String daoyou_qrcode;//	"", 二维码
    public int daoyou_rank;//":0,//导游认证等级
    public String logo;
    public String cert_status;
    public String level;
    /**
     * guwen_level 分销商等级
     */
    public String guwen_level;
    //	0（普通）、1（VIP伙伴，即老摆已粉丝） 、2（星级伙伴）、3（金牌伙伴）、4（金牌伙伴QM）、5（针对导游服务组的旅行顾问，比普通多了认证）
    public int ischild;
    public String jifen;
    public String jinbi;
    /**
     * This is a string, so it must be parsed to a number before the AND with a roles entry that
     * the class comment describes; a nonzero result means the role is granted.
     */
    public String erp_role_mask;
    public NimUser nim;
    /**
     * ProcureInfo and its b2b field are package-private, so code outside this package cannot reach
     * them.
     */
    public ProcureInfo configuration;
    /**
     * Inner and non-static, so creating one needs an enclosing User, and B2B in turn needs a
     * ProcureInfo.
     */
    class ProcureInfo extends BaseInfo{ //only add procurement
    B2B b2b;
        class B2B extends BaseInfo{
            public int enable_on_main_tabbar;
            public String title;
            public String url;
        }

    }
    /**
     * This one is an int, unlike erp_role_mask, which is a string.
     */
    public int youke_role_mask;
    public String homepage;
    public String my_subscribe;//":"0",
    public String vip;//":1,
    public String parent_uid;

    public String b2b_type;// applyb2b_status  认证到通过这里 tokentype
    public String posted_flag;//  判断是否发布过我的站点等
    public int auth_flag;//  导游认证等级
    public String zoneId;//目的地id
    public String guideID;
    public List<Cookie> cookies;
    /**
     * The same three int cert fields also appear in MessageLatest.
     */
    public int certMask;
    public int certProcessingMask;
    public int certFailedMask;
    public String needActive;//是否激活
    public String couponBalance;// 餐券  "0"
    public int acct_type;//用户认证类型 1 子    2 主

    public int route_to_youke_role;

    public String sup_level_name;//供应商等级
}
