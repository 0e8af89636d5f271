/*
 * Shows invitation entries as rows with a round avatar, the inviter's name and a date line. It
 * extends the package's BaseAdapter with the context and list, and caches row views in a Holder
 * kept in the tag. Each avatar is loaded through Picasso, and the Zawgyi typeface is applied to
 * the name when the isEmbed preference allows it.
 */
package com.bit.thansin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.util.CircleImageView;
import com.bit.thansin.objects.InvitedYouItemObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InvitedYouItemAdapter extends BaseAdapter {
    private ArrayList<InvitedYouItemObj> items;
    private LayoutInflater inflater;
    private Context context;
    private SharedPreferences prefs;

    public InvitedYouItemAdapter(Context context, ArrayList<InvitedYouItemObj> objects) {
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
            convertView = this.inflater.inflate(R.layout.row_invited_you, viewgroup, false);

            holder = new Holder();
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatarView);
            holder.nameView = (TextView) convertView.findViewById(R.id.inviterNameView);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitleView);

            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        // The avatar shows ic_account until the thumbnail loads. Any exception thrown while
        // starting the load is printed, and the row still gets its text.
        try{
            Picasso.with(context).load(this.items.get(i).getThumb())
                    .placeholder(R.drawable.ic_account)
                    .into(holder.avatarView);
        }catch(Exception e){
            e.printStackTrace();
        }

        // isEmbed reads as true when the preference has never been stored.
        if(this.prefs.getBoolean(Constants.isEmbed, true)){
            holder.nameView.setTypeface(Util.getZawgyiTypeface(this.context));
        }

        // Name and date are set on every bind so recycled rows show the current entry.
        holder.nameView.setText(this.items.get(i).getName());
        holder.subtitleView.setText(this.items.get(i).getDate());

        return convertView;
    }

    /**
     * Static holder caching the row's three views, so binding skips findViewById on reuse.
     */
    private static class Holder{
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView subtitleView;
    }
}
