/*
 * Base for managers whose cached data clearCache can wipe.
 */
package com.pelrirex.api.manager;

public abstract class WithClearBaseManager {

    //清除缓存时移除的缓存
    abstract void clearCache();

}
