/*
 * Adapts a list of ResolveInfo entries into rows of the platform's select_dialog_item layout, with
 * one entry for each activity that can take a share intent. Each row shows the activity's label
 * with its icon on the left. RGSocialShareManager builds this adapter from a package manager query
 * and sets it on its share dialog.
 */
package com.veldatro.plugins.pushnotification.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * This class is used to add options to list view
 */
public class RGSocialShareArrayAdapter extends ArrayAdapter<ResolveInfo> {

    private List<ResolveInfo> resolveInfoList;

    public RGSocialShareArrayAdapter(Context context, List<ResolveInfo> list) {
        super(context, android.R.layout.select_dialog_item, list);
        resolveInfoList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolveInfo resolveInfo = resolveInfoList.get(position);
        // The base adapter inflates or reuses the row and fills it with the entry's toString text,
        // which the label set below replaces.
        View rowView = super.getView(position, convertView, parent);

        try {
            TextView textView = (TextView) rowView;
            textView.setText(resolveInfo.loadLabel(getContext().getPackageManager()));
            ComponentName name = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

            textView.setCompoundDrawablesWithIntrinsicBounds(getContext().getPackageManager().getActivityIcon(name), null, null, null);
            // Converts 10 dp to pixels for the current density, e.g. 20 px at density 2.0.
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));

        } catch (Exception e) {
            // A failed label or icon lookup is printed, and the row is returned as far as it was
            // filled, without the icon.
            e.printStackTrace();
        }

        return rowView;
    }
}
