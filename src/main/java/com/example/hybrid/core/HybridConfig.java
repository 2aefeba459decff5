/*
 * Holds three static lookup tables that the web container reads. TagNameMapping picks the action
 * class for a bridge method name or a router link host. IconMapping turns a button's icon name
 * into a drawable resource id. DefaultUrl marks the method names flagged true. Each table is
 * filled once in a static initializer and afterwards only read through its mapping method. All
 * three use ConcurrentHashMap, so a null key throws NullPointerException instead of simply
 * missing.
 */
package com.example.hybrid.core;

import com.example.hybrid.R;
import com.example.hybrid.action.HybridActionAccount;
import com.example.hybrid.action.HybridActionAjaxGet;
import com.example.hybrid.action.HybridActionAjaxPost;
import com.example.hybrid.action.HybridActionB2B;
import com.example.hybrid.action.HybridActionChat;
import com.example.hybrid.action.HybridActionContacts;
import com.example.hybrid.action.HybridActionFlight;
import com.example.hybrid.action.HybridActionForward;
import com.example.hybrid.action.HybridActionGetHistory;
import com.example.hybrid.action.HybridActionGoToActivity;
import com.example.hybrid.action.HybridActionHideLoading;
import com.example.hybrid.action.HybridActionMarketInfo;
import com.example.hybrid.action.HybridActionMe;
import com.example.hybrid.action.HybridActionPageBack;
import com.example.hybrid.action.HybridActionPageStart;
import com.example.hybrid.action.HybridActionPay;
import com.example.hybrid.action.HybridActionRemoveAllView;
import com.example.hybrid.action.HybridActionRemoveHistoryItem;
import com.example.hybrid.action.HybridActionRemoveViewTag;
import com.example.hybrid.action.HybridActionRightButton;
import com.example.hybrid.action.HybridActionSegmentTitle;
import com.example.hybrid.action.HybridActionSetClickable;
import com.example.hybrid.action.HybridActionShare;
import com.example.hybrid.action.HybridActionShareImage;
import com.example.hybrid.action.HybridActionSharePageToCurrentChat;
import com.example.hybrid.action.HybridActionShowDialog;
import com.example.hybrid.action.HybridActionShowLoading;
import com.example.hybrid.action.HybridActionShowToast;
import com.example.hybrid.action.HybridActionTitle;
import cncn.mochou.hybrid.core.MCHybridConstant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Config.
 */

public class HybridConfig {

    /**
     * tag名称 -> Action类
     */
    public static class TagNameMapping {
        /**
         * One map holds keys from two sources: bridge method names such as "ajax.get", and router
         * link hosts such as "im". The values are the raw Class objects of the action handlers.
         */
        private final static Map<String, Class> mMap = new ConcurrentHashMap<>();

        static {
            // xxjsapi://?method=<tag>
            mMap.put(MCHybridConstant.METHOD_PAGE_START, HybridActionPageStart.class);
            mMap.put(MCHybridConstant.METHOD_PAGE_BACK, HybridActionPageBack.class);
            mMap.put(MCHybridConstant.METHOD_SET_TITLE, HybridActionTitle.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_ADD_ACTION_BUTTON, HybridActionRightButton.class);
            mMap.put(MCHybridConstant.METHOD_SHOW_LOADING, HybridActionShowLoading.class);
            mMap.put(MCHybridConstant.METHOD_HIDE_LOADING, HybridActionHideLoading.class);
            mMap.put(MCHybridConstant.METHOD_SHOW_TOAST, HybridActionShowToast.class);
            mMap.put(MCHybridConstant.METHOD_SHOW_DIALOG, HybridActionShowDialog.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_REMOVE_BUTTON_BY_TAG, HybridActionRemoveViewTag.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_SET_SEGMENTS, HybridActionSegmentTitle.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_REMOVE_ALL_BUTTON, HybridActionRemoveAllView.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_SET_CLICKABLE, HybridActionSetClickable.class);
            mMap.put(MCHybridConstant.METHOD_SHARE_PAGE_TO_CURRENT_CHAT, HybridActionSharePageToCurrentChat.class);
            mMap.put(MCHybridConstant.METHOD_GET_HISTORY, HybridActionGetHistory.class);
            mMap.put(MCHybridConstant.METHOD_REMOVE_HISTORY_ITEM, HybridActionRemoveHistoryItem.class);
            // These four method names are literals, unlike the MCHybridConstant names above.
            // Lookup is exact and case-sensitive, so a page must send them exactly as written.
            mMap.put("page.forward", HybridActionForward.class);
            mMap.put("ajax.get", HybridActionAjaxGet.class);
            mMap.put("ajax.post", HybridActionAjaxPost.class);
            mMap.put("pay.pay", HybridActionPay.class);
            // xxxlt://<host>/... links (the hosts of the app's router)
            mMap.put("account", HybridActionAccount.class);
            mMap.put("contacts", HybridActionContacts.class);
            mMap.put("flight", HybridActionFlight.class);
            mMap.put("marketing_info", HybridActionMarketInfo.class);
            mMap.put("im", HybridActionChat.class);
            mMap.put("me", HybridActionMe.class);
            mMap.put("b2b", HybridActionB2B.class);
            mMap.put("share", HybridActionShare.class);
            mMap.put("shareimage", HybridActionShareImage.class);
            // Every host in this array maps to the same HybridActionGoToActivity. These puts run
            // last, so if HOST_WEB or HOST_WEB_INNER equals a key put earlier, this entry replaces
            // it.
            for (String host : new String[]{"news", "photo_album", "tftpos", MCHybridConstant.HOST_WEB, MCHybridConstant.HOST_WEB_INNER,
                    "cert", "workbench", "messages", "mine", "business_directory", "myqrcode"}) {
                mMap.put(host, HybridActionGoToActivity.class);
            }
        }

        /**
         * Returns null for a name that is not registered, so callers must check the result before
         * using the class.
         */
        public static Class mapping(String tagName) {
            return mMap.get(tagName);
        }

    }

    /**
     * Icon
     */
    public static class IconMapping {
        /**
         * Maps an icon name to a drawable resource id, for the four names put below.
         */
        private static Map<String, Integer> mMap = new ConcurrentHashMap<>();

        static {
            mMap.put("search", R.drawable.hybrid_ic_action_search);
            mMap.put("refresh", R.drawable.hybrid_ic_refresh);
            mMap.put("more", R.drawable.hybrid_icon_more);
            mMap.put("back", R.drawable.hybrid_ic_titlebar_narrow_left);
        }

        /**
         * @param tagName
         * @return -1 表示无匹配的icon
         */
        public static int mapping(String tagName) {
            // The containsKey check comes first because get would return null for a missing name,
            // and unboxing that null into the int return would throw. Instead -1 is returned, so
            // mapping("close") gives -1.
            if (!mMap.containsKey(tagName)) {
                return -1;
            }
            return mMap.get(tagName);
        }
    }


    public static class DefaultUrl {

        /**
         * Only "ui.share.show" is present, and it maps to true.
         */
        private static Map<String, Boolean> mMap = new ConcurrentHashMap<>();

        static {
            mMap.put("ui.share.show", true);
        }

        public static boolean mapping(String tagName) {
            // Unknown names give false rather than a null Boolean that would fail when unboxed, so
            // only "ui.share.show" returns true.
            if (!mMap.containsKey(tagName)) {
                return false;
            }
            return mMap.get(tagName);
        }
    }
}
