/*
 * Fetches the latest app version record from the server as an RxJava Observable. When the network
 * is unavailable it returns an error stream carrying NoNetWorkException without calling
 * DataManager; otherwise it sends the installed version name and code and emits the server's
 * answer.
 */
package com.pelrirex.api.manager;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.network.utils.AppContext;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class AppVersionManager {
    /**
     * volatile, together with the second null check inside the synchronized block, makes every
     * thread see one fully built instance, even if several call getInstance at the same time.
     */
    private static volatile AppVersionManager instance;

    public static AppVersionManager getInstance() {
        if (instance == null) {
            synchronized (AppVersionManager.class) {
                if (instance == null) {
                    instance = new AppVersionManager();
                }
            }
        }
        return instance;
    }

    public Observable<AppVersion> latestVersion() {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        // Both values come from AppContext; the code is sent as its decimal string.
        Map<String, String> map = new HashMap<>();
        map.put("version", AppContext.APP_VERSION_NAME);
        map.put("code", String.valueOf(AppContext.APP_VERSION_CODE));

        return DataManager.latestVersion(map)
                .flatMap(new Func1<AppVersion, Observable<AppVersion>>() {
                    @Override
                    public Observable<AppVersion> call(AppVersion appVersion) {
                        return Observable.just(appVersion);
                    }
                });
    }
}
