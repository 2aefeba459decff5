/*
 * Binds ContactInfo search results into item_contacts_new rows. Each row shows the name, a
 * uid-based avatar, a certification badge, a position/company subtitle and a relation status
 * label. VH.setData fills one row, and it calls initCert and initRelation to choose the badge and
 * the label style. Taps on the status label and on the row go to the listener of type
 * PeerMayKnowAdapter.ICall, if one has been set. Each bound item view is also recorded by its
 * adapter position.
 */
package com.pelrirex.xunjia.ui.peer;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.listview.adapter.LoadMoreRecycleAdapter;
import com.pelrirex.basemodule.widget.CircleImageView;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.type.TypeCert;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;

public class PeerSearchResultAdapter extends LoadMoreRecycleAdapter<ContactInfo, PeerSearchResultAdapter.VH> {


    /**
     * Maps an adapter position to the item view most recently bound there. A later bind at the
     * same position overwrites the entry.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    public PeerSearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateContentView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_new, null);
        return new VH(view);
    }

    @Override
    public void onBindView(VH holder, int position) {
        // Records the view before filling it, so the map holds the holder's view even while
        // setData runs.
        mViews.put(position, holder.itemView);
        // mData belongs to the base adapter, and position indexes it directly.
        holder.setData(mData.get(position));
    }

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    PeerMayKnowAdapter.ICall listener;

    /**
     * Replaces any earlier listener, and rows that are already bound pick up the new one on their
     * next tap.
     */
    public void setOnItemClickListener(PeerMayKnowAdapter.ICall iCall) {
        listener = iCall;
    }

    /**
     * Looks up the row's child views once in the constructor, so binding does no view searches.
     */
    class VH extends RecyclerView.ViewHolder {
        TextView tvTitle;
        CircleImageView ivTouXiang;
        ImageView ivCert;
        TextView tvSubTitle;
        TextView tvStatus;
        RelativeLayout rlItem;

        public VH(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivTouXiang = itemView.findViewById(R.id.ivTouXiang);
            ivCert = itemView.findViewById(R.id.ivCert);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            rlItem = itemView.findViewById(R.id.rlItem);
        }


        /**
         * Every field is set on every bind, so a recycled holder never keeps text, icons or
         * visibility from the item it showed before.
         */
        public void setData(final ContactInfo data) {
            tvTitle.setText(data.getName());
            // Glide ties the request to the view's context, and if the uid-based URL fails to load
            // it shows the app logo instead.
            Glide.with(tvTitle.getContext())
                    .load(Util.getIconUrlByUid(data.getUid(), "http://www.app.example/uploads/photos/%s/m_%s.png"))
                    .error(R.drawable.icon_app_logo)
                    .into(ivTouXiang);

            initCert(data, ivCert);
            // A null or empty position shows the company alone. Otherwise both are joined, so
            // position "Engineer" with company "Acme" becomes "Engineer | Acme".
            tvSubTitle.setText(TextUtils.isEmpty(data.getPosition()) ? data.getCompany() : data.getPosition() + " | " + data.getCompany());

            initRelation(data, tvStatus);

            // The listener is read when the tap happens, not when the row is bound, so a listener
            // set after binding still receives taps.
            tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.callOtherHomePage(data);
                    }
                }
            });


            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.callRelate(data);
                    }
                }
            });

        }

        /**
         * Converts the relation to an int and matches it against the TypeCertRelation codes. Each
         * branch sets the text, colour and background together, so a recycled label never mixes
         * two styles.
         */
        private void initRelation(ContactInfo contactInfo, TextView tvStatus) {
            int relation = Integer.valueOf(Integer.valueOf(contactInfo.getRelation()));
            // Visibility is reset first because the last branch may have hidden this recycled
            // label for a previous item.
            tvStatus.setVisibility(View.VISIBLE);
            if (TypeCertRelation.NOT_OPEN.getCode() == relation) {
                //对方非▪️▪️▪️用户
                tvStatus.setBackground(null);
                tvStatus.setText(R.string.contacts_address_type_added);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.bg_text_relation_added));
            } else if (TypeCertRelation.NO_NO.getCode() == relation) {
                //未添加
                tvStatus.setBackgroundResource(R.drawable.btn_relation_selector);
                tvStatus.setText(R.string.contacts_address_type_unfamiliar);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.text_selector_relation));
            } else if (TypeCertRelation.YES_YES.getCode() == relation) {
                //双向添加
                tvStatus.setBackground(null);
                tvStatus.setText(R.string.contacts_address_type_added);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.bg_text_relation_added));
            } else if (TypeCertRelation.YES_NO.getCode() == relation) {
                //我添加对方
                tvStatus.setBackground(null);
                tvStatus.setText(R.string.contacts_address_type_attention);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.bg_text_relation_added));
            } else if (TypeCertRelation.NO_YES.getCode() == relation) {
                //对方添加我
                tvStatus.setBackgroundResource(R.color.main_app_color);
                tvStatus.setText(R.string.contacts_address_type_accept);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.white));

            } else {
                // Any code outside the five handled relations hides the label.
                tvStatus.setVisibility(View.GONE);
            }
        }


        /**
         * NOTHING and any other code hide the badge; CNCN and CREDIT show their icons.
         */
        private void initCert(ContactInfo contactInfo, ImageView ivCert) {
            // Each branch sets visibility explicitly, so a badge shown for an earlier item does
            // not remain on a recycled row.
            int cert = Integer.valueOf(contactInfo.getAuth_flag());
            if (TypeCert.NOTHING.getCode() == cert) {
                ivCert.setVisibility(View.GONE);
            } else if (TypeCert.CNCN.getCode() == cert) {
                ivCert.setVisibility(View.VISIBLE);
                ivCert.setImageResource(R.drawable.ic_cncn);
            } else if (TypeCert.CREDIT.getCode() == cert) {
                ivCert.setVisibility(View.VISIBLE);
                ivCert.setImageResource(R.drawable.ic_xin);
            } else {
                ivCert.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Callback pair carrying the tapped ContactInfo; the listener field above is typed as
     * PeerMayKnowAdapter.ICall, not as this interface.
     */
    public interface ICall {
        void callOtherHomePage(ContactInfo contactInfo);

        void callRelate(ContactInfo contactInfo);
    }
}
