/*
 * Activity base that listens on the event bus for TokenEvent and maps its code to a hook. Codes
 * -101 to -104 and -106 call reQuestToken, 301 calls reQuestMCToken, and any other code or a null
 * event does nothing. Both hooks have empty bodies here and are public and non-final, so a
 * subclass can override them.
 */
package com.pelrirex.xunjia.ui.base;

import com.pelrirex.basemodule.base.BaseFuncActivity;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.TokenEvent;

import org.greenrobot.eventbus.Subscribe;

public abstract class WithTokenBaseFuncActivity<T extends BasePresenter> extends BaseFuncActivity<T> {

    @Subscribe
    public void resetToken(TokenEvent event) {
        if (event == null) return;
        switch (event.code) {
            case -106:
                reQuestToken();
                break;
            case -101:
            case -102:
            case -103:
            case -104:
                reQuestToken();
                break;
            case 301:
                reQuestMCToken();
                break;
        }
    }

    public void reQuestToken() {
    }

    public void reQuestMCToken() {

    }
}
