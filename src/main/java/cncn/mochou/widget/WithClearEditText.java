/*
 * EditText whose right compound drawable is a clear icon, shown only while the field has focus and
 * is not empty; a touch-up inside the icon's horizontal area empties the text. The view registers
 * itself as its own focus listener and text watcher, so focus changes and edits drive the icon
 * state. On every focus change it forwards the event to onFocusChangeListener, and on focus loss
 * it also calls the OnFocusChange callback. It also offers a horizontal shake animation and a
 * setText(String) that moves the cursor to the end.
 */
package cncn.mochou.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import cncn.mochou.R;

import java.util.ArrayList;

public class WithClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean hasFoucs;
    private OnFocusChange onFocusChange;
    /**
     * Tracks watchers added through addTextWatcher, including this view itself, so
     * removeAllTextChangedListener can detach them.
     */
    private ArrayList<TextWatcher> mTextListeners;
    private OnFocusChangeListener onFocusChangeListener;

    public WithClearEditText(Context context) {
        this(context, null);
    }

    public WithClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public WithClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable; when XML sets none, the bg_close_selsect resource is
        // used.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.bg_close_selsect);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without this call the icon would
        // have no size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Hidden at start, even when the icon came from XML.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextWatcher(this);
    }

    /**
     * Moves 0 to 10 px right over 1000 ms; CycleInterpolator repeats this counts times, e.g. 5
     * gives five swings of 200 ms each.
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }


    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置 在 EditText的宽度 -
     * 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距 之间我们就算点击了图标，竖直方向就没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Hit zone in x only, e.g. width 300, paddingRight 10 and a 40 px icon with 5 px
                // drawablePadding give totalPaddingRight 55, so x must fall in (245, 290).
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // A string literal selects the setText(String) overload below, so the cursor
                    // is also reset.
                    this.setText("");
                }
            }
        }
        // The event still goes to EditText, so the tap also moves focus and the cursor.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View view, boolean hasFoucs) {
        this.hasFoucs = hasFoucs;
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFoucs);
        }
        if (hasFoucs) {
            // On regaining focus the icon shows only if text already exists.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
            if (onFocusChange != null) {
                onFocusChange.onFocusChange();
            }
        }
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        // Ignored while unfocused, so text set from code cannot show the icon on an unfocused
        // field.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOnFocusChange(OnFocusChange onFocusChange) {
        this.onFocusChange = onFocusChange;
    }

    /**
     * This also removes the view's own watcher, after which typing no longer toggles the icon; the
     * list itself is not cleared.
     */
    public void removeAllTextChangedListener() {
        if (mTextListeners != null && mTextListeners.size() > 0) {
            for (TextWatcher textListener : mTextListeners) {
                removeTextChangedListener(textListener);
            }
        }
    }

    public interface OnFocusChange {
        void onFocusChange();
    }

    private void addTextWatcher(TextWatcher watcher) {
        if (mTextListeners == null)
            mTextListeners = new ArrayList<>();
        mTextListeners.add(watcher);
        this.addTextChangedListener(watcher);
    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }

    public void setText(String text) {
        setText((CharSequence)text);
        // Null or empty text gives length 0, so the cursor goes to the start.
        int len = TextUtils.isEmpty(text) ? 0 : text.length();
        setSelection(len);
    }
}
