/*
 * Binds ContactInfo rows into the item_contacts_new layout for a load-more list. The base adapter
 * calls onCreateContentView and onBindView, and each bind passes the row's ContactInfo to
 * VH.setData, which fills in the name, avatar, certification badge, position and company line, and
 * relation label. Taps go to an ICall set through setOnItemClickListener: the status label
 * triggers callOtherHomePage and the whole row triggers callRelate. The listener is read when the
 * tap happens, so a listener set after rows are bound still receives their taps.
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

public class PeerMayKnowAdapter extends LoadMoreRecycleAdapter<ContactInfo, PeerMayKnowAdapter.VH> {
    /**
     * Callbacks for the two tap targets of a row. Both receive the ContactInfo captured when the
     * row was last bound.
     */
    public interface ICall{
        void callOtherHomePage(ContactInfo contactInfo);
        void callRelate(ContactInfo contactInfo);
    }
    ICall  listener;
    /**
     * Maps each bound position to the view last bound there. A recycled view rebound at another
     * position gets a second entry, and entries are only ever added in this class.
     */
    private SparseArray<View> mViews = new SparseArray<>();

    public PeerMayKnowAdapter(Context context) {
        super(context);
    }

    @Override
    public VH onCreateContentView(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_new, null));
    }

    @Override
    public void onBindView(VH holder, int position) {
        mViews.put(position, holder.itemView);
        // mData is the item list held by the base adapter, and position indexes it directly.
        holder.setData(mData.get(position));
    }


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
            ivTouXiang= itemView.findViewById(R.id.ivTouXiang);
            ivCert = itemView.findViewById(R.id.ivCert);
            tvSubTitle= itemView.findViewById(R.id.tvSubTitle);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            rlItem = itemView.findViewById(R.id.rlItem);
        }

        /**
         * Sets every field and both click listeners again on each bind, so a recycled holder
         * carries nothing over from its previous row. Both listeners capture this call's info.
         */
        public void setData(ContactInfo info){
            tvTitle.setText(info.getName());
            // The avatar URL is built from the uid and a two-slot format pattern. If loading
            // fails, the app logo is shown instead.
            Glide.with(tvTitle.getContext()).load(Util.getIconUrlByUid(info.getUid(), "http://images.example/uploads/photos/%s/m_%s.png")).error(R.drawable.icon_app_logo).into(ivTouXiang);
            initCert(info,ivCert);
            // A position P and company C give "P | C". An empty or null position shows the company
            // alone.
            tvSubTitle.setText(TextUtils.isEmpty(info.getPosition()) ? info.getCompany() : info.getPosition() + " | " + info.getCompany() );
            initRelation(info,tvStatus);
            tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.callOtherHomePage(info);
                    }
                }
            });
            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.callRelate(info);
                    }
                }
            });
        }
        //好友关系
        private void initRelation(ContactInfo info, TextView tvStatus) {
            // Integer.valueOf throws NumberFormatException when the relation string is null or not
            // a number, which aborts the bind.
            int relation = Integer.valueOf(info.getRelation());
            // Visibility is reset first because a recycled label may have been hidden by the final
            // else branch on an earlier bind.
            tvStatus.setVisibility(View.VISIBLE);
            // NOT_OPEN and YES_YES look the same: plain "added" text with no background. NO_NO and
            // NO_YES get button backgrounds, YES_NO gets the orange attention style, and any other
            // code hides the label.
            if (TypeCertRelation.NOT_OPEN.getCode() == relation) {
                tvStatus.setBackground(null);
                tvStatus.setText(R.string.contacts_address_type_added);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.bg_text_relation_added));
            } else if (TypeCertRelation.NO_NO.getCode() == relation) {
                //未关注时突出按钮
                tvStatus.setBackgroundResource(R.drawable.btn_relation_selector);
                tvStatus.setText(R.string.contacts_address_type_unfamiliar);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.text_selector_relation));
            }else if(TypeCertRelation.YES_YES.getCode() == relation){
                tvStatus.setBackground(null);
                tvStatus.setText(R.string.contacts_address_type_added);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.bg_text_relation_added));
            }else if(TypeCertRelation.YES_NO.getCode() == relation){
                tvStatus.setBackgroundResource(R.drawable.btn_relation);
                tvStatus.setText(R.string.contacts_address_type_attention);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.text_orange));
            }else if(TypeCertRelation.NO_YES.getCode() == relation){
                //未关注时突出按钮
                tvStatus.setBackgroundResource(R.color.main_app_color);
                tvStatus.setText(R.string.contacts_address_type_accept);
                tvStatus.setTextColor(tvStatus.getResources().getColor(R.color.white));
            }else {
                tvStatus.setVisibility(View.GONE);
            }
        }
        //认证图标
        private void initCert(ContactInfo info,ImageView ivCert) {
            // Parsed the same way as the relation. Only CNCN and CREDIT show a badge; NOTHING and
            // unknown codes hide it. Every branch sets visibility, so a recycled row never keeps
            // an old badge.
            int auth_flag = Integer.valueOf(info.getAuth_flag());
            if (TypeCert.NOTHING.getCode() == auth_flag) {
                ivCert.setVisibility(View.GONE);
            } else if (TypeCert.CNCN.getCode() == auth_flag) {
                ivCert.setVisibility(View.VISIBLE);
                ivCert.setImageResource(R.drawable.ic_cncn);
            } else if (TypeCert.CREDIT.getCode() == auth_flag) {
                ivCert.setVisibility(View.VISIBLE);
                ivCert.setImageResource(R.drawable.ic_xin);
            } else {
                ivCert.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Stores the callback used by every row's click handlers. Passing null makes taps do nothing,
     * because each handler checks for null.
     */
    public void setOnItemClickListener(ICall listener){
        this.listener = listener;
    }
}
