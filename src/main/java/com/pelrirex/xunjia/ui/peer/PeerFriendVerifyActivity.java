/*
 * Lets the user send a friend request to the peer passed in the intent, with an editable greeting.
 * The title bar's right button hands the current user's uid, that peer and the trimmed greeting to
 * the presenter's addContact. When the presenter reports success through sendSuc, the peer is
 * posted on the default EventBus, a toast is shown and the screen closes.
 */
package com.pelrirex.xunjia.ui.peer;

import android.view.View;
import android.widget.TextView;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.presenter.PeerFriendVerifyPresenter;
import com.pelrirex.xunjia.ui.peer.view.IPeerFriendVerifyView;

import org.greenrobot.eventbus.EventBus;

public class PeerFriendVerifyActivity extends BaseTitleBarActivity<PeerFriendVerifyPresenter> implements IPeerFriendVerifyView {

    private final String TAG = PeerFriendVerifyActivity.class.getSimpleName();

    private PeerNewInfo peerNewInfo;
    private TextView etName;

    @Override
    public PeerFriendVerifyPresenter getPresenter() {
        return new PeerFriendVerifyPresenter(this);
    }

    @Override
    public void getExtra() {
        // The launching intent must carry a Bundle holding a serializable PeerNewInfo under the
        // key "peerNewInfo". This is the peer later passed to addContact.
        peerNewInfo = (PeerNewInfo) getIntent().getExtras().getSerializable("peerNewInfo");
    }

    @Override
    public void setListener() {

    }

    @Override
    public void init() {
        etName = (TextView) findView(R.id.etName);
        // Prefills the greeting with a fixed prefix followed by the logged-in user's contact name.
        // The user can edit it before sending.
        etName.setText("我是" + UserManager.getInstance().getUser().contact_name);
    }

    @Override
    public void initTitleBar(BaseTitleBar baseTitleBar) {
        baseTitleBar.setTitleText(R.string.friend_verify_title);
        baseTitleBar.setRightVisible(true);
        baseTitleBar.setRightText(R.string.friend_verify_send);
        baseTitleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid and greeting are read at click time, so any edits made before the tap
                // are included. Trimming drops leading and trailing whitespace from the message.
                mPresenter.addContact(UserManager.getInstance().getUser().uid, peerNewInfo, etName.getText().toString().trim());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_peer_friend_verify;
    }

    @Override
    public void sendSuc(PeerNewInfo peerNewInfo) {
        NetWorkLog.d(TAG, "加为好友成功！");
        // Posting the same PeerNewInfo lets any EventBus subscriber react to the new friend before
        // this screen finishes.
        EventBus.getDefault().post(peerNewInfo);
        ToastUtil.showToast("加为好友成功！");
        finish();
    }
}
