/*
 * Builds, entirely in code, a full-screen vertical form for resetting a login password by phone.
 * It has a title bar, then a white panel with phone, SMS code, new-password and repeat-password
 * fields, then a flexible spacer and a submit button at the bottom. The constructor runs init,
 * which adds the title bar and then calls buildContent and addSubmitArea. buildContent fills one
 * RelativeLayout through five builders, whose views are stacked by BELOW rules keyed on the ID
 * constants. The inputs, clear buttons, title bar and both buttons are public fields, reached
 * directly by other code. The clear buttons and the sent-SMS hint start hidden, and both buttons
 * start disabled.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.PressImageView;
import app.ui.ColorButton;

import app.widget.FocusAwareEditText;

import app.receipt.TitleBarView;

import app.codec.BitmapCodec;
import app.codec.ColorPalette;
import app.codec.DimenUtil;
import app.codec.StringResources;

/**
 * 找回登录密码的用户界面
 *
 */
public class ResetPasswordView extends LinearLayout {
    /**
     * Created in init before any other child, so it is the first child of this vertical
     * LinearLayout and sits at the top. It is null only until the constructor has run init.
     */
    public TitleBarView titleBar = null;
    //注册手机号码的提示标签
    public static final int ID_PHONE_LABEL = 0x1400;
    //填写注册手机号码的提示框
    public static final int ID_PHONE_ROW = 0x1401;
    //短信验证码的提示标签
    public static final int ID_SMS_LABEL = 0x1402;
    //填写短信验证码的提示框
    public static final int ID_SMS_ROW = 0x1403;
    //获取短信验证码的按钮
    public static final int ID_GET_CODE_BUTTON = 0x1404;
    //提交按钮
    public static final int ID_SUBMIT_BUTTON = 0x1410;

    //短信已经发号到用户手机
    public static final int ID_SMS_SENT_HINT = 0x1405;
    //新密码的标签
    public static final int ID_NEW_PASSWORD_LABEL = 0x1406;
    //新码的输入框
    public static final int ID_NEW_PASSWORD_ROW = 0x1407;
    //确认新密码的标签
    public static final int ID_REPEAT_PASSWORD_LABEL = 0x1408;
    //确认新密码的输入框
    public static final int ID_REPEAT_PASSWORD_ROW = 0x1409;

    //新密码编辑框ID
    public static final int ID_NEW_PASSWORD_EDIT = 0x1411;
    //重复密码编辑框ID
    public static final int ID_REPEAT_PASSWORD_EDIT = 0x1412;

    //注册手机号码的输入框中的清除按钮
    public static final int ID_PHONE_CLEAR = 0x1413;
    //填写短信验证码输入框中的清除按钮
    public static final int ID_SMS_CLEAR = 0x1414;
    //填写新密码输入框中的清除按钮
    public static final int ID_NEW_PASSWORD_CLEAR = 0x1415;
    //确认新密码输入框中的清除按钮
    public static final int ID_REPEAT_PASSWORD_CLEAR = 0x1416;


    /**
     * White, padded RelativeLayout that holds every label, row and hint of the form. Children are
     * positioned by BELOW rules that name sibling IDs, so each ID used in those rules must be
     * unique among its children.
     */
    private RelativeLayout formContainer = null;

    /**
     * The four labels sit directly in formContainer, and each one's ID anchors the row placed
     * beneath it.
     */
    private TextView phoneLabel = null;
    private TextView smsLabel = null;
    private TextView newPasswordLabel = null;
    private TextView repeatPasswordLabel = null;
    //短信验证码发送后的提示
    private TextView smsSentHint = null;
    /**
     * Empty TextView that addSubmitArea gives weight 1, so it takes the leftover height and pushes
     * the submit button to the bottom.
     */
    private TextView spacer = null;

    /**
     * Each row is a RelativeLayout holding one input and its clear button (the SMS row also holds
     * the get-code button). Each row is itself placed in formContainer by ID.
     */
    private RelativeLayout phoneRow = null;
    private RelativeLayout smsRow = null;
    private RelativeLayout newPasswordRow = null;
    private RelativeLayout repeatPasswordRow = null;

    //电话号码输入框
    public EditText phoneEdit = null;
    /**
     * Limited in addSmsRow to a numeric input type and at most 6 characters.
     */
    public EditText smsEdit = null;
    /**
     * Both password fields are FocusAwareEditText instances, masked and capped at 20 characters in
     * their builders. Unlike the phone and SMS edits, they receive IDs of their own.
     */
    public FocusAwareEditText newPasswordEdit = null;
    public FocusAwareEditText repeatPasswordEdit = null;

    //电话号码输入框中右侧的清除按钮
    public PressImageView phoneClearButton = null;
    //短信验证码输入框中右侧的清除按钮
    public PressImageView smsClearButton = null;
    //新密码输入框中右侧的清除按钮
    public PressImageView newPasswordClearButton = null;
    //确认新密码输入框中右侧的清除按钮
    public PressImageView repeatPasswordClearButton = null;

    //获取短信验证码的按钮
    public ColorButton getCodeButton = null;
    //“重置密码”按钮
    public ColorButton submitButton = null;

    /**
     * This is the only constructor. Without a (Context, AttributeSet) constructor the layout
     * inflater cannot create this class from XML, so it has to be built with new. All children
     * exist once this returns.
     */
    public ResetPasswordView(Context context) {
        super(context);
        init();
    }

    /**
     * Makes this view fill its parent and adds children in display order: title bar, form panel,
     * spacer, submit button. A LinearLayout stacks children in the order they are added, so
     * reordering these calls reorders the screen.
     */
    private void init() {
        this.setLayoutParams(
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        // Vertical orientation is what lets the weighted spacer in addSubmitArea take the
        // remaining height rather than width.
        this.setOrientation(VERTICAL);
        this.setBackgroundColor(ColorPalette.offWhite());

        //标题栏
        titleBar = new TitleBarView(getContext());
        addView(titleBar);

        // buildContent must run before addSubmitArea, so that the form panel sits between the
        // title bar and the spacer.
        buildContent();
        addSubmitArea();
    }

    /**
     * Creates formContainer with a 10 dp gap above it and 16 dp padding on every side, fills it
     * through the five builders, then adds it to this view. The container must exist before the
     * builders run, because each of them adds views to it directly.
     */
    private void buildContent() {
        LayoutParams formLayout = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        formLayout.topMargin = DimenUtil.dipToPx(10);
        formContainer = new RelativeLayout(getContext());
        formContainer.setLayoutParams(formLayout);
        formContainer.setBackgroundColor(Color.WHITE);
        formContainer.setPadding(
                DimenUtil.dipToPx(16),
                DimenUtil.dipToPx(16),
                DimenUtil.dipToPx(16),
                DimenUtil.dipToPx(16));

        // The call order sets the child order inside the RelativeLayout, which affects drawing
        // order but not position. Positions come from the BELOW rules, each naming the ID of the
        // view above. A rule naming an ID that is not a sibling is ignored, which would leave that
        // view at the top.
        addPhoneRow();
        addSmsRow();
        addSmsSentHint();
        addNewPasswordRow();
        addRepeatPasswordRow();
        // Added only after it is filled. Its WRAP_CONTENT height lets the panel grow by the hint's
        // height whenever smsSentHint is made visible.
        addView(formContainer);
    }

    //添加the label and the edit layout -- phone place
    private void addPhoneRow() {
        // lp is reassigned with a new LayoutParams object for each child, never reused. Mutating a
        // shared instance would change the rules of every view holding it.
        RelativeLayout.LayoutParams lp;
        //添加手机号码标签
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the phone label to the top of formContainer's padded area, making it the head of
        // the whole BELOW chain.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        phoneLabel = new TextView(getContext());
        // The BELOW rule of phoneRow just below refers to ID_PHONE_LABEL. Changing one without the
        // other detaches the row from the label.
        phoneLabel.setId(ID_PHONE_LABEL);
        phoneLabel.setLayoutParams(lp);
        phoneLabel.setText("手机号码");
        phoneLabel.setTextColor(ColorPalette.mediumGray());
        // Labels use size 13 and inputs 15, each passed through DimenUtil.pxToFloat. New text
        // sizes should go through the same helper so they match.
        phoneLabel.setTextSize(DimenUtil.pxToFloat(13));
        formContainer.addView(phoneLabel);
        //给标签之下，添加填写手机号码的框框
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the row directly under the label. The row has no top margin of its own; the 4 dp
        // gap comes from the edit's topMargin.
        lp.addRule(RelativeLayout.BELOW, ID_PHONE_LABEL);

        phoneRow = new RelativeLayout(getContext());
        phoneRow.setId(ID_PHONE_ROW);
        phoneRow.setLayoutParams(lp);
        phoneRow.setGravity(Gravity.CENTER_VERTICAL);//设置父元素内部控件为垂直居中
        //添加电话号码输入框
        int phoneEditHeight = DimenUtil.dipToPx(40);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                phoneEditHeight);
        lp.topMargin = DimenUtil.dipToPx(4);

        this.phoneEdit = new EditText(getContext());
        this.phoneEdit.setLayoutParams(lp);
        // setBackground exists only from API 16 (JELLY_BEAN). Older devices take the else branch
        // with the deprecated setBackgroundDrawable, because calling the newer method there would
        // fail for lack of the method.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            // The embedded string is decoded through BitmapCodec.decodeBase64Bitmap each time a
            // view is built and wrapped in a BitmapDrawable. Each field therefore gets its own
            // drawable instance, and drawable state is not shared between fields.
            this.phoneEdit.setBackground(new BitmapDrawable(getResources(), BitmapCodec.decodeBase64Bitmap(
                    "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
        }else{
            this.phoneEdit.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapCodec.decodeBase64Bitmap(
                    "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QzYyMzFBRUJEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QzYyMzFBRUNEOUM5MTFFNEI2MDNGODdDNDUzMzY4M0IiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDNjIzMUFFOUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDNjIzMUFFQUQ5QzkxMUU0QjYwM0Y4N0M0NTMzNjgzQiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PsxHjmAAAAHDSURBVHja7NaxTcNAFIDhS+QgUSE63CIxAkN5CJpEzOAVaDNDKpKCASyRCjldoDJyGt5DYgYb6fukd7q78lV/tXt5LeEppompCwAAU+pj2phNlZF2W9+sHx7vy9X1ymoAACY0Dpe6O7yvz/1XWca7EWkAAPOQTZZtlo2WoVaLNACAecVaNtrSKgAA5kmoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUAMAQKgBACDUAACEGgAAQg0AQKgBACDUAAAQagAAQg0AAKEGACDUAAAQagAAQs0KAACEGgAAQg0AQKgBACDUAACEGgAAQg0AAKEGACDUAAAQagAAQg0AAKEGAIBQAwAQagAACDUAAKEGAIBQAwAQagAACDUAAIQaAIBQAwBAqAEACDUAAIQaAABCDQDgf4RaPw4XmwAAmInx+7fNThlqbXc4/n0AADBlpA1j6fbHvLZVHJtz/7nYb9+auN9ZDwDApD4y0mKefwQYAPn9LoJc3iM2AAAAAElFTkSuQmCC")));
        }
        this.phoneEdit.setHint(StringResources.getEnterRegisteredPhonePrompt());
        // TYPE_CLASS_NUMBER selects a numeric keyboard. It places no limit on length; the filter
        // below does that.
        this.phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] MaxLengthFilter = new InputFilter[1];
        // LengthFilter(11) trims any insertion that would pass 11 characters. With 9 digits
        // present, pasting 5 more keeps only the first 2. setFilters replaces the field's filter
        // array rather than adding to it.
        MaxLengthFilter[0] = new InputFilter.LengthFilter(11);
        this.phoneEdit.setFilters(MaxLengthFilter);
        // Only the left side gets padding, 10 dp, so text starts clear of the background's left
        // edge. Top, right and bottom padding are set to zero.
        this.phoneEdit.setPadding(DimenUtil.dipToPx(10),0,0,0);
        this.phoneEdit.setSingleLine(true);//设置为单行
        // The hint colour comes from app.text.ColorPalette, a different class from the imported
        // app.codec.ColorPalette. The two simple names clash, so this one must be written fully
        // qualified.
        this.phoneEdit.setHintTextColor(app.text.ColorPalette.LIGHT_GRAY);
        this.phoneEdit.setTextSize(DimenUtil.pxToFloat(15));
        phoneRow.addView(this.phoneEdit);//添加到行布局当中
        //向右侧添加phoneClearButton--清除按钮
        //计算清除按钮的宽度与高度
        int imageWidth = DimenUtil.dipToPx(35);//宽度
        int imageHeight = DimenUtil.dipToPx(35);//高度
        // The rules below put this button at the right end of the row, over the full-width edit.
        // Because it is added after the edit, the RelativeLayout draws it on top.
        lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        //与右侧对齐,并垂直居中
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        //构造删除按钮
        phoneClearButton = new PressImageView(getContext());
        // No rule in this class refers to ID_PHONE_CLEAR. The ID only lets other code identify the
        // button, for example in a shared click handler.
        phoneClearButton.setId(ID_PHONE_CLEAR);
        phoneClearButton.setLayoutParams(lp);//设置布局参数
        phoneClearButton.setBackgroundColor(Color.TRANSPARENT);//设置背景透明
        //右侧留出间距
        phoneClearButton.setPadding(0, //left
                0,//top
                DimenUtil.dipToPx(4),//right
                0);//bottom
        phoneClearButton.setScaleType(ImageView.ScaleType.CENTER);//图像居中
        phoneClearButton.setVisibility(View.GONE);//隐藏 GONE --从版面消失的
        // Stays GONE here, and nothing in this class makes it visible again. Showing it is up to
        // whatever code holds the public phoneClearButton field.
        phoneRow.addView(phoneClearButton);

        //把电话行添加到formContainer
        formContainer.addView(phoneRow);
    }

    //验证码输入框
    private void addSmsRow() {
        // Builds the SMS label, then a row holding the code edit, its clear button and the
        // get-code button. The row is added to formContainer at the end.
        RelativeLayout.LayoutParams lp;
        //添加短信验证标签
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors to phoneRow rather than phoneLabel. The 25 dp margin separates the phone group
        // from the SMS group.
        lp.addRule(RelativeLayout.BELOW, ID_PHONE_ROW);
        lp.topMargin = DimenUtil.dipToPx(25);//dp转换成为像素

        smsLabel = new TextView(getContext());
        smsLabel.setId(ID_SMS_LABEL);
        smsLabel.setLayoutParams(lp);
        smsLabel.setText("短信验证码");
        smsLabel.setTextColor(ColorPalette.mediumGray());
        smsLabel.setTextSize(DimenUtil.pxToFloat(13));
        formContainer.addView(smsLabel);
        //添加短信行--短信验证码输入框
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Unlike the phone row, this row carries the 4 dp gap itself and its edit has no top
        // margin. The row is therefore 40 dp tall, matching the edit and the get-code button.
        lp.addRule(RelativeLayout.BELOW, ID_SMS_LABEL);
        lp.topMargin = DimenUtil.dipToPx(4);

        smsRow = new RelativeLayout(getContext());
        smsRow.setId(ID_SMS_ROW);
        smsRow.setLayoutParams(lp);
        smsRow.setGravity(Gravity.CENTER_VERTICAL);

        //在短信行中添加短信输入文本框
        int editTextHeight = DimenUtil.dipToPx(40);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                editTextHeight);
        smsEdit = new EditText(getContext());
        smsEdit.setLayoutParams(lp);
        smsEdit.setHint(StringResources.getEnter6DigitSmsPrompt());
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            smsEdit.setBackground(new BitmapDrawable(getResources(),BitmapCodec.decodeBase64Bitmap(
                    "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
        }else{
            smsEdit.setBackgroundDrawable(new BitmapDrawable(getResources(),BitmapCodec.decodeBase64Bitmap(
                    "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
        }
        // Numeric keyboard only, as with the phone field.
        smsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] MaxLengthFilter = new InputFilter[1];
        // Caps the code at 6 characters. A seventh typed digit is dropped, and a 10-digit paste
        // into an empty field keeps the first 6.
        MaxLengthFilter[0] = new InputFilter.LengthFilter(6);
        smsEdit.setFilters(MaxLengthFilter);
        smsEdit.setPadding(DimenUtil.dipToPx(10),0,0,0);
        smsEdit.setTextSize(DimenUtil.pxToFloat(15));
        smsEdit.setHintTextColor(app.text.ColorPalette.LIGHT_GRAY);
        smsRow.addView(smsEdit);
        //计算清除按钮的宽度用度值和高度值-为像素
        int imageWidth = DimenUtil.dipToPx(35);
        int imageHeight = DimenUtil.dipToPx(35);
        lp = new RelativeLayout.LayoutParams(imageWidth,imageHeight);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF names getCodeButton, which is added after this view. RelativeLayout resolves
        // rules by sibling ID when it measures, so the addView order does not matter here. The ID
        // must still match the one set on getCodeButton below.
        lp.addRule(RelativeLayout.LEFT_OF,ID_GET_CODE_BUTTON);
        //构造删除按钮
        smsClearButton = new PressImageView(getContext());
        smsClearButton.setId(ID_SMS_CLEAR);
        smsClearButton.setLayoutParams(lp);
        smsClearButton.setScaleType(ImageView.ScaleType.CENTER);
        smsClearButton.setVisibility(View.GONE);
        smsClearButton.setBackgroundColor(Color.TRANSPARENT);
        smsRow.addView(smsClearButton);//添加到短信验证码输入框行
        //获取短信验证码的按钮
        int buttonHeight = DimenUtil.dipToPx(40);
        // Height 40 dp matches the edit. Width wraps the label text plus 5 dp of padding on each
        // side, so a longer label widens the button and shifts the clear button left.
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                buttonHeight);
        // Right-aligned and centred, so it overlays the right end of the full-width smsEdit, with
        // smsClearButton placed just to its left.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        getCodeButton = new ColorButton(getContext());
        getCodeButton.setId(ID_GET_CODE_BUTTON);
        getCodeButton.setLayoutParams(lp);
        getCodeButton.setPadding(
                DimenUtil.dipToPx(5),
                0,
                DimenUtil.dipToPx(5),
                0);
        getCodeButton.setTextSize(DimenUtil.pxToFloat(15));
        getCodeButton.setText("获取验证码");
        // Keeps the label on one line, so it does not wrap when the button is narrow.
        getCodeButton.setSingleLine(true);
        getCodeButton.setTextColor(Color.WHITE);
        // Nothing in this class enables it again. It stays disabled until outside code calls
        // setEnabled(true) on the public field.
        getCodeButton.setEnabled(false);//disable it initially
        smsRow.addView(getCodeButton);
        formContainer.addView(smsRow);//此句放在方法最后
    }

    //the alert of sms sent
    private void addSmsSentHint() {
        // The hint sits 8 dp below smsRow and starts GONE. The field is private, and this class
        // never changes its visibility.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ID_SMS_ROW);
        lp.topMargin = DimenUtil.dipToPx(8);

        smsSentHint = new TextView(getContext());
        smsSentHint.setId(ID_SMS_SENT_HINT);
        smsSentHint.setLayoutParams(lp);
        smsSentHint.setText("短信已发送到您的手机，如果没有收到短信验证码，请重新获取验证码");
        smsSentHint.setTextColor(ColorPalette.mediumGray());
        smsSentHint.setVisibility(View.GONE);//起初隐藏
        smsSentHint.setTextSize(DimenUtil.pxToFloat(13));
        // The hint remains a child even while GONE, so the next label can still anchor to
        // ID_SMS_SENT_HINT. RelativeLayout follows a GONE anchor's own BELOW rule, so while the
        // hint is hidden the new-password label is laid out under smsRow instead.
        formContainer.addView(smsSentHint);
    }

    //新密码输入框
    private void addNewPasswordRow() {
        // Builds the masked new-password field. The label sits below the sent hint, followed by a
        // row with a 40 dp edit and a clear button on the right.
        RelativeLayout.LayoutParams lp;
        //create the label for new password
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ID_SMS_SENT_HINT);
        // The 30 dp margin belongs to this label, so the gap is the same whether or not the hint
        // above is visible.
        lp.topMargin = DimenUtil.dipToPx(30);

        newPasswordLabel = new TextView(getContext());
        newPasswordLabel.setId(ID_NEW_PASSWORD_LABEL);
        newPasswordLabel.setLayoutParams(lp);
        newPasswordLabel.setText("新密码");
        newPasswordLabel.setTextColor(ColorPalette.mediumGray());
        newPasswordLabel.setTextSize(DimenUtil.pxToFloat(13));
        formContainer.addView(newPasswordLabel);
        //create the new password input row
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ID_NEW_PASSWORD_LABEL);

        newPasswordRow = new RelativeLayout(getContext());
        newPasswordRow.setId(ID_NEW_PASSWORD_ROW);
        newPasswordRow.setLayoutParams(lp);
        newPasswordRow.setGravity(Gravity.CENTER_VERTICAL);

        //add the new password input into password row
        int editHeight = DimenUtil.dipToPx(40);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                editHeight);
        // This row follows the phone-row pattern: the 4 dp top margin sits on the edit, making the
        // row 44 dp tall.
        lp.topMargin = DimenUtil.dipToPx(4);

        newPasswordEdit = new FocusAwareEditText(getContext());
        // No layout rule in this class refers to this ID. It only lets other code tell the two
        // password fields apart by ID.
        newPasswordEdit.setId(ID_NEW_PASSWORD_EDIT);
        newPasswordEdit.setLayoutParams(lp);
        newPasswordEdit.setHint(StringResources.getPasswordRulesPrompt());
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            newPasswordEdit.setBackground(new BitmapDrawable(getResources(),BitmapCodec.decodeBase64Bitmap(
                    "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
        }else{
            newPasswordEdit.setBackgroundDrawable(new BitmapDrawable(getResources(),BitmapCodec.decodeBase64Bitmap(
                    "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
        }
        // The password fields combine the text class with the password variation. The input type
        // is set after single-line mode so the password masking is kept.
        newPasswordEdit.setSingleLine(true);
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordEdit.setPadding(DimenUtil.dipToPx(10),0,0,0);
        InputFilter[] MaxLengthFilter = new InputFilter[1];
        // Limits the password to 20 characters. A 25-character paste into the empty field keeps
        // only the first 20.
        MaxLengthFilter[0] = new InputFilter.LengthFilter(20);
        newPasswordEdit.setFilters(MaxLengthFilter);
        newPasswordEdit.setTextSize(DimenUtil.pxToFloat(15));
        newPasswordEdit.setHintTextColor(app.text.ColorPalette.LIGHT_GRAY);
        newPasswordRow.addView(newPasswordEdit);
        //compute the clear button size
        int imageWidth = DimenUtil.dipToPx(35);
        int imageHeight = DimenUtil.dipToPx(35);
        lp = new RelativeLayout.LayoutParams(imageWidth,imageHeight);
        // Right-aligned over the full-width edit, like the phone clear button. No LEFT_OF rule is
        // needed because this row holds no other button.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        newPasswordClearButton = new PressImageView(getContext());
        newPasswordClearButton.setId(ID_NEW_PASSWORD_CLEAR);
        newPasswordClearButton.setLayoutParams(lp);
        newPasswordClearButton.setBackgroundColor(Color.TRANSPARENT);
        newPasswordClearButton.setScaleType(ImageView.ScaleType.CENTER);
        newPasswordClearButton.setVisibility(View.GONE);
        newPasswordRow.addView(newPasswordClearButton);

        // The row is added after its children are in place, matching the other builders.
        formContainer.addView(newPasswordRow);
    }

    //确认新密码
    private void addRepeatPasswordRow() {
        // Mirrors addNewPasswordRow with its own IDs, anchoring to newPasswordRow so this group
        // always follows the new-password field.
        RelativeLayout.LayoutParams lp;

        //create the label for repeating the new password
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ID_NEW_PASSWORD_ROW);
        // 30 dp below the new-password row, the same spacing used between the SMS group and the
        // new-password group.
        lp.topMargin = DimenUtil.dipToPx(30);

        repeatPasswordLabel = new TextView(getContext());
        repeatPasswordLabel.setId(ID_REPEAT_PASSWORD_LABEL);
        repeatPasswordLabel.setLayoutParams(lp);
        repeatPasswordLabel.setText("重复新密码");
        repeatPasswordLabel.setTextColor(ColorPalette.mediumGray());
        repeatPasswordLabel.setTextSize(DimenUtil.pxToFloat(13));
        formContainer.addView(repeatPasswordLabel);

        //create the repeat password input row
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, ID_REPEAT_PASSWORD_LABEL);

        repeatPasswordRow = new RelativeLayout(getContext());
        repeatPasswordRow.setId(ID_REPEAT_PASSWORD_ROW);
        repeatPasswordRow.setLayoutParams(lp);
        repeatPasswordRow.setGravity(Gravity.CENTER_VERTICAL);

        //add the repeat password input into the row
        int editHeight = DimenUtil.dipToPx(40);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                editHeight);
        lp.topMargin = DimenUtil.dipToPx(4);

        repeatPasswordEdit = new FocusAwareEditText(getContext());
        repeatPasswordEdit.setId(ID_REPEAT_PASSWORD_EDIT);
        repeatPasswordEdit.setLayoutParams(lp);
        // The hint text comes from StringResources, like the other input hints.
        repeatPasswordEdit.setHint(StringResources.getRepeatSamePasswordPrompt());
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            repeatPasswordEdit.setBackground(new BitmapDrawable(getResources(),BitmapCodec.decodeBase64Bitmap(
                    "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
        }else{
            repeatPasswordEdit.setBackgroundDrawable(new BitmapDrawable(getResources(),BitmapCodec.decodeBase64Bitmap(
                    "iVBORw0KGgoAAAANSUhEUgAAAmoAAABKCAYAAAAL4XhgAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6Q0IxNTgxMjZEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6Q0IxNTgxMjdEOUM5MTFFNDk5MkY5QUMyQzZEMkQwQTAiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpDQjE1ODEyNEQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpDQjE1ODEyNUQ5QzkxMUU0OTkyRjlBQzJDNkQyRDBBMCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhXlHvsAAAGkSURBVHja7NixDYJAGIZhMA4hsWQEK0diCG2MM9DISG7wX6k4hv9FdgCT50k+Lrnyqje0EdGkS27IdQ0AAGuac2Putl8i7Zw79X0/exsAgPWUUuqPs6k2WhsRb5EGALC5WHvu8tOJNACA7VjarNt5CgCAbRJqAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgAg1AAAEGoAAEINAAChBgAg1AAAEGoAAAg1AAChBgCAUAMAEGoAAAg1AACEGgCAUAMAQKgBAAg1AACEGgCAUPMEAABCDQAAoQYAINQAABBqAABCDQAAoQYAgFADABBqAAAINQAAoQYAgFADAECoAQAINQAAhBoAgFADAECoAQAINQAAhBoAAEINAECoAQAg1AAAhBoAAEINAAChBgDwH6E2l1I6TwEAsA3ZZoc8PjXUxtxjuQAAYN1IO+Yx1UZrI6LeXXNDTqwBAKzr1fx+pN2/AgwAQhQsAba0ZjMAAAAASUVORK5CYII=")));
        }
        // Same order as the new-password field: single-line mode first, then the password input
        // type.
        repeatPasswordEdit.setSingleLine(true);
        // Same input type and 20-character limit as newPasswordEdit. This class does not compare
        // the two values.
        repeatPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatPasswordEdit.setPadding(DimenUtil.dipToPx(10),0,0,0);
        InputFilter[] MaxLengthFilter = new InputFilter[1];
        MaxLengthFilter[0] = new InputFilter.LengthFilter(20);
        repeatPasswordEdit.setFilters(MaxLengthFilter);
        repeatPasswordEdit.setTextSize(DimenUtil.pxToFloat(15));
        repeatPasswordEdit.setHintTextColor(app.text.ColorPalette.LIGHT_GRAY);
        repeatPasswordRow.addView(repeatPasswordEdit);
        //compute the clear button size
        int imageWidth = DimenUtil.dipToPx(35);
        int imageHeight = DimenUtil.dipToPx(35);
        lp = new RelativeLayout.LayoutParams(imageWidth,imageHeight);
        // Right-aligned and centred, so the 35 dp button sits inside the 44 dp row just as in the
        // other rows.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        repeatPasswordClearButton = new PressImageView(getContext());
        repeatPasswordClearButton.setId(ID_REPEAT_PASSWORD_CLEAR);
        repeatPasswordClearButton.setLayoutParams(lp);
        repeatPasswordClearButton.setBackgroundColor(Color.TRANSPARENT);
        repeatPasswordClearButton.setScaleType(ImageView.ScaleType.CENTER);
        repeatPasswordClearButton.setVisibility(View.GONE);
        repeatPasswordRow.addView(repeatPasswordClearButton);

        // The last form row. Nothing is anchored below it, so it sets the bottom of
        // formContainer's wrapped height apart from the 16 dp padding.
        formContainer.addView(repeatPasswordRow);
    }

    /**
     * Adds the spacer and then the submit button directly to this LinearLayout, after the form
     * panel added by buildContent.
     */
    private void addSubmitArea() {
        // Height 0 with weight 1 makes the spacer take all height the other children leave free.
        // For example, if the title bar, form, button and its margins use 300 dp of a 640 dp view,
        // the spacer gets 340 dp.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                0);
        lp.weight = 1;
        // A TextView with no text, used only as filler.
        spacer = new TextView(getContext());
        spacer.setLayoutParams(lp);
        addView(spacer);

        //添加“重置密码”按钮
        lp = new LayoutParams(
                DimenUtil.dipToPx(160),
                DimenUtil.dipToPx(48));
        // In a vertical LinearLayout only the horizontal part of a child's gravity takes effect,
        // so this centres the 160 by 48 dp button horizontally.
        lp.gravity = Gravity.CENTER;
        // The spacer pushes the button as low as it can go, so this 25 dp margin is what keeps it
        // off the bottom edge.
        lp.bottomMargin = DimenUtil.dipToPx(25);

        submitButton = new ColorButton(getContext());
        submitButton.setId(ID_SUBMIT_BUTTON);
        submitButton.setLayoutParams(lp);
        submitButton.setText(StringResources.getResetPasswordLabel());
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTextSize(DimenUtil.pxToFloat(15));
        // Starts disabled, like getCodeButton. Nothing in this class enables it.
        submitButton.setEnabled(false);
        addView(submitButton);
    }
}
