/*
 * Model for one area option, holding a number, a name and whether it is currently selected.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class Area extends BaseModel {
    public String number;
    public String name;
    public boolean isSelected;
}
