/*
 * Lists crop choices as rows of an icon and a title, built from CropOption entries through
 * ArrayAdapter.
 */
package com.bit.thansin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.objects.CropOption;

import java.util.ArrayList;

public class CropOptionAdapter extends ArrayAdapter<CropOption> {
    private ArrayList<CropOption> options;
    private LayoutInflater inflater;

    public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
        // ArrayAdapter receives the same list, so its count and items come from the list this
        // class indexes in getView.
        super(context, R.layout.row_crop_selector, options);

        this.options = options;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated without a parent. Recycled rows are reused as they are, and their
        // views are looked up again on each bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_crop_selector, null);

        CropOption item = options.get(position);

        if (item != null) {
            ((ImageView) convertView.findViewById(R.id.imgIcon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(R.id.txtName)).setText(item.title);
            return convertView;
        }

        return null;
    }
}
