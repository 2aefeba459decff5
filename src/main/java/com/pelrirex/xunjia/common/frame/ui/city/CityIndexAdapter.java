/*
 * Backs a city ListView with name rows and an alphabetical fast-scroll index. The constructor
 * builds the index once from the list it is given, mapping each first letter of the en field to
 * the first row carrying it. getSections exposes the sorted keys, and getPositionForSection and
 * getSectionForPosition convert between 1-based section numbers and rows using that map. Rows of
 * type 2 or 3 are drawn as headers and, with any type other than 0 or 1, cannot be clicked.
 */
package com.pelrirex.xunjia.common.frame.ui.city;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CityIndexAdapter extends BaseAdapter implements SectionIndexer {
    private static final String TAG = "CitiesEditAdapter";
    private List<HotelCityInfo> cities;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Maps a section key ('#', '@' or a capital letter) to the first row for it; written only by
     * buildSectionIndex.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    /**
     * Keys of sectionPositions in sorted order; the section numbers used by this class are 1-based
     * indexes into it.
     */
    private String[] sectionLetters;

    class ViewHolder {
        public TextView nameView;
        public LinearLayout bgLayout;
    }

    public CityIndexAdapter(Context context, List<HotelCityInfo> allCitiesInfo) {
        this.context = context;
        this.cities = allCitiesInfo;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildSectionIndex(cities);
    }

    public int getCount() {
        return this.cities.size();
    }

    public Object getItem(int position) {
        return this.cities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the ViewHolder tagged on a recycled convertView, so findViewById runs only when a row
     * is first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        HotelCityInfo cityInfo = cities.get(position);

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_search_city,
                    null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tvCityName);
            holder.bgLayout = (LinearLayout) convertView
                    .findViewById(R.id.llItemBg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = cityInfo.name;
        CommUtil.logDebug("CitiesEditAdapter", " Name =" + name);
        holder.nameView.setText(name);

        // Types 2 and 3 get the sort background and the sort text size; every other type gets the
        // clickable item background and normal size, which also resets recycled header rows.
        if (cityInfo.type == 2 || cityInfo.type == 3) {
            holder.bgLayout.setBackgroundResource(R.color.sort_city_bg);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
                    R.dimen.text_size_sort));
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.item_click);
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
                    R.dimen.text_size_normal));
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        CommUtil.logDebug(TAG, "section  = " + section);

        // Out-of-range sections fall back to section 1: with letters {"@","A","B"}, section 2
        // gives the row for "A", and sections 0 or 7 give the row for "@".
        if (section <= 0 || section >= sectionLetters.length + 1)
            section = 1;

        String letter = sectionLetters[section - 1];
        // Each letter came from the map's own keys, so the lookup always finds a value to unbox.
        return sectionPositions.get(letter);
    }

    @Override
    public int getSectionForPosition(int position) {
        CommUtil.logDebug(TAG,
                ">>>>>>>>>>>>>" + sectionLetters.length + ">>>"
                        + sectionLetters[0]);

        // E.g. sections @→0, A→5, B→9 and position 6: i=0 and 1 give 0, i=2 gives 5, i=3 gives 9 >
        // 6, so 2 (the "A" section) is returned.
        int prev = 0;
        // The loop runs to len inclusive and i=0 is clamped to section 1, so the result is the
        // last section whose first row is at or before the position.
        for (int i = 0, len = sectionLetters.length; i <= len; i++) {
            if (getPositionForSection(i) > position) {
                return prev;
            }
            prev = i;
        }

        return prev;
    }

    @Override
    public Object[] getSections() {
        CommUtil.logDebug(TAG,
                ">>>>>>>>>>>>>" + sectionLetters.length + ">>>"
                        + sectionLetters[0]);

        return sectionLetters;
    }

    private void buildSectionIndex(List<HotelCityInfo> cities) {
        String firstChar = "";
        char lastChar = 'A';
        String hotCities = this.context.getResources().getString(
                R.string.hot_cities);
        for (int i = 0, len = cities.size(); i < len; i++) {
            HotelCityInfo city = cities.get(i);
            // Only types 3 and 0 add index entries; the key is the upper-cased first letter of en,
            // '#' for anything outside A-Z, and '@' for the row named by the hot cities string.
            if (city.type == 3 || city.type == 0) {
                firstChar = city.en.substring(0, 1).toUpperCase();
                CommUtil.logDebug(TAG, "firstChar = " + firstChar);
                if (firstChar.charAt(0) > 'Z' || firstChar.charAt(0) < 'A') {
                    firstChar = "#";
                }
                if (city.name.equals(hotCities)) {
                    firstChar = "@";
                }
                if (!sectionPositions.containsKey(firstChar)) {

                    // E.g. lastChar 'A' and a first 'D' at row 10: distance 3, so B and C map to
                    // 10, then D does; '#' and '@' give a negative distance and fill nothing.
                    int distance = firstChar.charAt(0) - lastChar;
                    CommUtil.logDebug(TAG, "distance = " + distance);
                    // letters skipped since the previous section point to this position
                    if (distance > 1) {
                        for (int j = 1; j < distance; j++) {
                            CommUtil.logDebug(TAG,
                                    j + "  = " + (char) (lastChar + j));
                            sectionPositions.put("" + (char) (lastChar + j), i);
                            CommUtil.logDebug(TAG, "firstchar = "
                                    + (char) (lastChar + j) + " position = " + i);
                        }
                    }

                    sectionPositions.put(firstChar, i);
                    CommUtil.logDebug(TAG, "firstchar = " + firstChar
                            + " position = " + i);
                }
                // '#' and '@' set lastChar to '@', one below 'A', so a following 'C' fills A and B
                // as well.
                lastChar = firstChar.charAt(0) < 'A' ? '@' : firstChar.charAt(0);

            }
        }

        Iterator<String> iterator = sectionPositions.keySet().iterator();
        List<String> keyList = new ArrayList<String>();
        while (iterator.hasNext()) {
            keyList.add(iterator.next());
        }
        // String order puts '#' (35) and '@' (64) ahead of 'A' to 'Z'.
        Collections.sort(keyList);
        sectionLetters = new String[keyList.size()];
        keyList.toArray(sectionLetters);

        CommUtil.logDebug(TAG, "key size= " + keyList.size());

    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only types 0 and 1 can be clicked; header types 2 and 3 and any other type cannot.
        return cities.get(position).type == 0
                || cities.get(position).type == 1;
    }
}
