/*
 * Abstract BaseAdapter for lists of ListItem rows. Beyond the standard count, item and view
 * methods, subclasses supply positional access, removal, addition, a membership test, and a reload
 * of their data.
 */
package app.bank;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器抽象类
 */
public abstract class RecordAdapter extends BaseAdapter {

    @Override
    public abstract int getCount();

    @Override
    public abstract long getItemId(int position);

    @Override
    public abstract Object getItem(int position);

    public abstract ListItem getItemAt(int position);

    public abstract void removeAt(int position);

    public abstract void addItem(ListItem item);

    public abstract boolean containsItem(ListItem item);

    public abstract void reload();

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
