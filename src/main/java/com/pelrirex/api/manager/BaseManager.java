/*
 * Builds the encrypted request parameter shared by managers that extend this class. It adds the
 * device id, a seconds timestamp and, when a user is logged in, the user id and a signed token to
 * a JSON object, then DES-encrypts its text.
 */
package com.pelrirex.api.manager;

import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.utils.DES;
import com.pelrirex.api.utils.MD5Tool;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseManager {

    private static final String TAG = "BaseManager";

    /**
     * Changes the JSON object passed in. On any exception it logs it and returns an empty string.
     */
    public String formatQuestParam(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }

        String result = "";

        try {
            String uuid = AppContext.DEVICE_ID;
            json.put("uuid", uuid);

            // Keeps the first ten digits of the millisecond clock, which are the seconds while
            // that count has 13 digits: 1712345678901 becomes 1712345678.
            long time = Long.parseLong(String.valueOf(new Date().getTime()).substring(0, 10));
            json.put("time", time);

            User user = UserManager.getInstance().getUser();
            if (user != null) {
                json.put("tuid", user.uid);

                // The signature is the MD5 of the stored token, time, device id and uid joined in
                // that order, so it must use the same time value written above.
                String tmp = user.token + time + uuid + user.uid;
                String token = MD5Tool.MD5(tmp);
                json.put("token", token);
            }

            String param = json.toString().trim();
            result = DES.encryptDES(param);
        } catch (JSONException ex) {
            NetWorkLog.e(TAG, "formatQuestParam(" + ex + ")");
        } catch (Exception ex) {
            NetWorkLog.e(TAG, "formatQuestParam(" + ex + ")");
        }
        return result;
    }

}
