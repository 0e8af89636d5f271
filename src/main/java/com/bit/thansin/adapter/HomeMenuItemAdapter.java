/*
 * Shows each HomeMenuItemObj as a row holding only its name. It extends the package's own
 * BaseAdapter, which receives the context and list. It uses the ViewHolder pattern: a new row is
 * inflated and its label cached in a Holder stored in the tag, while a recycled row takes the
 * Holder back from the tag.
 */
package com.bit.thansin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.objects.HomeMenuItemObj;

import java.util.ArrayList;

public class HomeMenuItemAdapter extends BaseAdapter {
    private ArrayList<HomeMenuItemObj> items;
    private LayoutInflater inflater;
    private Context context;
    private SharedPreferences prefs;

    public HomeMenuItemAdapter(Context context, ArrayList<HomeMenuItemObj> items) {
        super(context, items);
        this.context = context;
        this.prefs = this.context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        this.items = items;
        // The inflater is fetched once here and reused for every new row.
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewgroup) {
        Holder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row use the parent's layout
            // parameters without being added to it; the list adds it itself.
            convertView = this.inflater.inflate(R.layout.row_home_menu, viewgroup, false);

            holder = new Holder();
            holder.labelView = (TextView) convertView.findViewById(R.id.menuLabelView);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        // Only the text is set, so each reuse overwrites the previous label.
        holder.labelView.setText(this.items.get(i).getName());

        return convertView;
    }

    /**
     * Static holder caching the label view of a row.
     */
    private static class Holder{
        public TextView labelView;
    }
}
