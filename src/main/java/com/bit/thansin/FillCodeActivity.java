/*
 * Lets the user type a code and submits it through CodeFillAsync, together with the value stored
 * under Constants.codeFill in the "thansin" preferences. The task reports back through the
 * CodeFillListener callbacks. onCodeFillStarted opens a cancelable progress dialog, and
 * onCodeFillResult dismisses it, shows the message and closes the screen only on result code 1.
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

import com.bit.thansin.async.CodeFillAsync;
import com.bit.thansin.interfaces.CodeFillListener;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

public class FillCodeActivity extends Activity
        implements View.OnClickListener, CodeFillListener {
    private EditText codeInput;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;

    @Override
    public void onClick(View v) {
        if (NetworkListener.isNetworkAvailable(this)) {
            // The first element is the saved Constants.codeFill value, or empty if none was
            // stored. The second is the typed text as entered, untrimmed and possibly empty.
            new CodeFillAsync(getApplicationContext(),this).execute(new String[]{prefs.getString(Constants.codeFill, ""),
                    codeInput.getText().toString()});
        }else{
            Toast.makeText(this,"Please,check internet connection!",Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("thansin", Context.MODE_PRIVATE);
        setContentView(R.layout.fill_code_layout);
        codeInput = (EditText) findViewById(R.id.code_input);
        findViewById(R.id.fill_code_btn).setOnClickListener(this);
    }

    @Override
    public void onCodeFillStarted() {
        progressDialog = ProgressDialog.show(FillCodeActivity.this, "", "Loading, please wait...");
        progressDialog.setCancelable(true);
    }

    @Override
    public void onCodeFillResult(String message, int resultCode) {
        progressDialog.dismiss();
        // Any code other than 1 keeps the screen open so the user can enter another code.
        if (resultCode == 1) {
            Util.showToast(message,this);
            finish();
        } else {
            Util.showToast(message,this);
        }
    }
}
