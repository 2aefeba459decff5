package com.pelrirex.xunjia.data;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/** The older screens' (v1) base of the data part of an answer: the program's BaseModel. */
public class BaseData extends BaseModel {
}
