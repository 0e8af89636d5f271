/*
 * Sends a password change request. A click on the update button validates the three form fields
 * and checks the new password against its confirmation, then runs UpdateAsync. UpdateAsync shows a
 * progress dialog and posts the passwords as JSON off the main thread, together with the stored
 * email and the device udid. On return it shows the server's message in a dialog whose Ok button
 * closes the screen. Preferences come from the "thansin" file, which onCreate opens before any
 * click can start the task.
 */
package com.bit.thansin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUpdatePassword extends Activity{

 

    private FormEditText currentPasswordField;
    private FormEditText newPasswordField;
    private FormEditText confirmPasswordField;

    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        currentPasswordField = (FormEditText) findViewById(
                R.id.current_password_field);
        newPasswordField = (FormEditText) findViewById(R.id.new_password_field);
        confirmPasswordField = (FormEditText) findViewById(R.id.confirm_password_field);

        prefs = getSharedPreferences("thansin", MODE_PRIVATE);

        RelativeLayout updateButton = (RelativeLayout) findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The && chain stops at the first field whose testValidity fails, so later fields
                // are not checked on that click.
                if (currentPasswordField.testValidity()
                        && newPasswordField.testValidity()
                        && confirmPasswordField.testValidity()) {
                    // The comparison is exact, case included; a mismatch shows a toast and sends
                    // nothing.
                    if (newPasswordField
                            .getText()
                            .toString()
                            .equals(
                                    confirmPasswordField.getText().toString())) {
                        UpdateAsync updateAsync = new UpdateAsync();
                        updateAsync.execute("");
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Password not match", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            }

        });

    }

    /**
     * Task order: onPreExecute shows the progress dialog on the main thread, doInBackground posts
     * the request, and onPostExecute hands the body to showResult, which is the only place the
     * dialog is dismissed.
     */
    class UpdateAsync extends AsyncTask<String, Integer, String> {

        private ProgressDialog dialog;
        private String responseBody;
        private String message;

        protected String requestPasswordUpdate(String... params) {
            HTTPPost posting = new HTTPPost();
            JSONObject obj = new JSONObject();
            try {
                obj.put("current_password", currentPasswordField.getText()
                                .toString());
                obj.put("new_password", newPasswordField.getText()
                                .toString());
                // A missing email gives "" rather than null, so the key is always present in the
                // JSON.
                obj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
                obj.put("udid",
                        Util.getUdid(getApplicationContext()));

                // The endpoint is read from preferences under the key
                // Constants.updatePasswordLink; when nothing is stored, that same constant is used
                // as the URL.
                responseBody = posting
                        .postJson(
                                obj,
                                prefs.getString(Constants.updatePasswordLink,
                                        Constants.updatePasswordLink),
                                getApplicationContext());

            } catch (JSONException e) {
                // If put throws before postJson runs, responseBody stays null, so showResult only
                // dismisses the dialog.
                e.printStackTrace();
            }

            return responseBody;

        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // With no body, the dialog is just dismissed and the screen stays open.
            if (result != null) {

                try {
                    JSONObject obj = new JSONObject(result);
                    // getString throws when "message" is absent, which lands in the catch below
                    // and shows nothing.
                    message = obj.getString("message");

                    // An empty message also shows nothing, which leaves the user on the form.
                    if (message != null
                            && !message.equalsIgnoreCase("")) {

                        AlertDialog.Builder aBuilder = new AlertDialog.Builder(
                                ActivityUpdatePassword.this);

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(
                                R.layout.custom_alertdialog_zawgyi, null);

                        TextView messageText = (TextView) view
                                .findViewById(R.id.message_text);
                        // The Zawgyi typeface is applied unless the isEmbed preference is stored
                        // as false; it defaults to true.
                        if (prefs.getBoolean(Constants.isEmbed, true)) {
                            messageText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
                        }
                        messageText.setText(message);

                        aBuilder.setView(view);
                        aBuilder.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Because the activity closes only from the Ok button, any
                                        // non-empty message, success or error, ends the screen
                                        // once acknowledged.
                                        finish();

                                    }

                                });

                        AlertDialog dialog = aBuilder.create();
                        dialog.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected String doInBackground(String... params) {

            return requestPasswordUpdate(params);
        }


        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(ActivityUpdatePassword.this, "",
                    "Loading");
        }

    }

}
