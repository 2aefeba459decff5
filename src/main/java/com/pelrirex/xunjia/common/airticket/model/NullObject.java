package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * Declares no fields and no serialVersionUID, so an instance carries only what BaseModel holds.
 */
public class NullObject extends BaseModel implements Serializable{
    /** Sent as JSON ({}) where it is a request value. */
    @Override
    public String toString() { return toJson(); }
}
