/*
 * JSON reply model holding a status string and a data payload: a user id plus the list of group
 * ids tied to that user, with both levels Serializable.
 */
package com.pelrirex.xunjia.common.peer_new.model;

import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

import java.io.Serializable;
import java.util.List;

public class ChangeGroupResponse extends JsonModel  implements Serializable {
    public String status;
    public GroupInfo data;

    public class GroupInfo extends JsonModel  implements Serializable {
        public String fuid; //用户id
        public List<String> gids;//分组id
    }
}
