/*
 * Adapter for an indexable list of contacts that draws two kinds of rows: index titles showing the
 * group label, and contact rows showing a name and a round avatar. The indexable base adapter
 * decides which rows are titles and which are contacts. Each create method inflates its own
 * layout, and the matching bind method casts the holder back to that same type, so the create and
 * bind pairs must stay in step.
 */
package com.pelrirex.xunjia.ui.peer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.widget.CircleImageView;
import com.pelrirex.xunjia.R;

import me.yokeyword.indexablerv.IndexableAdapter;

public class ContactInfoAdapter extends IndexableAdapter<ContactInfo> {
    /**
     * Built from the activity passed to the constructor, and its context is reused for every Glide
     * load.
     */
    private LayoutInflater layoutInflater;

    public ContactInfoAdapter(Activity activity) {
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.item_frequent_contacts_header, parent, false);
        return new IndexVH(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.item_contact, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        IndexVH indexVH = (IndexVH) holder;
        indexVH.textView.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ContactInfo entity) {
        ContentVH contentVH = (ContentVH) holder;
        // The row text comes from getFieldIndexBy rather than from a separate name getter.
        contentVH.textView.setText(entity.getFieldIndexBy());

        // The avatar URL is built from the contact's uid and a template with two placeholders. If
        // the load fails, the app logo is shown instead.
        String imageUrl = Util.getIconUrlByUid(entity.getUid(), "http://www.photos" +
                ".example/uploads/photos/%s/m_%s.png");
        Glide.with(layoutInflater.getContext()).load(imageUrl)
                .error(R.drawable.icon_app_logo).into(contentVH.circleImageView);
    }

    private class ContentVH extends RecyclerView.ViewHolder {
        TextView textView;
        private CircleImageView circleImageView;

        public ContentVH(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_name);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.img_avatar);
        }

    }

    private class IndexVH extends RecyclerView.ViewHolder {
        TextView textView;

        public IndexVH(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }
}
