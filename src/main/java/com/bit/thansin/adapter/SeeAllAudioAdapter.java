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

/**
 * Supplies list rows for audio items in the same audio_item layout the album list uses, filling
 * the image from getPhoto along with the title, the artist line and the price. The list reference
 * is shared with the BaseAdapter superclass. Each row view caches its child lookups in a Holder
 * stored as its tag.
 */
public class SeeAllAudioAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AudioItemObj> audioItems;
	private LayoutInflater inflater;
	private SharedPreferences preferences;

	public SeeAllAudioAdapter(Context context, ArrayList<AudioItemObj> list) {
		super(context, list);
		this.context = context;
		preferences = this.context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		this.audioItems = list;
		inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.audio_item, parent, false);

			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.audioImageView);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.audioTitleView);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.audioAlbumTitleView);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.audioPriceView);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Thumbnail loading sits in its own try block: if Picasso throws, for example on an empty
		// photo path, the error is printed and binding goes on with the text fields.
		try {
			Picasso.with(context).load(audioItems.get(position).getPhoto())
					.placeholder(R.drawable.default_artwork).into(holder.imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the title and artist lines get the special typeface, and only when the embed flag
		// is unset or true; the price keeps the layout's default.
		if (preferences.getBoolean(Constants.isEmbed, true)) {
			holder.titleView.setTypeface(Util.getZawgyiTypeface(context));
			holder.subtitleView.setTypeface(Util.getZawgyiTypeface(context));
		}
		holder.titleView.setText(audioItems.get(position).getTitle());
		holder.subtitleView.setText(audioItems.get(position).getArtist());
		holder.priceView.setText(audioItems.get(position).getPrice());

		return convertView;
	}

	/**
	 * Holds one row's child views so that scrolling reuses them without repeated findViewById
	 * calls.
	 */
	private static class Holder {
		public ImageView imageView;
		public TextView titleView, subtitleView, priceView;
	}

}
