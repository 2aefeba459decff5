package com.example.hybrid.param;

import org.greenrobot.eventbus.EventBus;

/**
 * Immutable event built from Builder and delivered through EventBus; it has no public constructor.
 */
public class HybridUpperBuilder {
    //动作类型
    private int actionType;
    private String url;
    //一级页面索引
    private int activityIndex;
    //传递的参数
    private String parameter;
    /**
     * Fields the Builder never set keep Java defaults: 0 for the ints, null for the references.
     */
    private int payType;
    private String payInfo;
    //对象
    private Object objects;

    /**
     * Copies each Builder field, so Builder calls made after build() do not change an event
     * already posted. The objects reference itself is shared.
     */
    private HybridUpperBuilder(Builder builder) {
        actionType = builder.actionType;
        url = builder.url;
        activityIndex = builder.activityIndex;
        parameter = builder.parameter;
        payType = builder.payType;
        payInfo = builder.payInfo;
        objects = builder.objects;
    }

    public int getActionType() {
        return actionType;
    }

    public String getUrl() {
        return url;
    }

    public int getActivityIndex() {
        return activityIndex;
    }

    public String getParameter() {
        return parameter;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public Object getObjects() {
        return objects;
    }

    public static class Builder {
        private int actionType;
        private String url;
        private int activityIndex;
        private String parameter;
        private int payType;
        private String payInfo;
        private Object objects;

        public Builder actionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder activityIndex(int activityIndex) {
            this.activityIndex = activityIndex;
            return this;
        }

        public Builder parameter(String parameter) {
            this.parameter = parameter;
            return this;
        }

        public Builder payType(int payType) {
            this.payType = payType;
            return this;

        }

        public Builder payInfo(String payInfo) {
            this.payInfo = payInfo;
            return this;
        }

        public Builder objects(Object objects) {
            this.objects = objects;
            return this;
        }

        // 构建后通过 EventBus 发送
        public HybridUpperBuilder build() {
            // Posted on the default EventBus (WebControllerUtil handles it by action type); the
            // posted object is also returned.
            HybridUpperBuilder builder = new HybridUpperBuilder(this);
            EventBus.getDefault().post(builder);
            return builder;
        }

    }
}
