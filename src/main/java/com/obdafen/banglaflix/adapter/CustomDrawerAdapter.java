/*
 * An ArrayAdapter that fills each list row from a DrawerItem, setting its label text and its icon
 * resource.
 */
package com.obdafen.banglaflix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdafen.banglaflix.R;
import com.obdafen.banglaflix.others.DrawerItem;

import java.util.List;

/**
 * Shows each DrawerItem as its icon and label.
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {
    /**
     * The row layout, which must contain drawer_itemName and drawer_icon views, or binding fails.
     */
    private final int layoutResID;

    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated without attaching, because the
        // list adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResID, parent, false);
        // The label and icon are set on every call, so a reused row never keeps the previous
        // item's content.
        DrawerItem item = getItem(position);
        ((TextView) view.findViewById(R.id.drawer_itemName)).setText(item.getItemName());
        ((ImageView) view.findViewById(R.id.drawer_icon)).setImageResource(item.getImgResID());
        return view;
    }
}
