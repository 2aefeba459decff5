/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the share result listener.
 * stCode 200 = shared, 40000 = cancelled, anything else = failed.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
