/*
 * Shows another user's profile. The peer uid arrives as a serialized PeerNewInfo extra, init asks
 * the presenter for that user's OtherInfo, and success fills the header, contact fields, optional
 * web links and the bottom button, whose look depends on the relation. The stored OtherInfo is
 * shared by the click listeners and by the EventBus subscriber, which rewrites its relation and
 * redraws the bottom button and delete link. Relation actions go back through the presenter: a
 * delete ends in deleteSuc, which broadcasts an UpdateFriendEvent and closes the screen, and an
 * accept ends in acceptExchangeSuc, which posts the returned PeerNewInfo. Taps on phone, email and
 * the bottom button hand off to the system dialer, mail and contact editors through intents.
 */
package com.pelrirex.xunjia.ui.peer;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.FriendInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.peer.OtherInfo;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.dialog.DeleteFriendDialog;
import com.pelrirex.xunjia.ui.peer.dialog.MoreDialog;
import com.pelrirex.xunjia.ui.peer.event.UpdateFriendEvent;
import com.pelrirex.xunjia.ui.peer.presenter.OtherHPPresenter;
import com.pelrirex.xunjia.ui.peer.type.TypeCert;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;
import com.pelrirex.xunjia.ui.peer.view.IOtherHPView;
import com.pelrirex.xunjia.util.DateUtils;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OtherHomePageActivity extends BaseTitleBarActivity<OtherHPPresenter> implements IOtherHPView {
    /**
     * Peer passed in by the caller. Only its uid is read here, and the object itself is forwarded
     * unchanged to the verify screen and to the accept call.
     */
    private PeerNewInfo peerNewInfo;
    private TextView tvLxs, tvShop, tvSupplier;
    /**
     * Link targets copied from OtherInfo by initLxs, initShop and initSupplier. Each stays null
     * while its matching text view is hidden.
     */
    private String mLxsUrl, mShopUrl, mSupplierUrl;
    private LinearLayout llBottomLeft;
    private LinearLayout llBottomRight;
    private TextView tvBottomRight;
    /**
     * Profile from the last success call. updateBottomRight changes its relation, and the
     * bottom-right listener holds this same object, so the listener sees the change.
     */
    private OtherInfo otherInfo;

    @Override
    public OtherHPPresenter getPresenter() {
        return new OtherHPPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_home_page;
    }

    @Override
    public void getExtra() {
        // Requires the launching intent to carry extras with a PeerNewInfo under "peerNewInfo".
        // Otherwise getExtras or the later getUid fails.
        peerNewInfo = (PeerNewInfo) getIntent().getExtras().getSerializable("peerNewInfo");
    }

    @Override
    public void init() {
        // Starts the profile load for this uid. The views are filled later in success, the
        // IOtherHPView callback.
        mPresenter.homePage(peerNewInfo.getUid());

        tvLxs = (TextView) findView(R.id.tvLxs);
        tvShop = (TextView) findView(R.id.tvShop);
        tvSupplier = (TextView) findView(R.id.tvSupplier);

        llBottomLeft = (LinearLayout) findView(R.id.llBottomLeft);
        llBottomRight = (LinearLayout) findView(R.id.llBottomRight);
        tvBottomRight = (TextView) findView(R.id.tvBottomRight);
    }

    @Override
    public void setListener() {
        tvLxs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads whatever URL initLxs stored. This view is visible only when that URL was
                // non-empty.
                WebControllerUtil.getInstance(OtherHomePageActivity.this).loadUrl(mLxsUrl, true);
            }
        });

        tvShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebControllerUtil.getInstance(OtherHomePageActivity.this).loadUrl(mShopUrl, true);
            }
        });
        tvSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebControllerUtil.getInstance(OtherHomePageActivity.this).loadUrl(mSupplierUrl, true);
            }
        });
        llBottomLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void initTitleBar(final BaseTitleBar titleBar) {
        titleBar.setTitleText("同行资料");
        titleBar.setRightVisible(true);
        titleBar.setRightText("更多");
        // The "more" action opens a MoreDialog anchored to the title bar's right view for this
        // peer's uid.
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MoreDialog(OtherHomePageActivity.this, titleBar.right, peerNewInfo.getUid());
            }
        });
    }

    /**
     * Stores the profile first because updateBottomRight later reads the field. Optional text
     * fields are set only when non-empty, so an empty value leaves the layout's default text in
     * place.
     */
    @Override
    public void success(OtherInfo otherInfo) {
        this.otherInfo = otherInfo;
        initHomePageTop(otherInfo);
        initHomePageMsg(otherInfo);
        if (!TextUtils.isEmpty(otherInfo.main_business)) {
            ((TextView) findView(R.id.tvMainBusiness)).setText(otherInfo.main_business);
        }
        if (!TextUtils.isEmpty(otherInfo.last_login_time)) {
            ((TextView) findView(R.id.tvLastLoginTime)).setText(DateUtils.getLastLoginDisplay(otherInfo.last_login_time));
        }
        initHomePageMsg1(otherInfo);
        if (!TextUtils.isEmpty(otherInfo.self_intro)) {
            ((TextView) findView(R.id.tvSelfIntro)).setText(otherInfo.self_intro);
        }
        initLxs(otherInfo);
        initShop(otherInfo);
        initSupplier(otherInfo);
        initDeleteFriend(otherInfo);
        initBottom(otherInfo);
    }

    private void initBottom(OtherInfo otherInfo) {
        // Maps the four relation codes to a background, label and left icon: NO_NO offers "add
        // friend", YES_YES "add to contacts", YES_NO shows "waiting for approval" and NO_YES shows
        // "agree". Any other code leaves the previous look untouched.
        if (TypeCertRelation.NO_NO.getCode() == otherInfo.relation) {
            llBottomRight.setBackgroundResource(R.drawable.bg_other_add);
            tvBottomRight.setText("加为好友");
            tvBottomRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_other_add, 0, 0, 0);
        } else if (TypeCertRelation.YES_YES.getCode() == otherInfo.relation) {
            llBottomRight.setBackgroundResource(R.drawable.bg_other_add);
            tvBottomRight.setText("添加到通讯录");
            tvBottomRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_other_contact, 0, 0, 0);
        } else if (TypeCertRelation.YES_NO.getCode() == otherInfo.relation) {
            llBottomRight.setBackgroundResource(R.drawable.bg_other_wait);
            tvBottomRight.setText("等待同意");
            tvBottomRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_other_wait, 0, 0, 0);
        } else if (TypeCertRelation.NO_YES.getCode() == otherInfo.relation) {
            llBottomRight.setBackgroundResource(R.drawable.bg_other_add);
            tvBottomRight.setText("同意");
            tvBottomRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_other_agree, 0, 0, 0);
        }

        // Rebinds the click handler on every call, replacing the earlier listener.
        setBottomRightListener(otherInfo);
    }

    private void setBottomRightListener(final OtherInfo otherInfo) {
        llBottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is chosen at click time from otherInfo.relation, so a relation
                // changed by updateBottomRight takes effect without rebinding.
                if (TypeCertRelation.NO_NO.getCode() == otherInfo.relation) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("peerNewInfo", peerNewInfo);
                    // Opens the friend-verify screen, passing the PeerNewInfo under the same
                    // bundle key this screen reads.
                    LaunchUtil.launchActivity(OtherHomePageActivity.this, PeerFriendVerifyActivity.class, bundle);
                } else if (TypeCertRelation.YES_YES.getCode() == otherInfo.relation) {
                    addContactToLocal(otherInfo);
                } else if (TypeCertRelation.YES_NO.getCode() == otherInfo.relation) {
                    // While waiting for the other side, the tap does nothing.
                    return;
                } else if (TypeCertRelation.NO_YES.getCode() == otherInfo.relation) {
                    // Accepts as the logged-in user. The presenter reports back through
                    // acceptExchangeSuc.
                    mPresenter.acceptExchange(UserManager.getInstance().getUser().uid, peerNewInfo, null);
                }
            }
        });
    }

    private void addContactToLocal(OtherInfo otherInfo) {
        // ACTION_INSERT on the contacts URI opens the system contact editor prefilled with these
        // extras. Nothing is saved until the user confirms there.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, otherInfo.contact_name);
        if (!TextUtils.isEmpty(otherInfo.mobile)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, otherInfo.mobile);
        }


        if (!TextUtils.isEmpty(otherInfo.contact_tel)) {
            // The avatar extra is added only inside this branch, so it depends on contact_tel
            // being non-empty, not on avatar.
            intent.putExtra("com.android.contacts.action.ATTACH_IMAGE", otherInfo.avatar);
            // The landline becomes the secondary phone, labelled "company", while the mobile above
            // is the primary phone.
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, otherInfo.contact_tel);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, "公司");
        }

        if (!TextUtils.isEmpty(otherInfo.email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, otherInfo.email);
        }
        // The "personal" email type is set even when no email was added.
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, "个人");
        // The title fills both the company field here and the postal address further down.
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, otherInfo.title);


        // Dept and job title are joined with no separator, and nulls become empty. For example,
        // dept "Sales" and job_title "Lead" give "SalesLead", and both null give an empty string.
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, (otherInfo.dept == null ? "" : otherInfo.dept)
                + (otherInfo.job_title == null ? "" : otherInfo.job_title));


        if (!TextUtils.isEmpty(otherInfo.qq)) {
            // QQ goes into the notes, e.g. "QQ : 12345".
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, "QQ : " + otherInfo.qq);
        }

        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, otherInfo.title);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, "公司");

        startActivity(intent);
    }

    @Override
    public void deleteSuc(FriendInfo info) {
        // Broadcasts that this uid is now in the NO_NO relation with a delete status, tells the
        // user the friend was deleted, and closes the screen.
        EventBus.getDefault().post(new UpdateFriendEvent(peerNewInfo.getUid(), TypeCertRelation.NO_NO.getCode(), UpdateFriendEvent.FriendStatus.DELETE_FRIEND));
        ToastUtil.showToast("删除好友成功！");
        finish();
    }

    @Override
    public void acceptExchangeSuc(PeerNewInfo peerNewInfo) {
        // Posts the returned PeerNewInfo. updateBottomRight subscribes to that type, so a
        // registered instance of this screen redraws its bottom button from it.
        EventBus.getDefault().post(peerNewInfo);
    }

    private void initDeleteFriend(OtherInfo otherInfo) {

        final TextView tvDeleteFriend = (TextView) findView(R.id.tvDeleteFriend);

        // The delete link is hidden only for NO_NO; every other relation shows it.
        if (TypeCertRelation.NO_NO.getCode() == otherInfo.relation) {
            tvDeleteFriend.setVisibility(View.GONE);
        } else {
            tvDeleteFriend.setVisibility(View.VISIBLE);
        }

        tvDeleteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting needs confirmation. The dialog calls back deleteFriend, which asks the
                // presenter, and the outcome arrives in deleteSuc.
                new DeleteFriendDialog(OtherHomePageActivity.this, tvDeleteFriend, new DeleteFriendDialog.IDeleteFriend() {
                    @Override
                    public void deleteFriend() {
                        mPresenter.deleteFriend(peerNewInfo.getUid());
                    }
                });
            }
        });
    }

    private void initSupplier(OtherInfo otherInfo) {
        // An empty or null URL hides the entry. initShop and initLxs follow the same pattern.
        if (TextUtils.isEmpty(otherInfo.supplier_url)) {
            tvSupplier.setVisibility(View.GONE);
        } else {
            tvSupplier.setVisibility(View.VISIBLE);
            mSupplierUrl = otherInfo.supplier_url;
        }
    }

    private void initShop(OtherInfo otherInfo) {
        if (TextUtils.isEmpty(otherInfo.shop_url)) {
            tvShop.setVisibility(View.GONE);
        } else {
            tvShop.setVisibility(View.VISIBLE);
            mShopUrl = otherInfo.shop_url;
        }
    }

    private void initLxs(OtherInfo otherInfo) {
        if (TextUtils.isEmpty(otherInfo.lxs_url)) {
            tvLxs.setVisibility(View.GONE);
        } else {
            tvLxs.setVisibility(View.VISIBLE);
            mLxsUrl = otherInfo.lxs_url;
        }
    }

    private void initHomePageMsg1(final OtherInfo otherInfo) {
        if (!TextUtils.isEmpty(otherInfo.mobile)) {
            ((TextView) findView(R.id.tvMobile)).setText(otherInfo.mobile);
        }

        // Listeners are attached even when the value is empty. callPhone and sendEmail then return
        // without starting anything.
        findView(R.id.tvMobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(otherInfo.mobile);
            }
        });

        if (!TextUtils.isEmpty(otherInfo.email)) {
            ((TextView) findView(R.id.tvEmail)).setText(otherInfo.email);
        }

        findView(R.id.tvEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(otherInfo.email);
            }
        });

        if (!TextUtils.isEmpty(otherInfo.contact_tel)) {
            ((TextView) findView(R.id.tvContactTel)).setText(otherInfo.contact_tel);
        }

        findView(R.id.tvContactTel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(otherInfo.contact_tel);
            }
        });

        if (!TextUtils.isEmpty(otherInfo.fax)) {
            ((TextView) findView(R.id.tvFax)).setText(otherInfo.fax);
        }

        if (!TextUtils.isEmpty(otherInfo.qq)) {
            ((TextView) findView(R.id.tvQQ)).setText(otherInfo.qq);
        }
    }

    private void callPhone(String num) {
        // Empty or null numbers are ignored, so tapping a blank field does nothing.
        if (TextUtils.isEmpty(num)) {
            return;
        }

        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent i1 = new Intent(Intent.ACTION_DIAL);
        i1.setData(Uri.parse("tel:" + num));
        startActivity(i1);
    }

    private void sendEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }

        // SENDTO with a mailto URI limits the choice to mail apps, and subject and body start
        // empty.
        Intent i1 = new Intent(Intent.ACTION_SENDTO);
        i1.setData(Uri.parse("mailto:" + email));
        // 主题
        i1.putExtra(Intent.EXTRA_SUBJECT, "");
        i1.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(i1);
    }

    private void initHomePageMsg(final OtherInfo otherInfo) {
        ((TextView) findView(R.id.tvTitle)).setText(otherInfo.title);

        if (!TextUtils.isEmpty(otherInfo.dept)) {
            ((TextView) findView(R.id.tvDept)).setText(otherInfo.dept);
        }
        ((TextView) findView(R.id.tvJobTitle)).setText(otherInfo.job_title);
        // job_time is a string parsed here. A positive value reads as year N, e.g. "3" gives
        // "第3年", while zero or a negative value shows the newcomer label. A null or non-numeric
        // value makes Integer.valueOf throw.
        if (Integer.valueOf(otherInfo.job_time) > 0) {
            ((TextView) findView(R.id.tvJobTime)).setText("第" + otherInfo.job_time + "年");
        } else {
            ((TextView) findView(R.id.tvJobTime)).setText("旅业新人");
        }
        ((TextView) findView(R.id.tvCnCnId)).setText(otherInfo.cncnid);
        // Long-pressing the ID copies it to the clipboard. Returning false leaves the long click
        // unconsumed.
        findView(R.id.tvCnCnId).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(otherInfo.cncnid);
                ToastUtil.showToast("ID 已复制到剪切板");
                return false;
            }
        });
    }

    private void initHomePageTop(OtherInfo otherInfo) {
        // Loads the avatar centre-cropped, falling back to the app logo if loading fails.
        Glide.with(this).
                load(otherInfo.avatar).
                centerCrop().
                error(R.drawable.icon_app_logo).
                into((ImageView) findView(R.id.ivAvatar));

        ((TextView) findView(R.id.tvContactName)).setText(otherInfo.contact_name);

        TextView tvShiMing = (TextView) findView(R.id.tvShiMing);

        // The real-name badge uses the success colour only when smrz equals the CREDIT code; any
        // other value gets the failure colour.
        if (TypeCert.CREDIT.getCode() == otherInfo.smrz) {
            tvShiMing.setBackgroundColor(getResources().getColor(R.color.shiming_suc));
        } else {
            tvShiMing.setBackgroundColor(getResources().getColor(R.color.shiming_kexing_fail));
        }

        TextView tvKeXin = (TextView) findView(R.id.tvKeXin);

        // The other badge works the opposite way: only the NOTHING code gets the failure colour,
        // and every other auth_flag value gets the success colour.
        if (TypeCert.NOTHING.getCode() == otherInfo.auth_flag) {
            tvKeXin.setBackgroundColor(getResources().getColor(R.color.shiming_kexing_fail));
        } else {
            tvKeXin.setBackgroundColor(getResources().getColor(R.color.kexing_suc));
        }
        ((TextView) findView(R.id.tvZoneJob)).setText(otherInfo.zone_job);
    }


    /**
     * EventBus handler for PeerNewInfo posts. It parses the post's relation string into the stored
     * profile, then redraws the bottom button and delete link. It relies on success having set
     * otherInfo, and a non-numeric relation makes Integer.valueOf throw.
     */
    @Subscribe
    public void updateBottomRight(PeerNewInfo newInfo) {
        otherInfo.relation = Integer.valueOf(newInfo.getRelation());
        initBottom(otherInfo);
        initDeleteFriend(otherInfo);
    }


}
