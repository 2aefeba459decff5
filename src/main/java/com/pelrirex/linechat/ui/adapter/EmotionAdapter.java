/*
 * Feeds emotion icons from a list of ChatEmotion entries into an adapter-backed view, inflating
 * item_emotion rows. Recycled rows are reused through a tagged ViewHolder, so each call only swaps
 * the image resource.
 */
package com.pelrirex.linechat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrirex.linechat.R;
import com.pelrirex.linechat.ui.model.ChatEmotion;

import java.util.List;

public class EmotionAdapter extends BaseAdapter {
    private List<ChatEmotion> mEmotions;
    private LayoutInflater mInflater = null;

    public EmotionAdapter(Context context, List<ChatEmotion> mEmotions) {
        this.mEmotions = mEmotions;
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mEmotions.size();
    }

    @Override
    public ChatEmotion getItem(int position) {
        return mEmotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids stay stable only while the list itself is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available; the new holder is stored as the
        // tag so later reuse skips findViewById.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_emotion, parent, false);

            holder = new ViewHolder();

            holder.ivEmotion = (ImageView) convertView
                    .findViewById(R.id.ivEmotion);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every call, since a recycled row still shows the icon of the item it held before.
        holder.ivEmotion.setImageResource(mEmotions.get(position).getResId());

        return convertView;
    }

    class ViewHolder {
        ImageView ivEmotion;
    }
}
