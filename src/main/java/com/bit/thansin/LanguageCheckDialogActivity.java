/*
 * Works like LanguageCheckActivity, but inside a toolbar screen with an up arrow that closes it.
 * The Burmese button flips the Constants.isEmbed preference and redraws the sample label; the
 * English button stores isLanguageCheck and then either finishes or moves on. It moves on to Main
 * when LOGIN_COMPLETED is set, and to the login chooser otherwise. The FROM_SIDE_MENU extra and
 * the login flag are read once in onCreate.
 */
package com.bit.thansin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

public class LanguageCheckDialogActivity extends AppCompatActivity {


    private boolean fromSideMenu = false;
    private boolean loginCompleted = false;

    private SharedPreferences prefs;
    TextView label;

    /**
     * With isEmbed true or unset, the sample text is black in the Util.getZawgyiTypeface typeface;
     * otherwise it is pink in the default typeface. It is black where the other screen uses white,
     * presumably to suit this layout's background.
     */
    public void updateLabel() {
        label.setText("မဂၤလာပါ");
        if (prefs.getBoolean(Constants.isEmbed, true)) {
            label.setTextColor(Color.parseColor("#000000"));
            label.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
        } else {
            label.setTextColor(Color.parseColor("#FF4081"));
            label.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_check_dialog);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // The custom action bar view replaces the default title, and the home-as-up flag adds the
        // arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.thansin_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromSideMenu = getIntent().getBooleanExtra("FROM_SIDE_MENU", false);
        label = (TextView)findViewById(R.id.language_check_label);

        prefs = getSharedPreferences("thansin", Context.MODE_PRIVATE);
        // Read once, so later login changes are not seen by the English button's handler.
        loginCompleted = prefs.getBoolean("LOGIN_COMPLETED", false);

        updateLabel();

        RelativeLayout engButton = (RelativeLayout) findViewById(R.id.language_english);
        RelativeLayout mmButton = (RelativeLayout) findViewById(R.id.language_burmese);

        engButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("isLanguageCheck", true).commit();
                // When opened from the side menu, storing the flag is enough and the user returns
                // to the previous screen.
                if (fromSideMenu) {
                    finish();
                } else {
                    if (loginCompleted) {
                        startActivity(new Intent(getApplicationContext(), Main.class));
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ChooseLoginActivity.class);
                        // Tells the login chooser it was opened from a language screen (value 2),
                        // as opposed to Splash (value 1).
                        intent.putExtra("from_screen", 2);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        mmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unset key reads as true, so the first tap stores false and later taps
                // alternate.
                if (prefs.getBoolean(Constants.isEmbed, true)) {
                    prefs.edit().putBoolean(Constants.isEmbed, false).commit();
                } else {
                    prefs.edit().putBoolean(Constants.isEmbed, true).commit();
                }
                updateLabel();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow only closes this screen. The event is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
