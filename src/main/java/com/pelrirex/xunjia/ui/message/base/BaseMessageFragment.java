/*
 * Provides the shared row builders for message overview screens. Each row pairs an init method,
 * which renders the first entry of one MessageManager list, with a listener method that handles
 * taps on that row. An init method shows the row and its divider when the list is non-empty and
 * fills title, relative time and unread badge from the first element; an empty list hides both
 * with GONE. Most listeners open MsgActivity with a TITLE string and a TYPE_BUS_MSG value, while
 * the zaobao row loads the first entry's link in the web controller. Each method looks up fixed
 * view ids, so a subclass calls only the rows whose ids its layout defines.
 */
package com.pelrirex.xunjia.ui.message.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.MessageManager;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.api.manager.model.db.ZaoBaoInfo;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.message.MsgActivity;
import com.pelrirex.xunjia.util.DateUtils;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;

import java.util.List;

import rx.functions.Action1;

public abstract class BaseMessageFragment extends BaseFuncFragment {

    /**
     * Renders the tourist-order row; only the first element of the list is shown.
     */
    protected void initTourists() {
        List<MessageBusiness> data = MessageManager.getInstance().getTouristsList();
        // An empty list collapses the row and its divider view with GONE, so no blank space is
        // left.
        if (!data.isEmpty()) {
            findView(R.id.llTourists).setVisibility(View.VISIBLE);
            findView(R.id.vTourists).setVisibility(View.VISIBLE);
            MessageBusiness business = data.get(0);
            ((TextView) findView(R.id.tvTouristsContent)).setText(business.getTitle());
            ((TextView) findView(R.id.tvTouristsTime)).setText(DateUtils.getDistanceTime(getActivity(), business.getTime()));
            // The unread count comes from a separate MessageManager call, not from the list size.
            int unreadCount = MessageManager.getInstance().getTouristsUnRead();
            // "" + unreadCount turns the int into text, because passing the int to setText would
            // be read as a string resource id; e.g. 3 shows "3", while 0 or less keeps the badge
            // INVISIBLE so the row keeps its width.
            if (unreadCount > 0) {
                ((TextView) findView(R.id.tvTouristsUnRead)).setText("" + unreadCount);
                findView(R.id.tvTouristsUnRead).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.tvTouristsUnRead).setVisibility(View.INVISIBLE);
            }
        } else {
            findView(R.id.llTourists).setVisibility(View.GONE);
            findView(R.id.vTourists).setVisibility(View.GONE);
        }
    }

    protected void setTouristsListener() {
        // The tap opens the TYPE_SHOP list whether or not the row currently has data.
        clickView(findView(R.id.llTourists)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "游客订单");
                bundle.putSerializable("TYPE_BUS_MSG", TypeBusMsg.TYPE_SHOP);
                LaunchUtil.launchActivity(getActivity(), MsgActivity.class, bundle);
            }
        });
    }

    /**
     * Same show/hide and badge rules as the tourist row, backed by the B2B list and its unread
     * count.
     */
    protected void initB2B() {
        List<MessageBusiness> data = MessageManager.getInstance().getB2BList();
        if (!data.isEmpty()) {
            findView(R.id.llB2B).setVisibility(View.VISIBLE);
            findView(R.id.vB2B).setVisibility(View.VISIBLE);
            MessageBusiness business = data.get(0);
            ((TextView) findView(R.id.tvB2BContent)).setText(business.getTitle());
            ((TextView) findView(R.id.tvB2BTime)).setText(DateUtils.getDistanceTime(getActivity(), business.getTime()));
            int unreadCount = MessageManager.getInstance().getB2BUnRead();
            if (unreadCount > 0) {
                ((TextView) findView(R.id.tvB2BUnRead)).setText("" + unreadCount);
                findView(R.id.tvB2BUnRead).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.tvB2BUnRead).setVisibility(View.INVISIBLE);
            }
        } else {
            findView(R.id.llB2B).setVisibility(View.GONE);
            findView(R.id.vB2B).setVisibility(View.GONE);
        }
    }

    protected void setB2BListener() {
        // Opens the TYPE_B2B message list.
        clickView(findView(R.id.llB2B)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "采购订单");
                bundle.putSerializable("TYPE_BUS_MSG", TypeBusMsg.TYPE_B2B);
                LaunchUtil.launchActivity(getActivity(), MsgActivity.class, bundle);
            }
        });
    }

    /**
     * The zaobao row differs: it shows both title and content, and its badge only toggles
     * visibility from the first entry's own unread value, with no number set.
     */
    protected void initZaobao() {
        List<ZaoBaoInfo> data = MessageManager.getInstance().getZaobaos();
        if (!data.isEmpty()) {
            findView(R.id.llZaoBao).setVisibility(View.VISIBLE);
            findView(R.id.vZaoBao).setVisibility(View.VISIBLE);
            ZaoBaoInfo info = data.get(0);
            ((TextView) findView(R.id.tvZaoBaoTitle)).setText(info.getTitle());
            ((TextView) findView(R.id.tvZaoBaoContent)).setText(info.getContent());
            ((TextView) findView(R.id.tvZaoBaoTime)).setText(DateUtils.getDistanceTime(getActivity(), info.getTime()));
            if (info.getUnread() > 0) {
                findView(R.id.tvZaoBaoUnRead).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.tvZaoBaoUnRead).setVisibility(View.INVISIBLE);
            }
        } else {
            findView(R.id.llZaoBao).setVisibility(View.GONE);
            findView(R.id.vZaoBao).setVisibility(View.GONE);
        }
    }

    protected void setZaobaoListener() {
        clickView(findView(R.id.llZaoBao)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The list is read again at tap time, so the link is that of the current first
                // entry, not necessarily the one rendered.
                ZaoBaoInfo info = MessageManager.getInstance().getZaobaos().get(0);
                WebControllerUtil.getInstance(getActivity()).loadUrl(info.getLink(), true);
            }
        });
    }

    /**
     * Same pattern as the other rows, backed by the SysEvent list and its unread count.
     */
    protected void initSysEvent() {
        List<MessageBusiness> data = MessageManager.getInstance().getSysEventList();
        if (!data.isEmpty()) {
            findView(R.id.llSysEvent).setVisibility(View.VISIBLE);
            findView(R.id.vSysEvent).setVisibility(View.VISIBLE);
            MessageBusiness business = data.get(0);
            ((TextView) findView(R.id.tvSysEventContent)).setText(business.getTitle());
            ((TextView) findView(R.id.tvSysEventTime)).setText(DateUtils.getDistanceTime(getActivity(), business.getTime()));
            int unreadCount = MessageManager.getInstance().getSysEventUnRead();
            if (unreadCount > 0) {
                ((TextView) findView(R.id.tvSysEventUnRead)).setText("" + unreadCount);
                findView(R.id.tvSysEventUnRead).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.tvSysEventUnRead).setVisibility(View.INVISIBLE);
            }
        } else {
            findView(R.id.llSysEvent).setVisibility(View.GONE);
            findView(R.id.vSysEvent).setVisibility(View.GONE);
        }
    }

    protected void setSysEventListener() {
        // Opens the TYPE_SYS_EVENT message list.
        clickView(findView(R.id.llSysEvent)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "热门活动");
                bundle.putSerializable("TYPE_BUS_MSG", TypeBusMsg.TYPE_SYS_EVENT);
                LaunchUtil.launchActivity(getActivity(), MsgActivity.class, bundle);
            }
        });
    }

    /**
     * Same pattern, backed by the notice list and getNoticeUnRead.
     */
    protected void initNotice() {
        List<MessageBusiness> data = MessageManager.getInstance().getNoticeList();
        if (!data.isEmpty()) {
            findView(R.id.llNotice).setVisibility(View.VISIBLE);
            findView(R.id.vNotice).setVisibility(View.VISIBLE);
            MessageBusiness business = data.get(0);
            ((TextView) findView(R.id.tvNoticeContent)).setText(business.getTitle());
            ((TextView) findView(R.id.tvNoticeTime)).setText(DateUtils.getDistanceTime(getActivity(), business.getTime()));
            int unreadCount = MessageManager.getInstance().getNoticeUnRead();
            if (unreadCount > 0) {
                ((TextView) findView(R.id.tvNoticeUnRead)).setText("" + unreadCount);
                findView(R.id.tvNoticeUnRead).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.tvNoticeUnRead).setVisibility(View.INVISIBLE);
            }
        } else {
            findView(R.id.llNotice).setVisibility(View.GONE);
            findView(R.id.vNotice).setVisibility(View.GONE);
        }
    }

    protected void setNoticeListener() {
        // Opens the TYPE_NOTICE message list.
        clickView(findView(R.id.llNotice)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "系统通知");
                bundle.putSerializable("TYPE_BUS_MSG", TypeBusMsg.TYPE_NOTICE);
                LaunchUtil.launchActivity(getActivity(), MsgActivity.class, bundle);
            }
        });
    }

    /**
     * The SysNotice views are backed by the SysAnnounce list and unread count, so they show
     * platform announcements.
     */
    protected void initSysNotice() {
        List<MessageBusiness> data = MessageManager.getInstance().getSysAnnounceList();
        if (!data.isEmpty()) {
            findView(R.id.llSysNotice).setVisibility(View.VISIBLE);
            findView(R.id.vSysNotice).setVisibility(View.VISIBLE);
            MessageBusiness business = data.get(0);
            ((TextView) findView(R.id.tvSysNoticeContent)).setText(business.getTitle());
            ((TextView) findView(R.id.tvSysNoticeTime)).setText(DateUtils.getDistanceTime(getActivity(), business.getTime()));
            int unreadCount = MessageManager.getInstance().getSysAnnounceUnRead();
            if (unreadCount > 0) {
                ((TextView) findView(R.id.tvSysNoticeUnRead)).setText("" + unreadCount);
                findView(R.id.tvSysNoticeUnRead).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.tvSysNoticeUnRead).setVisibility(View.INVISIBLE);
            }
        } else {
            findView(R.id.llSysNotice).setVisibility(View.GONE);
            findView(R.id.vSysNotice).setVisibility(View.GONE);
        }
    }

    protected void setSysNoticeListener() {
        // Opens the TYPE_SYS_ANNOUNCE list, matching the data initSysNotice shows.
        clickView(findView(R.id.llSysNotice)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "平台公告");
                bundle.putSerializable("TYPE_BUS_MSG", TypeBusMsg.TYPE_SYS_ANNOUNCE);
                LaunchUtil.launchActivity(getActivity(), MsgActivity.class, bundle);
            }
        });
    }
}
