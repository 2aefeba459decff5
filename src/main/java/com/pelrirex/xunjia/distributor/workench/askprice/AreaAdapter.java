/*
 * Backs a list of checkable areas, one row per area, showing its name and a checkbox bound to its
 * isSelected flag. getView inflates or reuses a row, bindView writes the name, position and
 * checked state with the listener detached, then a new listener is attached so rebinding does not
 * report changes. A user toggle reaches setItemSelected, which updates the shared list and may
 * post a message to the handler. selectAll changes every area except number "99" and redraws.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.CheckItemHolder;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * The adapter owns this list; getAreas hands out the same list, so edits through it change
     * what the rows show.
     */
    private List<Area> areas = new ArrayList<Area>();
    private Handler handler = null;

    public AreaAdapter(Context context, List<Area> areas, Handler handler) {
        CommUtil.logDebug("AreaAdapter", "AreaAdapter");
        // Elements are copied as references, so the Area objects are shared with the caller while
        // later changes to the caller's list are not seen.
        this.areas.clear();
        this.areas.addAll(areas);
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.handler = handler;
    }

    /**
     * 自定义checkbox状态改变监听器
     *
     */
    private class AreaCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CommUtil.logDebug("AreaAdapter", "oncheckedChange");
            // A checkbox without a holder tag is ignored; the holder's stored position picks the
            // area.
            CheckItemHolder tag = (CheckItemHolder) buttonView.getTag();
            if (tag == null) {
                CommUtil.logDebug("AreaAdapter", "return");
                return;
            }
            setItemSelected(tag.position, isChecked);
        }

    }

    public List<Area> getAreas() {
        return areas;
    }

    @Override
    public int getCount() {
        return areas == null ? 0 : areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas == null ? 0 : areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dlg_xunji_area_item, null);
            holder = new CheckItemHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvChoiceName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbCheckStatus);
            convertView.setTag(holder);
            holder.attachTag();
        } else {
            holder = (CheckItemHolder) convertView.getTag();
        }

        Area area = areas.get(position);
        bindView(area, holder, position);
        // Binding must come before attaching the listener, otherwise setChecked on a reused row
        // would fire for the wrong area.
        setCheckListener(area, holder);
        return convertView;
    }

    private void setCheckListener(final Area area, final CheckItemHolder holder) {
        holder.checkBox.setOnCheckedChangeListener(new AreaCheckedListener());
    }

    /**
     * The listener is detached before setChecked, so binding a recycled view reports no change;
     * setCheckListener attaches it again afterwards.
     */
    private void bindView(final Area area, final CheckItemHolder holder, final int position) {
        holder.nameView.setText(area.name);
        // Storing the position lets the listener find the area even after the row view is
        // recycled.
        holder.position = position;
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(areas.get(position).isSelected);
    }

    /**
     * 全选或全不选
     */
    public void setAllSelected(boolean isSelected) { selectAll(isSelected); }

    public void selectAll(boolean isSelected) {
        for (Area area : areas) {
            // The area numbered "99" keeps its current state through a select all or select none.
            if (!area.number.equals("99")) {
                area.isSelected = isSelected;
                CommUtil.logDebug("AreaAdapter", "setSelectAll " + "name  =  " + area.name + " num = " + area.number + " is selected = " + area.isSelected);
            }

        }
        // The redraw rebinds rows with listeners detached, so a bulk change sends no handler
        // messages.
        notifyDataSetChanged();
    }

    /**
     * 设置item的选中状态
     */
    private void setItemSelected(final int position, final boolean isSelected) {
        // A bad position or a failing handler call is logged and swallowed, not thrown.
        try {

            areas.get(position).isSelected = isSelected;
            sendSelectionMessage(areas.get(position).number, isSelected);

            CommUtil.logDebug("AreaAdapter", "name  =  " + areas.get(position).name + " num = " + areas.get(position).number + " is selected = " + areas.get(position).isSelected);
        } catch (Exception ex) {

            // 出错时记录日志
            CommUtil.logDebug("AreaAdapter", "setItemSelected failed at " + position + ": " + ex);
        }
    }

    private void sendSelectionMessage(String num, boolean isSelected) {
        // Only deselection sends anything: unchecking area "5" posts what 3, while unchecking "99"
        // or "101", or checking any area, posts nothing.
        if (!isSelected && (!num.equals("99") && !num.equals("101"))) {
            Message msg2 = new Message();
            // The flag is always false here, since only deselection reaches this line.
            msg2.obj = isSelected;
            msg2.what = 3;
            handler.sendMessage(msg2);
        }
    }
}
