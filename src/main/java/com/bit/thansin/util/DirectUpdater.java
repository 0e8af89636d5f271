/*
 * Fetches an update APK from a URL on an AsyncTask worker, saves it in the app's files folder as
 * fileName.apk and passes the name to UpdateUtil.installApk. The constructor builds the title
 * Version <version> Update and calls Util.trackScreen. onPreExecute posts the ongoing
 * notification, and downloadFile streams the body and publishes percentages. updateProgress relays
 * rising percentages to the notification and to download_status broadcasts, and finishDownload
 * either installs or reports failure. failed and errorMessage, written by the worker, decide the
 * outcome.
 */
package com.bit.thansin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.bit.thansin.helper.NotificationHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DirectUpdater extends AsyncTask {
    /**
     * The timeouts that downloadFile sets on httpParams apply to this client, because httpParams
     * is its live parameter set.
     */
    private final HttpClient httpClient = new DefaultHttpClient();
    final HttpParams httpParams = httpClient.getParams();
    private HttpResponse response;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private NotificationHelper notificationHelper;
    private String errorMessage = null;
    /**
     * Last percentage relayed; only a strictly higher value replaces it.
     */
    private volatile int progressCount;
    private boolean failed = false;
    private Activity activity;
    private String fileName = "";
    private String title;

    public DirectUpdater(Activity activity, String fileName, String version) {
        this.activity = activity;
        preferences = activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        editor = preferences.edit();
        notificationHelper = new NotificationHelper(this.activity);
        title = "Version " + version + " Update";
        this.fileName = fileName;

        Util.trackScreen(activity, "Update from server V_" + version);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs an actual String[] whose first element is the URL, e.g. execute(new
        // String[]{url}); a raw execute(url) passes an Object[] and the cast throws
        // ClassCastException.
        return downloadFile((String[]) params);

    }

    protected String downloadFile(String... urls) {
        try {
            String url = urls[0];

            // Gives 3 s to connect, 30 s between reads and 30 s waiting for a pooled connection.
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
            ConnManagerParams.setTimeout(httpParams, 30000);

            HttpGet httpGet = new HttpGet(url);

            response = httpClient.execute(httpGet);

            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == 200) {

                InputStream inStream = response.getEntity().getContent();
                // The app's own files folder, where no other app can replace the APK; world-readable
                // for the package installer, which on this SDK reads only a file path.
                OutputStream out = activity.openFileOutput(fileName + ".apk", Context.MODE_WORLD_READABLE);
                long progress = 0;
                int lengthOfFile = (int) response.getEntity().getContentLength();
                int count = 0;
                byte data[] = new byte[1024];

                while ((count = inStream.read(data)) != -1) {
                    // Example: with a 4,000,000-byte body, after 1,000,000 bytes the percentage is
                    // 100,000,000 / 4,000,000 = 25; progress is long, so the product cannot
                    // overflow int.
                    progress += count;
                    // a reply without a length (chunked) shows no percentage
                    if (lengthOfFile > 0)
                        publishProgress(new String[]{"" + (int) ((progress * 100) / lengthOfFile)});
                    out.write(data, 0, count);
                }

                out.flush();
                out.close();

            } else {
                // The body is closed before the throw so the connection is freed; the reason
                // phrase becomes the message the IOException catch records.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }

        } catch (ClientProtocolException e) {
            // Each handler sets failed and errorMessage, cancels the task and calls
            // showDownloadError, which removes any partial APK; once cancel(true) has run,
            // AsyncTask delivers onCancelled rather than onPostExecute.
            errorMessage = e.getMessage();
            failed = true;
            this.cancel(true);
            showDownloadError();
        } catch (IOException e) {
            errorMessage = e.getMessage();
            failed = true;
            showDownloadError();
            this.cancel(true);
        } catch (Exception e) {
            errorMessage = e.getMessage();
            failed = true;
            this.cancel(true);
            showDownloadError();
        }

        // Null when the download finished, else the caught exception's message.
        return errorMessage;
    }

    @Override
    protected void onCancelled() {
        // do nothing for now
    }

    @Override
    protected void onPreExecute() {
        notificationHelper.showOngoingNotification(title + " starts downloading", title, "Downloading...");
    }

    @Override
    public void onProgressUpdate(Object[] progress) {
        updateProgress((String[]) progress);
    }

    /**
     * Reports the failure through notificationHelper and through a download_status broadcast with
     * error true, then deletes fileName.apk if it exists.
     */
    public void showDownloadError() {

        notificationHelper.showDownloadError(title + ", download error!", "Connection error...", "Try again!");
        Intent intent = new Intent("download_status");
        intent.putExtra("error", true);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        try {
            File file = activity.getFileStreamPath(fileName + ".apk");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Object result) {

        String errorMessage = (String) result;

        finishDownload(errorMessage);
    }

    protected void finishDownload(String errorMessage) {

        // A false result from NetworkListener.isConnected at completion goes to the error branch
        // regardless of failed.
        if (!NetworkListener.isConnected(activity)) {

            showDownloadError();
        } else if (!failed) {
            try {
                notificationHelper.showDownloadComplete(title);

                // Install exceptions are only printed; the completion notification is already
                // showing.
                new UpdateUtil(activity).installApk(fileName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showDownloadError();
            File file = activity.getFileStreamPath(fileName + ".apk");
            file.delete();
        }

    }

    public void updateProgress(String... progress) {
        // Percentages arrive as decimal strings; repeated reads such as 40, 40, 41 forward only 40
        // and 41, so each new value fires the notification and broadcast once.
        int incomingProgressCount = Integer.parseInt(progress[0]);

        if (this.progressCount < incomingProgressCount) {
            this.progressCount = incomingProgressCount;

            notificationHelper.updateProgress(progressCount);

            Intent intent = new Intent("download_status");
            intent.putExtra("progress_count", progressCount);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        }
    }

}
