/*
 * Backs a device-selection list: each ListItem carries a DeviceInfo in its tag, and each row is a
 * ButtonBarView whose button shows the device name. addItem appends devices, and containsItem
 * drops any whose identifier is already listed. removeAt only moves the single selected flag.
 * Every change calls notifyDataSetChanged so the list redraws, and getView paints the selected row
 * with highlightDrawable and the others transparent. Each constructor decodes the same embedded
 * base64 string into that drawable once, so all rows share one drawable.
 */
package app.devicelist;

import app.bank.ListItem;
import app.bank.RecordAdapter;
import app.codec.BitmapCodec;
import app.images.PngDataHolderSmall;
import app.receipt.ButtonBarView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设备列表adapter
 *
 * @ClassName: DeviceListAdapter
 */
public class DeviceListAdapter extends RecordAdapter {
    /**
     * Null only when the second constructor is given null; then getCount is 0, and reload and
     * addItem do nothing.
     */
    private ArrayList<ListItem> items = null;
    private Context context = null;

    // 选中项的背景图片
    private BitmapDrawable highlightDrawable = null;

    /**
     * Starts with its own empty list, so items added later live only inside this adapter.
     */
    public DeviceListAdapter(Context c) {
        context = c;
        items = new ArrayList<ListItem>();
        new PngDataHolderSmall();
        Bitmap bitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAQQAAABQCAYAAAD/YAtfAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NkY2MjNFNDZEOUM3MTFFNEEwRjlCOUVFMTVENDhEQkUiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NkY2MjNFNDdEOUM3MTFFNEEwRjlCOUVFMTVENDhEQkUiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo2RjYyM0U0NEQ5QzcxMUU0QTBGOUI5RUUxNUQ0OERCRSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo2RjYyM0U0NUQ5QzcxMUU0QTBGOUI5RUUxNUQ0OERCRSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhJP4lsAAAE/SURBVHja7NdLDcJQEIbRcsOagAYsEBRQASzQQqqAxxIbSKgEJJBqgKKAmaRoYHHPSf4KmKRf2tl5f2vCOnaKtbFlA9TiHetjXWyYTzF4xFZuA9XJD4BDbBfblHhcxACqlw24luk3AaDNICzcAcgWFDcAfgQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAABAEQBEAQAEEABAEQBEAQAEEABAEQBEAQAEEA/hOEjzMA2YIMQu8OQLYgg9DFXm4BVcsGHDMIz9g2do+N7gJVGad3PxswfAUYAKFjFUgDEjaUAAAAAElFTkSuQmCC");
        highlightDrawable = new BitmapDrawable(null, bitmap);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so addItem and reload change that same
     * list, and items already in it show without being re-added; none is marked selected here.
     */
    public DeviceListAdapter(Context c, ArrayList<ListItem> items) {
        context = c;
        this.items = items;
        new PngDataHolderSmall();
        Bitmap bitmap = BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAQQAAABQCAYAAAD/YAtfAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NkY2MjNFNDZEOUM3MTFFNEEwRjlCOUVFMTVENDhEQkUiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NkY2MjNFNDdEOUM3MTFFNEEwRjlCOUVFMTVENDhEQkUiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo2RjYyM0U0NEQ5QzcxMUU0QTBGOUI5RUUxNUQ0OERCRSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo2RjYyM0U0NUQ5QzcxMUU0QTBGOUI5RUUxNUQ0OERCRSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PhJP4lsAAAE/SURBVHja7NdLDcJQEIbRcsOagAYsEBRQASzQQqqAxxIbSKgEJJBqgKKAmaRoYHHPSf4KmKRf2tl5f2vCOnaKtbFlA9TiHetjXWyYTzF4xFZuA9XJD4BDbBfblHhcxACqlw24luk3AaDNICzcAcgWFDcAfgQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBEARAEABBAAQBQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAAQQAEARAEQBAABAEQBEAQAEEABAEQBEAQAEEABAEQBEAQAEEA/hOEjzMA2YIMQu8OQLYgg9DFXm4BVcsGHDMIz9g2do+N7gJVGad3PxswfAUYAKFjFUgDEjaUAAAAAElFTkSuQmCC");
        highlightDrawable = new BitmapDrawable(null, bitmap);
    }

    @Override
    public void reload() {
        // Clears in place rather than replacing the list, which with the second constructor
        // empties the caller's list as well.
        if (items != null) {
            items.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void addItem(ListItem item) {
        // containsItem also answers true for a null item or a null list, so those calls add
        // nothing and send no change notice.
        if (!this.containsItem(item)) {//避免添加相同结果
            items.add(item);
            // The first item is marked selected when it is added, so a new list starts with its
            // first device highlighted; removeAt keeps one item selected from then on.
            if (items.size() == 1) {
                items.get(0).selected = true;
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean containsItem(ListItem item) {
        // Returning true here makes addItem reject the call; it does not report a real match.
        if (items == null) {
            return true;
        }
        if (item == null) {
            return true;
        }
        Iterator<ListItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            // Every tag, old and new, must be a DeviceInfo with a non-null identifier, or the cast
            // or equals throws. Matching is by identifier alone, so two entries for one device
            // with different names count as duplicates.
            DeviceInfo info1 = (DeviceInfo) iterator.next().tag;
            DeviceInfo info2 = (DeviceInfo) item.tag;
            if (info1.getIdentifier().equals(info2.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ListItem item = items.get(pos);
        ButtonBarView textView;
        // A recycled row is cast back to ButtonBarView, so only views made here may be passed in.
        if (convertView != null) {
            textView = (ButtonBarView) convertView;
        } else {
            textView = new ButtonBarView(context);
        }
        textView.actionButton.setText(((DeviceInfo) item.tag).getName());
        // Both branches set a background because a recycled row may still carry the highlight from
        // the item it showed before.
        if (item.selected) {
            // setBackground exists from API level 16; older releases only have
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                textView.actionButton.setBackground(highlightDrawable);
            } else {
                textView.actionButton.setBackgroundDrawable(highlightDrawable);
            }
        } else {
            textView.actionButton.setBackgroundColor(Color.TRANSPARENT);
        }
        return textView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ListItem getItemAt(int pos) {
        // Returns null rather than throwing for an empty list or a pos past the end, but a
        // negative pos reaches items.get and throws.
        if (items == null || items.size() <= 0) {
            return null;
        }
        if (pos > items.size() - 1) {
            return null;
        }
        return items.get(pos);
    }

    @Override
    public void removeAt(int pos) {
        if (items == null) {
            return;
        }
        if (pos > items.size() - 1) {
            return;
        }
        // 只切换选中项，不移除列表项
        for (ListItem it : items) {
            if (it.selected) {
                it.selected = false;
            }
        }
        // Example: with three items and item 0 selected, removeAt(2) clears item 0 and selects
        // item 2, and the list size stays 3. A negative pos passes the guard above and throws
        // here.
        items.get(pos).selected = true;

        this.notifyDataSetChanged();
    }
}
