package com.pelrirex.xunjia.lyt.mcjpush;

import cncn.mochou.MCBaseInfo;

/**
 * A merchant push: the page it points at (target: order_detail, unused_coupon, commission, ...)
 * and its value (e.g. the order id). Posted on the EventBus so that the message lists reload.
 */
public class MCJPushInfo extends MCBaseInfo {

    private String target;
    private String value;

    public MCJPushInfo(String target, String value) {
        this.target = target;
        this.value = value;
    }

    public String getTarget() {
        return target;
    }

    public String getValue() {
        return value;
    }
}
