package com.pelrirex.xunjia.common.frame.customviews.calendar;

import com.pelrirex.xunjia.supplier.mine.entities.LineInfo;
import com.pelrirex.xunjia.supplier.mine.entities.SupLineInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One day cell of the calendar pickers. As in MonthCellDescriptor, the "selectable" flag marks a
 * day outside the allowed range (it cannot be picked) and the "today" flag the picked day.
 */
public class CalendarDay extends MonthCellDescriptor {

    private boolean selected;
    private boolean noPrice;
    private SupLineInfo lineInfo;

    public CalendarDay(Date date, boolean isCurrentMonth, boolean isOutOfRange, boolean isChecked, SupLineInfo lineInfo) {
        super(date, isCurrentMonth, isOutOfRange, isChecked, lineInfo);
        this.selected = isChecked;
        this.lineInfo = lineInfo;
    }

    public boolean isOutOfRange() {
        return isSelectable();
    }

    /**
     * The picked day is drawn like "today".
     */
    @Override
    public boolean isToday() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public SupLineInfo getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(SupLineInfo lineInfo) {
        this.lineInfo = lineInfo;
    }

    /**
     * A day the server lists without any price.
     */
    public void setNoPrice(boolean noPrice) {
        this.noPrice = noPrice;
    }

    /**
     * The day's prices as sent to the server: {"date":"yyyy-MM-dd","list":[{p_type_id, inventory,
     * p_settlement, p_market, p_room}, ...]}.
     */
    public String getPriceData() {
        JSONObject data = new JSONObject();
        try {
            data.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(getDate()));
            JSONArray list = new JSONArray();
            if (lineInfo != null && lineInfo.getmList() != null) {
                for (LineInfo line : lineInfo.getmList()) {
                    list.put(line.upload());
                }
            }
            data.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
