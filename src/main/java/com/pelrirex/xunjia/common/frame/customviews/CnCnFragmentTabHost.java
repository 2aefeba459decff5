package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The main screen's tab host: each tab shows its fragment in the container given to setup.
 */
public class CnCnFragmentTabHost extends FragmentTabHost {

    public CnCnFragmentTabHost(Context context) {
        super(context);
    }

    public CnCnFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
