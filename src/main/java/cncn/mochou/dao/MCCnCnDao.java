package cncn.mochou.dao;

import android.util.Base64;

import cncn.mochou.manage.MCTokenManager;
import cncn.mochou.manage.model.MCTokenInfo;

import com.pelrirex.network.dao.MCRetrofitDao;
import com.pelrirex.network.dao.RetrofitDao;
import com.pelrirex.network.utils.NetWorkConfig;

import okhttp3.Request;

/**
 * Holds one MCApiService on the merchant server of the signed-in member; requests carry the MC
 * access token, or the app's id and secret before there is one.
 */
public class MCCnCnDao {
    private static volatile MCApiService instance;

    public static MCApiService getApiService() {
        if (instance == null) {
            synchronized (MCCnCnDao.class) {
                if (instance == null) {
                    instance = MCRetrofitDao.buildRetrofit(new RetrofitDao.IBuildPublicParams() {
                        @Override
                        public Request.Builder builderPubHeader(Request.Builder builder) {
                            return builderHeader(builder);
                        }
                    }).create(MCApiService.class);
                }
            }
        }
        return instance;
    }

    /**
     * Forgets the service, so the next call is built for the current MC config.
     */
    public static void clear() {
        synchronized (MCCnCnDao.class) {
            instance = null;
        }
    }

    private static Request.Builder builderHeader(Request.Builder builder) {
        MCTokenInfo tokenInfo = MCTokenManager.getInstance().getTokenInfo();
        if (tokenInfo != null && tokenInfo.access_token != null) {
            builder.addHeader("Authorization", "Bearer " + tokenInfo.access_token);
        } else {
            String token = NetWorkConfig.getMcConfig().APP_ID + ":" + NetWorkConfig.getMcConfig().APP_SECRET;
            builder.addHeader("Authorization", "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP));
        }
        return builder;
    }
}
