package com.pelrirex.xunjia.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.FuncN;

/**
 * Ties a button to some edit texts: it is enabled only while every one of them holds text
 * (spaces alone do not count). Unsubscribe the result when the screen goes.
 */
public class MergeEditUtil {

    public static Subscription getEnableStateSubscription(final View button, EditText... editTexts) {
        return allFilled(editTexts).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean filled) {
                button.setEnabled(filled);
            }
        });
    }

    /** As getEnableStateSubscription, and the button is also marked selected while enabled, for a state background. */
    public static Subscription withBgSubscription(final View button, EditText... editTexts) {
        return allFilled(editTexts).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean filled) {
                button.setEnabled(filled);
                button.setSelected(filled);
            }
        });
    }

    private static Observable<Boolean> allFilled(EditText... editTexts) {
        List<Observable<CharSequence>> changes = new ArrayList<>();
        for (EditText editText : editTexts) {
            changes.add(RxTextView.textChanges(editText));
        }
        return Observable.combineLatest(changes, new FuncN<Boolean>() {
            @Override
            public Boolean call(Object... texts) {
                for (Object text : texts) {
                    if (text == null || TextUtils.isEmpty(text.toString().trim())) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
