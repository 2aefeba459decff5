/*
 * Sorts raw text frames from the chat socket. Frames carrying a `type` field are only logged, and
 * frames carrying a `cmd_id` are passed with their full text to `PacketDispatcher` under the
 * application context. Frames with neither field, empty frames, and text that is not a JSON object
 * are dropped, and a parse error is only logged.
 */
package com.pelrirex.linechat.service;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.linechat.packet.PacketDispatcher;
import com.pelrirex.linechat.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseManager {


    private static volatile ResponseManager instance;

    public static ResponseManager getInstance() {
        if (instance == null) {
            synchronized (ResponseManager.class) {
                if (instance == null) {
                    instance = new ResponseManager();
                }
            }
        }
        return instance;
    }

    private Logger mLog = new Logger(LineChatService.class);


    /**
     * 数据解析
     *
     * @param data 收到的数据
     */
    public void parseData(Context context, String data) {
        try {
            // An empty or null frame is skipped without logging.
            if (!TextUtils.isEmpty(data)) {

                JSONObject json = new JSONObject(data);

                // `type` is checked before `cmd_id`, so a frame with both is only logged and never
                // dispatched. Any type other than "ping" gets the "type is empty" log line.
                if (json.has("type")) {
                    String type = json.getString("type");
                    if (!TextUtils.isEmpty(type) && "ping".equals(type)) {
                        mLog.d(json.toString());
                    } else {
                        mLog.d("返回的Type类型为空!");
                    }
                } else if (json.has("cmd_id")) {
                    // 正常请求反馈的数据
                    int cmdId = json.getInt("cmd_id");
                    // The dispatcher gets the original text, not the parsed object, so it parses
                    // the frame again on its own. A `cmd_id` that cannot be read as an int throws
                    // a `JSONException`, which is only logged.
                    PacketDispatcher.dispatcher(context.getApplicationContext(), cmdId, data);
                }
            }
        } catch (JSONException e) {
            mLog.e("数据解析异常：" + e);
        }
    }

}
