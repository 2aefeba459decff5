package app.widget;

import android.content.Context;

import com.melvitix.powerenter.PEEditText;

/** A password field on the secure keyboard (PEEditText) used on the login and reset screens. */
public class FocusAwareEditText extends PEEditText {

    public FocusAwareEditText(Context context) {
        super(context);
    }
}
