package com.pelrirex.basemodule.model;

/**
 * Posted when the camera/storage permissions were granted: the type and content given to
 * checkCameraPermissions.
 */
public class PermissionInfo {
    private int type;
    private String content;

    public PermissionInfo(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
