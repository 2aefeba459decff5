/*
 * A page of favourites: the total count and the Collection entries returned.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class CollectionListData extends BaseModel {

    public int total;

    public List<Collection> list;

}
