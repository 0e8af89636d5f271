/*
 * Renders each media item as a list row showing title, artist and duration, and highlights one
 * chosen row. Inflated rows are reused: a view holder stored as each row's tag keeps its three
 * text views, so recycled rows skip the lookups. setSelectedPosition sets which row is drawn
 * purple; every other row is drawn black. The boolean preference keyed by Constants.isEmbed, read
 * from the "thansin" file, decides whether title and artist use the typeface from Util.
 */
package com.bit.media.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bit.media.util.MediaItem;
import com.bit.thansin.R;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

import java.util.ArrayList;

public class PlayListAdapter extends ArrayAdapter<MediaItem> {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<MediaItem> items;
	/**
	 * Index of the highlighted row, starting at 0. Nothing checks it against the list size, so a
	 * value outside the list highlights no row.
	 */
	private int selectedPosition = 0;

	private class ViewHolder {
		TextView titleView;
		TextView artistView;
		TextView durationView;
	}

	/**
	 * A shared field that each getView call overwrites; it holds the holder of the row currently
	 * being bound.
	 */
	ViewHolder holder;
	private SharedPreferences preferences;

	public PlayListAdapter(Context context, int textViewResourceId,
			ArrayList<MediaItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
		preferences = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
	}

	/**
	 * Only stores the index; rows pick up the new colour the next time getView binds them.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views cached in a holder set as the tag, while a recycled
		// row reads its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_library, parent,
					false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.artistView = (TextView) convertView
					.findViewById(R.id.tv_artist);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.tv_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaItem item = items.get(position);
		// The title text comes from MediaItem.toString(), not from getTitle().
		holder.titleView.setText(item.toString());
		holder.artistView.setText(item.getArtist());
		holder.durationView.setText(item.getDuration());
		// A missing key counts as true, so the typeface is applied by default.
		if (preferences.getBoolean(Constants.isEmbed, true)) {
			holder.titleView.setTypeface(Util.getZawgyiTypeface(context));
			holder.artistView.setTypeface(Util.getZawgyiTypeface(context));
		}
		// The colour is set on both branches because a recycled row may still carry the highlight
		// from the position it showed before.
		if (selectedPosition == position) {
			holder.titleView.setTextColor(Color.parseColor("#6a41bd"));
		} else {
			holder.titleView.setTextColor(Color.parseColor("#000000"));
		}
		return convertView;
	}
}
