/*
 * Searches the contacts cached by ContactsManager. The search view lowercases each query and runs
 * it through the adapter's filter, which rebuilds the visible list and toggles a no-result label.
 * Each row shows name, company and an avatar built from the uid, and a tap opens the imported
 * OtherHomePageActivity with a PeerNewInfo that holds only that uid. A query that arrives while
 * the contact list is null is kept in mQueryText instead of being filtered.
 */
package com.pelrirex.xunjia.ui.peer;

import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.base.BaseFuncActivity;
import com.pelrirex.basemodule.widget.CircleImageView;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.LaunchUtil;

import java.util.ArrayList;
import java.util.List;

public class PeerFilterActivity extends BaseFuncActivity {
    private SearchView searchview;
    private RecyclerView recycleView;
    /**
     * Full contact list, read once in init. The filter always searches this list, while the
     * adapter shows a filtered copy.
     */
    private List<ContactInfo> mList;
    private SearchAdapter searchAdapter;
    private TextView tvNoResult;
    /**
     * Lowercased query held back while mList is null. init applies it once the adapter exists.
     */
    private String mQueryText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_peer_search;
    }

    @Override
    public void init() {
        // Read before the adapter is built, because the adapter's constructor copies this list.
        mList = ContactsManager.getInstance().getContactsInfo().list;

        tvNoResult = (TextView) findView(R.id.tvNoResult);
        searchview = (SearchView) findView(R.id.searchview);
        recycleView = (RecyclerView) findView(R.id.recycleView);

        searchAdapter = new SearchAdapter();
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setHasFixedSize(true);
        recycleView.setAdapter(searchAdapter);
        // Replays a query stored earlier by bindQueryText, if there is one.
        if (mQueryText != null) {
            searchAdapter.getFilter().filter(mQueryText);
        }
    }

    @Override
    public void setListener() {
        findView(R.id.tvClosePage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PeerFilterActivity.this.finish();
            }
        });
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is left to the default handling; filtering happens on every text change
                // instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                bindQueryText(newText);
                return false;
            }
        });

    }

    private void bindQueryText(String query) {
        if (mList == null) {
            // With no contacts loaded, the query is remembered instead of filtered.
            mQueryText = query.toLowerCase();
        } else {
            // Lowercasing here lets the filter compare the query directly against lowercased
            // names.
            searchAdapter.getFilter().filter(query.toLowerCase());
        }
    }


    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.VH> implements Filterable {
        /**
         * Rows currently shown. It starts as a full copy of mList and is replaced by each filter
         * result.
         */
        private List<ContactInfo> list = new ArrayList<>();
        private Filter mFilter;

        public SearchAdapter() {
            list.clear();
            if (mList != null) {
                list.addAll(mList);
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PeerFilterActivity.this).inflate(R.layout.item_contact_company, parent, false);
            return new PeerFilterActivity.SearchAdapter.VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, final int position) {
            // A blank or null name or company shows "-".
            holder.tvName.setText(!TextUtils.isEmpty(list.get(position).getName()) ? list.get(position).getName() : "-");

            holder.tvCompany.setText(!TextUtils.isEmpty(list.get(position).getCompany()) ? list.get(position).getCompany() : "-");

            // The avatar URL is built from the uid with a fixed template, and Glide shows the app
            // logo when the image fails to load.
            String iconUrl = Util.getIconUrlByUid(list.get(position).getUid(), "http://www.peers.example/uploads/photos/%s/m_%s.png");
            Glide.with(PeerFilterActivity.this).
                    load(iconUrl).
                    error(R.drawable.icon_app_logo).
                    into(holder.circleImageView);

            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    PeerNewInfo peerNewInfo = new PeerNewInfo();
                    // The bundle carries a new PeerNewInfo with only the uid set, under the
                    // "peerNewInfo" key.
                    peerNewInfo.setUid(list.get(position).getUid());
                    bundle.putSerializable("peerNewInfo", peerNewInfo);
                    LaunchUtil.launchActivity(PeerFilterActivity.this, OtherHomePageActivity.class, bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        @Override
        public Filter getFilter() {
            // The filter is created once and reused, so successive queries go through the same
            // instance.
            if (mFilter != null) {
                return mFilter;
            }
            return mFilter = new Filter() {
                // Runs off the main thread, as Filter does. It keeps contacts whose pinyin starts
                // with the query or whose lowercased name contains it, so the query "zh" matches
                // pinyin "zhangsan" and also any name containing "zh".
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<ContactInfo> mFilterList = new ArrayList<>();
                    for (ContactInfo event : mList) {
                        String name = event.getName();
                        if (event.getPinyin().startsWith(constraint.toString()) ||
                                (name != null && name.toLowerCase().contains(constraint))) {
                            mFilterList.add(event);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.count = mFilterList.size();
                    results.values = mFilterList;
                    return results;
                }

                // Runs on the main thread. It replaces the shown rows with the result, shows the
                // no-result label when the count is zero, and redraws the whole list.
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    List<ContactInfo> mFilterList = (ArrayList<ContactInfo>) results.values;
                    list.clear();
                    list.addAll(mFilterList);

                    if (results.count == 0) {
                        tvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResult.setVisibility(View.GONE);
                    }

                    notifyDataSetChanged();
                }
            };
        }

        class VH extends RecyclerView.ViewHolder {
            LinearLayout llItem;
            TextView tvName, tvCompany;
            CircleImageView circleImageView;


            public VH(View itemView) {
                super(itemView);

                llItem = (LinearLayout) itemView.findViewById(R.id.llItem);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvCompany = (TextView) itemView.findViewById(R.id.tvCompany);
                circleImageView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
            }
        }
    }
}
