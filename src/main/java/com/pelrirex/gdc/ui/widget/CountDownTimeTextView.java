/*
 * A text view that, once started, disables itself, counts down 60 seconds in one-second ticks
 * showing the remaining seconds, and then resets. The enabled and disabled text colors come from
 * styled attributes, both defaulting to a white resource, and setEnabled applies them. updateState
 * drives the flow: starting disables the view and runs a TickCountDownTimer, and stopping cancels
 * the timer and drops it. When the timer finishes, it asks the optional OnTimeFinishListener
 * whether the view should stay disabled.
 */
package com.pelrirex.gdc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrirex.gdc.ResourceIds;

public class CountDownTimeTextView extends TextView {

    int disableColor;
    int enableColor;
    private boolean counting;
    private TickCountDownTimer countDownTimer;
    private OnTimeFinishListener onTimeFinishListener;

    public CountDownTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public CountDownTimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Swaps the text color with the enabled state, so a color set elsewhere is overwritten on
        // the next call.
        setTextColor(enabled ? enableColor : disableColor);

    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, ResourceIds.AttrIds.CountDownTimeTextView);
        disableColor = array.getColor(ResourceIds.AttrIds.CountDownTimeTextView_disableColor, getResources().getColor(ResourceIds.ColorIds.white));
        enableColor = array.getColor(ResourceIds.AttrIds.CountDownTimeTextView_enableColor, getResources().getColor(ResourceIds.ColorIds.white));
        array.recycle();
    }


    public void setValidateButtonStatus(boolean validate) {
        updateState(validate, true);
    }

    /**
     * A true enableCountDown starts the countdown and always disables the view; false stops it and
     * enables the view only when enable is also true.
     */
    public void updateState(boolean enableCountDown, boolean enable) {
        if (enableCountDown) {
            setText(getResources().getString(ResourceIds.StringIds.register_get_verify_code));
        } else {
            setText(getResources().getString(ResourceIds.StringIds.register_get_verify_code));
        }
        setEnabled(!enableCountDown && enable);
        if (enableCountDown) {
            // An existing timer is reused, and stopCountDown nulls it, so the next start after a
            // stop builds a fresh one.
            if (countDownTimer == null) {
                countDownTimer = new TickCountDownTimer(60 * 1000, 1000);
            }
            counting = true;
            countDownTimer.start();
        } else {
            stopCountDown();
        }
    }

    /**
     * With no timer present, this only clears the counting flag.
     */
    public void stopCountDown() {
        counting = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setOnTimeFinishListener(OnTimeFinishListener listener) {
        onTimeFinishListener = listener;
    }

    public interface OnTimeFinishListener {
        public boolean onTimeFinish();
    }


    private class TickCountDownTimer extends CountDownTimer {

        public TickCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (onTimeFinishListener != null) {
                // A false return re-enables the view and true leaves it disabled; both paths stop
                // the countdown through updateState.
                if (!onTimeFinishListener.onTimeFinish()) {
                    CountDownTimeTextView.this.updateState(false, true);
                } else {
                    CountDownTimeTextView.this.updateState(false, false);
                }
            } else {
                CountDownTimeTextView.this.updateState(false, true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59500 ms remaining shows 59 followed by the seconds
            // suffix.
            CountDownTimeTextView.this.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
