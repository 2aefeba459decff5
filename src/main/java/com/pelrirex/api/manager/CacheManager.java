/*
 * Clears every listed manager's in-memory and stored cache in one call, for example after the user
 * changes.
 */
package com.pelrirex.api.manager;

/**
 * 清理各管理器的缓存
 */
public class CacheManager {

    public static void clearCacheData() {
        UserManager.getInstance().clearCache();
        ContactsManager.getInstance().clearCache();
        MessageManager.getInstance().clearCache();
        CurStatsManager.getInstance().clearCache();
        TokenManager.getInstance().clearCache();
        UploadImageManager.getInstance().clearCache();
    }
}
