/*
 * Shows a list of CityInfo rows in a ListView and lets a fast-scroll index jump through it. The
 * constructor scans the list once in initSections and maps each section key ("#", "@" or a letter)
 * to the first row it covers. getSections, getPositionForSection and getSectionForPosition then
 * read that map and the sorted key array. Rows of type 2 or 3 are drawn as headers and cannot be
 * clicked; rows of type 0 and 1 are normal, clickable rows.
 */
package com.pelrirex.xunjia.ui.city;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelrirex.api.manager.model.CityInfo;
import com.pelrirex.xunjia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CityAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Maps each section key to the position of the first row it covers; a letter with no rows of
     * its own maps to the first row of the next key that exists.
     */
    private HashMap<String, Integer> mAlphaIndexer = new HashMap<>();
    /**
     * Holds the mAlphaIndexer keys in String order, so "#" and "@" sort ahead of "A".
     */
    private String[] mSections;
    private List<CityInfo> mCityList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public CityAdapter(Context context, List<CityInfo> mCityList) {
        this.mContext = context;
        this.mCityList = mCityList;
        // Sections are computed only here, so rows added to the list later are not indexed.
        initSections(mCityList);
    }

    /**
     * Keys each type 0 or 3 row by the upper-cased first character of en. Characters outside A–Z
     * become "#", and the hot-cities row becomes "@". A key that is already present keeps its
     * first position.
     */
    private void initSections(List<CityInfo> cityInfos) {
        String hotCitiesString = mContext.getString(R.string.hot_cities);
        int size = getCount();
        char uppercase = 'A';
        for (int i = 0; i < size; i++) {
            CityInfo cityInfo = (CityInfo) getItem(i);
            // Type 1 and type 2 rows are skipped, so they never start a section and only sit under
            // the section before them.
            if (cityInfo.type != 3 && cityInfo.type != 0) {
                continue;
            }
            String currentStr = (cityInfo.en).substring(0, 1).toUpperCase();
            if (currentStr.charAt(0) > 'Z' || currentStr.charAt(0) < 'A') {
                currentStr = "#";
            }
            if (cityInfo.name.equals(hotCitiesString)) {
                currentStr = "@";
            }
            if (!mAlphaIndexer.containsKey(currentStr)) {
                // letters skipped since the previous section point at the same position
                int element = currentStr.charAt(0) - uppercase;
                // Example: if B starts at row 9 and the next new key is D at row 14, element is
                // 'D' - 'B' = 2. C is then put at 14 along with D, so choosing C on the index
                // lands on the D rows.
                if (element > 1) {
                    for (int j = 1; j < element; j++) {
                        mAlphaIndexer.put(((char) (uppercase + j)) + "", i);
                    }
                }
                mAlphaIndexer.put(currentStr, i);
            }
            // "#" and "@" both reset the previous letter to '@', one below 'A', so a following A
            // gives element 1 and fills nothing.
            uppercase = currentStr.charAt(0) < 'A' ? '@' : currentStr.charAt(0);
        }
        Set<String> sectionLetters = mAlphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<>();
        for (String s : sectionLetters) {
            sectionList.add(s);
        }
        Collections.sort(sectionList);
        mSections = new String[sectionList.size()];
        sectionList.toArray(mSections);
    }

    @Override
    public int getCount() {
        return mCityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityInfo cityInfo = (CityInfo) getItem(position);
        ViewHolder viewHolder;
        // Inflated rows are tagged with their ViewHolder, so recycled views skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_city, null);
            viewHolder = new ViewHolder();
            viewHolder.tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
            viewHolder.llItemBg = (LinearLayout) convertView.findViewById(R.id.llItemBg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvCityName.setText(cityInfo.name);
        // Types 2 and 3 are header rows and get the section background and text size. The size is
        // set in pixels to match the pixel value getDimension returns.
        if (cityInfo.type == 2 || cityInfo.type == 3) {
            viewHolder.llItemBg.setBackgroundResource(R.color.sort_city_bg);
            viewHolder.tvCityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_sort));
        } else {
            viewHolder.llItemBg.setBackgroundResource(R.drawable.item_click);
            viewHolder.tvCityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_normal));
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is 1-based here: 1..length map to mSections[0..length-1], and 0, negatives
        // or anything past the end fall back to the first section. With 5 sections, 3 returns the
        // row for mSections[2] and 6 returns the row for mSections[0].
        if (sectionIndex <= 0 || sectionIndex >= mSections.length + 1) {
            sectionIndex = 0;
        } else {
            sectionIndex = sectionIndex - 1;
        }
        return mAlphaIndexer.get(mSections[sectionIndex]);
    }

    @Override
    public int getSectionForPosition(int position) {
        int i = 0;
        int prior = 0;
        int size = mSections.length;
        // Walks i from 0 to length, stopping at the first i whose section starts after position,
        // and returns the last i before it. The result is therefore on the same 1-based scale that
        // getPositionForSection takes.
        while (i <= size) {
            if (getPositionForSection(i) > position) {
                return prior;
            }
            prior = i;
            i++;
        }
        return prior;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only types 0 and 1 respond to clicks, so the header rows of types 2 and 3 cannot be
        // chosen.
        return (mCityList.get(position).type == 0 || mCityList.get(position).type == 1) ? true : false;
    }

    class ViewHolder {
        TextView tvCityName;
        LinearLayout llItemBg;
    }

}
