package com.pos.utils;

/** Shared model types of the POS lists. */
public class Models {

    /** An item listed and sorted by its name. */
    public interface NamedItem {
        String getName();
    }
}
