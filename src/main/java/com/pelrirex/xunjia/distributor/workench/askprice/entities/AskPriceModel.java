/*
 * Holds an AskPriceData object under a public field; the getter and setter read and write that
 * same field directly.
 */
package com.pelrirex.xunjia.distributor.workench.askprice.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceData;

public class AskPriceModel extends CustomDataModel {
    public AskPriceData data;

    public AskPriceData getData() {
        return data;
    }

    public void setData(AskPriceData data) {
        this.data = data;
    }
}
