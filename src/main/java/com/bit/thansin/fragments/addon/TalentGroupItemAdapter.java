/*
 * Renders talent-group items as list rows in one of two layouts, book or audio, chosen by each
 * item's type string compared without regard to case. getItemViewType and getView apply the same
 * test, so a recycled row always keeps the right layout. Each row's views are cached in a Holder
 * stored as the row's tag.
 */
package com.bit.thansin.fragments.addon;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.adapter.BaseAdapter;
import com.bit.thansin.objects.TalentGroupItemObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TalentGroupItemAdapter extends BaseAdapter {

    private ArrayList<TalentGroupItemObj> items;
    private LayoutInflater inflater;
    private Context context;
    private SharedPreferences prefs;

    /**
     * The same list is handed to the base adapter and kept in items, so both see any change made
     * to it.
     */
    public TalentGroupItemAdapter(Context context, ArrayList<TalentGroupItemObj> objects) {
        super(context, objects);
        this.context = context;
        this.prefs = (this.context.getSharedPreferences("thansin", Context.MODE_PRIVATE));
        this.items = objects;
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns: 0 for book, 1 for
        // anything else.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, "Book" and "BOOK" both give 0, while "audio" or any other string gives 1.
        return items.get(position).getType().equalsIgnoreCase("book") ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The layout is picked when a row is inflated; getItemViewType hands a recycled row only
        // to an item of the same layout. Both layouts must contain all three view IDs looked up
        // below. Every item's type must be non-null.
        if (convertView == null) {
            holder = new Holder();
            String type;
            type = items.get(position).getType();
            if (type.equalsIgnoreCase("book")) {
                convertView = inflater.inflate(
                        R.layout.item_talent_group_item_book, parent, false);

            } else {
                convertView = inflater.inflate(
                        R.layout.item_talent_group_item_audio, parent, false);

            }

            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.ivTalentGroupItemThumb);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tvTalentGroupItemTitle);
            holder.subtitle = (TextView) convertView
                    .findViewById(R.id.tvBookmarkItemName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        // Thumbnail and placeholder follow the item type; an exception is only logged, so the row
        // still gets its text below.
        try {
            if (items.get(position).getType().equalsIgnoreCase("book")) {
                Picasso.with(context)
                        .load(items.get(position).getThumb()).placeholder(R.drawable.default_book)
                        .into(holder.thumbnail);
            } else {
                Picasso.with(context)
                        .load(items.get(position).getThumb()).placeholder(R.drawable.default_audio)
                        .into(holder.thumbnail);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // zawgyi font check setting here
        if (prefs.getBoolean(Constants.isEmbed, true)) {

            if (items.get(position).getType().equalsIgnoreCase("book")) {
                holder.title
                        .setTypeface(Util.getZawgyiTypeface(context));
            } else {
                holder.title
                        .setTypeface(Util.getZawgyiTypeface(context));
            }
            holder.subtitle
                    .setTypeface(Util.getZawgyiTypeface(context));
        }

        // The title comes from getAudioName for both book and audio items.
        holder.title.setText(items.get(position).getAudioName());
        holder.subtitle.setText(items.get(position).getExtraText());

        return convertView;
    }

    /**
     * Caches the three views found on first inflation, so recycled rows skip findViewById.
     */
    private static class Holder {
        public ImageView thumbnail;
        public TextView title;
        public TextView subtitle;

    }

}
