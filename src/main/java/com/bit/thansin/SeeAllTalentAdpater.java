/*
 * List adapter that draws one row per entry of a caller-supplied list of
 * TalentZoneSeeAllReponse.List items. Each row shows title, artist and thumbnail. The adapter
 * keeps the caller's list reference, so entries the caller appends show up after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in the view tag, and Picasso
 * loads each thumbnail by URL.
 */
package com.bit.thansin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.rest.TalentZoneSeeAllReponse;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SeeAllTalentAdpater extends BaseAdapter {
    private ArrayList<TalentZoneSeeAllReponse.List> items;
    private Context context;

    /**
     * Keeps the list reference rather than copying it, so SeeAllTalentMusic appends pages straight
     * into the list this adapter reads.
     */
    public SeeAllTalentAdpater(Context context,ArrayList<TalentZoneSeeAllReponse.List> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Row count follows the shared list's current size, so it grows as pages are appended.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Read before the recycle check because both paths below fill the row from this entry.
        final TalentZoneSeeAllReponse.List talentZoneSeeAllReponse = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.talent_zone_see_all_item,null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.zone_see_all_item_title);
            viewHolder.subtitleView = (TextView)convertView.findViewById(R.id.zone_see_all_item_artist);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.zone_see_all_item_image);
            // Typefaces are set only when a row is created; recycled rows keep them, so getView
            // does not set them again.
            viewHolder.titleView.setTypeface(Util.getZawgyiTypeface(context));
            viewHolder.subtitleView.setTypeface(Util.getZawgyiTypeface(context));
            // Storing the holder lets recycled rows skip the findViewById lookups in the else
            // branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.titleView.setText(talentZoneSeeAllReponse.title);
        viewHolder.subtitleView.setText(talentZoneSeeAllReponse.artist);
        // thumb must be non-null. An empty thumb skips the image load and clears a reused row's
        // image and its pending load.
        if (!talentZoneSeeAllReponse.thumb.equalsIgnoreCase("")) {
            // For a reused row, Picasso replaces any earlier load into the same ImageView with
            // this one.
            Picasso.with(context).load(talentZoneSeeAllReponse.thumb).into(viewHolder.imageView);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
        }

        return convertView;
    }


    /**
     * Caches the three child views of one row so recycled rows can be refilled without lookups.
     */
    public class ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView imageView;
    }
}
