/*
 * Offers two ways off the screen: continue to the main screen, which works only when the stored
 * LOGIN_COMPLETED flag is true, or open a dialog that takes an email and password. While the user
 * types, a text watcher checks the email. Submitting runs an AsyncTask that posts the inputs,
 * together with the stored Google and Facebook ids, to a server address read from preferences. The
 * shared preference file "thansin" supplies those ids and the address, and it also receives the
 * linked-account fields and the LINKED flag. onCreate must set preferences before any click, and
 * showLinkDialog must assign the input fields before submit reads them.
 */
package com.bit.thansin.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Util;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A class for link account between Google+ or Facebook to Thansin
 * 
 * 
 */
@SuppressLint("SdCardPath")
public class LinkAccount extends Activity implements View.OnClickListener {

    /***********************************************************************
     ******************************* Private ***************************************
     ***********************************************************************/
    private ProgressDialog progressDialog;
    /**
     * Created in showLinkDialog and dismissed by handleResponse after a successful link; the task
     * is only started from that dialog's submit button, so it is set by then.
     */
    private AlertDialog linkDialog;
    /**
     * Written by emailWatcher after each edit and read by the submit handler; it stays false until
     * the user first edits the email field.
     */
    private boolean emailValid = false;
    private SharedPreferences preferences;
    private ImageView messageImage;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private RelativeLayout continueButton, linkButton, submitButton;
    private FormEditText emailField, passwordField;
    private TextView statusText;
    /**
     * Filled by readInputs on the UI thread just before the task starts, then read by
     * buildRequestJson on the background thread.
     */
    private String email, password;

    /**
     * Only afterTextChanged does work. It checks the whole current text again on every edit, so
     * the status line and emailValid always match the latest contents.
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence emailText, int arg1, int arg2, int arg3) {}
        @Override
        public void beforeTextChanged(CharSequence emailText, int arg1, int arg2, int arg3) {}
        @Override
        public void afterTextChanged(Editable emailText) {
            if (isValidEmail(emailText.toString())) {
                statusText.setTextColor(Color.parseColor("#5d7820"));
                statusText.setText("Valid email address");
                emailValid = true;
            }
            else {
                statusText.setTextColor(Color.RED);
                statusText.setText("Invalid email address");
                emailValid = false;
            }
        }
    };

    /**
     * to check the email is valid or invalid passing formatting
     * 
     * @param s
     *            the email address to check
     * @return true if email address is valid
     */
    public static boolean isValidEmail(String s) {
        Pattern regEx = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = regEx.matcher(s);
        return matcher.matches();
    }

    /**
     * to get and store the inputs from the user
     */
    public void readInputs() {
        // Reads the current text of both fields without trimming, so a password of spaces counts
        // as non-empty in the submit check.
        email = emailField.getText().toString();
        password = passwordField.getText().toString();
    }

    /**
     * to initialize the image loadder object in order to display the image in the view
     */
    public void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // The disc cache configured below writes its files under this fixed directory.
        File cacheDir = new File("/data/data/com.bit.wunzin/cache/");
        // Downloads run on three threads in FIFO order, and each image is cached in memory at one
        // size only.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(480, 800)
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null).threadPoolSize(3).threadPriority(4).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .discCache(new UnlimitedDiscCache(cacheDir)).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).imageDownloader(new BaseImageDownloader(this))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).writeDebugLogs().build();

        // RGB_565 stores 16 bits per pixel instead of the 32 of ARGB_8888, which halves bitmap
        // memory at the cost of alpha.
        displayOptions = new DisplayImageOptions.Builder().cacheOnDisc().cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        // The singleton must be initialised before displayImage is called, which is why onCreate
        // calls this method first.
        imageLoader.init(config);
    }

    /**
     * to build the json for post to server
     * 
     * @return a json object that include account linking info
     * @throws JSONException
     */
    public JSONObject buildRequestJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Any id that was never stored is sent as an empty string rather than left out, so the
        // request always has the same keys.
        json.put("google_id", preferences.getString("GOOGLE_ID", ""));
        json.put("google_email", preferences.getString("GOOGLE_EMAIL", ""));
        json.put("facebook_id", preferences.getString("FACEBOOK_ID", ""));
        json.put("email", email);
        json.put("password", password);
        // Concatenating with "" turns the value into a string; a null value becomes the text
        // "null".
        json.put("udid", Util.getUdid(getApplicationContext()) + "");
        json.put("platform", 2);
        return json;
    }

    /**
     * to build and show the link dialog for get the email and password from the user in order to register/login in the server
     */
    @SuppressLint("InflateParams")
    public void showLinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LinkAccount.this);
        LayoutInflater inflater = getLayoutInflater();
        // A new view is inflated each time the dialog opens, so the field references are replaced
        // while the same watcher instance is attached again.
        View linkAccountView = inflater.inflate(R.layout.dialog_link_account, null);
        statusText = (TextView) linkAccountView.findViewById(R.id.statusText);
        emailField = (FormEditText) linkAccountView.findViewById(R.id.emailField);
        emailField.addTextChangedListener(emailWatcher);
        passwordField = (FormEditText) linkAccountView.findViewById(R.id.passwordField);
        submitButton = (RelativeLayout) linkAccountView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                readInputs();
                // An empty email shows a toast. A non-empty email that is not valid shows no
                // toast, and the red status text is the only feedback. An empty password after a
                // valid email shows its own toast.
                if (!email.equalsIgnoreCase("")) {
                    if (emailValid) {
                        if (!password.equalsIgnoreCase("")) {
                            try {
                                // A new task is created for each accepted press, because an
                                // AsyncTask instance can execute only once.
                                new LinkAccountToServer().execute();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Enter password!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "Enter email!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setView(linkAccountView);
        linkDialog = builder.create();
        linkDialog.show();
    }

    /**
     * to build and show the dialog after a successful link, which opens the main screen when OK is pressed
     */
    @SuppressLint("InflateParams")
    public void showVerifyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LinkAccount.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_register_success, null);
        builder.setView(layout);
        // With cancelling off, pressing OK is the only way out of this dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), Main.class);
                // Passes the stored phone verification value on to Main, with 0 when none has been
                // stored.
                i.putExtra("OPEN_VERIFY_DIALOG_FROM_SPLASH", preferences.getInt("PHONE_NO_VERIFIED", 0));
                startActivity(i);
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        //back button disabled for this screen
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When LOGIN_COMPLETED is false or missing, the click does nothing, and the user stays
            // here.
            case R.id.continueButton:
                //continue button to launch main screen in the app
                if (preferences.getBoolean("LOGIN_COMPLETED", false)) {
                    Intent i = new Intent(getApplicationContext(), Main.class);
                    i.putExtra("OPEN_VERIFY_DIALOG_FROM_SPLASH", preferences.getInt("PHONE_NO_VERIFIED", 0));
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.linkButton:
                //link button to show the link dialog
                showLinkDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account);
        // This is the same preference file into which the Google sign-in helper writes GOOGLE_ID
        // and GOOGLE_EMAIL, which buildRequestJson reads.
        preferences = getApplicationContext().getSharedPreferences("thansin", Context.MODE_PRIVATE);
        initImageLoader();
        //get the image view instance for later use
        messageImage = (ImageView) findViewById(R.id.messageImage);
        //to set the image for the image view
        imageLoader.displayImage("assets://wunzinn_account_link_message.png", messageImage);
        //get the link button instance for later use
        linkButton = (RelativeLayout) findViewById(R.id.linkButton);
        //set the click listener for the link button to handle when it is pressed
        linkButton.setOnClickListener(this);
        //get the continue button instance for later use
        continueButton = (RelativeLayout) findViewById(R.id.continueButton);
        //set the click listener for the continue button to handle when it is pressed
        continueButton.setOnClickListener(this);
    }

    /************************************************************************
     * To link the data to server and get the response from server
     * 
     ***********************************************************************/
    class LinkAccountToServer extends AsyncTask<String, String, String> {

        /**
         * Remains null if building the JSON throws before the post returns.
         */
        private String response;

        protected String sendRequest(String... aurl) {
            HTTPPost post = new HTTPPost();
            try {
                // The target address is read from preferences under the key held in
                // Constants.linkAccountLink, with an empty string when it is not stored.
                response = post.postJson(buildRequestJson(), preferences.getString(Constants.linkAccountLink, ""),
                        getApplicationContext());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleResponse(String response) {
            // Runs on the UI thread because onPostExecute calls it, so it can dismiss dialogs and
            // show toasts.
            super.onPostExecute(response);
            try {
                // Guarded because onPreExecute may have failed to create the progress dialog,
                // which leaves it unset.
                progressDialog.dismiss();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject json = new JSONObject(response);
                // Only a result of 1 counts as success. Any other value shows the server's message
                // and stores LINKED as false, and a missing "result" key falls to the outer catch,
                // which also stores false.
                if (json.getInt("result") == 1) {
                    if (linkDialog.isShowing()) {
                        linkDialog.dismiss();
                    }
                    showVerifyDialog();
                    // If one key is missing, the puts after it are skipped, yet LINKED is still
                    // set to true. For example, with no "city", the email and phone are stored but
                    // the city and township are not.
                    try {
                        preferences.edit().putString("WUNZINN_ACC_EMAIL", json.getString("email")).commit();
                        preferences.edit().putString("WUNZINN_ACC_PHONE", json.getString("phone_no")).commit();
                        preferences.edit().putString("WUNZINN_ACC_CITY", json.getString("city")).commit();
                        preferences.edit().putString("WUNZINN_ACC_TOWNSHIP", json.getString("township")).commit();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    preferences.edit().putBoolean("LINKED", true).commit();
                }
                else {
                    Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    preferences.edit().putBoolean("LINKED", false).commit();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                preferences.edit().putBoolean("LINKED", false).commit();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shown on the UI thread before doInBackground starts, and handleResponse
                // dismisses it.
                progressDialog = ProgressDialog.show(LinkAccount.this, "", "Verifying...");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Runs off the UI thread, so the network post does not block the screen.
            return sendRequest(aurl);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResponse(response);
        }
    }
}
