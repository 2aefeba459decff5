/*
 * Feeds a news list, one row per TravelNewDataItem. Each row shows the title (greyed once read), a
 * type label, the publish date, a view count and an optional picture. getView inflates
 * item_new_content_type2 for a fresh row, caches its views in a NewsItemHolder, and hands the
 * holder to bindItem, which sets every field on each call. Depending on the channelType given to
 * the constructor, the type label comes either from the channel code, through three parallel
 * lookups for text, background and colour, or from the item's subClass. Pictures load through
 * Picasso from imagePrefix plus the item's path.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

/**
 * @brief: 新闻列表的适配器
 */
public class NewsListAdapter extends BaseAdapter {

    private List<TravelNewDataItem> items;
    private LayoutInflater inflater;
    /**
     * Prepended to every image path. It starts empty, so paths are used as given until
     * setImagePrefix supplies a value.
     */
    private String imagePrefix;
    private Activity activity;
    // "1" 按频道显示新闻，其他按子品类显示新闻
    private String channelType;

    public NewsListAdapter(Activity activity, List<TravelNewDataItem> items, String channelType) {
        this.items = items;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imagePrefix = "";
        this.activity = activity;
        this.channelType = channelType;
    }

    /**
     * Empty or null values are ignored and the previous prefix is kept. Rows already drawn keep
     * the images they loaded until they are bound again.
     */
    public void setImagePrefix(String imagePrefix) {
        if (!TextUtils.isEmpty(imagePrefix)) {
            this.imagePrefix = imagePrefix;
        }
    }

    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        TravelNewDataItem item = this.items.get(position);
        NewsItemHolder newsItemHolder;
        // Only a fresh row looks up its views; recycled rows read the holder back from the tag.
        if (convertView == null) {
            newsItemHolder = new NewsItemHolder();
            convertView = this.inflater.inflate(R.layout.item_new_content_type2,
                    null);

            newsItemHolder.titleView = (TextView) convertView.findViewById(R.id.tvContentTitle);
            newsItemHolder.image = (ImageView) convertView.findViewById(R.id.imgShow);
            newsItemHolder.pubTime = (TextView) convertView.findViewById(R.id.tvPubTime);
            newsItemHolder.checkCount = (TextView) convertView.findViewById(R.id.tvCheckNum);
            newsItemHolder.typeLabel = (TextView) convertView.findViewById(R.id.tvType);

            convertView.setTag(newsItemHolder);
        } else {
            newsItemHolder = (NewsItemHolder) convertView.getTag();
        }
        bindItem(newsItemHolder, item);
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    private void bindItem(NewsItemHolder newsItemHolder, TravelNewDataItem travelNewDataItem) {
        // An empty title, time or subClass clears the recycled row's previous text.
        if (!TextUtils.isEmpty(travelNewDataItem.title)) {
            newsItemHolder.titleView.setText(travelNewDataItem.title);
        } else {
            newsItemHolder.titleView.setText("");
        }
        // Only a read value of exactly "1" greys the title; null or any other value uses the dark
        // colour.
        if (travelNewDataItem.read != null &&
                "1".equals(travelNewDataItem.read)) {
            newsItemHolder.titleView.setTextColor(activity.getResources().getColor(R.color.text_airticket_gray_light));
        } else {
            newsItemHolder.titleView.setTextColor(activity.getResources().getColor(R.color.text_airticket_gray_dark));
        }

        CommUtil.logDebug("type", "NewsListNewAdapter:" + channelType);
        // When channelType is "1", the label's text, background and colour all come from the
        // channel code. Otherwise subClass is the text, still styled by channel. With no subClass,
        // only the text is cleared and the style from the recycled row stays.
        if ("1".equals(channelType)) {
            newsItemHolder.typeLabel.setText(channelName(travelNewDataItem.channel));
            newsItemHolder.typeLabel.setBackgroundResource(channelBackground(travelNewDataItem.channel));
            newsItemHolder.typeLabel.setTextColor(Color.parseColor(channelColor(travelNewDataItem.channel)));
        } else {
            if (!TextUtils.isEmpty(travelNewDataItem.subClass)) {
                newsItemHolder.typeLabel.setText(travelNewDataItem.subClass);
                newsItemHolder.typeLabel.setBackgroundResource(channelBackground(travelNewDataItem.channel));
                newsItemHolder.typeLabel.setTextColor(Color.parseColor(channelColor(travelNewDataItem.channel)));
            } else {
                newsItemHolder.typeLabel.setText("");
            }
        }


        if (!TextUtils.isEmpty(travelNewDataItem.time)) {
            String time = DateUtils.formatDate(travelNewDataItem.time);
            newsItemHolder.pubTime.setText(time);
        } else {
            newsItemHolder.pubTime.setText("");
        }

        // vCount must be numeric when present, since parseInt throws otherwise. Above 10000, the
        // count is scaled down by 10^4, rounded half-up to one decimal and given a W suffix:
        // "12345" becomes 1.2345, then 1.2, shown as "1.2W". Exactly "10000" stays as is.
        if (TextUtils.isEmpty(travelNewDataItem.vCount)) {
            newsItemHolder.checkCount.setText("0");
        } else if (Integer.parseInt(travelNewDataItem.vCount) > 10000) {
            BigDecimal decimal = new BigDecimal(travelNewDataItem.vCount).movePointLeft(4);
            // The float prints through Float.toString, so "20000" shows as "2.0W".
            float f1 = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            newsItemHolder.checkCount.setText(f1 + "W");
        } else {
            newsItemHolder.checkCount.setText(travelNewDataItem.vCount);
        }

        // Rows without imgPath remove the picture from layout; the else branch makes it visible
        // again for recycled rows.
        if (TextUtils.isEmpty(travelNewDataItem.imgPath)) {
            newsItemHolder.image.setVisibility(View.GONE);
        } else {
            newsItemHolder.image.setVisibility(View.VISIBLE);

            // Shows a flat light-grey colour until the image is ready, resizes it to the
            // news_image_show dimensions and centre-crops it to fill them. The activity tag groups
            // these requests.
            Picasso.with(activity)
                    .load(this.imagePrefix + travelNewDataItem.imgPath)
                    .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5")))
                    .resizeDimen(R.dimen.news_image_show_width, R.dimen.news_image_show_height)
                    .centerCrop().tag(activity).into(newsItemHolder.image);
        }
    }

    /**
     * Codes "4", "6", "7" and "2" each pick a background. Any other code, including null, gets
     * bg_news_type, which "4" also uses. channelName and channelColor use the same codes and
     * fallback, so a new channel needs an entry in all three.
     */
    private int channelBackground(String channel) {
        int background = R.drawable.bg_news_type;
        if ("4".equals(channel)) {
            background = R.drawable.bg_news_type;
        } else if ("6".equals(channel)) {
            background = R.drawable.bg_news_type4;
        } else if ("7".equals(channel)) {
            background = R.drawable.bg_news_type2;
        } else if ("2".equals(channel)) {
            background = R.drawable.bg_news_type3;
        }
        return background;
    }

    private String channelName(String channel) {
        // Uses the same codes as channelBackground; unknown or null codes get the catch-all name
        // set here.
        String name = "其他";
        if ("4".equals(channel)) {
            name = "电商";
        } else if ("6".equals(channel)) {
            name = "访谈";
        } else if ("7".equals(channel)) {
            name = "旅行社";
        } else if ("2".equals(channel)) {
            name = "行业";
        }
        return name;
    }

    private String channelColor(String channel) {
        // Returns a hex string that bindItem passes to Color.parseColor; "4" and the fallback
        // share this colour.
        String color = "#f77304";
        if ("4".equals(channel)) {
            color = "#f77304";
        } else if ("6".equals(channel)) {
            color = "#ee4c63";
        } else if ("7".equals(channel)) {
            color = "#10a6e2";
        } else if ("2".equals(channel)) {
            color = "#00bf4b";
        }
        return color;
    }

    /**
     * Being static, it holds no reference to the adapter; one instance exists per inflated row,
     * kept in that row's tag.
     */
    static class NewsItemHolder {
        public TextView titleView;
        public ImageView image;
        public TextView pubTime;
        public TextView checkCount;
        public TextView typeLabel;
    }
}
