/*
 * Shows the latest audio items as cards with a cover image, a title and a price. It extends the
 * package's BaseAdapter with the context and list, and caches row views in a Holder stored in the
 * tag. Covers are loaded with Picasso, and the Zawgyi typeface is set on titles when the isEmbed
 * preference allows it.
 */
package com.bit.thansin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.objects.AudioItemObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LatestAudioItemAdapter extends BaseAdapter {
    private ArrayList<AudioItemObj> items;
    private LayoutInflater inflater;
    private Context context;
    private SharedPreferences prefs;

    public LatestAudioItemAdapter(Context context, ArrayList<AudioItemObj> objects) {
        super(context, objects);
        this.context = context;
        this.prefs = this.context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        this.items = objects;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewgroup) {
        Holder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.row_home_latest_audio, viewgroup, false);

            holder = new Holder();
            holder.coverView = (ImageView) convertView.findViewById(R.id.coverView);
            holder.titleView = (TextView) convertView.findViewById(R.id.audioTitleView);
            // The price text goes into the view with id pageView.
            holder.priceView = (TextView) convertView.findViewById(R.id.pageView);

            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        // cover_placeholder is shown while the photo loads; Picasso fills the view once the image
        // arrives.
        Picasso.with(this.context).load(this.items.get(i).getPhoto())
                .placeholder(R.drawable.cover_placeholder)
                .into(holder.coverView);

        // isEmbed reads as true when the preference has never been stored.
        if(this.prefs.getBoolean(Constants.isEmbed, true)){
            holder.titleView.setTypeface(Util.getZawgyiTypeface(this.context));
        }

        // Title and price are set on every bind, so a recycled card shows the current item.
        holder.titleView.setText(this.items.get(i).getTitle());
        holder.priceView.setText(this.items.get(i).getPrice());

        return convertView;
    }

    /**
     * Static holder caching a card's three views for reuse.
     */
    private static class Holder{
        public ImageView coverView;
        public TextView titleView;
        public TextView priceView;
    }
}
