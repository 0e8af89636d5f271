/*
 * Builds and posts system notifications in two ways. The static methods each build a one-off
 * notification that is dismissed on tap. Tapping either opens a URL with ACTION_VIEW or starts the
 * SyncDetail service with music index and type extras; some also show a cached image. All of them
 * post under id 10, so each replaces the previous one. Instance methods share one builder, icon
 * set and notification id 1 to follow a download. showOngoingNotification starts it and remembers
 * the title, updateProgress rebuilds it with a progress layout, and the completion or error
 * methods replace it with a notice that is dismissed on tap. updateProgress needs a show method to
 * have run first, since builder is null until then.
 */
package com.bit.thansin.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.services.SyncDetail;
import com.bit.thansin.util.Constants;

public class NotificationHelper {

    private int downloadIcon;
    private int completeIcon;
    private int errorIcon;
    private int alternateIcon;
    /**
     * Last title passed to showOngoingNotification; updateProgress writes it into the progress
     * layout.
     */
    private CharSequence title;
    private CharSequence text;
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Replaced by every instance show method, so updateProgress rebuilds from whichever of them
     * ran last.
     */
    private NotificationCompat.Builder builder;
    private Intent intent;
    private PendingIntent pendingIntent;
    /**
     * Every instance method posts under this id, so each call replaces the download notice shown
     * before it; the static methods use 10 instead.
     */
    private int notificationId = 1;

    public NotificationHelper(Context context) {
        this.context = context;
        downloadIcon = android.R.drawable.stat_sys_download;
        completeIcon = R.drawable.ic_download_complete;
        errorIcon = android.R.drawable.stat_notify_error;
        alternateIcon = R.drawable.ic_noti_small;

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        intent = new Intent();
        // Shared tap action for showOngoingNotification, showDownloadComplete and
        // showDownloadError, with request code 0 and no flags.
        pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
    }

    /**************************************************
     * TEXT URL
     *
     **************************************************/
    public static void showUrlNotification(Context context, String url, String title, String text) {
        // Tapping opens url through ACTION_VIEW in whichever app handles that URI.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        mBuilder.setSmallIcon(R.drawable.ic_download_complete);
        mBuilder.setTicker(text);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();
        // Assigning replaces any flags the builder set and leaves only auto-cancel, so a tap
        // dismisses the notification.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every static method uses id 10, so any of them replaces a notification posted earlier by
        // another.
        mNotificationManager.notify(10, mNotification);
    }
    /**************************************************
     * TEXT MUSIC
     *
     **************************************************/
    public static void showMusicNotification(Context ctx, String title, String content, String type, String idx) {
        Intent intent;

        // Tapping starts the SyncDetail service rather than an activity, with idx and type as
        // extras.
        intent = new Intent(ctx, SyncDetail.class);
        intent.putExtra("NOTI_MUSIC_IDX", idx);
        intent.putExtra("NOTI_MUSIC_TYPE", type);
        // Without FLAG_UPDATE_CURRENT, an existing pending intent for the same component and
        // request code 0 would keep its old extras, and the tap would deliver the previous idx and
        // type.
        PendingIntent contentIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
        mBuilder.setSmallIcon(R.drawable.ic_download_complete);
        mBuilder.setTicker(content);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(10, mNotification);
    }

    /******************************************************************************
     * BIG PICTURE
     */
    public static void showBigPictureUrlNotification(Context context, String url, String title, String content) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_download_complete)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentTitle(title)
                        .setContentText(content);

        mBuilder.setTicker(content);

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        String IMAGE_NAME = "/NOTI_IMG.jpg";
        // The image is read from NOTI_IMG.jpg inside the directory given by
        // Constants.getMessageCachePath. decodeFile returns null when that file is missing or
        // cannot be decoded.
        String NOTI_IMG_PATH = Constants.getMessageCachePath(context) + IMAGE_NAME;
        Bitmap IMG = BitmapFactory.decodeFile(NOTI_IMG_PATH);


        // The expanded view shows the image, with content as the summary line under it.
        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle()
                        .setSummaryText(content)
                        .bigPicture(IMG);


        mBuilder.setStyle(s);
        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(10, mNotification);
    }

    /******************************************************************************
     * BIG PICTURE MUSIC
     */

    public static void showBigPictureMusicNotification(Context ctx, String title, String content, String type, String idx) {
        // Same layout as showBigPictureUrlNotification, but a tap starts SyncDetail with the music
        // extras instead of opening a URL.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_download_complete)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentTitle(title)
                        .setContentText(content);

        mBuilder.setTicker(content);

        Intent intent = new Intent(ctx, SyncDetail.class);
        intent.putExtra("NOTI_MUSIC_IDX", idx);
        intent.putExtra("NOTI_MUSIC_TYPE", type);

        PendingIntent contentIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        String IMAGE_NAME = "/NOTI_IMG.jpg";
        String NOTI_IMG_PATH = Constants.getMessageCachePath(ctx) + IMAGE_NAME;
        Bitmap IMG = BitmapFactory.decodeFile(NOTI_IMG_PATH);


        NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle()
                        .setSummaryText(content)
                        .bigPicture(IMG);


        mBuilder.setStyle(s);
        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(10, mNotification);
    }

    /**************************************************
     * CUSTOM
     *
     **************************************************/
    public static void showCustomUrlNotification(Context mCxt, String url, String title, String content) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCxt)
                        .setSmallIcon(R.drawable.ic_download_complete)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentTitle(title)
                        .setContentText(content);

        mBuilder.setTicker(content);

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent contentIntent = PendingIntent.getActivity(mCxt, 0, notificationIntent, 0);


        String IMAGE_NAME = "/NOTI_IMG.jpg";
        String NOTI_IMG_PATH = Constants.getMessageCachePath(mCxt) + IMAGE_NAME;

        // The part_custom layout supplies the collapsed view, and its cust_img view receives the
        // cached image.
        RemoteViews remoteViews = new RemoteViews(mCxt.getPackageName(), R.layout.part_custom);

        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // contentView is set after build(), so it replaces the standard collapsed layout the
        // builder produced.
        mNotification.contentView = remoteViews;
        mNotification.contentView.setImageViewBitmap(R.id.cust_img, BitmapFactory.decodeFile(NOTI_IMG_PATH));

        NotificationManager mNotificationManager = (NotificationManager) mCxt.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(10, mNotification);
    }
    /**************************************************
     * CUSTOM MUSIC
     *
     **************************************************/


    public static void showCustomMusicNotification(Context ctx, String title, String content, String type, String idx) {
        // Same as showCustomUrlNotification, but a tap starts the SyncDetail service, with
        // FLAG_UPDATE_CURRENT refreshing the idx and type extras.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_download_complete)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentTitle(title)
                        .setContentText(content);

        mBuilder.setTicker(content);

        Intent intent = new Intent(ctx, SyncDetail.class);
        intent.putExtra("NOTI_MUSIC_IDX", idx);
        intent.putExtra("NOTI_MUSIC_TYPE", type);

        PendingIntent contentIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String IMAGE_NAME = "/NOTI_IMG.jpg";
        String NOTI_IMG_PATH = Constants.getMessageCachePath(ctx) + IMAGE_NAME;

        RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.part_custom);

        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotification.contentView = remoteViews;
        mNotification.contentView.setImageViewBitmap(R.id.cust_img, BitmapFactory.decodeFile(NOTI_IMG_PATH));

        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(10, mNotification);
    }

    /******************************************************************************
     * PROGRESS
     */
    public void updateProgress(int progress) {
        // Requires an earlier show method to have set builder, and the title shown is the one last
        // passed to showOngoingNotification. progress is drawn against a maximum of 100. For
        // example, 42 shows a bar at 42 and the text "42 % Completed".
        Notification mNotification;
        // Flags set on earlier Notification objects were not stored in builder, so the ongoing
        // flag is set again here.
        mNotification = builder.build();
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        // A fresh part_progress layout is made on every call and replaces the builder's standard
        // layout.
        mNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.part_progress);
        mNotification.contentView.setProgressBar(R.id.notiProgress, 100, progress, false);
        mNotification.contentView.setTextViewText(R.id.notiTitle, title);
        mNotification.contentView.setTextViewText(R.id.notiText, progress + " % Completed");
        // Reposting under the same id updates the ongoing notice in place instead of adding a new
        // one.
        notificationManager.notify(notificationId, mNotification);
    }

    /**
     * The notificationId parameter hides the field, so callers choose the id: 1 clears the
     * instance notices and 10 clears the static ones.
     */
    public void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * The ticker appends ", download completed" to the title, so "Song" becomes "Song, download
     * completed". The new builder also becomes the one a later updateProgress would rebuild from.
     */
    public void showDownloadComplete(CharSequence title) {
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(completeIcon);
        builder.setTicker(title + ", download completed");
        builder.setContentTitle(title);
        builder.setContentText("Download completed!");
        builder.setContentIntent(pendingIntent);
        Notification mNotification;
        mNotification = builder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, mNotification);

    }

    /**
     * Must run before updateProgress, which reads the stored title and the builder set here. The
     * ongoing flag keeps the notice from being swiped away until a completion or error call
     * replaces it.
     */
    public void showOngoingNotification(CharSequence ticker, CharSequence title, CharSequence text) {
        this.title = title;
        this.text = text;


        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(downloadIcon);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        Notification mNotification;
        mNotification = builder.build();
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(notificationId, mNotification);

    }

    public void showVideoDownloadComplete(CharSequence title, String path) {
        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        // setDataAndType sets the same URI with the video/mp4 type, so a tap offers the file to
        // video players.
        resultIntent.setDataAndType(Uri.parse(path), "video/mp4");
        PendingIntent resultPIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(completeIcon);
        builder.setTicker(title + ", download completed");
        builder.setContentTitle(title);
        builder.setContentText("Download completed!");
        builder.setContentIntent(resultPIntent);
        Notification mNotification;
        mNotification = builder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, mNotification);

    }

    public void showPlaylistDownloadComplete(CharSequence title) {
        // Tapping opens Main with the boolean extra playlist set to true.
        Intent resultIntent = new Intent(context, Main.class);
        resultIntent.putExtra("playlist", true);
        PendingIntent resultPIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(completeIcon);
        builder.setTicker(title + ", download completed");
        builder.setContentTitle(title);
        builder.setContentText("Download completed!");
        builder.setContentIntent(resultPIntent);
        Notification mNotification;
        mNotification = builder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, mNotification);
    }

    /**
     * Uses the system error icon and the shared empty tap action, and replaces any ongoing notice
     * under id 1.
     */
    public void showDownloadError(CharSequence ticker, CharSequence title, CharSequence text) {
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(errorIcon);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        Notification mNotification;
        mNotification = builder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, mNotification);
    }
}
