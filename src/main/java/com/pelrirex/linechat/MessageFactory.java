/*
 * Builds ResponseEvent objects that carry a given status.
 */
package com.pelrirex.linechat;

import com.pelrirex.linechat.c.ResponseEvent;

/**
 * 创建消息的工厂类
 */
public final class MessageFactory {

    /**
     * 创建一个状态消息
     */
    public static ResponseEvent createStatusMessage(int status) {
        // Only the status varies; the other three constructor arguments are fixed.
        return new ResponseEvent(-4096, 0L, status, true);
     }

}
