/*
 * Lists fixed string labels, each with a matching icon from a parallel array. Each row's checkbox
 * and icon background are set from a stored boolean setting keyed by that label, defaulting to
 * false. A KioskDatabase is opened on construction and kept in helper.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import net.pelvoza.enterprisedevicekiosklockdown.R;

public class CheckableListAdapter extends ArrayAdapter<String> {

    String TAG = "CustomAdapter";
    private final Activity activity;
    private final String[] items;
    private final Integer[] images;
    protected KioskDatabase helper;


    /**
     * items and images must have the same length, because getView reads images at the same index
     * as items.
     */
    public CheckableListAdapter(Activity activity, String[] items, Integer[] images) {
        super(activity, R.layout.list_single, items);
        this.activity = activity;
        this.items = items;
        this.images = images;
        helper = new KioskDatabase(activity);
        helper.open();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call and the recycled view is never reused, so no state
        // carries over between rows.
        @SuppressLint("ViewHolder") View rowView = inflater.inflate(R.layout.list_single, null, true);
        TextView txtTitle = rowView.findViewById(R.id.txt);
        CheckBox checked = rowView.findViewById(R.id.checked);
        ImageView imageView = rowView.findViewById(R.id.img);
        txtTitle.setText(items[position]);
        imageView.setImageResource(images[position]);
        for (int i = 0; i < items.length; i++) {
            // The label itself is the setting key. A row whose setting is true shows a checked box
            // and the selected circle background; otherwise it shows an unchecked box and the
            // plain circle.
            boolean value = DeviceUtil.getBooleanSetting(activity, items[position], false);
            checked.setChecked(value);
            if (value) {
                imageView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_shape_bg_peripheral_select));
            } else {
                imageView.setBackgroundDrawable(activity.getDrawable(R.drawable.circle_shape_bg_peripheral));
            }
        }

        return rowView;
    }
}
