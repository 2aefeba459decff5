/*
 * Pairs a status string with a PersonalInfoData payload and is Serializable, so the whole profile
 * can be written in one object graph.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class PersonalInfo extends BaseModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances compatible as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 3355765739874042838L;
    public String status;
    public PersonalInfoData data;
}
