/*
 * Backs an Android list of card-reader devices, showing each as an ActionButtonView whose button
 * carries the device name. Entries are added only when no existing entry has the same device
 * identifier, and the first entry added becomes selected. selectEntry moves the selection to one
 * entry. Each change calls notifyDataSetChanged so the list redraws, and getView paints the
 * selected row with a decoded bitmap and every other row with colour 0.
 */
package app.device;

import adapter.DeviceEntry;
import adapter.ListAdapterBase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.landicorp.robert.comm.api.DeviceInfo;

import app.info.ActionButtonView;

import app.images.EncodedAssetThree;

import app.codec.ImageDecoder;

import java.util.ArrayList;

public class DeviceListAdapter extends ListAdapterBase {
    /**
     * Insertion order is the display order, so a list position is also the index used by getView,
     * getEntry and selectEntry.
     */
    private ArrayList<DeviceEntry> entries = null;
    private Context context = null;
    private BitmapDrawable selectedBackground = null;

    public DeviceListAdapter(Context context) {
        this.context = context;
        this.entries = new ArrayList<>();

        new EncodedAssetThree();
        Bitmap bitmap = ImageDecoder
                .decodeBase64Image("");
        // Decoded once here and shared by every selected row's button, rather than decoded per
        // getView call.
        this.selectedBackground = new BitmapDrawable(null, bitmap);
    }

    public void clear() {
        if (this.entries != null) {
            this.entries.clear();
            super.notifyDataSetChanged();
        }
    }

    public void addEntry(DeviceEntry entry) {
        // containsDevice also answers true for a null entry, so null entries are never stored.
        if (!containsDevice(entry)) {
            this.entries.add(entry);
            // Selects the entry only when the list has just gone from empty to one item, so a
            // fresh list starts with its first row highlighted and later additions leave the
            // selection alone.
            if (this.entries.size() == 1)
                ((DeviceEntry) this.entries.get(0)).selected = true;
            super.notifyDataSetChanged();
        }
    }

    public boolean containsDevice(DeviceEntry entry) {
        // Answers true for a null list or null entry, which callers treat as already present;
        // otherwise scans the entries comparing the identifiers of their DeviceInfo objects with
        // equals and stops at the first match.
        boolean ret = true;
        if (this.entries == null) {
            ret = true;
        } else if (entry == null) {
            ret = true;
        } else {
            ret = false;
            for (DeviceEntry de : this.entries) {
                if (((DeviceInfo) de.device)
                        .getIdentifier()
                        .equals(((DeviceInfo) entry.device).getIdentifier())) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public int getCount() {
        int count = 0;

        if (this.entries == null)
            count = 0;
        else {
            count = this.entries.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; callers read entries through getEntry instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        // position must lie in 0..getCount()-1, since the list is indexed directly.
        DeviceEntry entry = this.entries.get(position);

        ActionButtonView aView = null;

        // Recycled views are cast straight to ActionButtonView, the only view type this adapter
        // creates.
        if (convertView != null)
            aView = (ActionButtonView) convertView;
        else {
            aView = new ActionButtonView(this.context);
        }
        aView.button.setText(((DeviceInfo) entry.device).getName());

        if (entry.selected)
            if (Build.VERSION.SDK_INT >= 16) {

                aView.button.setBackground(this.selectedBackground);
            } else {

                aView.button.setBackgroundDrawable(this.selectedBackground);
            }
        else {

            // ARGB colour 0 is fully transparent, which also clears a highlight left on a recycled
            // view.
            aView.button.setBackgroundColor(0);
        }
        return aView;
    }

    public DeviceEntry getEntry(int index) {
        // Returns null rather than throwing when the index runs past the end, e.g. with 3 entries
        // an index of 3 gives null.
        if ((this.entries == null) || (this.entries.size() < 1)
                || (index > this.entries.size() - 1))
            return null;
        else {

            return (DeviceEntry) this.entries.get(index);
        }
    }

    public void selectEntry(int subscript) {
        // An out-of-range subscript returns early and leaves the current selection unchanged.
        if ((this.entries == null)
                || (subscript > this.entries.size() - 1)) {
            return;
        }

        // Clears every flag first so that at most one entry is selected afterwards.
        for (DeviceEntry entry : this.entries) {
            if (entry.selected) {
                entry.selected = false;
            }
        }
        ((DeviceEntry) this.entries.get(subscript)).selected = true;
        super.notifyDataSetChanged();
    }
}
