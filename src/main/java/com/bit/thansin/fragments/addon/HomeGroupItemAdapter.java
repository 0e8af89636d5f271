/*
 * Turns home group items into list rows using one of two layouts: an ebook layout for items whose
 * type is book in any case, and an audio layout for all others. getView inflates a row once and
 * caches its views in a Holder stored as the row's tag. It then fills the thumbnail through
 * Picasso with a type-specific placeholder, plus the title and price; audio rows also show the
 * sub-category name.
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
import com.bit.thansin.objects.HomeGroupItemObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeGroupItemAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<HomeGroupItemObj> items;
	private SharedPreferences prefs;

	private LayoutInflater inflater;

	public HomeGroupItemAdapter(Context context, ArrayList<HomeGroupItemObj> items) {
		super(context, items);
		mcontext = context;
		prefs = mcontext.getSharedPreferences("thansin",
				Context.MODE_PRIVATE);
		this.items = items;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns: 0 for book and 1 for every other
		// type.
		return 2;
	}

	// a row is recycled only for an item of its own layout: book or audio
	@Override
	public int getItemViewType(int position) {
		return items.get(position).getType().equalsIgnoreCase("book") ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			if (items.get(position).getType()
					.equalsIgnoreCase("book")) {
				convertView = inflater.inflate(R.layout.item_homegroup_ebook, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.item_homegroup_audio, parent, false);
			}
			holder = new Holder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.image_find_thumb);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.text_find_title);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.text_find_subtitle);
			// Only audio rows have the type label, so labelView stays null in book holders. It is
			// read only for non-book items, which always reuse audio rows.
			if (!items.get(position).getType()
					.equalsIgnoreCase("book")) {
				holder.labelView = (TextView) convertView
						.findViewById(R.id.text_find_type);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A failing image load or label is printed and skipped, so the row still gets its title
		// and price below.
		try {
			if (items.get(position).getType()
					.equalsIgnoreCase("book")) {
				Picasso.with(mcontext)
						.load(items.get(position).getThumb())
						.placeholder(R.drawable.ebook_thumb_default)
						.into(holder.thumbnail);
			} else {
				Picasso.with(mcontext)
						.load(items.get(position).getThumb())
						.placeholder(R.drawable.audio_thumb_default)
						.into(holder.thumbnail);
				holder.labelView.setText(items
						.get(position).getSubCateName());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (prefs.getBoolean(Constants.isEmbed, true)) {
			if (items.get(position).getType()
					.equalsIgnoreCase("book")) {
				holder.titleView.setTypeface(Util.getZawgyiTypeface(mcontext));
			} else {
				holder.labelView.setTypeface(Util.getZawgyiTypeface(mcontext));
				holder.titleView.setTypeface(Util.getZawgyiTypeface(mcontext));
			}
		}
		// Both layouts show getAudioName as the title and getPrice as the subtitle.
		holder.titleView.setText(items.get(position)
				.getAudioName());
		holder.subtitleView.setText(items.get(position)
				.getPrice());
		return convertView;
	}

	/**
	 * Holds the views found once at inflation, so recycled rows skip findViewById.
	 */
	private static class Holder {
		public ImageView thumbnail;
		public TextView titleView;
		public TextView subtitleView;
		public TextView labelView;
	}
}
