/*
 * Fills the guest message screen from fragment_message_youke by running five of the base class's
 * row builders in init and their matching click handlers in setListener.
 */
package com.pelrirex.xunjia.ui.message;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.message.base.BaseMessageFragment;
import com.pelrirex.xunjia.util.WebControllerUtil;

import rx.functions.Action1;

public class YouKeMsgFragment extends BaseMessageFragment {

    public static YouKeMsgFragment newInstance() {
        return new YouKeMsgFragment();
    }

    @Override
    public void init() {
        // Each call reads cached MessageManager data and shows or hides its own row; the zaobao
        // row is not built on this screen.
        initTourists();
        initB2B();
        initNotice();
        initSysNotice();
        initSysEvent();
    }

    @Override
    public void setListener() {
        clickView(findView(R.id.tvCustomer)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The customer row opens a fixed web page through WebControllerUtil, not
                // MsgActivity.
                WebControllerUtil.getInstance(getActivity()).loadUrl("http://gw.example/m/crm.php", true);
            }
        });
        setTouristsListener();
        setB2BListener();
        setNoticeListener();
        setSysNoticeListener();
        setSysEventListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_youke;
    }


}
