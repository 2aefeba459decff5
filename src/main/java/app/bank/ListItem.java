/*
 * One row in a RecordAdapter list: a selection flag plus an arbitrary tag object.
 */
package app.bank;

/**
 * 列表项
 */
public class ListItem {
    public boolean selected = false;
    public Object tag = null;
}
