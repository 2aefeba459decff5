/*
 * Shows one message that is a guestbook note, a report or a complaint, as picked by the
 * TypeMsgDetail intent extra; it lets the user call the contact number and post a reply. getExtra
 * reads the type and id, and getLayoutId, initTitleBar and init all depend on mTypeMsgDetail, so
 * the extras must be read before them. init asks the presenter for the detail, and sucess fills
 * either the note layout or the shared complaint layout. A shared text watcher turns the reply
 * button gray and unclickable, or orange and clickable. A click sends the trimmed text through
 * replyReview, and success shows a toast and closes the screen.
 */
package com.pelrirex.xunjia.ui.message.detail;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.api.manager.model.onlinestore.ReplyInfo;
import com.pelrirex.api.manager.model.onlinestore.ReviewDetail;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.util.Utils;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.DateUtils;

import rx.functions.Action1;

public class MsgDetailActivity extends BaseTitleBarActivity<DetailPresenter> implements IDetail {
    /**
     * Read from the "TypeMsgDetail" extra; init calls getCode on it, so the extra must be present.
     */
    private TypeMsgDetail mTypeMsgDetail;
    /**
     * Record id from the "id" extra, 0 when absent.
     */
    private int mId;

    /**
     * Shared by both layouts: it calls the note and complaint button setters together, and each
     * setter does nothing when its button is not in the inflated layout.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text enables sending, even spaces only; the text is trimmed only when
            // it is sent.
            if (s.length() > 0) {
                setResponseBtnClick();
                setComplaintResponseBtnClick();
            } else {
                setResponseBtnNoClick();
                setComplaintResponseBtnNoClick();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public DetailPresenter getPresenter() {
        return new DetailPresenter(this);
    }

    @Override
    public int getLayoutId() {
        // Only GUESTBOOK gets the note layout; REPORT, TOUSU and any other value share the
        // complaint layout.
        if (TypeMsgDetail.GUESTBOOK == mTypeMsgDetail) {
            return R.layout.layout_note_info;
        } else if (TypeMsgDetail.REPORT == mTypeMsgDetail) {
            return R.layout.layout_complaint_info;
        } else if (TypeMsgDetail.TOUSU == mTypeMsgDetail) {
            return R.layout.layout_complaint_info;
        }
        return R.layout.layout_complaint_info;
    }

    @Override
    public void init() {
        // Fetches the detail using the type's code and the record id; the result arrives in
        // sucess.
        mPresenter.getShopReviewDetail(mTypeMsgDetail.getCode(), mId);
    }

    @Override
    public void getExtra() {
        super.getExtra();
        mTypeMsgDetail = (TypeMsgDetail) getIntent().getSerializableExtra("TypeMsgDetail");
        mId = getIntent().getIntExtra("id", 0);
    }

    @Override
    public void setListener() {
        // Only the note layout has this row, and only the complaint layout has the one below, so
        // the null checks let one setup serve both.
        View view1 = findView(R.id.llNoteContact);
        if (null != view1) {
            this.ClickView(view1).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    // The number is read from the shown text at tap time, after the detail has
                    // filled it.
                    String telNumber = ((TextView) findView(R.id.tvNoteContact)).getText().toString().trim();
                    Utils.tel(telNumber, MsgDetailActivity.this);
                }
            });
        }
        View view2 = findViewById(R.id.llComplaintDetialContact);
        if (null != view2) {
            this.ClickView(view2).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    String telNumber = ((TextView) findView(R.id.tvComplaintDetialContact)).getText().toString().trim();
                    Utils.tel(telNumber, MsgDetailActivity.this);
                }
            });
        }
    }

    @Override
    public void initTitleBar(BaseTitleBar title) {
        // For any other type the title text is left unset.
        if (TypeMsgDetail.GUESTBOOK == mTypeMsgDetail) {
            title.setTitleText(R.string.complaint_detail_title_note);
        } else if (TypeMsgDetail.REPORT == mTypeMsgDetail) {
            title.setTitleText(R.string.complaint_detail_title_report);
        } else if (TypeMsgDetail.TOUSU == mTypeMsgDetail) {
            title.setTitleText(R.string.complaint_detail_title);
        }
    }

    @Override
    public void sucess(ReviewDetail review) {

        // Picks the filler by type; for any other value nothing is filled in.
        if (TypeMsgDetail.GUESTBOOK == mTypeMsgDetail) {
            initDataGuestBook(review);
        } else if (TypeMsgDetail.REPORT == mTypeMsgDetail) {
            initReport(review);
        } else if (TypeMsgDetail.TOUSU == mTypeMsgDetail) {
            initTouSu(review);
        }
    }

    @Override
    public void success() {
        ToastUtil.showToast("回复成功");
        // Closes the screen once the reply is accepted.
        finish();
    }

    /**
     * 初始化投诉
     *
     * @param review 数据
     */
    private void initTouSu(ReviewDetail review) {
        //UI更改
        ((TextView) findView(R.id.tvComplaintDetialContentTitle)).setText(getResources().getString(R.string.complaint_detial_complain_content));
        ((TextView) findView(R.id.tvComplaintDetialCreateAtTitle)).setText(getResources().getString(R.string.complaint_detial_complain_creat_at));
        ((TextView) findView(R.id.tvComplaintDetialNameTitle)).setText(getResources().getString(R.string.complaint_detial_complain_name));
        ((TextView) findView(R.id.tvComplaintDetialProductTitle)).setText(getResources().getString(R.string.complaint_detial_complain_product));
        //初始化投诉状态
        setComplaintStatus(review.status);
        //初始化投诉其他信息
        setComOther(review);
        //初始化投诉回复
        initCompalintResponse(review);
    }

    /**
     * 初始化举报
     *
     * @param review 数据
     */
    private void initReport(ReviewDetail review) {
        //UI更改
        ((TextView) findView(R.id.tvComplaintDetialContentTitle)).setText(getResources().getString(R.string.complaint_detial_complain_report_content));
        ((TextView) findView(R.id.tvComplaintDetialCreateAtTitle)).setText(getResources().getString(R.string.complaint_detial_complain_report_creat_at));
        ((TextView) findView(R.id.tvComplaintDetialNameTitle)).setText(getResources().getString(R.string.complaint_detial_complain_report_name));
        ((TextView) findView(R.id.tvComplaintDetialProductTitle)).setText(getResources().getString(R.string.complaint_detial_complain_report_product));
        //初始化状态
        setComplaintStatus(review.status);
        //初始化其他信息
        setComOther(review);
        //初始化回复
        initCompalintResponse(review);

    }

    /**
     * For a report or complaint, inflates one row per reply into llComplaintReplys in list order,
     * with the poster as the heading and the content as the body. It then decides whether the
     * reply box shows. With a null or empty list, the reply list is hidden and the reply box
     * shown.
     */
    private void initCompalintResponse(ReviewDetail review) {
        if (null != review.replys && !review.replys.isEmpty()) {
            findView(R.id.llComplaintReplys).setVisibility(View.VISIBLE);
            int length = review.replys.size();
            for (int i = 0; i < length; i++) {
                // Inflated without a parent and added below with addView, so the rows build up in
                // reply order.
                View v = getLayoutInflater().inflate(R.layout.item_complaint_replys, null);
                TextView title = (TextView) v.findViewById(R.id.tvComplaintDetialReplyTitle);
                TextView reply = (TextView) v.findViewById(R.id.tvComplaintDetialReply);
                LinearLayout llBg = (LinearLayout) v.findViewById(R.id.llComplaintDetialReplyBg);
                ReplyInfo replyInfo = review.replys.get(i);
                title.setText(replyInfo.poster);
                reply.setText(replyInfo.content);
                //改变背景
                setComplaintReplysBg(llBg, i, length);
                ((LinearLayout) findView(R.id.llComplaintReplys)).addView(v);
            }
            //回复数为偶数且少于3条时显示回复栏，否则隐藏
            if (length % 2 == 0 && length < 3) {
                ((EditText) findView(R.id.etComplaintResponse)).addTextChangedListener(mTextWatcher);
                // Because the list is non-empty here, only exactly two replies pass the
                // even-and-under-three test; 1 or 3 replies hide the box.
                findView(R.id.llComplaintResponse).setVisibility(View.VISIBLE);
                findView(R.id.btnComplaintResponse).setVisibility(View.VISIBLE);
                // Starts gray and unclickable until the watcher sees text.
                setComplaintResponseBtnNoClick();
            } else {
                findView(R.id.llComplaintResponse).setVisibility(View.GONE);
                findView(R.id.btnComplaintResponse).setVisibility(View.GONE);
            }
        } else {
            //无回复 可回复
            ((EditText) findView(R.id.etComplaintResponse)).addTextChangedListener(mTextWatcher);
            // No replies yet, so the list area is hidden and the reply box is offered.
            findView(R.id.llComplaintReplys).setVisibility(View.GONE);

            findView(R.id.llComplaintResponse).setVisibility(View.VISIBLE);
            findView(R.id.btnComplaintResponse).setVisibility(View.VISIBLE);
            setComplaintResponseBtnNoClick();
        }
    }

    /**
     * Picks a rounded background by position. A single reply uses the full block. Otherwise the
     * first row gets the top piece, the last the bottom and any other the middle, so with 3
     * replies i=0 is top, 1 is middle and 2 is bottom. A length of 0 changes nothing.
     */
    private void setComplaintReplysBg(LinearLayout ll, int i, int length) {
        // Padding is saved because setBackgroundResource replaces it with the drawable's padding;
        // it is restored right after.
        int left = ll.getPaddingLeft();
        int right = ll.getPaddingRight();
        int top = ll.getPaddingTop();
        int bottom = ll.getPaddingBottom();
        if (length == 1) {
            ll.setBackgroundResource(R.drawable.bg_main_block_homepage);
            ll.setPadding(left, top, right, bottom);
        } else if (length > 1) {
            if (i == 0) {
                ll.setBackgroundResource(R.drawable.bg_main_block_top_selector);
                ll.setPadding(left, top, right, bottom);
            } else if (i == length - 1) {
                ll.setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
                ll.setPadding(left, top, right, bottom);
            } else {
                ll.setBackgroundResource(R.drawable.bg_main_block_middle_selector);
                ll.setPadding(left, top, right, bottom);
            }
        }
    }

    /**
     * Gray and unclickable; skipped when the note layout is showing and this button is absent.
     */
    private void setComplaintResponseBtnNoClick() {
        Button btnResponse = (Button) findViewById(R.id.btnComplaintResponse);
        if (null != btnResponse) {
            int left = btnResponse.getPaddingLeft();
            int right = btnResponse.getPaddingRight();
            int top = btnResponse.getPaddingTop();
            int bottom = btnResponse.getPaddingBottom();
            btnResponse.setBackgroundResource(R.drawable.btn_gray);
            btnResponse.setPadding(left, top, right, bottom);
            btnResponse.setClickable(false);
        }
    }

    /**
     * Fills name, contact, product, date and content. The order-number row shows only when orderID
     * is set. The remaining-time row shows only when expireDate is set; its value comes from
     * DateUtils.getDuringTime, given the current epoch seconds as a string and expireDate. The
     * phone icon shows only when contactMethod is "1".
     */
    private void setComOther(ReviewDetail review) {
        ((TextView) findView(R.id.tvComplaintDetialName)).setText(review.creator);
        ((TextView) findView(R.id.tvComplaintDetialContact)).setText(review.contact);
        ((TextView) findView(R.id.tvComplaintDetialProduct)).setText(review.product);
        ((TextView) findView(R.id.tvComplaintDetialCreateAt)).setText(DateUtils.formateTimeYMD(review.createAt));
        //订单号
        if (!TextUtils.isEmpty(review.orderID)) {
            ((TextView) findView(R.id.tvComplaintDetialOrderNumber)).setText(review.orderID);
        } else {
            // No order id, so its row is hidden.
            findView(R.id.llComplaintDetialOrderNum).setVisibility(View.GONE);
        }
        //剩余时间
        if (!TextUtils.isEmpty(review.expireDate)) {
            ((TextView) findView(R.id.tvComplaintDetialRemainTime)).setText(DateUtils.getDuringTime(System.currentTimeMillis() / 1000 + "", review.expireDate));
        } else {//没有该项则隐藏
            // With the remaining-time row gone, the create-time row becomes the last in the block,
            // so it takes the bottom background and keeps its own padding.
            findView(R.id.llComplaintDetialRemainTime).setVisibility(View.GONE);
            //位置
            int left = findView(R.id.llComplaintDetialCreateAtTitle).getPaddingLeft();
            int top = findView(R.id.llComplaintDetialCreateAtTitle).getPaddingTop();
            int right = findView(R.id.llComplaintDetialCreateAtTitle).getPaddingRight();
            int bottom = findView(R.id.llComplaintDetialCreateAtTitle).getPaddingBottom();
            findView(R.id.llComplaintDetialCreateAtTitle).setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
            findView(R.id.llComplaintDetialCreateAtTitle).setPadding(left, top, right, bottom);
        }

        ((TextView) findView(R.id.tvComplaintDetialContent)).setText(review.content);
        //是否可联系
        if ("1".equals(review.contactMethod)) {
            // Writing "1".equals treats a null contactMethod as not contactable.
            findView(R.id.ivComplaintDetialPhone).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ivComplaintDetialPhone).setVisibility(View.GONE);
        }
    }

    /**
     * Maps status "0" to "3" to its label; any other value leaves the text as the layout has it.
     * status must be non-null, because equals is called on it.
     */
    private void setComplaintStatus(String status) {
        if (status.equals("0")) {
            ((TextView) findView(R.id.tvComplaintDetialStatus)).setText(getResources().getString(R.string.complaint_detial_complain_status_untread));
        } else if (status.equals("1")) {
            ((TextView) findView(R.id.tvComplaintDetialStatus)).setText(getResources().getString(R.string.complaint_detial_complain_status_dealed));
        } else if (status.equals("2")) {
            ((TextView) findView(R.id.tvComplaintDetialStatus)).setText(getResources().getString(R.string.complaint_detial_complain_status_canceled));
        } else if (status.equals("3")) {
            ((TextView) findView(R.id.tvComplaintDetialStatus)).setText(getResources().getString(R.string.complaint_detial_complain_status_timeout));
        }
    }

    /**
     * Fills the note layout, using the note_shop_msg string when product is empty. With at least
     * one reply, only the first reply's content and time are shown and the reply input and button
     * are hidden. With none, the input gets the watcher and the button starts gray.
     */
    private void initDataGuestBook(ReviewDetail review) {
        //初始化信息
        ((TextView) findView(R.id.tvNoteProductName)).setText(!TextUtils.isEmpty(review.product) ? review.product : getString(R.string.note_shop_msg));
        ((TextView) findView(R.id.tvNoteContact)).setText(review.contact);
        ((TextView) findView(R.id.tvNoteDate)).setText(DateUtils.formateTimeYMD(review.createAt));
        ((TextView) findView(R.id.tvNoteProblem)).setText(review.content);
        if (null != review.replys && !review.replys.isEmpty()) {
            findView(R.id.llNoteResponseContent).setVisibility(View.VISIBLE);
            findView(R.id.llNoteResponse).setVisibility(View.GONE);
            findView(R.id.btnNoteResponse).setVisibility(View.GONE);
            //回复显示
            ((TextView) findView(R.id.tvNoteResponseContent)).setText(review.replys.get(0).content);
            ((TextView) findView(R.id.tvNoteResponseTime)).setText(DateUtils.formateTimeYMD(review.replys.get(0).time));

        } else {
            ((EditText) findView(R.id.etNoteResponse)).addTextChangedListener(mTextWatcher);
            findView(R.id.llNoteResponse).setVisibility(View.VISIBLE);
            findView(R.id.llNoteResponseContent).setVisibility(View.GONE);
            findView(R.id.btnNoteResponse).setVisibility(View.VISIBLE);
            setResponseBtnNoClick();

        }
        //根据返回控制显示
        if ("1".equals(review.contactMethod)) {
            // Phone icon shows only when contactMethod is "1".
            findView(R.id.ivPhone).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ivPhone).setVisibility(View.GONE);

        }
    }


    /**
     * Returns early in the complaint layout, which has no btnNoteResponse.
     */
    private void setResponseBtnNoClick() {
        //修改回复按钮背景

        View btn = findViewById(R.id.btnNoteResponse);
        if (null == btn) {
            return;
        }
        int left = btn.getPaddingLeft();
        int right = btn.getPaddingRight();
        int top = btn.getPaddingTop();
        int bottom = btn.getPaddingBottom();
        btn.setBackgroundResource(R.drawable.btn_gray);
        btn.setPadding(left, top, right, bottom);
        btn.setClickable(false);
    }

    /**
     * Turns the note reply button orange and clickable, with padding kept as elsewhere, and sets
     * up its click; it does nothing in the complaint layout.
     */
    private void setResponseBtnClick() {
        //修改回复按钮背景
        Button btn = (Button) findViewById(R.id.btnNoteResponse);
        if (null == btn) {
            return;
        }
        int left = btn.getPaddingLeft();
        int right = btn.getPaddingRight();
        int top = btn.getPaddingTop();
        int bottom = btn.getPaddingBottom();
        btn.setBackgroundResource(R.drawable.btn_selector_orange);
        btn.setPadding(left, top, right, bottom);
        // The reply text is read and trimmed at click time, then sent with the type's code and
        // mId; a posted reply comes back through success.
        ClickView(btn).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                //调用回复API
                mPresenter.replyReview(mTypeMsgDetail.getCode(), mId, ((TextView) findView(R.id.etNoteResponse)).getText().toString().trim());
            }
        });
        //设置按钮可点击
        btn.setClickable(true);
    }


    /**
     * Complaint counterpart of setResponseBtnClick, reading etComplaintResponse; it does nothing
     * when the note layout is showing.
     */
    private void setComplaintResponseBtnClick() {
        //修改回复按钮背景
        Button btn = (Button) findViewById(R.id.btnComplaintResponse);
        if (null != btn) {
            int left = btn.getPaddingLeft();
            int right = btn.getPaddingRight();
            int top = btn.getPaddingTop();
            int bottom = btn.getPaddingBottom();
            btn.setBackgroundResource(R.drawable.btn_selector_orange);
            btn.setPadding(left, top, right, bottom);
            ClickView(btn).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    //调用回复API
                    mPresenter.replyReview(mTypeMsgDetail.getCode(), mId, ((TextView) findView(R.id.etComplaintResponse)).getText().toString().trim());
                }
            });
            //设置按钮可点击
            btn.setClickable(true);
        }
    }

}
