/*
 * Runs a sign-up screen. It loads city and township names from the bundled city.json asset into
 * two linked spinners, checks the phone, email and password fields, and posts a JSON registration
 * request on a background task. onCreate must bind every view and load cityJson before calling
 * setupListeners, because both adapters parse that string. A tap on the register button leads to
 * attemptRegister, which fills requestParams, shows progressDialog and starts Register. Register's
 * result handler dismisses that dialog and then does one of three things: it stores the profile in
 * the "thansin" preferences and opens LoginActivity, it shows the server's message, or it shows a
 * toast.
 */
package com.bit.thansin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bit.thansin.facebook.LoginActivity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.DeviceInfoUtil;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class UserRegister extends AppCompatActivity {

    /**
     * Whole text of city.json with line breaks removed. Each adapter parses it again, so it must
     * be loaded before setupListeners installs the city adapter.
     */
    private String cityJson;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    public static boolean unusedFlag = false;
    /**
     * Set true in onResume and false in onPause. Being public and static, it can be read from
     * outside this class to tell whether this screen is in the foreground.
     */
    public static boolean isResumed = false;

    /**
     * Rebuilt on every attemptRegister call. Register reads it later from the background thread as
     * the request body.
     */
    private JSONObject requestParams;
    /**
     * Shared between attemptRegister, which shows it, and each branch of handleResult, which
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    FormEditText phoneField, emailField;
    private FormEditText passwordField;
    private FormEditText confirmPasswordField;
    Spinner citySpinner, townshipSpinner;
    private RelativeLayout registerButton;

    /**
     * Read from the launching intent. When true, the email field is prefilled with tempUserName
     * and made non-editable.
     */
    private boolean fromCheckEmail = false;
    private String tempUserName = "";

    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(email).matches();
    }

    /**
     * Returns true only when both entries are longer than four characters and equal. For example
     * "abcd"/"abcd" gives false and "abcde"/"abcde" gives true.
     */
    private boolean passwordsMatch() {
        String password = this.passwordField.getText().toString();
        String confirmation = this.confirmPasswordField.getText().toString();
        // The length toast looks only at the confirmation. A short password with a long enough
        // confirmation fails silently here and gets only the caller's mismatch toast.
        if (confirmation.length() <= 4)
            Toast.makeText(getApplicationContext(),
                    "Password must be at least 5 characters",
                    Toast.LENGTH_SHORT).show();
        return (password.length() > 4) && (confirmation.length() > 4) && (password.contentEquals(confirmation));
    }

    /**
     * Joins every line of the asset with nothing between them. Any exception is swallowed, so the
     * result is whatever was read before the failure, possibly an empty string.
     */
    public String readAssetFile(String assetFileName, Context context) {
        InputStream is = null;
        InputStreamReader ir = null;
        BufferedReader in = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = context.getResources().getAssets().open(assetFileName, AssetManager.ACCESS_RANDOM);
            ir = new InputStreamReader(is);
            in = new BufferedReader(ir);
            String line = in.readLine();
            // readLine strips line terminators, so the JSON must still parse once its lines are
            // run together.
            while (line != null) {
                sb.append(line);
                line = in.readLine();
            }

        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            try {
                if (ir != null)
                    ir.close();
                if (is != null)
                    is.close();
                if (in != null)
                    in.close();
            } catch (Exception ex2) {
                ex2.getMessage();
            }
        }
        // An empty or partial string here makes the adapters' JSONArray parse fail later.
        return sb.toString();
    }

    /**
     * Wires the register button and the city spinner. The township list depends on which city is
     * selected.
     */
    void setupListeners() {

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connectivity check runs before any field validation, so offline users see
                // only this toast.
                if (NetworkListener.isNetworkAvailable(getApplicationContext())) {
                    attemptRegister();
                } else
                    Toast.makeText(getApplicationContext(),
                            "No internet connection",
                            Toast.LENGTH_SHORT).show();

            }
        });

        citySpinner.setAdapter(new MyCityAdapter());
        // Preselects the second city, which needs at least two entries in city.json. The listener
        // below then fires for position 1 and fills the township spinner.
        citySpinner.setSelection(1);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // The city position is used directly as the index into the JSON array, so spinner
                // order and file order must match.
                townshipSpinner.setAdapter(new MyTownshipAdapter(arg2));

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


    }

    /**
     * Each check runs only if the previous one passed, in this order: password, phone,
     * confirmation, email field rule, password length and equality, then the email regex. Nothing
     * is sent until all pass.
     */
    public void attemptRegister() {
        // A fresh object per attempt keeps fields from an earlier try out of this request.
        this.requestParams = new JSONObject();
        if (this.passwordField.testValidity()) {
            if (this.phoneField.testValidity()) {
                if (this.confirmPasswordField.testValidity()) {
                    if (this.emailField.testValidity()) {
                        // A false result always shows "Password not match". A short confirmation
                        // therefore produces two toasts.
                        if (passwordsMatch()) {
                            if (!isValidEmail(this.emailField.getText().toString())) {
                                Toast.makeText(getApplicationContext(),
                                        "Email not valid",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // City and township are read from the selected row views' text.
                                // This needs both spinners to have a selected item with a rendered
                                // view.
                                String city = ((TextView) citySpinner
                                        .getSelectedView().findViewById(R.id.txt))
                                        .getText().toString();
                                String township = ((TextView) townshipSpinner
                                        .getSelectedView().findViewById(
                                                R.id.txt)).getText().toString();
                                String phone = phoneField.getText().toString();

                                // If any put throws, the stack trace is printed and the request is
                                // still sent with the fields added so far.
                                try {
                                    requestParams.put("udid", Util.getUdid(getApplicationContext()));
                                    requestParams.put("platform", 2);
                                    requestParams.put("password",passwordField.getText().toString());
                                    requestParams.put("phone", phone);
                                    requestParams.put("email", emailField.getText().toString());
                                    requestParams.put("city", city);
                                    requestParams.put("township", township);
                                    requestParams.put("device_brand", ""
                                            + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldManufacturer));

                                    requestParams.put("device_model", ""
                                            + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldModel));
                                    requestParams.put("device_sdk", ""
                                            + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldSdk));
                                    requestParams.put("device_name", "");
                                    requestParams.put("version", Util.getVersionCode(getApplicationContext()));
                                    requestParams.put("campaign_id","playstore");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Dismissed only inside handleResult, so it stays up until the
                                // task finishes.
                                progressDialog = ProgressDialog.show(UserRegister.this,
                                        "", "Registering...");
                                // The string argument is passed through to sendRequest, which
                                // ignores it.
                                new Register().execute(new String[]{""});
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Password not match",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_register_toolbar);

        Util.trackScreen(getApplicationContext(), "ThanSin Register");
        try
        {
            // The intent key is spelled as the launching code must send it.
            this.fromCheckEmail = getIntent().getBooleanExtra("FROM_CHEKC_EMAIL", false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // The name is read only when the flag is set, so tempUserName stays "" otherwise.
            if (this.fromCheckEmail) {
                this.tempUserName = getIntent().getStringExtra("TEMP_USER_NAME");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this.phoneField = ((FormEditText)findViewById(R.id.phone));
        this.emailField = ((FormEditText)findViewById(R.id.username));
        if (this.fromCheckEmail)
        {
            this.emailField.setText(this.tempUserName);
            // TYPE_NULL stops keyboard input, so the prefilled name cannot be edited. The gray
            // background marks the field as locked.
            this.emailField.setInputType(InputType.TYPE_NULL);
            this.emailField.setBackgroundResource(R.drawable.text_field_background_gray);
        }
        this.citySpinner = ((Spinner)findViewById(R.id.city));
        this.passwordField = ((FormEditText)findViewById(R.id.password));
        this.confirmPasswordField = ((FormEditText)findViewById(R.id.confirm_password));

        this.townshipSpinner = ((Spinner)findViewById(R.id.township));
        this.registerButton = ((RelativeLayout)findViewById(R.id.action_register));
        // Loaded before setupListeners, because the city adapter's constructor parses it
        // immediately.
        this.cityJson = readAssetFile("city.json", getApplicationContext());
        // The same "thansin" file supplies the registration URL and the typeface flag.
        preferences = getApplicationContext().getSharedPreferences("thansin", Context.MODE_PRIVATE);
        editor = preferences.edit();
        setupListeners();
    }


    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Uses a raw AsyncTask. doInBackground runs the HTTP post off the main thread, and
     * onPostExecute hands the reply back on the main thread.
     */
    class Register extends AsyncTask {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The arguments are unused. The URL comes from preferences, falling back to the built-in
         * address when the key is absent.
         */
        protected String sendRequest(String... t) {
            String url = preferences.getString(
                    Constants.newRegisterationLink,
                    "https://service.example/api/new_registeration");

            HTTPPost request = new HTTPPost();
            return request.postJson(
                    UserRegister.this.requestParams, url,
                    UserRegister.this.getApplicationContext());
        }

        /**
         * Expects a JSON reply with an integer "result" and a "message". Code 1 means success, 2
         * means a rejection with a message to show, and anything else, or unparsable text, ends in
         * a toast.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            try {
                JSONObject j = new JSONObject(result);

                // The OK dialog is the only way forward, because it is non-cancelable and its
                // button finishes this activity.
                if (j.getInt("result") == 1) {
                    progressDialog.dismiss();

                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            UserRegister.this);
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View loginView = layoutInflater.inflate(
                            R.layout.custom_dialog_view, null);
                    TextView contentText = ((TextView) loginView
                            .findViewById(R.id.dialog_content_text));
                    // Defaults to true, so the Zawgyi typeface is applied unless the flag was
                    // stored as false.
                    boolean isEmbed = preferences.getBoolean(Constants.isEmbed, true);
                    if (isEmbed)
                        contentText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
                    contentText.setText(j.getString("message"));
                    dialog.setView(loginView);

                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // These values are read again when OK is tapped, not taken
                                    // from requestParams. They match what was sent only if the
                                    // fields were not changed while the dialog was open.
                                    String city = ((TextView) citySpinner
                                            .getSelectedView().findViewById(
                                                    R.id.txt)).getText()
                                            .toString();
                                    String township = ((TextView) townshipSpinner
                                            .getSelectedView().findViewById(
                                                    R.id.txt)).getText()
                                            .toString();
                                    String phone = phoneField.getText()
                                            .toString();
                                    // commit writes synchronously before LoginActivity starts, so
                                    // that screen can read the stored profile at once.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("uemail",
                                            emailField.getText().toString());
                                    editor.putString("uPhone", phone);
                                    editor.putString("uTownship",
                                            township);
                                    editor.putString("uCity", city);

                                    editor.commit();
                                    Util.trackScreen(
                                            getApplicationContext(),
                                            "Register successful");

                                    // Passes the email and password so LoginActivity can sign in
                                    // with the new account. finish removes this screen from the
                                    // back stack.
                                    Intent finish = new Intent(
                                            getApplicationContext(),
                                            LoginActivity.class);
                                    finish.putExtra("FROM_REGISTER_UI", true);
                                    finish.putExtra("TEMP_USER_NAME", emailField.getText().toString());
                                    finish.putExtra("TEMP_PASSWORD", passwordField.getText().toString());
                                    startActivity(finish);

                                    finish();
                                }
                            });
                    // Without this, back or an outside tap would close the dialog and leave the
                    // user here with no next step.
                    dialog.setCancelable(false);
                    AlertDialog d = dialog.create();
                    d.show();

                } else if (j.getInt("result") == 2) {

                    // This dialog can be cancelled. Its button only closes the dialog, leaving the
                    // form filled in for another try.
                    progressDialog.dismiss();

                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            UserRegister.this);
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View loginView = layoutInflater.inflate(
                            R.layout.custom_dialog_view, null);
                    TextView contentText = ((TextView) loginView
                            .findViewById(R.id.dialog_content_text));
                    boolean isEmbed = preferences.getBoolean(Constants.isEmbed, true);
                    if (isEmbed)
                        contentText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
                    contentText.setText(j.getString("message"));
                    dialog.setView(loginView);

                    dialog.setPositiveButton("Try again!",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });

                    AlertDialog d = dialog.create();
                    d.show();

                } else {
                    // Covers any result code other than 1 or 2.
                    Toast.makeText(getApplicationContext(),
                            "Registration not successful", Toast.LENGTH_LONG)
                            .show();
                    progressDialog.dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not JSON or has no integer "result" lands here and gets the same
                // toast as an unknown code.
                Toast.makeText(getApplicationContext(),
                        "Registration not successful", Toast.LENGTH_LONG)
                        .show();
                progressDialog.dismiss();
            }
        }

        /**
         * execute was given a String[], which arrives here as the varargs array itself, so the
         * cast to String[] works.
         */
        @Override
        protected Object doInBackground(Object... arg0) {
            return sendRequest((String[]) arg0);
        }

        /**
         * Runs on the main thread, so handleResult may touch dialogs and views.
         */
        @Override
        protected void onPostExecute(Object arg0) {
            handleResult((String) arg0);
        }
    }

    /**
     * Caches the row's TextView in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView textView;

    }

    /**
     * Shows one row per element of the city array, using each object's "city_name". getItem and
     * getItemId return placeholders, so selection is tracked only by position.
     */
    class MyCityAdapter extends BaseAdapter {
        private ViewHolder viewHolder;
        JSONArray cities = null;

        public MyCityAdapter() {
            try {
                // On a parse error cities stays null, and getCount then fails when the spinner
                // asks for its size.
                cities = new JSONArray(cityJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return cities.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row already carries its holder in its tag. Only a new row is inflated and
            // tagged.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.grid_item_text,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.txt);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                viewHolder.textView
                        .setText(cities.getJSONObject(position).getString(
                                "city_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Lists the "township" array nested in the city object at cityIndex. For example, cityIndex 1
     * and position 0 shows cities[1].township[0].township_name.
     */
    class MyTownshipAdapter extends BaseAdapter {

        JSONArray townships = null;
        private ViewHolder viewHolder;
        private int cityIndex;

        public MyTownshipAdapter(int index) {
            this.cityIndex = index;

            try {
                // Parses the whole city list again and keeps only the index for later lookups.
                townships = new JSONArray(cityJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {

            // Starts at 0, so a missing city or "township" key gives an empty list instead of an
            // exception.
            int count = 0;
            try {
                count = townships.getJSONObject(cityIndex)
                        .getJSONArray("township").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.grid_item_text,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.txt);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                // The lookup runs again on every row bind, walking from the city at cityIndex to
                // the township at this position.
                viewHolder.textView.setText(townships.getJSONObject(cityIndex)
                        .getJSONArray("township").getJSONObject(position)
                        .getString("township_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
