/*
 * Builds a title bar by inflating the title_bar layout into this LinearLayout, then looks up its
 * child views by id on every call instead of caching them. Public left and right setters pass a
 * location code to private helpers, where 1 selects the left view and any other value selects the
 * right one; the helpers set the content and make the view visible. The centre slot holds one view
 * at a time: showTitle inflates a text layout into it on first use and reuses that title on later
 * calls. Buttons created in code go into the left or right containers, and clearRightButtons
 * removes only those, keeping the layout's own right buttons.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CenterTitleBar extends LinearLayout {

    private static final String TAG = CenterTitleBar.class.getSimpleName();
    /**
     * Custom icon for the back button. When it is null, initBackButton uses the btn_back drawable
     * instead, so it must be set before initBackButton runs to have any effect.
     */
    private Drawable backDrawable;

    public CenterTitleBar(Context context) {
        this(context, null);
    }

    public CenterTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children descendants of the bar, so every
        // findViewById below depends on the ids declared in title_bar.
        inflater.inflate(R.layout.title_bar, this);
    }

    /**
     * 设置标题栏文本 id
     *
     * @param resId 字符串资源Id
     */
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(CharSequence title) {
        showTitle(title, null);
    }

    /**
     * 显示title textview 只有title
     *
     * @param text 标题文本
     */
    public TextView showTitle(CharSequence text, OnClickListener onClickListener) {
        // The lookup searches the whole bar, so an existing centre view that contains
        // android.R.id.title is reused rather than inflated again.
        TextView titleText = (TextView) this.findViewById(android.R.id.title);

        if (titleText == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; setCenterView adds it, and the second lookup then finds the
            // title inside it. If that layout lacks the id, titleText stays null, the block below
            // is skipped and null is returned.
            View contentView = inflater.inflate(R.layout.title_bar_center_text, null);
            this.setCenterView(contentView);
            titleText = (TextView) this.findViewById(android.R.id.title);

        }
        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(text);
            titleText.setClickable(true);
            titleText.setOnClickListener(onClickListener);
            // Removes compound drawables so a reused title view shows text only.
            titleText.setCompoundDrawables(null, null, null, null);
        }


        // Always passes true, so titles longer than 8 characters get the 20dp left margin.
        setCenterViewMarginLeft(true);

        return titleText;
    }

    public void setCenterView(View v) {
        LinearLayout container = (LinearLayout) this.findViewById(R.id.lytCenter);
        // Clearing first keeps a single centre view. This also discards an earlier title, so the
        // next showTitle call inflates a fresh one.
        container.removeAllViews();
        container.addView(v);
    }


    public void setCenterViewMarginLeft(boolean isFirstInvoke) {
        TextView tvTitle = (TextView) findViewById(android.R.id.title);
        // Defaults to 0dp. The margin becomes 20dp only when isFirstInvoke is true and the title
        // has more than 8 characters: a 10-character title gives 20dp with true and 0dp with
        // false, and a 6-character title gives 0dp either way.
        int marginLeft = AppUtils.dpToPx(this.getContext(), 0);
        if (tvTitle != null) {
            int len = tvTitle.getText().toString().length();
            if (isFirstInvoke && len > 8) {
                marginLeft = AppUtils.dpToPx(this.getContext(), 20);

            }

            // These new params replace whatever width or weight the inflated layout gave the
            // title: wrap-content width, full height, and only a left margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(marginLeft, 0, 0, 0);

            findViewById(android.R.id.title).setLayoutParams(layoutParams);
        }

        AppUtils.log(TAG, "marginLeft: " + marginLeft);
    }

    /**
     * 设置标题栏左边文本
     *
     * @param resId 字符串资源Id
     */
    public void setLeftText(int resId) {
        setButtonText(1, resId);
    }

    public void setLeftText(CharSequence text) {
        setButtonText(1, text);
    }

    /**
     * 设置标题栏左边图标
     *
     * @param resId 图片资源Id
     */
    public void setLeftImage(int resId) {
        setButtonImageResource(1, resId);
    }

    public void setLeftImage(Drawable d) {
        setButtonImage(1, d);
    }

    public void setLeftTextOnClickListener(View.OnClickListener listener) {
        setButtonClickListener(1, listener);
    }

    public void setLeftImageOnClickListener(View.OnClickListener listener) {
        setButtonImageClickListener(1, listener);
    }

    public Button getLeftTextButton() {
        return (Button) findViewById(R.id.btnLeft);
    }


    public void setBackDrawable(Drawable drawable) {
        backDrawable = drawable;
    }

    public void setBackDrawable(int resId) {
        // The resource is resolved now, but the drawable is only shown once initBackButton runs.
        backDrawable = getContext().getResources().getDrawable(resId);
    }

    /**
     * 添加标题栏右边图标按钮
     *
     * @param drawable 图标
     * @param listener 点击事件
     */
    public ImageButton addRightImageButton(Drawable drawable, OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageDrawable(drawable);
        if (listener != null) {
            button.setOnClickListener(listener);
        }

        // 10dp of padding on every side, converted to pixels for the current screen density.
        int padding = AppUtils.dpToPx(this.getContext(), 10);
        button.setPadding(padding, padding, padding, padding);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LinearLayout layout = getRightButtonContainer();
        int size = (int) getContext().getResources().getDimension(R.dimen.action_image_button_size);
        // Index 0 puts the new button at the start of the right container, so each later call
        // places its button before the earlier ones. Width comes from the action_image_button_size
        // dimension, height fills the bar, and the weight is 16.
        layout.addView(button, 0, new LinearLayout.LayoutParams(size, LayoutParams.MATCH_PARENT, 16));
        // Clears the default ImageButton background so only the icon shows.
        button.setBackgroundDrawable(null);
        return button;

    }

    public Button addRightTextButton(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        if (listener != null) {
            button.setOnClickListener(listener);
        }

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(getResources().getColor(R.color.title_bar_right_btn_text));
        int padding = AppUtils.dpToPx(this.getContext(), 10);// of dimension in (dp)
        button.setPadding(padding, padding, padding, padding);

        LinearLayout layout = getRightButtonContainer();
        // Also inserted at index 0, so text and image buttons added later appear before those
        // added earlier.
        layout.addView(button, 0,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 16));

        return button;
    }

    public void initLeftImageButton() { initBackButton(); }

    public void initBackButton() {
        if (backDrawable == null) {
            setLeftImage(R.drawable.btn_back);
        } else {
            setLeftImage(backDrawable);
        }
        // Finishes the host only when the view's context is an Activity; otherwise the click does
        // nothing.
        setLeftImageOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity)
                    ((Activity) getContext()).finish();
            }
        });

        // Runs after setLeftImage, so when the default btn_back icon is used it overrides the 44dp
        // size set there and the back button ends up 40dp square. The params object is changed in
        // place.
        ViewGroup.LayoutParams params = ((ImageButton) findViewById(R.id.ibtnLeft)).getLayoutParams();
        params.width = params.height = AppUtils.dpToPx(getContext(), 40);
        invalidate();
    }

    /**
     * 设置标题栏右边文本
     *
     * @param resId 字符串资源Id(R.string.resId)
     */
    public void setRightText(int resId) {
        setButtonText(2, resId);
    }

    public void setRightText(CharSequence text) {
        setButtonText(2, text);
    }

    /**
     * 设置标题栏右边图标
     *
     * @param resId 图片资源Id
     */
    public void setRightImage(int resId) {
        setButtonImageResource(2, resId);
    }

    public void setRightImage(Drawable d) {
        setButtonImage(2, d);
    }

    public void setRightTextOnClickListener(View.OnClickListener listener) {
        setButtonClickListener(2, listener);
    }

    public void setRightImageOnClickListener(View.OnClickListener listener) {
        setButtonImageClickListener(2, listener);
    }

    public void clearRightItems() { clearRightButtons(); }

    /**
     * 清除右边添加的按钮,并隐藏右边图片按钮
     */
    public void clearRightButtons() {
        LinearLayout layout = getRightButtonContainer();
        int count = layout.getChildCount();

        // Removals are collected first and done after the loop, because removing by index during
        // the loop would shift later children down and skip some.
        List<View> viewToRemove = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            View view = layout.getChildAt(i);

            if (view == null)
                continue;

            // The layout's own right text and image buttons are kept. Only views added in code,
            // for example by addRightTextButton or addRightImageButton, are removed.
            if (view.getId() == R.id.btnRight) {
                continue;
            }

            if (view.getId() == R.id.ibtnRight) {
                continue;
            }

            viewToRemove.add(view);
        }

        for (View v : viewToRemove) {
            layout.removeView(v);
        }

        // Both calls hide the same ibtnRight view, since getRightImageView returns
        // getRightImageButton. The right text button keeps its current visibility.
        getRightImageButton().setVisibility(View.GONE);
        getRightImageView().setVisibility(View.GONE);
    }

    public ImageButton getLeftImageButton() {
        return (ImageButton) findViewById(R.id.ibtnLeft);
    }

    public Button getRightTextButton() {
        return (Button) findViewById(R.id.btnRight);
    }

    private ImageButton getRightImageButton() {
        return (ImageButton) findViewById(R.id.ibtnRight);
    }

    /**
     * 设置文本按钮参数显示成可见
     *
     * @param location 标题栏位置,左边/右边
     * @param resId    字符串资源Id(R.string.resId)
     */
    private void setButtonText(int location, int resId) {
        Button button = getTextButton(location);
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * 设置文本按钮参数显示成可见
     *
     * @param location 标题栏位置,左边/右边
     * @param text     按钮文本
     */
    private void setButtonText(int location, CharSequence text) {
        Button button = getTextButton(location);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * 设置文本按钮点击事件
     *
     * @param location 标题栏位置,左边/右边
     * @param onClickListener 点击事件
     */
    private void setButtonClickListener(int location, View.OnClickListener onClickListener) {
        Button button = getTextButton(location);
        button.setOnClickListener(onClickListener);
    }

    private void setButtonImage(int location, Drawable d) {
        ImageButton imageButton = getImageButton(location);
        imageButton.setImageDrawable(d);
        imageButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置图片按钮参数显示成可见
     *
     * @param location 标题栏位置,左边/右边
     * @param resId    图片资源
     */
    private void setButtonImageResource(int location, int resId) {
        ImageButton imageButton = getImageButton(location);
        imageButton.setImageResource(resId);
        imageButton.setVisibility(View.VISIBLE);
        // Only the left image is resized, to 44dp square; the right image keeps its layout size.
        // Setting a Drawable through setButtonImage skips this resize.
        if (location == 1) {
            ViewGroup.LayoutParams params = ((ImageButton) findViewById(R.id.ibtnLeft)).getLayoutParams();
            params.width = params.height = AppUtils.dpToPx(getContext(), 44);
            invalidate();
        }
    }

    /**
     * 设置图片按钮点击事件
     *
     * @param location 标题栏位置,左边/右边
     * @param onClickListener 点击事件
     */
    private void setButtonImageClickListener(int location, View.OnClickListener onClickListener) {

        ImageButton imageButton = getImageButton(location);
        imageButton.setOnClickListener(onClickListener);
    }

    private Button getTextButton(int location) {
        Button button;
        // Location 1 means left; every other value, not just 2, selects the right side.
        if (location == 1) {
            button = getLeftTextButton();
        } else {
            button = getRightTextButton();
        }
        return button;
    }

    private ImageButton getImageButton(int location) {
        ImageButton imageButton;
        if (location == 1) {
            imageButton = getLeftImageButton();
        } else {
            imageButton = getRightImageButton();
        }
        return imageButton;
    }

    public ImageView getRightImageView() {
        // The same ibtnRight ImageButton, returned as an ImageView.
        return getRightImageButton();
    }

    public LinearLayout getRightButtonContainer() {
        return (LinearLayout) findViewById(R.id.lytRightBtn);
    }

    public LinearLayout getLeftButtonContainer() {
        return (LinearLayout) findViewById(R.id.lytLeftBtn);
    }

    /**
     * 添加标题栏左边文本按钮
     *
     * @param string   按钮文本
     * @param listener 点击事件
     */
    public Button addLeftTextButton(String string, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(string);
        if (listener != null) {
            button.setOnClickListener(listener);
        }

        button.setBackgroundColor(Color.TRANSPARENT);
        // Uses the same text colour resource as the right-side text buttons.
        button.setTextColor(getResources().getColor(R.color.title_bar_right_btn_text));
        int padding = AppUtils.dpToPx(this.getContext(), 10);
        button.setPadding(padding, padding, padding, padding);

        LinearLayout layout = getLeftButtonContainer();
        // No index is passed, unlike the right-side add methods, so left buttons are appended and
        // appear in the order they are added.
        layout.addView(button,
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 16));

        return button;
    }

}
