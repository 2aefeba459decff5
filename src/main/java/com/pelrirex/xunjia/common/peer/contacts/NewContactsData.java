/*
 * A serializable wrapper around the list of new-contact items, which the contacts screen reads
 * through data.list.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class NewContactsData extends BaseModel implements Serializable {
	private static final long serialVersionUID = -128023431004689905L;
	public List<NewContactsDataItem> list;
}
