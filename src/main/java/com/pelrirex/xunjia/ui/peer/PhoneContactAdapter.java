/*
 * A RecyclerView adapter that shows phone contacts as item_contacts_new rows. Each row has a
 * uid-based avatar, the contact name, a second line from the item's n field and a relation status
 * label, and the certification badge is always hidden. A tap on the row calls callOtherHomePage,
 * and a tap on the status label calls callRelate on the ICall passed to the constructor. The list
 * is read by reference on every bind and count, so changes to it appear only after RecyclerView is
 * notified.
 */
package com.pelrirex.xunjia.ui.peer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.model.ContactRelate;
import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.widget.CircleImageView;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;

import java.util.List;

public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.VH> {
    /**
     * Holds the caller's list as given; a null list makes getItemCount throw.
     */
    List<ContactRelate.CRItem> list;
    ICall listener;
    Activity activity;

    /**
     * Package-private, so it can only be built from this package, as PhoneContactActivity does.
     */
    PhoneContactAdapter(List<ContactRelate.CRItem> list, Activity activity, ICall listener) {
        this.list = list;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching keeps the row's XML layout parameters
        // and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_contacts_new, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // Final so the click listeners below capture this position's item.
        final ContactRelate.CRItem crItem = list.get(position);
        // This list never shows a certification badge, and it is hidden on every bind so recycled
        // rows stay consistent.
        holder.ivCert.setVisibility(View.GONE);
        Glide.with(activity).load(Util.getIconUrlByUid(crItem.u, "http://www.app.example/uploads/photos/%s/m_%s.png"))
                .error(R.drawable.icon_app_logo).into(holder.ivTouXiang);
        holder.tvTitle.setText(crItem.contactName);
        holder.tvSubTitle.setText(crItem.n);

        // Both listeners are reassigned on every bind, so a recycled row reports its current item
        // and not the one it showed before.
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (listener != null) {
                    listener.callOtherHomePage(crItem);
                }
            }
        });
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.callRelate(crItem);
                }
            }
        });
        initRelation(crItem, holder.tvStatus);
    }


    /**
     * Maps the relation code to a label style. NOT_OPEN shows invite text in the invite colour,
     * and YES_NO uses the btn_relation background with orange text.
     */
    private void initRelation(ContactRelate.CRItem item, TextView tvStatus) {
        int relation = Integer.valueOf(item.r);
        // Reset first because the final branch may have hidden this recycled label.
        tvStatus.setVisibility(View.VISIBLE);
        if (TypeCertRelation.NOT_OPEN.getCode() == relation) {
            //对方非▪️▪️▪️用户
            tvStatus.setBackground(null);
            tvStatus.setText(R.string.contacts_address_type_invite);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.bg_text_relation_invite));
        } else if (TypeCertRelation.NO_NO.getCode() == relation) {
            //未添加
            tvStatus.setBackgroundResource(R.drawable.btn_relation_selector);
            tvStatus.setText(R.string.contacts_address_type_unfamiliar);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.text_selector_relation));
        } else if (TypeCertRelation.YES_YES.getCode() == relation) {
            //双向添加
            tvStatus.setBackground(null);
            tvStatus.setText(R.string.contacts_address_type_added);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.bg_text_relation_added));
        } else if (TypeCertRelation.YES_NO.getCode() == relation) {
            //我添加对方
            tvStatus.setBackgroundResource(R.drawable.btn_relation);
            tvStatus.setText(R.string.contacts_address_type_attention);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.text_orange));
        } else if (TypeCertRelation.NO_YES.getCode() == relation) {
            //对方添加我
            tvStatus.setBackgroundResource(R.color.main_app_color);
            tvStatus.setText(R.string.contacts_address_type_accept);
            tvStatus.setTextColor(activity.getResources().getColor(R.color.white));

        } else {
            // Relation codes outside the five handled ones leave no status label.
            tvStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Read on each call, so the count follows the list after notify calls.
        return list.size();
    }


    /**
     * Looks up child views once in the constructor so that binding only sets values.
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
    }


    /**
     * Callback pair carrying the tapped CRItem; PhoneContactActivity implements it to navigate,
     * invite or accept.
     */
    public interface ICall {
        void callOtherHomePage(ContactRelate.CRItem item);

        void callRelate(ContactRelate.CRItem item);
    }
}
