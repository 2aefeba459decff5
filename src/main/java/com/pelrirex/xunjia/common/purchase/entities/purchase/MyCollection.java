/*
 * Response wrapper whose data field holds a CollectionListData page.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

/**
 * My collection
 */
public class MyCollection extends CustomDataModel {

    public CollectionListData data;

}
