/*
 * Product category pairing a numeric id with its display name.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 产品信息
 */
public class Categorie extends BaseModel {

    public int categories_id;
    public String categories_name;

}
