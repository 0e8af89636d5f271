/*
 * Shows locally stored content items as rows with a title and a thumbnail read from a file on
 * device storage. Each row's ViewHolder sits in its tag, and the current ContentObj is re-tagged
 * onto the child views on every bind. The thumbnail path is built from the storage root, the
 * folder given at construction and the item's thumbnail name, then loaded by Picasso.
 */
package com.bit.thansin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.objects.ContentObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ContentAdapter extends android.widget.BaseAdapter {

	private Context context;
	private ArrayList<ContentObj> contents;
	/**
	 * Sub-folder under the storage root that holds the thumbnails.
	 */
	private String folder;
	private SharedPreferences prefs;

	public ContentAdapter(Context context, ArrayList<ContentObj> content, String folder) {
		this.context = context;
		this.contents = content;
		this.folder = folder;
		this.prefs = this.context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return this.contents.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			convertView = inflater.inflate( R.layout.row_content, null );

			ViewHolder holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnailView);

			convertView.setTag(holder);

			// Tags are set for new and recycled rows alike, so the thumbnail tag read below is the
			// item at position.
			holder.titleView.setTag(this.contents.get(position));
			holder.thumbnailView.setTag(this.contents.get(position));
		}else{
			((ViewHolder)convertView.getTag()).titleView.setTag(this.contents.get(position));
			((ViewHolder)convertView.getTag()).thumbnailView.setTag(this.contents.get(position));
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.titleView.setText(this.contents.get(position).getTitle());
		// When the isEmbed preference has never been stored it reads as true, so the Zawgyi
		// typeface is applied unless the preference is set to false.
		if(prefs.getBoolean(Constants.isEmbed, true))
			holder.titleView.setTypeface(Util.getZawgyiTypeface(context));

		ContentObj content = (ContentObj) holder.thumbnailView.getTag();
		// For example, folder "books" and thumb "a.jpg" give <storage root>/books/a.jpg.
		String path = Constants.getSdcardPath(context) + "/" + folder + "/" + content.getThumb();
		// Picasso loads the file off the main thread, scales it to 100 by 100 with a centre crop,
		// and shows the placeholder if the file cannot be loaded.
		Picasso.with(context).load(new File(path)).error(R.drawable.placeholder).resize(100,100).centerCrop().into(holder.thumbnailView);

		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		ImageView thumbnailView;
	}
}
