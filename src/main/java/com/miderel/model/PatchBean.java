/*
 * Describes a patch in JSON: a status string plus a data object whose app_v and patch_v
 * PatchUpdater compares, and whose base_url and patch_name it joins into the download URL.
 */
package com.miderel.model;

import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

import java.io.Serializable;

public class PatchBean extends JsonModel implements Serializable {

    public String status;
    public PatchDataBean data;

    public class PatchDataBean extends JsonModel implements Serializable{
        public String app_v;
        public String patch_v;
        public String base_url;
        public String patch_name;
    }
}
