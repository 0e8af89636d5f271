/*
 * Promotion-code variant of FillCodeActivity, built on the same layout with a different hint. The
 * typed code is sent through PromotionCodeFillAsync with the stored
 * Constants.audioPromotionSubscription value. A progress dialog is shown while the task runs. It
 * is dismissed on any result, and the screen closes only on result code 1.
 */
package com.bit.thansin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bit.thansin.async.PromotionCodeFillAsync;
import com.bit.thansin.interfaces.CodeFillListener;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

public class PromotionFillCodeActivity extends Activity
        implements View.OnClickListener, CodeFillListener {
    private EditText codeInput;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;

    @Override
    public void onClick(View v) {
        if (NetworkListener.isNetworkAvailable(this)) {
            // Arguments in order: the stored subscription value (empty if never saved), then the
            // typed code unchanged.
            new PromotionCodeFillAsync(getApplicationContext(), this).execute(prefs.getString(Constants.audioPromotionSubscription, ""),
                    codeInput.getText().toString());
        } else {
            Toast.makeText(this, "Please,check internet connection!", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("thansin", Context.MODE_PRIVATE);
        setContentView(R.layout.fill_code_layout);
        codeInput = (EditText) findViewById(R.id.code_input);
        // Only the hint differs from the shared code-entry layout.
        codeInput.setHint("Promotion code");
        findViewById(R.id.fill_code_btn).setOnClickListener(this);
    }

    @Override
    public void onCodeFillStarted() {
        progressDialog = ProgressDialog.show(PromotionFillCodeActivity.this, "", "Loading, please wait...");
        progressDialog.setCancelable(true);
    }

    @Override
    public void onCodeFillResult(String message, int resultCode) {
        progressDialog.dismiss();
        // Code 0 shows the message and keeps the screen open for another try. Codes other than 0
        // and 1 dismiss the dialog without a message.
        if (resultCode == 0) {
            Util.showToast(message, this);
        } else if (resultCode == 1) {
            Util.showToast(message, this);
            finish();
        }
    }
}
