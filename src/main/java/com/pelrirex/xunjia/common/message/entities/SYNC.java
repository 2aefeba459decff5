package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * The synchronisation part of the "last message" answer, kept by the contacts store.
 */
public class SYNC extends BaseModel {
}
