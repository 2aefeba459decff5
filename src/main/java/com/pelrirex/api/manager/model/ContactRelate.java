/*
 * A timestamped list of contact relation items, each with a contact name plus short-keyed id,
 * name, relation and phone fields.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

public class ContactRelate  extends BaseInfo{

    public List<CRItem> list;
    // time
    public String t;

    public static class CRItem extends BaseInfo{
        // uid
        public String u;
        public String contactName;
        // name
        public String n;
        // relation
        public int r;
        // phone
        public String p;
    }
}
