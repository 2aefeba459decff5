/*
 * Contact search form with two modes, chosen by the TYPE_SEARCH extra. Normal mode shows only a
 * keyword field; the other mode also shows zone, business-type and position rows. Each row opens a
 * picker for a result, and onActivityResult tells the replies apart by resultCode, storing the
 * zone id in zoneCode and the chosen names in the text views. The search button bundles the
 * keyword, zone code and, in high mode, the business type and position text, then opens
 * PeerSearchResultActivity.
 */
package com.pelrirex.xunjia.ui.peer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.api.manager.model.CityInfo;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.city.CitySearchActivity;
import com.pelrirex.xunjia.ui.peer.type.TypeSearch;
import com.pelrirex.xunjia.ui.selector.SelectorActivity;
import com.pelrirex.xunjia.ui.selector.TypeSelector;
import com.pelrirex.xunjia.util.LaunchUtil;
import cncn.mochou.widget.WithClearEditText;

import rx.functions.Action1;

public class PeerHighSearchActivity extends BaseTitleBarActivity  {
    /**
     * Set in getExtra and compared by identity against TYPE_NOMAL and TYPE_HIGH in init,
     * initTitleBar and the search click.
     */
    private TypeSearch mTypeSearch;
    private TextView tvZoneName;
    private TextView tvSearchBusiType;
    private TextView tvSearchPosition;
    /**
     * Zone id of the last city picked. It stays 0 until a city reply arrives, and whatever it
     * holds is always sent as ZONE_CODE.
     */
    private int zoneCode;
    private WithClearEditText etSearchKey;

    @Override
    public void init() {
        etSearchKey = (WithClearEditText) findView(R.id.etSearchKey);
        // In normal mode the advanced rows are hidden and their three TextViews are never looked
        // up, so those fields remain null.
        if (TypeSearch.TYPE_NOMAL == mTypeSearch) {
            findView(R.id.llHigh).setVisibility(View.GONE);
        } else {
            findView(R.id.llHigh).setVisibility(View.VISIBLE);
            tvZoneName = (TextView) findView(R.id.tvZoneName);
            tvSearchBusiType = (TextView) findView(R.id.tvSearchBusiType);
            tvSearchPosition = (TextView) findView(R.id.tvSearchPosition);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_search_contacts_new;
    }

    @Override
    public void getExtra() {
        mTypeSearch = (TypeSearch) getIntent().getSerializableExtra("TYPE_SEARCH");
    }

    @Override
    public void setListener() {
        ClickView(findView(R.id.llZoneName)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Opens city search with request code 0x000001; the chosen city comes back through
                // onActivityResult.
                LaunchUtil.launchActivity(PeerHighSearchActivity.this, CitySearchActivity.class, null, 0x000001);
            }
        });

        ClickView(findView(R.id.llSearchBusiType)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                // All three pickers use request code 0x000001, so onActivityResult can only
                // distinguish their replies by resultCode. Here the reply is expected to use
                // YEWU_TYPE's code.
                bundle.putSerializable("TYPE_SELECTOR", TypeSelector.YEWU_TYPE);
                LaunchUtil.launchActivity(PeerHighSearchActivity.this, SelectorActivity.class, bundle, 0x000001);
            }
        });

        ClickView(findView(R.id.llSearchPosition)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("TYPE_SELECTOR", TypeSelector.ZHIWEI_TYPE);
                LaunchUtil.launchActivity(PeerHighSearchActivity.this, SelectorActivity.class, bundle, 0x000001);
            }
        });

        ClickView(findView(R.id.btnSearchContacts)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Bundle bundle = new Bundle();
                // Keyword is trimmed; an empty field still sends an empty string rather than
                // omitting the key.
                bundle.putString("SEARCH_KEY", etSearchKey.getText().toString().trim());
                bundle.putInt("ZONE_CODE", zoneCode);
                // Business type and position are added only in high mode, the only mode in which
                // those TextViews were found in init. In normal mode the bundle holds just
                // SEARCH_KEY and ZONE_CODE.
                if (TypeSearch.TYPE_HIGH == mTypeSearch) {
                    bundle.putString("SEARCH_BUSI_TYPE", tvSearchBusiType.getText().toString().trim());
                    bundle.putString("SEARCH_POSITION",tvSearchPosition.getText().toString().trim());
                }
                // Launched without a request code, so no result from the results screen is handled
                // here.
                LaunchUtil.launchActivity(PeerHighSearchActivity.this, PeerSearchResultActivity.class, bundle);
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar baseTitleBar) {
        if (TypeSearch.TYPE_NOMAL == mTypeSearch) {
            baseTitleBar.setTitleText(R.string.search_contacts_search);
        } else {
            baseTitleBar.setTitleText(R.string.contacts_header_search);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city picker replies with resultCode 0x000001 and a CityInfo under "cityInfo". Its
        // zone_id feeds the next search and its name is displayed.
        if (resultCode == 0x000001 && data != null) {
            CityInfo cityInfo = (CityInfo)data.getSerializableExtra("cityInfo");
            zoneCode = cityInfo.zone_id;
            tvZoneName.setText(cityInfo.name);
        }

        // SelectorActivity replies with resultCode equal to the selector type's code and the
        // chosen label under "NAME". Only the label text is kept, and it is read back when the
        // search is sent.
        if(resultCode == TypeSelector.YEWU_TYPE.getCode() && data != null){
            tvSearchBusiType.setText(data.getStringExtra("NAME"));
        }

        if(resultCode == TypeSelector.ZHIWEI_TYPE.getCode() && data != null){
            tvSearchPosition.setText(data.getStringExtra("NAME"));
        }
    }
}
