/*
 * Holds three static lookup tables, each filled once in a static initializer: bridge tag names to
 * action handler classes, icon names to drawable resource ids, and tag names to a default on/off
 * flag. Each table is read only through its mapping method, which returns null, -1 or false
 * respectively for a missing key.
 */
package cncn.mochou.hybrid.core;

import cncn.mochou.R;
import cncn.mochou.hybrid.action.MCHybridActionAjaxGet;
import cncn.mochou.hybrid.action.MCHybridActionAjaxPost;
import cncn.mochou.hybrid.action.MCHybridActionAliPay;
import cncn.mochou.hybrid.action.MCHybridActionGetHistory;
import cncn.mochou.hybrid.action.MCHybridActionGoToActivity;
import cncn.mochou.hybrid.action.MCHybridActionHideLoading;
import cncn.mochou.hybrid.action.MCHybridActionLogin;
import cncn.mochou.hybrid.action.MCHybridActionOrderInfo;
import cncn.mochou.hybrid.action.MCHybridActionPageBack;
import cncn.mochou.hybrid.action.MCHybridActionPageStart;
import cncn.mochou.hybrid.action.MCHybridActionRemoveAllView;
import cncn.mochou.hybrid.action.MCHybridActionRemoveHistoryItem;
import cncn.mochou.hybrid.action.MCHybridActionRemoveViewTag;
import cncn.mochou.hybrid.action.MCHybridActionRightButton;
import cncn.mochou.hybrid.action.MCHybridActionScenicLocation;
import cncn.mochou.hybrid.action.MCHybridActionSegmentTitle;
import cncn.mochou.hybrid.action.MCHybridActionSetClickable;
import cncn.mochou.hybrid.action.MCHybridActionShare;
import cncn.mochou.hybrid.action.MCHybridActionSharePageToCurrentChat;
import cncn.mochou.hybrid.action.MCHybridActionShowDialog;
import cncn.mochou.hybrid.action.MCHybridActionShowLoading;
import cncn.mochou.hybrid.action.MCHybridActionShowToast;
import cncn.mochou.hybrid.action.MCHybridActionTitle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Config.
 */

public class MCHybridConfig {

    /**
     * tag名称 -> Action类
     */
    public static class TagNameMapping {
        /**
         * Keys are mostly the method names from MCHybridConstant, plus the two host names and a
         * few literal page.* tags. Values are raw Class objects; nothing here creates instances.
         */
        private final static Map<String, Class> mMap = new ConcurrentHashMap<>();

        static {
            // A later put with an equal key would overwrite an earlier one, so every key must stay
            // distinct for each handler to be reachable.
            mMap.put(MCHybridConstant.METHOD_PAGE_START, MCHybridActionPageStart.class);
            mMap.put(MCHybridConstant.METHOD_PAGE_BACK, MCHybridActionPageBack.class);
            mMap.put(MCHybridConstant.METHOD_SET_TITLE, MCHybridActionTitle.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_ADD_ACTION_BUTTON, MCHybridActionRightButton.class);
            mMap.put(MCHybridConstant.METHOD_SHOW_LOADING, MCHybridActionShowLoading.class);
            mMap.put(MCHybridConstant.METHOD_HIDE_LOADING, MCHybridActionHideLoading.class);
            mMap.put(MCHybridConstant.METHOD_SHOW_TOAST, MCHybridActionShowToast.class);
            mMap.put(MCHybridConstant.METHOD_SHOW_DIALOG, MCHybridActionShowDialog.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_REMOVE_BUTTON_BY_TAG, MCHybridActionRemoveViewTag.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_SET_SEGMENTS, MCHybridActionSegmentTitle.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_REMOVE_ALL_BUTTON, MCHybridActionRemoveAllView.class);
            mMap.put(MCHybridConstant.METHOD_TITLE_SET_CLICKABLE, MCHybridActionSetClickable.class);
            mMap.put(MCHybridConstant.METHOD_SHARE_PAGE_TO_CURRENT_CHAT, MCHybridActionSharePageToCurrentChat.class);
            mMap.put(MCHybridConstant.METHOD_GET_HISTORY, MCHybridActionGetHistory.class);
            mMap.put(MCHybridConstant.METHOD_REMOVE_HISTORY_ITEM, MCHybridActionRemoveHistoryItem.class);
            mMap.put(MCHybridConstant.METHOD_GET_ACCOUNT, MCHybridActionShowLoading.class);
            mMap.put(MCHybridConstant.METHOD_GET_DEVICE_INFO, MCHybridActionAjaxGet.class);
            mMap.put(MCHybridConstant.METHOD_GET_LOACATION, MCHybridActionAjaxPost.class);
            // Both host forms resolve to the same activity-launching action.
            mMap.put(MCHybridConstant.HOST_WEB_INNER, MCHybridActionGoToActivity.class);
            mMap.put(MCHybridConstant.HOST_WEB, MCHybridActionGoToActivity.class);
            // These tags are written as literals rather than taken from MCHybridConstant, so
            // renaming one of them means changing it in this block.
            mMap.put("page.share", MCHybridActionShare.class);
            mMap.put("page.login", MCHybridActionLogin.class);
            mMap.put("page.getOrderInfo", MCHybridActionAliPay.class);
            mMap.put("page.getScenicLocation", MCHybridActionScenicLocation.class);
            mMap.put("page.orderDetail", MCHybridActionOrderInfo.class);
        }

        public static Class mapping(String tagName) {
            // Returns null for any tag not registered above. A null tagName throws, because
            // ConcurrentHashMap rejects null keys.
            return mMap.get(tagName);
        }

    }

    /**
     * Icon
     */
    public static class IconMapping {
        /**
         * Values are drawable resource ids from the generated R class.
         */
        private static Map<String, Integer> mMap = new ConcurrentHashMap<>();

        static {
            mMap.put("search", R.drawable.mc_hybrid_ic_action_search);
            mMap.put("refresh", R.drawable.mc_hybrid_ic_refresh);
            mMap.put("more", R.drawable.mc_icon_more);
            mMap.put("back", R.drawable.mc_ic_titlebar_narrow_left);
        }

        /**
         * @param tagName
         * @return -1 表示无匹配的icon
         */
        public static int mapping(String tagName) {
            // containsKey is checked first because unboxing the null that get returns for an
            // unknown name would throw. For example, mapping("refresh") gives the refresh drawable
            // id and mapping("close") gives -1.
            if (!mMap.containsKey(tagName)) {
                return -1;
            }
            return mMap.get(tagName);
        }
    }


    /**
     * Records which tag names default to on; ui.share.show is the only entry.
     */
    public static class DefaultUrl {

        private static Map<String, Boolean> mMap = new ConcurrentHashMap<>();

        static {
            mMap.put("ui.share.show", true);
        }

        public static boolean mapping(String tagName) {
            // Uses the same guard as IconMapping, so unknown names return false instead of
            // unboxing null.
            if (!mMap.containsKey(tagName)) {
                return false;
            }
            return mMap.get(tagName);
        }
    }
}
