/*
 * Turns a list of event items into ViewPager pages. Each page is inflated from a layout, shows the
 * item's picture through ImageLoadUtil, carries the item's title as its content description and
 * opens EventDetialActivity when tapped. The inflated view itself is the key object handed back to
 * the pager, which is why isViewFromObject compares by identity and destroyItem removes that same
 * view.
 */
package com.pelrirex.xunjia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.xunjia.EventDetialActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.EventData;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.EventDataItem;
import com.pelrirex.xunjia.common.frame.utils.ImageLoadUtil;

import java.util.List;

/** The industry events (v1) as pages of their pictures; a tap opens the event's page (EventDetialActivity). */
public class EventPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<EventDataItem> events;

    public EventPagerAdapter(Context context, List<EventDataItem> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so the pager never asks instantiateItem for a position.
        return events != null ? events.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final EventDataItem item = events.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_event_img, container, false);
        ImageLoadUtil.displayNewsImage(page, item.img, R.id.ivEvent, 0, false, -1);
        page.setContentDescription(item.title);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap builds a fresh EventData from the item's title, url and img, and also
                // sends the url on its own as the "mUrl" extra.
                EventData event = new EventData();
                event.title = item.title;
                event.url = item.url;
                event.img = item.img;
                context.startActivity(new Intent(context, EventDetialActivity.class)
                        .putExtra("event", event).putExtra("mUrl", item.url));
            }
        });
        // The page has to be added to the container here, because the pager only keeps the
        // returned object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
