/*
 * Close callback that BusinessActivity hands to FilterPanel.close. When the panel finishes
 * closing, it posts message 13 to rebuild the area list and, if a choice is pending, calls the
 * matching listener method. It reads and clears the activity's needsRefresh and reads
 * pendingFilter, the state it shares with the activity.
 */
package com.pelrirex.xunjia;

import com.pelrirex.xunjia.util.FilterPanel;

class FilterPanelCallbackImpl implements FilterPanel.FilterPanelCallback {
    final BusinessActivity activity;
    
    
    FilterPanelCallbackImpl(BusinessActivity ba) {
        activity = ba;
    }

    @Override
    public void onFilterPanelClosed() {
    	// 刷新区域筛选值
        activity.uiHandler.sendEmptyMessage(13);
        // 有待处理的筛选时通知对应的监听
        if (activity.needsRefresh) {
            // Cleared before dispatch, so a later close with no new choice fires nothing. Xunjia
            // actions need xunjiaListener set and weidan actions need weidanListener set, since
            // neither is checked for null.
            activity.needsRefresh = false;
            switch (activity.pendingFilter) {
                case XJ_ALL:
                    activity.xunjiaListener.onXunjiaAll();
                    break;
                case XJ_DIJIE:
                    activity.xunjiaListener.onDijieSelected();
                    break;
                case XJ_ZHUANXIAN:
                    activity.xunjiaListener.onZhuanxianSelected();
                    break;
                case XJ_ZHAOFANG:
                    activity.xunjiaListener.onZhaofangSelected();
                    break;
                case XJ_ZHAOCHE:
                    activity.xunjiaListener.onZhaocheSelected();
                    break;
                case XJ_PIAOWU:
                    activity.xunjiaListener.onPiaowuSelected();
                    break;
                case XJ_OTHER:
                    activity.xunjiaListener.onOtherSelected();
                    break;
                case XJ_CONFIRM:
                    activity.xunjiaListener.onConfirmSelected();
                    break;
                case WD_TUAN:
                    activity.weidanListener.onTuanSelected();
                    break;
                case WD_TICKETS:
                    activity.weidanListener.onTicketsSelected();
                    break;
                case WD_HOUSE:
                    activity.weidanListener.onHouseSelected();
                    break;
                case WD_ALL:
                    activity.weidanListener.onAllSelected();
                    break;
                default:
                    break;
            }
        }
    }

}
