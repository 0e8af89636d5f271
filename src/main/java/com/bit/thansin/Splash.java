/*
 * Launch screen that does start-up work on the main thread, then hands off to a worker thread. The
 * work resets several preference flags, loads default config on first run and clears the stored
 * purchase password. When online it also starts GetConfig. After Constants.delayMillis the worker
 * opens one next screen: the language screen if isLanguageCheck is unset, otherwise Main or the
 * login chooser depending on LOGIN_COMPLETED. LOGIN_COMPLETED is read before the delay starts,
 * while isLanguageCheck is read after it.
 */
package com.bit.thansin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.bit.thansin.async.GetConfig;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.helper.NotificationHelper;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.DefaultConfig;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;

public class Splash extends Activity {
    private Thread worker;
    private Context context;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private ThanSinApplication app;
    private boolean loggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        context = getApplicationContext();

        app = (ThanSinApplication) getApplicationContext();
        // Runs before the prefs are touched. resetDigestMode runs later with its exceptions
        // caught, so launch continues even if it throws.
        app.getRequestQueue();

        prefs = context.getSharedPreferences("thansin", MODE_PRIVATE);
        // Both flags are set to true on every launch, whatever they held before.
        prefs.edit().putBoolean("SHOW_DTAC_VERIFY_NO", true).commit();

        prefs.edit().putBoolean(Constants.showInviteInSession, true).commit();

        // DefaultConfig.initConfig runs only while is_config is false or missing; otherwise the
        // stored flag is just logged.
        if (!prefs.getBoolean("is_config", false)) {
            DefaultConfig.initConfig(context);
        } else {
            APPLog.verbose("Configure", prefs.getBoolean("is_config", false) + "");
        }
        Util.trackScreen(getApplicationContext(), "Splash");
        // Every launch clears the stored purchase password to an empty string.
        prefs.edit().putString(Constants.purchasePassword, "").commit();

        // Read now, before the delay, so a login finished during the wait is not seen when the
        // worker routes.
        loggedIn = prefs.getBoolean("LOGIN_COMPLETED", false);
        try {
            app.resetDigestMode();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            NotificationHelper helper = new NotificationHelper(this);
            // Cancels the notification with id 1. Any failure is only printed, so launch
            // continues.
            helper.cancelNotification(this, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NetworkListener.isNetworkAvailable(context)) {
            // GetConfig runs on its own; the worker's routing does not wait for it to finish.
            new GetConfig(getApplicationContext()).execute(new String[]{""});
        }
        worker = new Thread() {
            @Override
            public void run() {
                // The finally block makes routing happen even if the sleep is interrupted.
                try {
                    try {
                        Thread.sleep(Constants.delayMillis);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                } finally {
                    // Send the user to the language screen until a language has been chosen
                    if (!prefs.getBoolean("isLanguageCheck", false)) {
                        startActivity(new Intent(getApplicationContext(), LanguageCheckActivity.class));
                        finish();
                    } else {
                        if(loggedIn){
                            startActivity(new Intent(getApplicationContext(), Main.class));
                            finish();
                        }else {
                            Intent intent = new Intent(getApplicationContext(), ChooseLoginActivity.class);
                            // Tells the login chooser it was opened from the launch screen (value
                            // 1); the language screens pass 2.
                            intent.putExtra("from_screen", 1);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        };
        worker.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // System.gc only requests a collection, and the runtime may ignore it.
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.gc();
    }
}
