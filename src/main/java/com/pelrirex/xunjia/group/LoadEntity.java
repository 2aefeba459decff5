/*
 * Maps integer result codes to LoadResource display entries; put returns this so calls can chain,
 * and getMessage gives null for any unmapped code.
 */
package com.pelrirex.xunjia.group;

import java.util.HashMap;

public class LoadEntity {
    public HashMap<Integer, LoadResource> codeEntity;

    public LoadEntity() {
        codeEntity = new HashMap<Integer, LoadResource>();
    }

    public LoadEntity put(int key, LoadResource resource) {
        codeEntity.put(key, resource);
        return this;
    }

    public LoadResource getMessage(int code) {
        return codeEntity.get(Integer.valueOf(code));
    }
}
