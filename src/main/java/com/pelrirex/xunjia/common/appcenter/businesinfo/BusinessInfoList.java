/*
 * Builds a list adapter that binds XunjiaModelDataItem rows for one of three business kinds, and
 * the BusinessType given at construction picks the row layout, the fields shown and the click
 * actions. The constructor stores context, items and type, then creates the QuickAdapter. Its
 * convert callback runs for each row. It binds the icon and user area for market kinds only, then
 * the content, name, time and status flag, and last either the selection mask or the click
 * listeners. The adapter reads the outer type, maskMode and context at bind time, and reads the
 * logged-in user from AppConfig.currentUser. Click handlers cast context to Activity or
 * AskPriceActivity, so those clicks need such a host.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.User;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.PromotionContactDialog;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModelDataItem;

import java.util.List;

/**
 * @description 业务列表
 */
public class BusinessInfoList {
    /**
     * ORDER rows use the business-list layout and put a type label in the content text. XUNJIA and
     * WEIDAN are the market kinds: they use the market-info layout with an icon, contact buttons
     * and a type label in tvType.
     */
    public enum BusinessType {
        ORDER, XUNJIA, WEIDAN
    }

    private Context context;
    /**
     * Set once at construction, used by initAdapter to pick the layout, and read again on every
     * row bind.
     */
    private BusinessType type;
    /**
     * Read on each bind. When true, rows show rlMask according to item.isCheck and get no click
     * listeners. When false, listeners are bound and the mask is not touched. Defaults to false.
     */
    private boolean maskMode;
    /**
     * Created once by the constructor; it is public and is also returned by getAdapter.
     */
    public QuickAdapter<XunjiaModelDataItem> adapter;
    /**
     * Handed to the adapter as its backing list; it is null when the two-argument constructor is
     * used.
     */
    private List<XunjiaModelDataItem> items;

    /**
     * Delegates with a null item list.
     */
    public BusinessInfoList(Context context, BusinessType type) {
        this(context, null, type);
    }

    /**
     * The fields must be assigned before initAdapter runs, because it reads type to pick the
     * layout. The click actions further need context to be an Activity, and for several of them an
     * AskPriceActivity.
     */
    public BusinessInfoList(Context context, List<XunjiaModelDataItem> items,
            BusinessType type) {
        this.context = context;
        this.items = items;
        this.type = type;
        initAdapter();
    }

    public QuickAdapter<XunjiaModelDataItem> getAdapter() {
        return adapter;
    }

    /**
     * True for XUNJIA and WEIDAN. ORDER and a null type give false.
     */
    private boolean isMarketType() {
        return BusinessType.XUNJIA.equals(this.type) || BusinessType.WEIDAN.equals(this.type);
    }

    /**
     * Shows rlMask for checked items and hides it for the rest; it is called only when maskMode is
     * on.
     */
    private void bindMask(ViewHolder holder, final XunjiaModelDataItem item) {
        if (item.isCheck == true) {
            holder.getConvertView().findViewById(R.id.rlMask)
                    .setVisibility(View.VISIBLE);
        } else {
            holder.getConvertView().findViewById(R.id.rlMask)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * The layout is picked once from type: item_marketinfo_list for XUNJIA and WEIDAN,
     * item_business_list for ORDER.
     */
    private void initAdapter() {
        int layoutId = isMarketType() ? R.layout.item_marketinfo_list
                : R.layout.item_business_list;
        adapter = new QuickAdapter<XunjiaModelDataItem>(context, layoutId,
                items) {
            @Override
            protected void convert(ViewHolder holder, XunjiaModelDataItem item,
                    int position) {
                bindTypeAndUser(holder, item);
                bindDetails(holder, item);

                // Mask mode and click mode exclude each other on a bind, so in mask mode no
                // listeners are set during this pass.
                if (maskMode) {
                    bindMask(holder, item);
                } else {
                    bindClickListeners(holder, item);
                }
                // WEIDAN rows reposition ivMask on every bind. It is centered in its parent with a
                // top margin of 300 when the current user's b2b_type is "1". Otherwise the margin
                // is 200, which also covers the case where no user is logged in. setMargins takes
                // pixels, so the offset does not scale with screen density.
                if (BusinessType.WEIDAN.equals(type)) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (AppConfig.currentUser != null
                            && "1".equals(AppConfig.currentUser.b2b_type)) {
                        layoutParams.setMargins(0, 300, 0, 0);
                    } else {
                        layoutParams.setMargins(0, 200, 0, 0);
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.getView(R.id.ivMask).setLayoutParams(layoutParams);
                }
            }

            // Fills the content, poster name, creation time (formatted by DateUtils) and status
            // flag; these apply to every business type.
            private void bindDetails(final ViewHolder holder,
                    final XunjiaModelDataItem item) {
                bindContent(holder, item);
                bindBusinessName(holder, item);
                holder.setText(R.id.tvBusiTime,
                        DateUtils.formatTime(context, item.createAt));
                bindFlag(holder, item);
            }

            /**
             * 绑定业务图标，和用户信息
             */
            private void bindTypeAndUser(final ViewHolder holder,
                    final XunjiaModelDataItem item) {
                // ORDER rows skip this whole block, so their icon, tvfind, tvNum and tvType views
                // are not touched here.
                if (isMarketType()) {
                    holder.setVisible(R.id.lltype_find_num, true);
                    bindContactVisibility(holder, item);
                    // With no user or an empty logo, the icon drawable is cleared rather than left
                    // as it was.
                    if (item.user != null && !TextUtils.isEmpty(item.user.logo)) {
                        ImageUtils2
                                .displayIconImage((Activity) context,
                                        item.user.logo,
                                        (ImageView) holder.getView(R.id.ivIcon));
                    } else {
                        ((ImageView) holder.getView(R.id.ivIcon))
                                .setImageDrawable(null);
                    }
                    holder.setText(R.id.tvfind, item.askprice_title);
                    // WEIDAN hides the quantity and labels tvType by subType. XUNJIA shows
                    // purchase_quantity only when it is non-empty and labels tvType by ftype.
                    if (BusinessType.WEIDAN.equals(type)) {
                        holder.setVisible(R.id.tvNum, false);
                        holder.setText(R.id.tvType,
                                getWeidanTypeName(item.subType));
                    } else if (BusinessType.XUNJIA.equals(type)) {
                        if (!TextUtils.isEmpty(item.purchase_quantity)) {
                            holder.setVisible(R.id.tvNum, true);
                            holder.setText(R.id.tvNum, item.purchase_quantity);
                        } else {
                            holder.setVisible(R.id.tvNum, false);
                        }
                        String ftypeLabel = getFtypeLabel(item);
                        holder.setText(R.id.tvType, ftypeLabel);
                    }
                }
            }

            // Starts from xj_yewu_1, so a null item, ftype "1" and any ftype other than "2" all
            // give xj_yewu_1. Only "2" gives xj_yewu_2.
            private String getFtypeLabel(XunjiaModelDataItem item) {
                String ftypeLabel = context.getResources().getString(
                        R.string.xj_yewu_1);
                if (item != null) {
                    if ("1".equals(item.ftype)) {
                        ftypeLabel = context.getResources().getString(
                                R.string.xj_yewu_1);
                    } else if ("2".equals(item.ftype)) {
                        ftypeLabel = context.getResources().getString(
                                R.string.xj_yewu_2);
                    }
                }
                return ftypeLabel;
            }

            /**
             * 给item属于自己时，不显示联系人图标
             */
            private void bindContactVisibility(ViewHolder holder,
                    XunjiaModelDataItem item) {
                // Visibility changes only when a user is logged in with a non-empty uid and the
                // item has a user. In any other case the contact bar and the phone and QQ icons
                // keep whatever visibility their views already have.
                User user = AppConfig.currentUser;
                if (user != null) {
                    String uid = user.uid;
                    if (!TextUtils.isEmpty(uid)) {
                        if (null != item.user) {
                            // Own items hide the contact bar and its divider. Example: current uid
                            // "42" and item.user.uid "42" hide lltel_qq_msg and vgrap. A different
                            // uid shows them, then shows the phone icon only when there is a
                            // phone, and shows the QQ icon and vGrap_2 only when there is a QQ
                            // number.
                            if (uid.equals(item.user.uid)) {
                                holder.setVisible(R.id.lltel_qq_msg, false);
                                holder.setVisible(R.id.vgrap, false);
                            } else {
                                holder.setVisible(R.id.lltel_qq_msg, true);
                                holder.setVisible(R.id.vgrap, true);
                                if (TextUtils.isEmpty(item.phone)) {
                                    holder.setVisible(R.id.ivBusinessTel, false);
                                } else {
                                    holder.setVisible(R.id.ivBusinessTel, true);
                                }
                                if (TextUtils.isEmpty(item.QQ)) {
                                    holder.setVisible(R.id.ivBusinessQQ, false);
                                    holder.setVisible(R.id.vGrap_2, false);
                                } else {
                                    holder.setVisible(R.id.ivBusinessQQ, true);
                                    holder.setVisible(R.id.vGrap_2, true);
                                }
                            }
                        }
                    }
                }

            }

            private void bindBusinessName(final ViewHolder holder,
                    final XunjiaModelDataItem item) {
                // Prefers the poster's user name and falls back to item.name when the item has no
                // user object.
                if (item.user != null) {
                    holder.setText(R.id.tvBusiName, item.user.name);
                } else {
                    holder.setText(R.id.tvBusiName, item.name);
                }
            }

            private void bindClickListeners(final ViewHolder holder,
                    final XunjiaModelDataItem item) {
                // ORDER rows get two actions: the contact button and a tap on the whole row.
                // Market rows get phone, QQ, chat and two user-info taps.
                if (!isMarketType()) {
                    holder.getView(R.id.ibtnMsg).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A logged-in user first triggers an analytics event chosen by
                                    // item.type, then gets a contact dialog built from the item's
                                    // phone and QQ. Without a login, the host activity's login
                                    // flow starts instead.
                                    if (AppConfig.currentUser != null) {
                                        logSubscribeClick(item.type);
                                        PromotionContactDialog promotionDialog = new PromotionContactDialog(
                                                context, item.phone, item.QQ);
                                        promotionDialog.showContactOptions();
                                    } else {
                                        ((AskPriceActivity) context)
                                                .requireLogin();
                                    }
                                }

                            });
                    // A row tap opens the item's detail through the host, which must be an
                    // AskPriceActivity or the cast throws ClassCastException.
                    holder.getView(R.id.rlBusiBG).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((AskPriceActivity) context).openBusinessDetail(item);
                                }

                            });

                } else {
                    // Each market action logs a tMarketingInfoList event with its own label before
                    // it acts.
                    holder.getView(R.id.ivBusinessTel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsUtils.onEventWithLabel(context,
                                            "tMarketingInfoList",
                                            "通话");
                                    // bindContactVisibility hides this button when phone is empty,
                                    // but the listener is set either way.
                                    CommUtil.callPhone(item.phone, context);
                                }

                            });
                    holder.getView(R.id.ivBusinessQQ).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsUtils.onEventWithLabel(context,
                                            "tMarketingInfoList",
                                            "QQ");
                                    CommUtil.openQQ(item.QQ, context);
                                }

                            });
                    holder.getView(R.id.ivBusinessMsg).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsUtils.onEventWithLabel(context,
                                            "tMarketingInfoList",
                                            "洽谈");
                                    // The chat intent reads uid, name, authFlag and relation from
                                    // item.user, so this click does nothing without item.user.
                                    if (item.user == null) {
                                        return;
                                    }
                                    // Opens the chat screen with the poster's uid, name, authFlag
                                    // and relation; the cast needs the host to be an Activity.
                                    CommUtil.startActivity((Activity) context,
                                            MessageChatAcitivty
                                                    .createIntent(context,
                                                            item.user.uid,
                                                            item.user.name,
                                                            item.user.authFlag,
                                                            item.user.relation));

                                }

                            });
                    // 用户信息
                    holder.getView(R.id.ivIcon).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((AskPriceActivity) context)
                                            .openUserInfo(item);
                                }

                            });
                    // The icon tap and the name tap both open the poster's user info for the same
                    // item through the AskPriceActivity host.
                    holder.getView(R.id.tvBusiName).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((AskPriceActivity) context)
                                            .openUserInfo(item);
                                }

                            });
                }

            }

            // Types "1" and "2" log different XMkA labels. Any other type, null included, logs
            // nothing.
            private void logSubscribeClick(String type) {
                if ("1".equals(type)) {
                    AnalyticsUtils.onEventWithLabel(context,
                            "XMkA",
                            "订阅询价电话");
                } else if ("2".equals(type)) {
                    AnalyticsUtils.onEventWithLabel(context,
                            "XMkA",
                            "订阅尾单电话");
                }
            }

            // A flag of "0" hides the badge, and any other value, null included, shows it. Only
            // "1", "-1" and "-2" set its text (the close, timeout and false strings), so any other
            // value shows the badge with whatever text the view already had.
            private void bindFlag(final ViewHolder holder,
                    final XunjiaModelDataItem item) {
                if ("0".equals(item.flag)) {
                    holder.getView(R.id.tvBusiFlag).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tvBusiFlag).setVisibility(View.VISIBLE);
                    if ("1".equals(item.flag)) {
                        holder.setText(
                                R.id.tvBusiFlag,
                                context.getResources().getString(
                                        R.string.business_flag_close));
                    } else if ("-1".equals(item.flag)) {
                        holder.setText(
                                R.id.tvBusiFlag,
                                context.getResources().getString(
                                        R.string.business_flag_outime));
                    } else if ("-2".equals(item.flag)) {
                        holder.setText(
                                R.id.tvBusiFlag,
                                context.getResources().getString(
                                        R.string.business_flag_false));
                    }
                }
            }

            // Builds a small HTML string, a font tag in the text_gold_contacts color around the
            // type label followed by item.content, and parses it with Html.fromHtml so that only
            // the label takes the color.
            private void bindContent(final ViewHolder holder,
                    final XunjiaModelDataItem item) {
                StringBuffer sb = new StringBuffer();
                // Computed for every type, though only ORDER rows put it into the text.
                String type = getTypeLabel(BusinessInfoList.this.type, item);
                sb.append("<font color='");
                // getColor returns a packed int, which is appended in decimal form as the color
                // attribute.
                sb.append(context.getResources().getColor(
                        R.color.text_gold_contacts));
                sb.append("'>");
                // Market rows get an empty font element, so their text is just the content.
                if (!isMarketType()) {
                    sb.append(type);
                }
                // The content follows the closing tag, so it is outside the color.
                sb.append("</font>").append(item.content);

                ((TextView) holder.getView(R.id.tvBusiContent)).setText(Html
                        .fromHtml(sb.toString()));
            }

            /**
             * 获取内容标记
             */
            private String getTypeLabel(BusinessType businessType,
                    XunjiaModelDataItem item) {
                // Stays empty if no branch sets it. busi_s_type is a format string that receives
                // the label through String.format.
                String typeName = "";
                String res = context.getString(R.string.busi_s_type).toString();
                // Example: an ORDER item with type "1" and subType "4" goes through
                // getItemTypeName to getXunjiaTypeName and gives type_xunjia_zhaoche, which is
                // then formatted into busi_s_type.
                switch (businessType) {
                case ORDER:
                    typeName = getItemTypeName(item);
                    break;
                case XUNJIA:
                    typeName = getXunjiaTypeName(item.subType);
                    break;
                case WEIDAN:
                    typeName = getWeidanTypeName(item.subType);
                    break;
                default:
                    break;
                }
                // An empty typeName still produces the format string, with an empty slot.
                return String.format(res, typeName);
            }

            /**
             * 获取尾单类型
             */
            private String getWeidanTypeName(String subType) {
                // An empty or null subType gives type_xunjia_other, and "1", "2" and "3" map to
                // the tuan, tickets and house strings. Any other value returns an empty string,
                // which differs from getXunjiaTypeName.
                String strBusinessTypeTxt = "";
                if (TextUtils.isEmpty(subType)) {
                    strBusinessTypeTxt = context.getResources().getString(
                            R.string.type_xunjia_other).toString();
                } else if ("1".equals(subType)) {
                    strBusinessTypeTxt = context.getResources().getString(
                            R.string.type_weidan_tuan).toString();
                } else if ("2".equals(subType)) {
                    strBusinessTypeTxt = context.getResources().getString(
                            R.string.type_weidan_tickets).toString();
                } else if ("3".equals(subType)) {
                    strBusinessTypeTxt = context.getResources().getString(
                            R.string.type_weidan_house).toString();
                }
                return strBusinessTypeTxt;
            }

            /**
             * 获取询价类型
             */
            private String getXunjiaTypeName(String subType) {
                // Maps "1" through "5" to their own strings. Empty, null, "6" and any unrecognised
                // value all fall back to type_xunjia_other.
                String strBusinessTypeTxt = "";
                if (TextUtils.isEmpty(subType)) {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_other).toString();
                } else if ("1".equals(subType)) {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_dijie).toString();
                } else if ("2".equals(subType)) {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_zhuanxian)
                            .toString();
                } else if ("3".equals(subType)) {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_zhaofang)
                            .toString();
                } else if ("4".equals(subType)) {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_zhaoche)
                            .toString();
                } else if ("5".equals(subType)) {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_piaowu).toString();
                } else if ("6".equals(subType)) {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_other).toString();
                } else {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_other).toString();
                }
                return strBusinessTypeTxt;
            }

            /**
             * 获取订单类型
             */
            private String getItemTypeName(XunjiaModelDataItem item) {
                // An item.type of "2" (weidan) or "1" (xunjia) is resolved further by subType. An
                // empty type gives type_xunjia_other, and any other non-empty type leaves the
                // label empty.
                String strBusinessTypeTxt = "";
                if (!TextUtils.isEmpty(item.type)) {
                    if ("2".equals(item.type)) {
                        // 尾单
                        strBusinessTypeTxt = getWeidanTypeName(item.subType);
                    } else if ("1".equals(item.type)) {
                        // 询价
                        strBusinessTypeTxt = getXunjiaTypeName(item.subType);
                    }
                } else {
                    strBusinessTypeTxt = context.getResources()
                            .getString(R.string.type_xunjia_other).toString();
                }

                return strBusinessTypeTxt;
            }
        };
    }
}
