/*
 * Fetches catalog data from the server and hands the parsed result to a callback supplied by the
 * caller. loadCatalog requests the catalog list, while loadCatalogByZone posts a zone id to the
 * catalog-open endpoint; both parse the body as a CatalogResponse and pass on only its data field.
 * On success each also saves the raw response in AppPrefs under the current user's uid, and that
 * saved value decides how the next loadCatalog builds its requester. Every outcome is reported to
 * the callback first, and only then is the requester's loading indicator dismissed.
 */
package com.pelrirex.xunjia.common.peer_new.catalog;

import android.app.Activity;
import android.text.TextUtils;

import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;
import com.pelrirex.xunjia.common.peer_new.model.CatalogResponse;

import java.util.HashMap;
import java.util.Map;

public class CatalogNetApi {
    /**
     * Shared by every loadCatalog call. The callbacks capture the requester when the request
     * starts, so a later loadCatalog call does not change which requester they dismiss.
     */
    private static HttpRequester loader;

    public static void loadCatalog(final Activity act, final CatalogCallback<CatalogInfo> callback) {
        // With a saved catalog status for the current user, the requester gets null as its second
        // argument; with none, it gets an empty string. A successful load stores the response, so
        // later calls for the same user take the null branch.
        if (!TextUtils.isEmpty(AppPrefs.getTravelAgentCatalogOpenStatus(act, AppConfig.currentUser.uid))) {
            loader = new HttpRequester(act, null);
        } else {
            loader = new HttpRequester(act, "");
        }
        final HttpRequester requester = loader;
        requester.request(ApiUrls.BASE_URL + ApiUrls.CATALOG_LIST, null, new ApiRequestHelper.ApiCallback() {
            @Override
            public void onNoNetwork() {
                // Error texts from this method carry a prefix: for example, business error 3
                // arrives as "responseErrorCode 3", while loadCatalogByZone sends just "3".
                callback.onError("noNetWorkError");
                requester.dismissLoading();
            }

            @Override
            public void onBusinessError(int responseErrorCode) {
                callback.onError("responseErrorCode " + responseErrorCode);
                requester.dismissLoading();
            }

            @Override
            public void onParseError(Exception parseErrorException) {
                parseErrorException.printStackTrace();
                callback.onError(parseErrorException.getMessage());
                requester.dismissLoading();
            }

            @Override
            public void onServiceError(int serviceErrorCode) {
                callback.onError("serviceErrorCode " + serviceErrorCode);
                requester.dismissLoading();
            }

            @Override
            public void onSuccess(String result) {
                CommUtil.logDebug("CatalogNetApi", "net result: " + result);
                // The raw JSON is stored under the current user's uid before it is parsed, and
                // this is the value checked at the top of loadCatalog.
                AppPrefs.setTravelAgentCatalogOpenStatus(act, result, AppConfig.currentUser.uid);
                CatalogResponse catalogResponse = CommUtil.fromJson(result, CatalogResponse.class);
                // The caller never sees the response's other fields, only data.
                callback.onSuccess(catalogResponse.data);
                requester.dismissLoading();
            }

        }, true, false);
    }

    /**
     * Base callback with empty bodies, so callers override only the events they care about; T is
     * the type handed to onSuccess.
     */
    public static class CatalogCallback<T> {
        public void onSuccess(T result) {
        }

        public void onError(String errorMsg) {
        }
    }

    /**
     * Posts zone_id together with a fixed pay_by of "1". With a null or empty zoneId it returns
     * without a request, and the callback is never called. Unlike loadCatalog, it always builds a
     * fresh requester with an empty string and leaves the static field alone.
     */
    public static void loadCatalogByZone(final Activity act, String zoneId, final CatalogCallback<CatalogInfo> callback) {
        if (!TextUtils.isEmpty(zoneId)) {
            Map<String, String> map = new HashMap<>();
            map.put("zone_id", zoneId);
            map.put("pay_by", "1");
            final HttpRequester requester = new HttpRequester(act, "");
            requester.request(ApiUrls.BASE_URL + ApiUrls.CATALOG_OPEN, map, new ApiRequestHelper.ApiCallback() {
                @Override
                public void onNoNetwork() {
                    // No-network is reported here as an empty string, not a named error.
                    callback.onError("");
                    requester.dismissLoading();
                }

                @Override
                public void onBusinessError(int responseErrorCode) {
                    callback.onError(responseErrorCode +"");
                    requester.dismissLoading();
                }

                @Override
                public void onParseError(Exception parseErrorException) {
                    parseErrorException.printStackTrace();
                    callback.onError(parseErrorException.getMessage());
                    requester.dismissLoading();
                }

                @Override
                public void onServiceError(int serviceErrorCode) {
                    callback.onError(serviceErrorCode+"");
                    requester.dismissLoading();
                }

                @Override
                public void onSuccess(String result) {
                    CommUtil.logDebug("CatalogNetApi", "net result: " + result);
                    // Writes the same prefs key as loadCatalog, so a zone response replaces any
                    // saved catalog-list response for this user.
                    AppPrefs.setTravelAgentCatalogOpenStatus(act, result, AppConfig.currentUser.uid);
                    CatalogResponse catalogResponse = CommUtil.fromJson(result, CatalogResponse.class);
                    callback.onSuccess(catalogResponse.data);
                    requester.dismissLoading();
                }

            }, true, false);
        }
    }

}
