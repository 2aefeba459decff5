/*
 * A plain RecyclerView adapter that renders each PeerNewInfo into the item_contacts_new layout.
 * onBindViewHolder fills in the avatar, badge, title, subtitle and relation label from the list
 * entry. It wires two taps to the ICall given at construction: the row opens the profile and the
 * status label handles the relationship action. The list is kept by reference, not copied, so its
 * owner can change entries and call notifyItemChanged to redraw them. getItemCount reads the
 * list's current size.
 */
package com.pelrirex.xunjia.ui.peer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.widget.CircleImageView;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.type.TypeCert;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;

import java.util.List;

public class PeerNewAdapter extends RecyclerView.Adapter<PeerNewAdapter.VH> {

    /**
     * Used for inflating rows, for Glide requests and for color lookups.
     */
    Activity activity;
    List<PeerNewInfo> list;
    ICall listener;

    PeerNewAdapter(List<PeerNewInfo> list, Activity activity, ICall iCall){
        this.list = list;
        this.activity = activity;
        listener = iCall;
    }

    public interface ICall{
        void callOtherHomePage(PeerNewInfo peerNewInfo);
        void callRelate(PeerNewInfo peerNewInfo);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot set to false keeps the layout params from the
        // item XML and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_contacts_new,parent,false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Both click listeners capture this entry, so a tap reports the entry bound at that time.
        // Rebinding the holder replaces both listeners.
        PeerNewInfo peerNewInfo = list.get(position);
        // The avatar URL comes from the uid and a two-slot format pattern. If loading fails, the
        // app logo is shown.
        Glide.with(activity).load(Util.getIconUrlByUid(peerNewInfo.getUid(), "http://images.example/uploads/photos/%s/m_%s.png")).error(R.drawable.icon_app_logo).into(holder.ivTouXiang);
        initCert(peerNewInfo,holder.ivCert);
        holder.tvTitle.setText(peerNewInfo.getName());
        // An empty or null position shows only the company. Otherwise the text is "position |
        // company", so P and C give "P | C".
        holder.tvSubTitle.setText(TextUtils.isEmpty(peerNewInfo.getPosition()) ? peerNewInfo.getCompany() : peerNewInfo.getPosition() + " | " + peerNewInfo.getCompany());
        initRelation(peerNewInfo, holder.tvStatus);
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.callOtherHomePage(peerNewInfo);
                }
            }
        });

        holder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.callRelate(peerNewInfo);
                }
            }
        });
    }
    //好友关系
    private void initRelation(PeerNewInfo info, TextView tvStatus) {
        // Throws NumberFormatException if the relation string is null or not numeric. Visibility
        // is reset first because a recycled label may have been hidden by the last branch.
        int relation = Integer.valueOf(info.getRelation());
        tvStatus.setVisibility(View.VISIBLE);
        // NOT_OPEN and YES_YES both show the plain "added" text. NO_NO and NO_YES use highlighted
        // backgrounds, YES_NO shows the orange attention style, and unknown codes hide the label.
        if (TypeCertRelation.NOT_OPEN.getCode() == relation) {
            tvStatus.setBackground(null);
            tvStatus.setText(R.string.contacts_address_type_added);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.bg_text_relation_added));
        } else if (TypeCertRelation.NO_NO.getCode() == relation) {
            //未关注时突出按钮
            tvStatus.setBackgroundResource(R.drawable.btn_relation_selector);
            tvStatus.setText(R.string.contacts_address_type_unfamiliar);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.text_selector_relation));
        }else if(TypeCertRelation.YES_YES.getCode() == relation){
            tvStatus.setBackground(null);
            tvStatus.setText(R.string.contacts_address_type_added);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.bg_text_relation_added));
        }else if(TypeCertRelation.YES_NO.getCode() == relation){
            tvStatus.setBackgroundResource(R.drawable.btn_relation);
            tvStatus.setText(R.string.contacts_address_type_attention);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.text_orange));
        }else if(TypeCertRelation.NO_YES.getCode() == relation){
            //未关注时突出按钮
            tvStatus.setBackgroundResource(R.color.main_app_color);
            tvStatus.setText(R.string.contacts_address_type_accept);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.white));
        }else {
            tvStatus.setVisibility(View.GONE);
        }
    }
    //认证图标
    private void initCert(PeerNewInfo info,ImageView ivCert) {
        // Parsed the same way as the relation. CNCN and CREDIT show their badge, while NOTHING and
        // any other code hide it. Every branch sets visibility, so a recycled row never keeps an
        // old badge.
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

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so changes to the list's length must be reported to
        // the RecyclerView to stay in step with it.
        return list.size();
    }

    /**
     * Looks up the item views once per holder, so binding does not search the view tree each time.
     */
    class VH extends RecyclerView.ViewHolder{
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
    }
}
