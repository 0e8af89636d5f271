/*
 * Lists the audio entries on the user's shelf and drives the dialogs for acting on one of them.
 * getView binds title, artist, duration and thumbnail, and each row's tap opens a menu whose play,
 * restore, delete, share and buy entries are shown or hidden from the entry's downloaded,
 * downloading, sampleLink and sample fields. Restore goes through showConfirmDownload, and buy
 * goes through either showLoginDialog or showDetailDialog, which calls showAudioDetails to swap
 * itself for the options dialog. Both download paths start FileDownloadServiceAUDIO and set a
 * temporary download flag. The entities list is the one passed in and is changed in place when an
 * entry is deleted.
 */
package com.bit.thansin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bit.media.AudioPlaybackActivity;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.services.FileDownloadServiceAUDIO;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioShelfListAdapter extends android.widget.BaseAdapter
{
	/**
	 * Positions from getView index straight into this list; deleting removes the entry here and
	 * then refreshes the rows.
	 */
	private List<AudioEntity> entities = null;
	private Context context;
	private Activity activity;
	private AlertDialog.Builder dialogBuilder;
	private SharedPreferences prefs;
	private String storedUserId;
	byte[] buffer = new byte[4096];
	int readOffset = 0;
	int maxRetries = 2;
    DatabaseHelper dbHelper = null;
    /**
     * Set by showDetailDialog and dismissed at the start of showAudioDetails, so the detail dialog
     * stays up only until the options dialog replaces it.
     */
    private AlertDialog detailDialog;
	
	/**
	 * Holds the last options dialog built by showAudioDetails; its download button dismisses it
	 * after starting or refusing the download.
	 */
	private AlertDialog optionsDialog;
	
	public AudioShelfListAdapter(Activity activity, Context context, List<AudioEntity> entities) 
	{
		this.context = context;
		this.entities = entities;
		this.activity=activity;
		
		prefs=context.getSharedPreferences("thansin",Context.MODE_PRIVATE);
		// Read once at construction; a user id stored later is not seen by this adapter.
		storedUserId=prefs.getString(Constants.PREF_KEY_USER_ID,"");
	}
	
	private void showDetailDialog(int position, AudioEntity audioEntity) 
	{
		// Reassigns the shared builder field on each call.
		dialogBuilder= new AlertDialog.Builder(activity);
		
		final View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.detail_dialog, null);
		TextView titleTextView = (TextView)layout.findViewById(R.id.ad_titleView);
		TextView subtitleTextView = (TextView)layout.findViewById(R.id.ad_subtitleView);
		
		if(prefs.getBoolean(Constants.isEmbed,true))
		{
			titleTextView.setTypeface(Util.getZawgyiTypeface(context));
            subtitleTextView.setTypeface(Util.getZawgyiTypeface(context));
		}
		
		titleTextView.setText(audioEntity.audioTitle);
		subtitleTextView.setText(audioEntity.author);
		
		ImageView thumbnailImageView = (ImageView)layout.findViewById(R.id.ad_thumbnailView);
		Picasso.with(context).load(audioEntity.thumb).placeholder(R.drawable.placeholder_book_cover).into(thumbnailImageView);
		
		dialogBuilder.setView(layout);
		
		// The dialog is shown and then handed straight to showAudioDetails, which dismisses it
		// again; what stays visible is the options dialog, or nothing when an account status is
		// stored.
		detailDialog =dialogBuilder.show();
		showAudioDetails("", position);
		
		// Cancelling the dialog runs no further work.
		detailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
			}
		});
	}
	
	public void showLoginDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.login_dialog, null);

        builder.setView(layout);
        
        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) 
			{
	          	Intent intent = new Intent(context, ChooseLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from_screen", 3);
				context.startActivity(intent);
			}
	    });

        builder.setNegativeButton("Cancel",null);
        builder.create().show();

	}
	
	/**
	 * Children are deleted before the directory itself because a directory must be empty to be
	 * removed; for a plain file only the final delete runs, and delete results are not checked.
	 */
	void deleteRecursively(File f) 
	{
	    if (f.isDirectory())
	        for (File c : f.listFiles())
	        	deleteRecursively(c);
	    
	    f.delete();
	}
	
	public void showAudioDetails(String response, final int position)
	{
		// This local builder shadows the field of the same name.
		AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(activity);
		if(detailDialog !=null)
		  detailDialog.dismiss();
		
		// The options dialog is built only when no account status is stored (the default is
		// empty); with any stored status the method only dismisses detailDialog.
		if(prefs.getString(Constants.PREF_KEY_ACCOUNT_STATUS, "").equalsIgnoreCase(""))
		{
			// Parse errors are printed and do not stop the dialog from being built.
			if(response !=null)
			{
				try 
				{
				    	final JSONObject obj = new JSONObject(response);
				    	
				        JSONArray pubcharacter = obj.getJSONArray("result");
				        
				        // the prize of the first result is read but not used
				        pubcharacter.getJSONObject(0).getString("prize");
	            } catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			
			dialogBuilder.setTitle("");
			final View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.audio_options_dialog, null);
			final AudioEntity audioEntity= entities.get(position);
			
			TextView titleTextView = (TextView)layout.findViewById(R.id.ad_titleView);
			TextView subtitleTextView = (TextView)layout.findViewById(R.id.ad_subtitleView);
			Button downloadTextView = (Button)layout.findViewById(R.id.aod_download);
			
			if(prefs.getBoolean(Constants.isEmbed,true))
			{
			    titleTextView.setTypeface(Util.getZawgyiTypeface(context));
			    subtitleTextView.setTypeface(Util.getZawgyiTypeface(context));
			    downloadTextView.setTypeface(Util.getZawgyiTypeface(context));
			    // The button text becomes "Download" only in embed mode and only when sample is 0;
			    // otherwise the layout's own text stays.
			    if(entities.get(position).sample== 0)
			      downloadTextView.setText("Download");
			}
			
			TextView ratingTextView = (TextView)layout.findViewById(R.id.aod_rating);
			RatingBar ratingBar = (RatingBar)layout.findViewById(R.id.aod_ratingBar);
			ImageView thumbnailImageView = (ImageView)layout.findViewById(R.id.ad_thumbnailView);
			TextView priceTextView = (TextView)layout.findViewById(R.id.aod_price);
			
			// sample 0 hides the price label but keeps its space; otherwise a price of "0" shows
			// "Free" and, for example, a price of "500" shows "Ks-500".
			if (entities.get(position).sample == 0)
				priceTextView.setVisibility(View.INVISIBLE);

			else if(entities.get(position).price.equalsIgnoreCase("0"))
			    priceTextView.setText("Free");
			else
			    priceTextView.setText("Ks-"+entities.get(position).price);
			
			// The download starts only with a network connection; in both cases the options dialog
			// is then closed.
			downloadTextView.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(NetworkListener.isNetworkAvailable(context))
					{
						Intent i = new Intent(context, FileDownloadServiceAUDIO.class);
						i.putExtra("DOWNLOAD_BOOK_INFO", audioEntity);
						context.startService(i);
						
						// Records a temporary download flag keyed by audioUniqIdx, then redraws
						// the list so the rows can reflect it.
						Util.saveTempDownloadFlag(context,audioEntity.audioUniqIdx,true,true,false);
						notifyDataSetChanged();
					}
					else
						Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
					
					if(optionsDialog != null)
					  optionsDialog.dismiss();

				}
			});
			Picasso.with(context).load(audioEntity.thumb).placeholder(R.drawable.placeholder_book_cover).into(thumbnailImageView);
			titleTextView.setText(audioEntity.audioTitle);
			subtitleTextView.setText(audioEntity.author);

            ratingTextView.setText(audioEntity.rateCount +" Rating");
	        ratingBar.setRating(audioEntity.rating);
				
			dialogBuilder.setView(layout);
			// The dialog is not cancelable, so the back key would not close it; this listener
			// dismisses it on back and returns false so the key event is not consumed.
			dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode ==KeyEvent.KEYCODE_BACK)
					{
						dialog.dismiss();
					}
					return false;
				}
			});
			dialogBuilder.setCancelable(false);
			optionsDialog = dialogBuilder.create();
			
			optionsDialog.show();
	    }
	}
	
	/**
	 * Asks for confirmation before downloading entity; Confirm mirrors the options dialog's
	 * download button, and Cancel only closes the dialog.
	 */
	public void showConfirmDownload(String message , final AudioEntity entity)
	{
		AlertDialog.Builder builder= new AlertDialog.Builder(activity);
		builder.setMessage(message);

		builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if(NetworkListener.isNetworkAvailable(context))
				{
					Intent i = new Intent(context, FileDownloadServiceAUDIO.class);
					i.putExtra("DOWNLOAD_BOOK_INFO", entity);
					context.startService(i);
					
					Util.saveTempDownloadFlag(context,entity.audioUniqIdx,true,true,false);
					notifyDataSetChanged();
				}
				else
					Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				
			}
		});
		
		builder.show();
	}

	
	@Override
	public int getCount() 
	{
		// A null list counts as empty.
		return (entities != null) ? entities.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns null here and 0 below; click handlers index entities by their captured position
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	class ViewHolder
	{
		TextView titleView;
		TextView subtitleView;
		TextView durationView;
		ImageView thumbnailView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.top_audios_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.ta_titleView);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.ta_subtitleView);
			holder.durationView = (TextView) convertView.findViewById(R.id.ta_extraView);

			// The typeface is applied only at inflation and only to title and subtitle.
			// durationView keeps the layout font.
			if(prefs.getBoolean(Constants.isEmbed,true))
			{
               holder.titleView.setTypeface(Util.getZawgyiTypeface(context));
               holder.subtitleView.setTypeface(Util.getZawgyiTypeface(context));
			}
			
			holder.thumbnailView = (ImageView) convertView.findViewById(R.id.ta_thumbnailView);
			
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(entities.get(position).audioTitle);
		holder.subtitleView.setText(entities.get(position).artist);
		holder.durationView.setText(entities.get(position).duration);
		
		
		// A fresh listener per bind captures this row's position, so a recycled view acts on the
		// entry it now shows.
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			// Lets the nested item listeners cancel the menu; it is assigned before show, so it is
			// set before any item can be tapped.
			private AlertDialog menuDialog;

			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder= new AlertDialog.Builder(activity);
				View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.audio_menu_options_dialog, null);
				
				RelativeLayout playRL = (RelativeLayout) layout.findViewById(R.id.amod_RLtoPlay);
                ImageView playIV = (ImageView) layout.findViewById(R.id.amod_IVPlay);
                playIV.setImageResource(R.drawable.ic_play_arrow);
				RelativeLayout restoreRL = (RelativeLayout) layout.findViewById(R.id.amod_RLtoRestore);
				RelativeLayout deleteRL = (RelativeLayout) layout.findViewById(R.id.amod_RLtoDelete);
				RelativeLayout shareRL = (RelativeLayout) layout.findViewById(R.id.amod_RLtoShare);
				RelativeLayout buyRL = (RelativeLayout) layout.findViewById(R.id.amod_RLtoBuy);
				
				// Downloaded 1 with a non-empty sampleLink shows play and delete; downloaded 1
				// with an empty sampleLink, or one that throws here (such as null), shows restore
				// and delete instead. An entry that is not downloaded shows delete with no play,
				// plus restore unless downloading is 1.
				if(entities.get(position).downloaded==1)
				{
					restoreRL.setVisibility(View.GONE);
					playRL.setVisibility(View.VISIBLE);
					deleteRL.setVisibility(View.VISIBLE);
					
					try 
					{  	
						if (entities.get(position).sampleLink.equalsIgnoreCase(""))
						{	
						   restoreRL.setVisibility(View.VISIBLE);
						   playRL.setVisibility(View.GONE);
						   deleteRL.setVisibility(View.VISIBLE);
					    }
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						
						restoreRL.setVisibility(View.VISIBLE);
					    playRL.setVisibility(View.GONE);
					    deleteRL.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(entities.get(position).downloading ==1)
					   restoreRL.setVisibility(View.GONE);
					else
					   restoreRL.setVisibility(View.VISIBLE);
 
					playRL.setVisibility(View.GONE);
					deleteRL.setVisibility(View.VISIBLE);
					
				}
				
				// Buy appears only for entries whose sample is not 0.
				if(entities.get(position).sample== 0)
				    buyRL.setVisibility(View.GONE);
				else
				    buyRL.setVisibility(View.VISIBLE);
				
				playRL.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						menuDialog.cancel();
						APPLog.info("Audio Position",""+position);
						try 
						{
							// Passes the library flag, the position in this list and the unique
							// idx; FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is
							// not an Activity.
							Intent intent = new Intent(context, AudioPlaybackActivity.class);
							intent.putExtra("AUDIO_FROM_LIBARAY", true);
							intent.putExtra("AUDIO_POSITION", position);
							intent.putExtra("AUDIO_BOOK_ID", entities.get(position).audioUniqIdx);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				});
				
				restoreRL.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						menuDialog.cancel();
						// Restore reuses the confirm-then-download path for the tapped entry.
						showConfirmDownload("Are you sure want to restore this song?",entities.get(position));
						
					}
				});
				
				deleteRL.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						menuDialog.cancel();
						AlertDialog.Builder mBuilder= new AlertDialog.Builder(activity);
						final View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delete_book_dialog, null);
						TextView textView = (TextView)layout.findViewById(R.id.dbd_message);
						
						if(prefs.getBoolean(Constants.isEmbed,true))
						  textView.setTypeface(Util.getZawgyiTypeface(context));
				
						mBuilder.setView(layout);
						
						mBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								AudioEntity audio=entities.get(position);
								// The path is the storage path from Constants plus fileName and
								// ".mp3"; deleteRecursively also copes with that path being a
								// directory.
								File file = new File(Constants.getSdcardPath(context) + "/"+audio.fileName+".mp3");
								
								deleteRecursively(file);
								try 
								{
									// The database row is removed by idx; if that fails the error
									// is printed and the entry is still removed from the list
									// below.
									new AudioDao(DatabaseHelper.getInstance(context)).deleteByUniqueId(audio.idx);
								}
								catch (SQLException e) 
								{
									e.printStackTrace();
								}
								
								// Removing by position shifts later entries down;
								// notifyDataSetChanged rebinds the rows so their captured
								// positions match the list again.
								entities.remove(position);
								notifyDataSetChanged();
							}
						});

						mBuilder.setNegativeButton("No",null);
						mBuilder.create().show();
					}
				});
				
				shareRL.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						menuDialog.cancel();
						
						// Example: a stored link "L" and audioUniqIdx 7 give "L?id=7".
						String url =prefs.getString(Constants.shareBookLink,"")  + "?id="+entities.get(position).audioUniqIdx;
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, url);
						boolean facebookFound = false;
						
						// Lists the activities that accept plain-text sends; the first whose
						// package starts with the Facebook app's package name receives the intent
						// directly.
						List<ResolveInfo> shareApps = context.getPackageManager().queryIntentActivities(sendIntent, 0);

						for (final ResolveInfo app : shareApps) 
						{
						    if (app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) 
						    {
						    	sendIntent.setPackage(app.activityInfo.packageName);
						    	facebookFound = true;
						    	break;
						    }
						}
						
						// without the Facebook app, share through the web sharer
						if (!facebookFound) 
						{
							// Uri.encode escapes the share link so it survives intact as the u
							// parameter.
							url="https://www.facebook.com/sharer/sharer.php?u="+Uri.encode(url);
							sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}

						context.startActivity(sendIntent);
						
					}
				});
				
				
				buyRL.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						menuDialog.cancel();
						// Buy requires the LOGIN_COMPLETED flag; without it the login prompt is
						// shown, and its Ok opens ChooseLoginActivity with from_screen 3.
						if(!prefs.getBoolean("LOGIN_COMPLETED",false))
					    	showLoginDialog();
					    else
					      showDetailDialog(position,entities.get(position));
					}
				});
				
				builder.setView(layout);
				menuDialog = builder.create();
				menuDialog.show();
			}
		});
		
		Log.e("thiub",entities.get(position).thumb);
		try 
		{
		   // A failed load request is caught and printed, so the row is still returned with its
		   // text bound.
		   Picasso.with(context).load(entities.get(position).thumb).placeholder(R.drawable.placeholder_store).into(holder.thumbnailView);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return convertView;
	}
}
