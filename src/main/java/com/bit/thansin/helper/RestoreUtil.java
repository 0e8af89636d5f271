/*
 * Restores a signed-in user's items from a server into the local audio database, with a count
 * check that can come first. checkRestoreCount posts the account identifiers from the "thansin"
 * preferences and lists the per-section counts in a dialog. startRestore posts the same
 * identifiers to a per-section URL, and handleRestoreResponse saves each returned item through
 * AudioDao. In all-sections mode the requests are chained, and the current section is kept under
 * restoreTypeKey, which both the response and error listeners advance. Because that key is
 * persisted, a run that stops part-way resumes from the stored section on the next restoreAll.
 */
package com.bit.thansin.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.RestoreListAdapter;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.objects.RestoreBookObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.Time;
import com.bit.thansin.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreUtil {

    /**
     * Section ids are appended as the last path segment of the restore URL; startRestore never
     * appends SECTION_ALL itself, it only selects the chained mode.
     */
    public static String SECTION_BOOK = "1";
    public static String SECTION_MAGAZINE = "2";
    public static String SECTION_STORY = "5";
    public static String SECTION_CARTOON = "6";
    public static String SECTION_OTHER = "7";
    public static String SECTION_ALL = "0";

    private Activity activity;
    private ThanSinApplication app;
    /**
     * Shared by checkRestoreCount and single-section restores; each call replaces the reference,
     * so later dismissals reach only the newest dialog.
     */
    private ProgressDialog progressDialog;
    private AlertDialog dialog;
    private SharedPreferences prefs;
    /**
     * Reassigned on every successful restore reply in handleRestoreResponse.
     */
    private AudioDao audioDao;

    public RestoreUtil(Activity activity) {
        this.activity = activity;
        // The cast requires the activity's application context to be a ThanSinApplication.
        app = (ThanSinApplication) getActivity().getApplicationContext();
        app.getRequestQueue();
        // This preferences file also holds the login identifiers read by the build*Json methods.
        prefs = activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Restores one section, or, when given SECTION_ALL, the section stored under restoreTypeKey.
     * The all-sections run shows no progress dialog. It moves to the next section after each
     * section's reply, whether it restored the section (RestoreResponseListener) or failed
     * (RestoreErrorListener).
     */
    public void startRestore(String sectionID, String message) {
        // A URL stored in preferences overrides the default literal.
        String url = prefs.getString(Constants.restoreBySection, "https://server.example/thansin/api/restore_by_section");
        // This compares references, so the branch is taken for the SECTION_ALL field itself, as
        // restoreAll passes it; an equal string built elsewhere goes to the else branch.
        if (sectionID == SECTION_ALL) {
            // If the key is absent or blank (after a single-section restore or a finished run),
            // the run starts at SECTION_BOOK.
            String restoreType = prefs.getString(Constants.restoreTypeKey, SECTION_BOOK);
            if (restoreType.equalsIgnoreCase(SECTION_BOOK) || restoreType.length() == 0) {
                url = url + "/" + SECTION_BOOK;
                // Writing the key matters when it was blank: the listeners read it to choose the
                // next section, and a blank value would end the run after book.
                prefs.edit().putString(Constants.restoreTypeKey, SECTION_BOOK).commit();
            } else if (restoreType.equalsIgnoreCase(SECTION_MAGAZINE)) {
                url = url + "/" + SECTION_MAGAZINE;
                prefs.edit().putString(Constants.restoreTypeKey, SECTION_MAGAZINE).commit();
            } else if (restoreType.equalsIgnoreCase(SECTION_STORY)) {
                url = url + "/" + SECTION_STORY;
                prefs.edit().putString(Constants.restoreTypeKey, SECTION_STORY).commit();
            } else if (restoreType.equalsIgnoreCase(SECTION_CARTOON)) {
                url = url + "/" + SECTION_CARTOON;
                prefs.edit().putString(Constants.restoreTypeKey, SECTION_CARTOON).commit();
            }
            APPLog.verbose("Restore Url", "" + url);
        } else {
            url = url + "/" + sectionID;
            // Clearing the key throws away any stored all-sections position, so the next
            // restoreAll starts from book.
            prefs.edit().putString(Constants.restoreTypeKey, "").commit();
            APPLog.verbose("Restore Url", "" + url);
        }
        // With a non-null body Volley sends this as a POST; both listeners keep sectionID so they
        // can tell a chained run from a single-section request.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, buildRestoreJson(), new RestoreResponseListener(sectionID), new RestoreErrorListener(sectionID)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getActivity());
            }
        };
        // A 20-second timeout with zero retries means each failure reaches RestoreErrorListener
        // exactly once.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is shared with checkRestoreCount requests, so cancelling by this tag stops both
        // kinds.
        jsonRequest.setTag(Constants.checkBookCountRequest);
        app.addToRequestQueue(jsonRequest, Constants.checkBookCountRequest);
        // Only single-section restores show a dialog, and it shows the caller's message text.
        if (sectionID != SECTION_ALL) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("" + message);
            progressDialog.show();
        }
    }

    /**
     * Shows the per-section counts parsed by CheckCountResponseListener in a dialog with one Close
     * button.
     */
    public void showRestoreList(ArrayList<RestoreBookObj> booksList) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.dialog_restore_list, null);
        ListView listView = (ListView) convertView.findViewById(R.id.restore_listview);
        RestoreListAdapter listAdapter = new RestoreListAdapter(getActivity(), booksList);
        listView.setAdapter(listAdapter);
        alertDialog.setView(convertView);
        alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses whatever the dialog field holds at click time, which is the dialog
                // created by the latest call.
                RestoreUtil.this.dialog.dismiss();
            }
        });
        dialog = alertDialog.create();
        dialog.show();
    }

    public void handleRestoreResponse(JSONObject jsonObject) {
        try {
            int result = jsonObject.getInt("result");
            // Any result other than 1 saves nothing and does not signal the caller.
            if (result == 1) {
                try {
                    // If the helper throws here, the exception is only printed.
                    audioDao = new AudioDao(DatabaseHelper.getInstance(getActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray jsonArray = jsonObject.getJSONArray("result_array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject audioJson = jsonArray.getJSONObject(i);
                    AudioEntity audioEntity = new AudioEntity();
                    audioEntity.idx = audioJson.getString("idx");
                    audioEntity.audioTitle = audioJson.getString("title");
                    audioEntity.price = audioJson.getString("price");
                    audioEntity.thumb = audioJson.getString("thumb");
                    audioEntity.duration = audioJson.getString("duration");
                    audioEntity.audioUniqIdx = audioJson.getString("music_uniq_idx");
                    audioEntity.fileSize = audioJson.getString("filesize");
                    // genre and album_name are optional; if either key is missing, the field keeps
                    // the value AudioEntity gives it by default.
                    try {
                        audioEntity.genre = audioJson.getString("genre");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        audioEntity.albumName = audioJson.getString("album_name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    audioEntity.albumPrice = audioJson.getString("album_price");
                    audioEntity.artist = audioJson.getString("artist");
                    audioEntity.sampleLink = audioJson.getString("sample_link");
                    audioEntity.isBuy = audioJson.getInt("is_buy");
                    audioEntity.isRent = audioJson.getInt("is_rent");
                    audioEntity.active = audioJson.getInt("active");
                    audioEntity.type = audioJson.getString("type");
                    audioEntity.summary = audioJson.getString("summary");
                    audioEntity.fileName = audioJson.getString("file_name");
                    // downloaded is set from the local file, so an item whose file is already on
                    // the device is not marked for download again.
                    if (Util.isAudioFileExists(getActivity(), audioEntity.fileName)) {
                        audioEntity.downloaded = 1;
                    } else {
                        audioEntity.downloaded = 0;
                    }
                    audioEntity.downloading = 0;
                    audioEntity.sample = 0;
                    audioEntity.buy = 1;
                    audioEntity.date = Time.currentTimestamp();
                    // Items are saved one by one; a missing required key throws and ends the loop,
                    // and items saved before it stay in the database.
                    audioDao.save(audioEntity);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the count request and then shows a cancelable "Checking" dialog, which
     * CheckCountResponseListener or CheckErrorListener dismisses.
     */
    public void checkRestoreCount() {
        String url = prefs.getString(Constants.restoreCount, "https://server.example/thansin/api/restore_count");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, buildCheckCountJson(), new CheckCountResponseListener(), new CheckErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getActivity());
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(Constants.checkBookCountRequest);
        app.addToRequestQueue(jsonRequest, Constants.checkBookCountRequest);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Checking for restore ...");
        progressDialog.show();
    }

    /**
     * Same body as buildRestoreJson, plus "app" set to "ts"; missing preferences become "", 0 or
     * false, not errors.
     */
    public JSONObject buildCheckCountJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("google_id", prefs.getString("GOOGLE_ID", ""));
            json.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            json.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            json.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            json.put("udid", Util.getUdid(activity));
            json.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            json.put("linked", prefs.getBoolean("LINKED", false));
            json.put("platform", 2);
            json.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
            json.put("version", Util.getVersionCode(getActivity()));
            json.put("app", "ts");
            APPLog.verbose("Restore  request json", "" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Shared by every section request, so a chained run sends the same identifiers each time and
     * only the URL changes.
     */
    public JSONObject buildRestoreJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("google_id", prefs.getString("GOOGLE_ID", ""));
            json.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            json.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            json.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            json.put("udid", Util.getUdid(activity));
            json.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
            json.put("linked", prefs.getBoolean("LINKED", false));
            json.put("platform", 2);
            json.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
            json.put("version", Util.getVersionCode(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each call sends one request; the listeners call it again to chain through the sections.
     */
    public void restoreAll() {
        startRestore(SECTION_ALL, "");
    }

    /**
     * progressDialog is null until a single-section restore or a count check has run, and
     * all-sections runs never create one.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Handles the count reply, building the section list for result 1 and showing the server's
     * message for any other result.
     */
    class CheckCountResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            APPLog.verbose("Restore count Response", "" + jsonObject.toString());
            // If "result" is missing it stays 0 and the message path is taken; a missing "message"
            // leaves an empty text.
            int result = 0;
            String bookList = "";
            ArrayList<RestoreBookObj> booksList = new ArrayList<>();
            try {
                result = jsonObject.getInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                bookList = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result == 1) {
                // A bad entry stops parsing; the entries already parsed are still shown.
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("section");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        RestoreBookObj bookObj = new RestoreBookObj();
                        bookObj.setId(object.getString("id"));
                        bookObj.setBookTypeName(object.getString("section_name"));
                        bookObj.setCount(object.getString("count"));
                        booksList.add(bookObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty section list under result 1 shows no dialog and no message.
                if (booksList != null && booksList.size() != 0) {
                    showRestoreList(booksList);
                }
            } else if (result == 2) {
                InfoUtil.showMessage(getActivity(), "" + bookList);
            } else {
                InfoUtil.showMessage(getActivity(), "" + bookList);
            }
            // The check dialog is closed after every outcome, including a parse failure.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Carries the request's section id so a reply can either continue the chained run or end it.
     */
    class RestoreResponseListener implements Response.Listener<JSONObject> {
        private String sectionId;

        public RestoreResponseListener(String sectionId) {
            this.sectionId = sectionId;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            APPLog.verbose("Restore resopnse", "" + jsonObject.toString());
            // handleRestoreResponse reports nothing back, so the steps below follow any reply,
            // whatever its result value.
            handleRestoreResponse(jsonObject);
            if (sectionId.equalsIgnoreCase(SECTION_ALL)) {
                // When restoring everything, go on with the next section; cartoon ends the run
                String restoreType = prefs.getString(Constants.restoreTypeKey, SECTION_BOOK);
                String nextType = "";
                if (restoreType.equalsIgnoreCase(SECTION_BOOK)) {
                    nextType = SECTION_MAGAZINE;
                } else if (restoreType.equalsIgnoreCase(SECTION_MAGAZINE)) {
                    nextType = SECTION_STORY;
                } else if (restoreType.equalsIgnoreCase(SECTION_STORY)) {
                    nextType = SECTION_CARTOON;
                }
                // Example: key "1" (book) stores "2" and requests magazine, then "5", then "6";
                // after cartoon the key is stored as "" and the run ends with the completion
                // message.
                prefs.edit().putString(Constants.restoreTypeKey, nextType).commit();
                // Returning here stops the chained run from showing the completion message before
                // its last section.
                if (nextType.length() != 0) {
                    restoreAll();
                    return;
                }
            }
            // A single-section restore always reaches this point, and its progress dialog is
            // closed.
            dismissProgress();
            InfoUtil.showMessage(getActivity(), "Restore completed!");
        }
    }

    /**
     * Carries the request's section id so a failure either skips to the next section or ends a
     * single-section restore.
     */
    class RestoreErrorListener implements Response.ErrorListener {
        private String sectionId;

        public RestoreErrorListener(String sectionId) {
            this.sectionId = sectionId;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The sections are tried in the order book, magazine, story, cartoon. After a cartoon
            // failure the key is cleared, so the next all-sections run starts again from book.
            if (sectionId.equalsIgnoreCase(SECTION_ALL)) {
                // When restoring everything, skip the failed section and try the next one
                String restoreType = prefs.getString(Constants.restoreTypeKey, SECTION_BOOK);
                // Each skip stores the next section before calling restoreAll, which reads that
                // key to build the next URL.
                if (restoreType.equalsIgnoreCase(SECTION_BOOK)) {
                    prefs.edit().putString(Constants.restoreTypeKey, SECTION_MAGAZINE).commit();
                    APPLog.verbose("Restore Skip", "book");
                    restoreAll();
                } else if (restoreType.equalsIgnoreCase(SECTION_MAGAZINE)) {
                    prefs.edit().putString(Constants.restoreTypeKey, SECTION_STORY).commit();
                    APPLog.verbose("Restore Skip", "magazine");
                    restoreAll();
                } else if (restoreType.equalsIgnoreCase(SECTION_STORY)) {
                    prefs.edit().putString(Constants.restoreTypeKey, SECTION_CARTOON).commit();
                    APPLog.verbose("Restore Skip", "story");
                    restoreAll();
                } else if (restoreType.equalsIgnoreCase(SECTION_CARTOON)) {
                    prefs.edit().putString(Constants.restoreTypeKey, "").commit();
                    dismissProgress();
                    APPLog.verbose("Restore Skip", "cartoon");
                    InfoUtil.showMessage(getActivity(), "Try again!");
                }
            } else {
                APPLog.verbose("Restore Error", "true");
            }
            // For a single-section failure, "Try again!" appears only while the dialog is still
            // up; if the user cancelled it, the failure is only logged.
            if (!sectionId.equalsIgnoreCase(SECTION_ALL)) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        InfoUtil.showMessage(getActivity(), "Try again!");
                    }
                }
            }

        }
    }

    /**
     * Like the restore error path, the toast appears only if the check dialog was not cancelled
     * first.
     */
    class CheckErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    Toast.makeText(activity, "Can't access to sever!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
