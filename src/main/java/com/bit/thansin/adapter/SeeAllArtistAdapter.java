package com.bit.thansin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.objects.ArtistObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Supplies list rows for artists, each showing a thumbnail and the getNameMm text inside the
 * artist_item layout. The same list is passed to the BaseAdapter superclass and kept here for
 * getView. Rows are recycled, with their looked-up views held in a Holder tag.
 */
public class SeeAllArtistAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ArtistObj> artists;
	private LayoutInflater inflater;
	private SharedPreferences preferences;

	public SeeAllArtistAdapter(Context context, ArrayList<ArtistObj> list) {
		super(context, list);
		this.context = context;
		preferences = this.context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		this.artists = list;
		inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		// Only a freshly inflated row has its two child views looked up; a recycled row already
		// carries the Holder set as its tag, so lookups happen once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.artist_item, parent, false);

			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.artistImageView);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.artistNameView);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		try {
			Picasso.with(context).load(artists.get(position).getThumb())
					.placeholder(R.drawable.default_artwork).into(holder.imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The flag defaults to true, so the special typeface is applied until the preference is
		// explicitly stored as false.
		if (preferences.getBoolean(Constants.isEmbed, true)) {
			holder.nameView.setTypeface(Util.getZawgyiTypeface(context));
		}

		holder.nameView.setText(artists.get(position).getNameMm());

		return convertView;
	}

	private static class Holder {
		public ImageView imageView;
		public TextView nameView;
	}

}
