/*
 * JSON reply model whose data carries the id of one group; AddGroupActivity reads data.gid after
 * creating a group.
 */
package com.pelrirex.xunjia.common.peer_new.model;

import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

public class GroupInfor extends JsonModel {
    public String status;
    public GroupBean data;

    public class GroupBean extends JsonModel {
        public String gid; //分组id
    }
}
