/*
 * Keeps a home-screen widget in step with playback. A static flag records whether any instance
 * exists: onEnabled, onDisabled and onUpdate set it, and updateEnabledState recomputes it from the
 * placed widget ids. updateWidget does nothing while the flag is false. Otherwise it builds one
 * RemoteViews with the track text, the play or pause button and a broadcast action for each
 * control, and pushes it to every instance at once.
 */
package com.bit.media;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.bit.thansin.R;
import android.view.View;
import android.widget.RemoteViews;

import com.bit.media.util.MediaItem;
import com.bit.media.util.PlayerConstants;

public class AudioOneCellWidget extends AppWidgetProvider {
	
	/**
	 * Static so the static updateWidget can read it; like any static field it starts as false in a
	 * new process until a callback or updateEnabledState sets it.
	 */
	private static boolean widgetEnabled;

	public static void updateEnabledState(Context context, AppWidgetManager appWidgetManager) {
		// True when at least one widget of this provider is placed, for example two placed widgets
		// give length 2 and true.
		widgetEnabled =  (appWidgetManager.getAppWidgetIds(new ComponentName(context, AudioOneCellWidget.class)).length != 0);
	}
    
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, MediaItem mediaItem, int orientation ) {
   		   		
   		if (widgetEnabled) {  	
   			   			
   			RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
   			
   			// Title and artist sit in separate try blocks, so a failure in one, such as the null
   			// item passed from onUpdate, leaves that text unset and the remaining views are still
   			// built.
   			try {
   	            appWidgetViews.setTextViewText(
   	                    R.id.title,
   	                    mediaItem.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
   			try {
   	            appWidgetViews.setTextViewText(
   	                    R.id.artist,
   	                    mediaItem.getArtist());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// This uses the same rule as the player screen: songPaused set shows play and hides
			// pause.
			if (PlayerConstants.songPaused) {
				appWidgetViews.setViewVisibility(R.id.pauseLayout,View.GONE);
   	            appWidgetViews.setViewVisibility(R.id.playLayout,View.VISIBLE);				
			} else {
				appWidgetViews.setViewVisibility(R.id.pauseLayout,View.VISIBLE);
   	            appWidgetViews.setViewVisibility(R.id.playLayout,View.GONE);					
			}

            Intent p = new Intent("com.bit.media.previous.thansin");
            Intent pa = new Intent("com.bit.media.pause.thansin");
            Intent n = new Intent("com.bit.media.next.thansin");
            Intent pl = new Intent("com.bit.media.widget_play.thansin");
            Intent aa = new Intent("com.bit.media.widget_album_artist.thansin");

            // All five share request code 0 but use different actions, so the system keeps five
            // distinct PendingIntents, and FLAG_UPDATE_CURRENT refreshes any that already exist.
            appWidgetViews.setOnClickPendingIntent(R.id.previousLayout, PendingIntent.getBroadcast(context, 0, p, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetViews.setOnClickPendingIntent(R.id.pauseLayout, PendingIntent.getBroadcast(context, 0, pa, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetViews.setOnClickPendingIntent(R.id.playLayout, PendingIntent.getBroadcast(context, 0, pl, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetViews.setOnClickPendingIntent(R.id.nextLayout, PendingIntent.getBroadcast(context, 0, n, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetViews.setOnClickPendingIntent(R.id.albumArtist, PendingIntent.getBroadcast(context, 0, aa, PendingIntent.FLAG_UPDATE_CURRENT));
      
            // Trigger listener to update all widgets      
            ComponentName thisWidget = new ComponentName(context, AudioOneCellWidget.class);
            appWidgetManager.updateAppWidget(thisWidget,appWidgetViews);
            
   		}   		
    }
    
	@Override
    public void onDisabled(Context context) {
    	widgetEnabled = false;
    }

	@Override
    public void onEnabled(Context context) {
    	widgetEnabled = true;
    }

    /**
     * Is called when the widgets need an update
     */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds) {
		// The flag is forced on before the call because updateWidget returns early while it is
		// false.
		widgetEnabled = true;
		try {
			updateWidget(context,appWidgetManager,null,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
