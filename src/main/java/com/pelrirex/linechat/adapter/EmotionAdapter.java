/*
 * Supplies one image cell per emotion entry, using each entry's code as the drawable resource id.
 * Cells are inflated from item_emotion, and the ImageView is cached in an EmotionHolder tag, so a
 * recycled cell only swaps its image.
 */
package com.pelrirex.linechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrirex.linechat.LineChatResources;
import com.pelrirex.linechat.model.ModelBase;

import java.util.List;

public class EmotionAdapter extends BaseAdapter
{
  private List<ModelBase> emotions = null;
  private LayoutInflater inflater = null;

  public EmotionAdapter(Context context, List<ModelBase> emotions)
  {
    this.emotions = emotions;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount()
  {
    return emotions.size();
  }

  @Override
  public Object getItem(int position)
  {
    return getEmotion(position);
  }

  public ModelBase getEmotion(int position)
  {
    return emotions.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent_view)
  {
    EmotionHolder holder;
    if (convertView == null)
    {
      // Passing the parent with attach set to false lets the item layout's own size parameters
      // apply without adding the view twice.
      convertView = inflater.inflate(LineChatResources.LayoutRes.item_emotion, parent_view, false);
      holder = new EmotionHolder();
      holder.image = (ImageView) convertView.findViewById(LineChatResources.IdRes.ivEmotion);
      convertView.setTag(holder);
    } else
    {
      holder = (EmotionHolder) convertView.getTag();
    }

    // getCode must be a valid drawable resource id, since it goes straight to setImageResource.
    int icon = emotions.get(position).getCode();
    holder.image.setImageResource(icon);
    return convertView;
  }

  class EmotionHolder
  {
    ImageView image;
  }
}
