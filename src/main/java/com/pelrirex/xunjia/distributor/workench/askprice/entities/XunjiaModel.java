/*
 * Wraps a XunjiaModelData payload in the public field data.
 */
package com.pelrirex.xunjia.distributor.workench.askprice.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class XunjiaModel extends CustomDataModel {
    public XunjiaModelData data;
}
