/*
 * Searchable list of contacts taken from ContactsManager, where typing narrows the list by pinyin
 * prefix or by name substring. Text changes go from the SearchView listener through bindQueryText
 * into the adapter's Filter. The Filter builds a matching subset from the full list, then replaces
 * the adapter's shown copy, toggles the no-result label and refreshes the list. The full list
 * mList stays untouched; only the adapter's own list changes. Tapping a row opens a dialog with
 * that contact's avatar, name and company.
 */
package com.pelrirex.xunjia.ui.peer;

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
import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.dialog.DialogUtil;
import com.pelrirex.basemodule.dialog.WithHeadDialog;
import com.pelrirex.basemodule.widget.CircleImageView;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.type.TypeIdCard;

import java.util.ArrayList;
import java.util.List;

public class FrequentContactsActivity extends BaseTitleBarActivity {

    private TextView tvNoResult;
    /**
     * Full source list. Filtering always reads from it, never from the adapter's current subset,
     * so shortening a query widens the results again.
     */
    private List<ContactInfo> mList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_frequent_contacts;
    }

    private SearchAdapter searchAdapter;
    /**
     * Lowercased query saved by bindQueryText when no list is loaded yet; init applies it once the
     * adapter exists.
     */
    private String mQueryText;
    private String mUid;
    private TypeIdCard mTypeIdCard;

    /**
     * TITLE feeds the title bar, and UID and TYPE_ID_CARD are read into fields.
     */
    @Override
    public void getExtra() {
        super.getExtra();
        mTopTitle = getIntent().getStringExtra("TITLE");
        mUid = getIntent().getStringExtra("UID");
        mTypeIdCard = (TypeIdCard) getIntent().getSerializableExtra("TYPE_ID_CARD");
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(mTopTitle);
    }

    @Override
    public void init() {
        // The list is read once here and must be set before SearchAdapter is built. The
        // constructor copies it, and a null list leaves the adapter empty.
        mList = ContactsManager.getInstance().getContactsInfo().list;

        tvNoResult = (TextView) findView(R.id.tvNoResult);
        searchview = (SearchView) findView(R.id.searchview);
        recycleView = (RecyclerView) findView(R.id.recycleView);
        searchAdapter = new SearchAdapter();
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setHasFixedSize(true);
        recycleView.setAdapter(searchAdapter);

        // Applies a query that bindQueryText stored earlier, if there is one.
        if (mQueryText != null) {
            searchAdapter.getFilter().filter(mQueryText);
        }
    }

    @Override
    public void setListener() {
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                bindQueryText(s);
                return false;
            }
        });
    }

    /**
     * Lowercases the query so it can match the lowercased names in the filter; for example, typing
     * "Zh" filters with "zh". When there is no list, the query is kept in mQueryText instead,
     * because the filter loops over mList directly.
     */
    private void bindQueryText(String queryText) {
        if (mList == null) {
            mQueryText = queryText.toLowerCase();
            return;
        }
        searchAdapter.getFilter().filter(queryText.toLowerCase());
    }

    private SearchView searchview;
    private RecyclerView recycleView;
    private String mTopTitle;

    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.VH> implements Filterable {

        /**
         * The rows currently shown. It starts as a copy of mList and is replaced by each filter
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
            View view = LayoutInflater.from(FrequentContactsActivity.this).inflate(R.layout.item_contact_company, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, final int position) {
            // An empty or null name or company is shown as "-".
            holder.tvName.setText(TextUtils.isEmpty(list.get(position).getName()) ? "" +
                    "-" : list.get(position).getName());
            holder.tvCompany.setText(TextUtils.isEmpty(list.get(position).getCompany()) ? "" +
                    "-" : list.get(position).getCompany());

            final String imageUrl = Util.getIconUrlByUid(list.get(position).getUid(), "http://www.photos" +
                    ".example/uploads/photos/%s/m_%s.png");
            Glide.with(FrequentContactsActivity.this).load(imageUrl)
                    .error(R.drawable.icon_app_logo).into(holder.circleImageView);
            // The listener keeps the position from bind time. Both dialog callbacks do nothing, so
            // the dialog only displays the contact.
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showWithHeadDialog(v.getContext(), imageUrl, list.get(position).getName(), list.get
                            (position).getCompany(), new WithHeadDialog.OnDialogListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSure() {

                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the filtered rows, not mList.
            return list.size();
        }

        @Override
        public Filter getFilter() {
            // One Filter is created on first use and reused for every later query.
            if (mFilter != null) {
                return mFilter;
            }
            return mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<ContactInfo> filterList = new ArrayList<>();
                    for (ContactInfo i : mList) {
                        // A contact matches if its pinyin starts with the query or its lowercased
                        // name contains it. For example, "zh" matches pinyin "zhangsan". An empty
                        // query matches everyone. A null pinyin throws here.
                        String name = i.getName();
                        if (i.getPinyin().startsWith(constraint.toString()) || (name != null && name
                                .toLowerCase().contains(constraint))) {
                            filterList.add(i);
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    ArrayList<ContactInfo> filterList = (ArrayList<ContactInfo>) results.values;
                    list.clear();
                    list.addAll(filterList);

                    if (results.count == 0) {
                        tvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResult.setVisibility(View.GONE);
                    }

                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Holds the row container used as the click target, plus the name, company and avatar
         * views.
         */
        class VH extends RecyclerView.ViewHolder {

            TextView tvName;
            TextView tvCompany;
            CircleImageView circleImageView;
            LinearLayout llItem;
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
