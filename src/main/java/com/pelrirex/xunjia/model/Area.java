/*
 * Region entry with a number, a name and a selection flag.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 地区信息
 */
public class Area extends BaseModel {

    public String number;
    public String name;
    public boolean isSelected;
}
