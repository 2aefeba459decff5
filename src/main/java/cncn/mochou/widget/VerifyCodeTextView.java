/*
 * Countdown view for a verification code: startTimer ticks once a second on the main thread,
 * disabling the view and showing the seconds left, and once the count reaches 0 re-enables it with
 * "重新发送" and resets the count to 60. countdownTime and subscription are shared by the tick, error,
 * clearTime and setError paths; clearTime stops a running countdown early and setError also
 * re-enables the view. Enabled and disabled text colors come from styled attributes.
 */
package cncn.mochou.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import cncn.mochou.R;

import com.pelrirex.network.utils.NetWorkLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VerifyCodeTextView extends TextView {
    private static final String TAG = "VerifyCodeTextView";
    /**
     * Seconds left; every stop path (finish, error, clearTime) resets it to 60.
     */
    private int countdownTime = 60;
    private int enableColor;
    private int unEnableColor;
    private Subscription subscription;


    /**
     * This constructor skips init, so both colors stay 0, which is fully transparent.
     */
    public VerifyCodeTextView(Context context) {
        super(context);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public VerifyCodeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VerifyCodeTextView);
        // Both colors fall back to the same color resource when the attribute is absent.
        unEnableColor = a.getColor(R.styleable.VerifyCodeTextView_unvctColor, getResources().getColor(R.color.mc_daohang_color));
        enableColor = a.getColor(R.styleable.VerifyCodeTextView_vctColor, getResources().getColor(R.color.mc_daohang_color));
        a.recycle();
    }

    public void startTimer() {
        // The first tick arrives after 1000 ms: count 60 is shown, then the text becomes "59秒";
        // the 61st tick finds 0 and re-enables the view.
        subscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        NetWorkLog.d(TAG, "countdownTime=" + countdownTime);
                        if (countdownTime == 0) {
                            setGetCodeViewEnable(true);
                            countdownTime = 60;
                            // The subscription field is already assigned here, since no tick comes
                            // before the first second has passed.
                            subscription.unsubscribe();
                        } else {
                            setGetCodeViewEnable(false);
                            // Pre-decrement, so the text shows the value after counting down.
                            setText(--countdownTime + "秒");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setGetCodeViewEnable(true);
                        countdownTime = 60;
                        subscription.unsubscribe();
                    }
                });
    }

    private void setGetCodeViewEnable(boolean enable) {
        setEnabled(enable);
        // The disabled text uses the current count, before the tick decrements it.
        setText(enable ? "重新发送" : countdownTime + "秒");
        setTextColor(enable ? enableColor : unEnableColor);
    }

    public void setError(){
        clearTime();
        setGetCodeViewEnable(true);
    }

    public void clearTime() {
        // Acts only on a live subscription; after a countdown finishes on its own, the
        // subscription is already unsubscribed and this does nothing.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            countdownTime = 60;
            subscription = null;
        }
    }
}
