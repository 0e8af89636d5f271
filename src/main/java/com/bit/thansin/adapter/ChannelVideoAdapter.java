/*
 * Shows a channel's videos in a RecyclerView, one card per video with title, cover artist,
 * duration and thumbnail. onCreateViewHolder and onBindViewHolder delegate to createHolder and
 * bindHolder. A row tap passes its bound position to the listener given through
 * setOnItemClickListener, which has to be set before rows are tapped.
 */
package com.bit.thansin.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.R;
import com.bit.thansin.rest.TalentZoneChannelResponse;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelVideoAdapter extends RecyclerView.Adapter
{
	private OnItemClickListener itemClickListener;
	private	LayoutInflater inflater;
	private ArrayList<TalentZoneChannelResponse.Video> videos;
	private Context context;
	private SharedPreferences prefs;
	
	public interface OnItemClickListener 
	{
        void onItemClick(int position);
    }
	
	public ChannelVideoAdapter(Context context, ArrayList<TalentZoneChannelResponse.Video> videos)
	{
		this.context = context;
		prefs = this.context.getSharedPreferences("thansin",Context.MODE_PRIVATE);
		this.videos = videos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public Holder createHolder(ViewGroup parent, int viewType) 
	{
		// Inflated with a null parent, so the RecyclerView's layout parameters are not applied to
		// the root while inflating.
		View view = inflater.inflate(R.layout.channel_video_item, null);
		
		return new Holder(view);
	}
	
	class Holder extends RecyclerView.ViewHolder 
	{
		public TextView titleView;
		public TextView subtitleView;
		public TextView durationView;
		public ImageView thumbnailView;
		
		public Holder(View itemView) 
		{
			super(itemView);
			
			// The views are found under the ids span_rate, span_favorite, span_download and
			// description; findViewById returns null for an id missing from channel_video_item,
			// and the typeface calls below would then throw.
			titleView	 	  = (TextView)  itemView.findViewById(R.id.span_rate);
			subtitleView 	  = (TextView)  itemView.findViewById(R.id.span_favorite);
			durationView 	  = (TextView)  itemView.findViewById(R.id.span_download);
			thumbnailView = (ImageView) itemView.findViewById(R.id.description);
			
			// The typeface is applied unconditionally here, with no isEmbed preference check.
			titleView.setTypeface(Util.getZawgyiTypeface(context));
			subtitleView.setTypeface(Util.getZawgyiTypeface(context));
			durationView.setTypeface(Util.getZawgyiTypeface(context));
		}
	}
	
	@Override
	public int getItemCount() 
	{
		return videos.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
	{
		bindHolder((Holder) holder, position);
	}
	
	public void bindHolder(Holder holder, final int position)
	{
		TalentZoneChannelResponse.Video videoObject = videos.get(position);
		
		holder.durationView.setText(videoObject.duration);
		holder.titleView.setText(videoObject.title);
		holder.subtitleView.setText(videoObject.coverArtist);
		
		// The position is the one captured at this bind; each rebind sets a fresh listener.
		holder.itemView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				itemClickListener.onItemClick(position);
			}
		
		});
		
		// With a null thumb, no load is made: a recycled holder's pending load is cancelled and it
		// shows the placeholder.
		if(videoObject.thumb !=null)
		{
			Picasso.with(context).load(videoObject.thumb).placeholder(R.drawable.placeholder_store).into(holder.thumbnailView);
		}
		else
		{
			Picasso.with(context).cancelRequest(holder.thumbnailView);
			holder.thumbnailView.setImageResource(R.drawable.placeholder_store);
		}
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		return createHolder(parent, viewType);
	}
	
	public void setOnItemClickListener(final OnItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}
}
