/*
 * Serializable payload wrapping a single list of NewContactsDataItem entries.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class NewContactsData extends BaseModel implements Serializable {


    private static final long serialVersionUID = -128023431004689905L;
    /**
     * list
     */
    public List<NewContactsDataItem> list;

}
