/*
 * Start-up language screen. The Burmese button toggles the Constants.isEmbed preference and
 * redraws a sample label to match. The English button records that this step is done and moves on.
 * Where it goes depends on two values read once in onCreate: the FROM_SIDE_MENU extra and the
 * LOGIN_COMPLETED preference.
 */
package com.bit.thansin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;

public class LanguageCheckActivity extends AppCompatActivity {
    private boolean fromSideMenu = false;
    private boolean loginCompleted = false;

    private SharedPreferences prefs;
    TextView label;

    /**
     * Shows fixed sample text. When isEmbed is true or unset, the text is white in the typeface
     * from Util.getZawgyiTypeface; otherwise it is pink in the default typeface. Needs label and
     * prefs already set by onCreate.
     */
    public void updateLabel() {
        label.setText("မဂၤလာပါ");
        if (prefs.getBoolean(Constants.isEmbed, true)) {
            label.setTextColor(Color.parseColor("#ffffff"));
            label.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
        } else {
            label.setTextColor(Color.parseColor("#FF4081"));
            label.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_check);

        fromSideMenu = getIntent().getBooleanExtra("FROM_SIDE_MENU", false);
        label = (TextView)findViewById(R.id.language_check_label);

        prefs = getSharedPreferences("thansin", Context.MODE_PRIVATE);
        // Read only here, so a login finished while this screen is open does not change where the
        // English button leads.
        loginCompleted = prefs.getBoolean("LOGIN_COMPLETED", false);

        updateLabel();

        RelativeLayout engButton = (RelativeLayout) findViewById(R.id.language_english);
        RelativeLayout mmButton = (RelativeLayout) findViewById(R.id.language_burmese);

        engButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splash checks isLanguageCheck and skips this screen once it is true. commit
                // writes synchronously, so the flag is stored before any finish below.
                prefs.edit().putBoolean("isLanguageCheck", true).commit();
                if (fromSideMenu) {
                    finish();
                } else {
                    if (loginCompleted) {
                        startActivity(new Intent(getApplicationContext(), Main.class));
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ChooseLoginActivity.class);
                        // Marks this screen as the caller for the login chooser; Splash passes 1
                        // instead.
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
                // A missing key counts as true, so the first tap stores false.
                if (prefs.getBoolean(Constants.isEmbed, true)) {
                    prefs.edit().putBoolean(Constants.isEmbed, false).commit();
                } else {
                    prefs.edit().putBoolean(Constants.isEmbed, true).commit();
                }
                updateLabel();
            }
        });
    }
}
