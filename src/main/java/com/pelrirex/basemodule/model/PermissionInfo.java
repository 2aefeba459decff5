package com.pelrirex.basemodule.model;

/**
 * Posted when the camera/storage permissions were granted: the type and result given to
 * checkCameraPermissions.
 */
public class PermissionInfo {
    public int type;
    public String result;

    public PermissionInfo(int type, String result) {
        this.type = type;
        this.result = result;
    }
}
