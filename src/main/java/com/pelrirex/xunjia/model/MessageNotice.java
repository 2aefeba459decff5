/*
 * Notice model with a two-level category scheme, where the CLASS1 constants name the top category
 * and the CLASS2 constants a subcategory within it. The same code string therefore means different
 * things under different top categories. For example, "20" is CLASS2_SYSTEM_EVENT under system but
 * CLASS2_SHOP_NOTE under shop, and "0" is a contact approval, a system account notice, a new shop
 * product, a blog comment or a B2B inquiry. Instance fields carry the notice's text pieces, a
 * local read state and the fold state of its list item.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 消息提醒
 */
public class MessageNotice extends BaseModel {
    /**
     * 1:联系方信息 0：账户信息 2：博客信息 3：商交所信息 4：DIY信息, 5:供需大厅信息) 供需大类
     */
    public static final String CLASS1_CONTACT_OLD = "contact";
    /**
     * Each _OLD constant gives the word form beside its numeric code: "contact" for contact "1"
     * and "account" for system "0".
     */
    public static final String CLASS1_CONTACT = "1";
    public static final String CLASS1_SYSTEM_OLD = "account";
    public static final String CLASS1_SYSTEM = "0";
    public static final String CLASS1_BLOG = "2";
    public static final String CLASS1_SHOP = "3";
    public static final String CLASS1_DIY = "4";
    public static final String CLASS1_B2B = "5";

    /**
     * 消息子菜单
     */
    /**
     * 1:好友申请成功收到的提醒 ,0:好友添加收到的提醒 (contact : approved)
     */
    public static final String CLASS2_CONTACT_APPROVED_OLD = "approved";
    /**
     * Contact subcodes are "0" for approved and "1" for request, each with its word form in the
     * _OLD constant beside it.
     */
    public static final String CLASS2_CONTACT_APPROVED = "0";
    public static final String CLASS2_CONTACT_REQUEST_OLD = "request";
    public static final String CLASS2_CONTACT_REQUEST = "1";
    /**
     * 1:邮件 0:通知 (system:account)
     */
    public static final String CLASS2_SYSTEM_NOTICE = "1";
    /**
     * 通知(system:notice)
     */
    public static final String CLASS2_SYSTEM_ACCOUNT = "0";

    /**
     * 公告
     */
    public static final String CLASS2_SYSTEM_ANNOUNCEMENT = "2";

    /**
     * 活动
     */
    public static final String CLASS2_SYSTEM_EVENT = "20";
    /**
     * 财务
     */
    public static final String CLASS2_SYSTEM_FINANCE = "10";

    /**
     * 20:便签
     */
    public static final String CLASS2_SHOP_NOTE = "20";
    /**
     * 10:新订单
     */
    public static final String CLASS2_SHOP_O_NEW = "10";
    /**
     * 11:支付订单
     */
    public static final String CLASS2_SHOP_O_PAY = "11";
    /**
     * 12:取消订单
     */
    public static final String CLASS2_SHOP_O_CANCEL = "12";
    /**
     * 0:新建成品
     */
    public static final String CLASS2_SHOP_P_LOCK = "0";
    /**
     * 1:取消成品用于拼团
     */
    public static final String CLASS2_SHOP_P_CANCEL = "1";
    /**
     * 30:投诉
     */
    public static final String CLASS2_SHOP_COMPLAINT = "30";
    /**
     * 31:举报
     */
    public static final String CLASS2_SHOP_REPORT = "31";
    /**
     * 1:新计划 微定制
     */
    public static final String CLASS2_DIY_NEW_PLAN = "1";
    /**
     * 2:新订单 微定制
     */
    public static final String CLASS2_DIY_NEW_ORDER = "2";
    /**
     * 3:关闭订单 微定制
     */
    public static final String CLASS2_DIY_ORDER_CLOSE = "3";
    // 博客
    /**
     * 0:评论 博客
     */
    public static final String CLASS2_BLOG_COMMENT = "0";
    /**
     * 1:回复 博客
     */
    public static final String CLASS2_BLOG_REPLY = "1";


    /**
     * 0:询价 供需大厅
     */
    public static final String CLASS2_B2B_ORDER_NEW = "0";
    /**
     * 1:取消 供需大厅
     */
    public static final String CLASS2_B2B_ORDER_CANCEL = "1";
    /**
     * 2:完成 供需大厅
     */
    public static final String CLASS2_B2B_ORDER_FINISH = "2";
    /**
     * 3:确认 供需大厅
     */
    public static final String CLASS2_B2B_ORDER_CONFIRM = "3";
    /**
     * 4:失效 供需大厅
     */
    public static final String CLASS2_B2B_ORDER_INVALID = "4";
    /**
     * 5:提醒 供需大厅
     */
    public static final String CLASS2_B2B_ORDER_REMIND = "5";
    /**
     * 6:评分 供需大厅
     */
    public static final String CLASS2_B2B_ORDER_RATE = "6";
    /**
     * 10:退款 供需大厅
     */
    public static final String CLASS2_B2B_REFUND_NEW = "10";

    /**
     * 11:退款失败
     */
    public static final String CLASS2_B2B_REFUND_CLOSE = "11";
    /**
     * 12:退款超时
     */
    public static final String CLASS2_B2B_REFUND_TIMEOUT = "12";
    /**
     * 20:供需大厅;产品过期
     */
    public static final String CLASS2_B2B_PRODUCT_EXPIRE = "20";
    /**
     * 21:供需大厅；产品下架
     */
    public static final String CLASS2_B2B_PRODUCT_DISABLE = "21";
    /**
     * 30:供需大厅；签约补款
     */
    public static final String CLASS2_B2B_SIGN_NEW = "30";
    /**
     * 31:供需大厅；签约成功
     */
    public static final String CLASS2_B2B_SIGN_SUCCESS = "31";
    /**
     * 32:供需大厅；签约失败
     */
    public static final String CLASS2_B2B_SIGN_FAIL = "32";


    /***
     * 该ID为通知的ID
     */
    public String id;
    /**
     * 映射:id
     */
    public String pid;
    /**
     * 时间来源： 话消息
     */
    public String time;
    /**
     * 展示在通知消息顶部信息框中
     */
    public String t;
    /**
     * 展示在通知消息信息框中
     */
    public String t1;
    /**
     * 展示运营商信息
     */
    public String t2;
    /**
     * 展示在通知消息底部信息框中
     */
    public String ct;
    /**
     * st is another text field like t, t1, t2 and ct; nothing in this class reads or sets it.
     */
    public String st;
    /**
     * 折叠按钮的状态
     */
    public boolean foldStatus = false;
    /**
     * 该布局的真实高度
     */
    public int contextActualH = 0;

    /***
     * 消息已读：0
     * 消息未读：1
     ***/
    public static String UNREAD = "1";
    /**
     * Here UNREAD is "1" and ISREAD "0", the reverse of MessageSms, where UNREAD is "0" and ISREAD
     * "1". Literal digits therefore mean opposite things in the two classes.
     */
    public static String ISREAD = "0";
    public String stat_local;
    /**
     * is_open starts false, like foldStatus, and contextActualH starts at 0.
     */
    public boolean is_open = false;
    public String user_id;

}
