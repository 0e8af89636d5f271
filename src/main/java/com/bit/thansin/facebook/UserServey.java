/*
 * Collects a phone number, city and township from the user and posts them, with account and device
 * details, as JSON to a survey endpoint. onCreate reads city.json from assets into cityJson and
 * loads the "thansin" preferences, then setupListeners wires the buttons and spinners. Picking a
 * city gives the township spinner a new adapter for that city's index, and both adapters parse the
 * same cityJson text. Submitting builds the body from the labels the spinners currently show,
 * queues a Volley request and shows a progress dialog. The response listener stores returned
 * fields in preferences, dismisses the dialog and closes the screen only when result is 1.
 */
package com.bit.thansin.facebook;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.DeviceInfoUtil;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class UserServey extends AppCompatActivity {
    FormEditText phoneInput;
    Spinner citySpinner, townshipSpinner;
    private RelativeLayout submitButton;
    private TextView skipButton;
    public static boolean isReady = false;
    /**
     * Static, so it is shared by every instance and readable without a reference to one; onResume
     * sets it true and onPause sets it false.
     */
    public static boolean isResumed = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ProgressDialog progressDialog;
    private ThanSinApplication app;
    /**
     * Read from the launching intent; when true, onCreate also reads TEMP_USER_NAME into
     * tempUserName.
     */
    private boolean fromCheckEmail = false;
    private TextView selectedCityView, selectedTownshipView;
    /**
     * Raw text of city.json, expected as an array of objects holding city_name and a township
     * array of objects with township_name; each adapter parses its own copy.
     */
    private String cityJson;
    private String tempUserName = "";
    /**
     * Taken from the from_screen extra (0 when absent) and only logged here.
     */
    private int fromScreen = 0;

    /**
     * Returns the asset's text, or whatever was read before an exception, since every exception is
     * caught and swallowed; a missing file yields an empty result.
     */
    public String readAssetFile(String file, Context ctx) {
        BufferedReader reader = null;
        InputStream is = null;
        InputStreamReader input = null;
        StringBuilder text = new StringBuilder();

        try {
            is = ctx.getResources().getAssets().open(file, AssetManager.ACCESS_RANDOM);

            input = new InputStreamReader(is);
            reader = new BufferedReader(input);

            String line;
            // readLine drops line terminators, so lines are joined with nothing between them; JSON
            // structure survives because newlines are only whitespace there.
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (Exception e) {
            e.getMessage();

        } finally {
            try {
                if (input != null) input.close();
                if (is != null) is.close();
                if (reader != null) reader.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }

        return text.toString();
    }

    void setupListeners() {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked before the phone field, so with no network the
                    // empty-phone message never appears; only emptiness of the phone text is
                    // tested here.
                    if(NetworkListener.isConnected(getApplicationContext())){
                        if (!phoneInput.getText().toString().equalsIgnoreCase("")) {
                            submitSurvey();
                        }else{
                            InfoUtil.showMessage(getApplicationContext(), "Please , enter phone number!");
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APPLog.verbose("UI", "Go Press Skip");
                    finish();
                }

            });

        citySpinner.setAdapter(new MyCityAdapter());
        // Starts on the second city (index 1); the listener registered below receives this
        // selection when the spinner lays out, which gives the township spinner its first adapter.
        citySpinner.setSelection(1);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the cities array directly, so choosing the third city (position
                // 2) shows the townships of cities[2].
                townshipSpinner.setAdapter(new MyTownshipAdapter(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    public void submitSurvey(){
        // Falls back to the built-in URL when no survey link has been saved under
        // Constants.googleSurveyLink.
        String surveyLink = prefs.getString(Constants.googleSurveyLink, "https://survey.example/api/google_survey");

        // Because the JSON body is non-null, Volley sends this request as a POST; the body is
        // built from the spinners at this moment.
        JsonObjectRequest req = new JsonObjectRequest(surveyLink, buildSurveyJson(),
                new UserInfoResponseListener(), new UserInfoErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(UserServey.this.getApplicationContext());
            }
        };
        // Tagging the request lets the application's queue cancel it by
        // Constants.transactionRequest.
        req.setTag(Constants.transactionRequest);
        // 20000 ms timeout with 0 retries, so there is one attempt and any failure goes straight
        // to UserInfoErrorListener.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        app.addToRequestQueue(req, Constants.transactionRequest);

        // The dialog is stored in the field both listeners dismiss; being cancelable, the user can
        // also close it while the request continues.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Processing...");
        progressDialog.show();
    }

    public JSONObject buildSurveyJson(){
        JSONObject jsonBody = new JSONObject();

        // Reads the text of the selected row's label, i.e. the city_name and township_name written
        // by the adapters' getView, not an id.
        selectedCityView = (TextView) citySpinner.getSelectedView().findViewById(R.id.label);
        selectedTownshipView = (TextView) townshipSpinner.getSelectedView().findViewById(R.id.label);

        String city = selectedCityView.getText().toString();
        String township = selectedTownshipView.getText().toString();
        String phone = phoneInput.getText().toString();

        try {
            // Google id and email are expected in preferences already; an empty string is sent
            // when they are missing.
            jsonBody.put("google_id", prefs.getString("GOOGLE_ID", ""));
            jsonBody.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            jsonBody.put("udid", Util.getUdid(getApplicationContext()));
            jsonBody.put("platform", 2);
            jsonBody.put("phone_no", phone);
            jsonBody.put("city", city);
            jsonBody.put("township", township);
            // Concatenating with "" turns the returned value into a string, so a null becomes the
            // text "null".
            jsonBody.put("device_brand", "" + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldManufacturer));
            jsonBody.put("device_model", "" + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldModel));
            jsonBody.put("device_sdk", "" + DeviceInfoUtil.getBuildInfo(DeviceInfoUtil.fieldSdk));
            jsonBody.put("device_name", "");
            jsonBody.put("version", Util.getVersionCode(getApplicationContext()));
            jsonBody.put("campaign_id", "playstore");
            jsonBody.put("app", "ts");
            APPLog.verbose("Servey", "" + jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        APPLog.verbose("UI", "Go Press Back");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_info);

        Util.trackScreen(getApplicationContext(), "ThanSin Account Servey");

        app = (ThanSinApplication) getApplicationContext();
        app.getRequestQueue();
        // Origin screen code, defaulting to 0.
        fromScreen = getIntent().getIntExtra("from_screen", 0);
        APPLog.verbose("UI", "from" + fromScreen);

        try {
            fromCheckEmail = getIntent().getBooleanExtra("FROM_CHEKC_EMAIL", false);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(fromCheckEmail) {
                tempUserName = getIntent().getStringExtra("TEMP_USER_NAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        phoneInput = (FormEditText) findViewById(R.id.phone_number);

        citySpinner = (Spinner) findViewById(R.id.citySpinner);
        townshipSpinner = (Spinner) findViewById(R.id.townshipSpinner);

        submitButton = (RelativeLayout) findViewById(R.id.submitButton);
        skipButton = (TextView) findViewById(R.id.skipButton);

        // Must run before setupListeners, because the adapters created there parse cityJson in
        // their constructors.
        cityJson = readAssetFile("city.json", getApplicationContext());

        // Loaded before setupListeners, and only read on submit and in the response listener.
        prefs = getApplicationContext().getSharedPreferences("thansin", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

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
     * Caches the label lookup on each row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView label;
    }

    /**
     * One row per element of cities, labelled with its city_name; getItem returns null and
     * getItemId 0, so rows are identified by position only.
     */
    class MyCityAdapter extends BaseAdapter {

        /**
         * Overwritten on each getView call, so it holds only the holder of the most recently bound
         * row.
         */
        private ViewHolder holder;

        JSONArray cities = null;

        public MyCityAdapter() {

            try {
                cities = new JSONArray(cityJson);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }

        }

        @Override
        public int getCount() {
            return cities.length();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            // A null convertView means the spinner has no row to recycle, so a new one is inflated
            // and tagged with its holder.
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.spinner_label, null);

                holder = new ViewHolder();
                holder.label = (TextView) v.findViewById(R.id.label);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            try {
                holder.label.setText(cities.getJSONObject(position).getString("city_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return v;

        }
    }

    /**
     * Shows the township array of the city at cityIndex; the whole city list is parsed again for
     * each new instance.
     */
    class MyTownshipAdapter extends BaseAdapter {

        private ViewHolder holder;

        JSONArray townships = null;
        private int cityIndex;

        public MyTownshipAdapter(int index) {

            this.cityIndex = index;

            try {
                townships = new JSONArray(cityJson);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }

        }

        @Override
        public int getCount() {
            // Stays 0 if the city entry or its township array is missing, leaving the township
            // spinner empty.
            int count = 0;
            try {
                count = townships.getJSONObject(cityIndex).getJSONArray("township").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return count;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.spinner_label, null);

                holder = new ViewHolder();
                holder.label = (TextView) v.findViewById(R.id.label);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            try {
                // Walks cities[cityIndex].township[position].township_name; on a JSON error the
                // row keeps its previous text.
                holder.label.setText(townships.getJSONObject(cityIndex).getJSONArray("township").getJSONObject(position).getString("township_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return v;

        }
    }

    class UserInfoResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject jsonObject) {
            APPLog.verbose("Servey Json Response ", jsonObject.toString()+"" );
            // result defaults to 0, so a missing or non-numeric result counts as failure and the
            // message (empty if absent) is shown.
            int result = 0;
            String message = "";

            try {
                result = jsonObject.getInt("result");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                message = jsonObject.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each field is written in its own try, so a missing field skips only that key; commit
            // writes synchronously and happens whatever result is.
            try {
                prefs.edit().putString("WUNZINN_ACC_PHONE", jsonObject.getString("phone_no")).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                prefs.edit().putString("WUNZINN_ACC_CITY", jsonObject.getString("city")).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                prefs.edit().putString("WUNZINN_ACC_TOWNSHIP", jsonObject.getString("township")).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressDialog.dismiss();
            // Only a result of 1 closes the screen; any other value keeps it open for another
            // attempt.
            if(result == 1){

                finish();

            }else{
                InfoUtil.showMessage(getApplicationContext(), message);
            }
        }
    }

    /**
     * Network errors and timeouts only close the progress dialog, with no message, leaving the
     * form open to submit again.
     */
    class UserInfoErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

            progressDialog.dismiss();
        }
    }
}
