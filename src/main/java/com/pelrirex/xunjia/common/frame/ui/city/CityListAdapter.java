/*
 * Shows each city's name in a list row, using the same row layout as the index adapter but with no
 * per-type styling. It also maps a letter-bar section number to a row by scanning title rows in
 * the list on each call instead of keeping a prebuilt index. It does not implement SectionIndexer,
 * so callers invoke getPositionForSection directly.
 */
package com.pelrirex.xunjia.common.frame.ui.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
    private static final String TAG = "CitiesEditAdapter";
    private LayoutInflater inflater;
    private List<HotelCityInfo> cities;

    class ViewHolder {
        public TextView nameView;
        public LinearLayout bgLayout;
    }

    public CityListAdapter(Context context, List<HotelCityInfo> allCitiesInfo) {
        this.cities = allCitiesInfo;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row to jump to for a section of the letter bar: section 1 is the hot cities (the top),
     * 2 to 27 are A to Z, each found by its title row (NORMAL_CITY_TITLE, named by the letter); a
     * letter without cities goes to the next letter that has some, or the last row.
     */
    public int getPositionForSection(int section) {
        // An empty list returns 0 here, which also keeps the size-1 fallback below from reaching
        // -1.
        if (section <= 1 || cities.isEmpty()) {
            return 0;
        }
        // Sections above 27 are clamped: section 2 gives 'A', 27 gives 'Z', and 40 also gives 'Z'.
        char letter = (char) ('A' + Math.min(section, 27) - 2);
        for (int i = 0; i < cities.size(); i++) {
            HotelCityInfo c = cities.get(i);
            // A title row with no name falls back to its en text.
            String title = c.name != null && c.name.length() > 0 ? c.name : c.en;
            // With titles for A, C and D, asking for B matches the C title, since its first letter
            // is the first one at or after B.
            if (c.type == HotelCityInfo.NORMAL_CITY_TITLE && title != null && title.length() > 0
                    && Character.toUpperCase(title.charAt(0)) >= letter) {
                return i;
            }
        }
        // No title starts at or after the letter, so the last row is used.
        return cities.size() - 1;
    }

    public int getCount() {
        // Logs on every call, and the ListView calls this often.
        CommUtil.logDebug(TAG, "count = " + cities.size());
        return this.cities.size();

    }

    public Object getItem(int position) {
        return this.cities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled row's ViewHolder; only the name text is set, and the background and text
     * size stay as the layout defines them.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        HotelCityInfo cityInfo = cities.get(position);
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_search_city,
                    null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvCityName);
            holder.bgLayout = (LinearLayout) convertView.findViewById(R.id.llItemBg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = cityInfo.name;
        holder.nameView.setText(name);
        return convertView;
    }
}
