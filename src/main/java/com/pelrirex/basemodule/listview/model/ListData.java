package com.pelrirex.basemodule.listview.model;

import java.util.List;

/**
 * One page of a list: its rows, the next page number (0 when the server gives none) and the
 * total count.
 */
public class ListData<T> {
    public List<T> list;
    public int next_page;
    public int total;
}
