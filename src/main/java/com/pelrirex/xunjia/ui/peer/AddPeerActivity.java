/*
 * Screen that sends the user to several peer-finding screens and puts the phone contacts entry
 * behind the contacts read permission. setListener gives each row its own click handler. Text
 * search and senior search both open PeerHighSearchActivity and differ only in the TYPE_SEARCH
 * value, while the QR, may-know and scan rows launch their screens directly. The phone contacts
 * row goes through checkPermission, and its outcome comes back to handlerPermissionResult under
 * REQUEST_CODE. If the permission is granted, PhoneContactActivity opens; if it is refused, a
 * dialog either asks again or closes this screen.
 */
package com.pelrirex.xunjia.ui.peer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.dialog.RemindDialog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.type.TypeSearch;
import com.pelrirex.xunjia.ui.qrcode.MyQrCodeActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;

public class AddPeerActivity extends BaseTitleBarActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_peer;
    }

    @Override
    public void init() {

    }

    @Override
    public void setListener() {
        findView(R.id.tvSearchPeer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The TYPE_SEARCH extra is the only difference from the senior search row further
                // down.
                bundle.putSerializable("TYPE_SEARCH", TypeSearch.TYPE_NOMAL);
                LaunchUtil.launchActivity(AddPeerActivity.this, PeerHighSearchActivity.class, bundle);
            }
        });

        findView(R.id.llMyQrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("MORE", "MORE");
                LaunchUtil.launchActivity(AddPeerActivity.this, MyQrCodeActivity.class, bundle);
            }
        });

        findView(R.id.rlMayKnowPeer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchUtil.launchActivity(AddPeerActivity.this, PeerMayKnowActivity.class);
            }
        });

        findView(R.id.rlPhoneNumberPeer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
            }
        });

        findView(R.id.rlSaoYiSao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchUtil.launchActivity(AddPeerActivity.this, CaptureActivity.class);
            }
        });
        findView(R.id.rlSeniorSearchPeer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("TYPE_SEARCH", TypeSearch.TYPE_HIGH);
                LaunchUtil.launchActivity(AddPeerActivity.this, PeerHighSearchActivity.class, bundle);
            }
        });
    }

    /**
     * Only the contacts read permission is requested, as a single-element array.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};

    /**
     * Ties the permission request to its branch in handlerPermissionResult, and is also the code
     * checked in onActivityResult.
     */
    private static final int REQUEST_CODE = 101;

    /**
     * 检查权限
     */
    private void checkPermission() {
        requestDangerousPermissions(PERMISSIONS, REQUEST_CODE);
    }

    @Override
    public boolean handlerPermissionResult(int requestCode, boolean isAllAllow) {

        switch (requestCode) {
            case REQUEST_CODE:
                if (isAllAllow) {
                    LaunchUtil.launchActivity(this, PhoneContactActivity.class);
                } else {
                    // On refusal, the dialog's sure button calls checkPermission again, so the
                    // user can keep being asked until they grant it, and its cancel button
                    // finishes this activity.
                    RemindDialog.show(this, new RemindDialog.RemindContent("申请权限",
                                    "同业助手需要存储、读取权限，需要授权", "退出应用", "前往授权"),
                            new RemindDialog.OnDialogListener() {
                                @Override
                                public void onSure() {
                                    checkPermission();
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            }, false);
                }
                break;
        }
        // The base result is returned for every request code, including REQUEST_CODE after it has
        // been handled above.
        return super.handlerPermissionResult(requestCode, isAllAllow);
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("添加同行");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for REQUEST_CODE that comes back as RESULT_CANCELED also opens the contacts
        // list, just as a granted permission does.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            LaunchUtil.launchActivity(this, PhoneContactActivity.class);
        }
    }
}
