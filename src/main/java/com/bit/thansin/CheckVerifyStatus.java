/*
 * Screen with a check button that calls showFor(5000L) on a LoadingDialog. The activity hands
 * itself to LoadingDialog as its OnThreadCompleteListener. onThreadComplete then logs the thread
 * name through APPLog and shows a toast with the version code and app name. onCreate builds and
 * prepares loadingDialog before initViews attaches the click handler that uses it.
 */
package com.bit.thansin;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bit.thansin.interfaces.OnThreadCompleteListener;
import com.bit.thansin.util.LoadingDialog;
import com.bit.thansin.util.Util;

public class CheckVerifyStatus extends ActionBarActivity implements OnThreadCompleteListener {


    private TextView statusText;
    private RelativeLayout checkButton;

    private ThanSinApplication app;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog ;

    private LoadingDialog loadingDialog;

    private void initViews()
    {
        statusText = (TextView) findViewById(R.id.status_text);
        checkButton = (RelativeLayout) findViewById(R.id.check_verify_status_button);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadingDialog.showFor(5000L);
            }
        });
    }

    /**
     * Any exception from building the message, for example from Util.getVersionCode, is printed
     * and no toast appears.
     */
    public void showStatusToast()
    {
        try
        {
            Toast.makeText(this,
                    "Checking verify status !" + Util.getVersionCode(this) + " " +
                            getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onThreadComplete(String threadName)
    {
        // Logged at error level, but only when APPLog.debugEnabled is true.
        APPLog.error("Completed", "in thread complete method! "+threadName);

        showStatusToast();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_verify_status);

        app = (ThanSinApplication) getApplicationContext();

        prefs = getSharedPreferences("thansin", MODE_PRIVATE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Checking, please wait...");

        // This activity is passed twice; because it implements OnThreadCompleteListener, it can
        // serve as the listener as well as the context.
        loadingDialog = new LoadingDialog(CheckVerifyStatus.this, CheckVerifyStatus.this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("Loading test...");
        loadingDialog.prepare();


        initViews();


    }



}
