/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize, newer API): the entry that share
 * screens hand their activity results to. No share app answers through activity results here
 * (UMSocialService's stand-in completes a post at once), so there is nothing to pass on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
