/*
 * JSON reply model pairing a status string with a list of GroupItem entries; it is Serializable,
 * so it can be put in an Intent or Bundle.
 */
package com.pelrirex.xunjia.common.peer_new.model;

import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

import java.io.Serializable;
import java.util.List;

public class GroupResponse extends JsonModel  implements Serializable{

    public String status;
    public List<GroupItem> data;
}
