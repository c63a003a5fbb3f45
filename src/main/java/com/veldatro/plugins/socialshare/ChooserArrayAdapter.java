/*
 * Turns a list of package names into chooser rows. Each row shows the installed application's
 * label and icon in black text on a white background. SocialClass.share builds this adapter with
 * the select_dialog_item layout and its text1 view, and the click handler there reads the package
 * name at the tapped position.
 */
package com.veldatro.plugins.socialshare;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ChooserArrayAdapter extends ArrayAdapter<String>
{
    /**
     * The same list given to the base adapter, kept here to look up the package name for each
     * position.
     */
    List<String> bundleId;
    PackageManager packageManager;
    int textViewID;
    public ChooserArrayAdapter(Context context, int resource, int textViewResourceId,	List<String> objects)
    {
            super(context, resource, textViewResourceId, objects);
            packageManager = context.getPackageManager();
            // ID of the TextView inside each row that receives the label and icon; the base
            // adapter first writes the package name into it.
            textViewID = textViewResourceId;
            bundleId = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
            String packageName = bundleId.get(position);
            View rowView = super.getView(position, convertView, parent);
            try
            {
                    // Set the packageinfo and icon on the textview 
                    // which is the current row
                    ApplicationInfo appInfo =packageManager.getApplicationInfo(packageName, 0);
                    CharSequence appName = packageManager.getApplicationLabel( appInfo);
                    Drawable icon = packageManager.getApplicationIcon(packageName);
                    TextView textView = (TextView) rowView.findViewById(textViewID);
                    textView.setText(appName);

                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
                    // Converts 12 dp of padding between icon and label to pixels for the screen
                    // density.
                    textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            } catch (PackageManager.NameNotFoundException e)
            {
                    // For a package that is not installed, the lookup throws before any styling,
                    // so the row keeps the raw package name the base adapter put there.
                    e.printStackTrace();
            }
            return rowView;
    }
}
