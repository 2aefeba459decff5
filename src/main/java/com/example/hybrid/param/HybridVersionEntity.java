/*
 * Lists the offline web apps: an errcode, plus one DataBean per channel with its version and the
 * zip's src address. The version is a plain string, so comparing versions is left to the caller.
 * The data field stays null until it is set.
 */
package com.example.hybrid.param;

import java.util.List;

/**
 * Versions of the offline web apps: per channel, its version and the zip's address.
 */
public class HybridVersionEntity {
    private int errcode;
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String channel;
        private String version;
        private String src;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }
    }
}
