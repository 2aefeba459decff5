package com.pelrirex.youmengsharelib;

import android.content.Context;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 通过友盟分享服务把内容分享到指定平台；结果交给监听器（200 成功，40000 取消，其他失败）。
 */
public class ShareHelper {

    public static final String DESCRIPTOR = "com.umeng.share";

    public static void share(Context context, SharePlatform platform, ShareInfo shareInfo,
                             SocializeListeners.SnsPostListener listener) {
        UMSocialService service = UMServiceFactory.getUMSocialService(DESCRIPTOR);
        service.setTitle(shareInfo.getTitle());
        service.setShareContent(shareInfo.getContent());
        service.setShareImage(shareInfo.getImageUrl());
        service.setTargetUrl(shareInfo.getUrl());
        service.postShare(context, platform.getMedia(), listener);
    }
}
