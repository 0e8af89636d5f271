/*
 * Settings screen with four on/off switches and four text size radio buttons, all saved in the
 * "thansin" preferences. onCreate must assign prefs and find the switch views before
 * bindNotificationSwitches and bindSizeRadios run, since both read preferences and touch those
 * views. Switch changes are committed at once. A size radio click writes a mode, plus a size
 * letter for manual sizes. updateSizeSelection then re-reads both to set the radios and, outside
 * manual mode, applies the device's own size through DeviceInfoUtil. The class also carries static
 * helpers that hex-decode a string, hash text into lowercase hex and pick a random number.
 */
package com.bit.thansin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bit.thansin.util.Constants;
import com.bit.thansin.util.DeviceInfoUtil;
import com.bit.thansin.util.Util;
import com.kyleduo.switchbutton.SwitchButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class AppSetting extends AppCompatActivity {

    private TextView titleLabel1;
    private TextView titleLabel2;
    private TextView titleLabel3;
    private TextView titleLabel4;

    private SwitchButton notifySwitch1;
    private SwitchButton notifySwitch2;
    private SwitchButton notifySwitch3;
    private SwitchButton inviteFriendSwitch;

    /**
     * Loaded copies of the stored flags. They are only read while binding the switches, since
     * later changes go straight to preferences.
     */
    private boolean notifySetting1Enabled = false;
    private boolean notifySetting2Enabled = false;
    private boolean notifySetting3Enabled = false;
    private boolean inviteFriendEnabled = false;

    private android.support.v7.widget.Toolbar toolbar;

    private SharedPreferences prefs;
    private Context appContext;

    private RadioButton smallRadio;
    private RadioButton defaultRadio;
    private RadioButton mediumRadio;
    private RadioButton largeRadio;

    private String selectedSize = "";

    /**
     * The single letters stored under Constants.screenSizeKey for each manual size;
     * updateSizeSelection compares them ignoring case.
     */
    private static String valueSmall = "s";
    private static String valueMedium = "m";
    private static String valueLarge = "l";




    /**
     * Turns each pair of hex digits into one char; for example, "4142" gives "AB". A trailing odd
     * digit is dropped, and a non-hex pair throws NumberFormatException.
     */
    public static String hexToString(String hex) {

        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        for (int i = 0; i < hex.length() - 1; i += 2) {

            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char) decimal);

            temp.append(decimal);
        }

        return sb.toString();
    }

    /**
     * Returns null when the named algorithm is not available; str is hashed using the platform
     * default charset.
     */
    public static String digestHex(String str, Context con) {
        String hex = null;
        try {
            // the digest algorithm name is stored hex-encoded in the string resources
            MessageDigest md = MessageDigest.getInstance(hexToString(con.getResources().getString(R.string.compimd)));
            byte[] b = md.digest(str.getBytes());

            StringBuffer strb = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                // OR-ing in 0x100 forces three hex digits, so substring(1, 3) keeps a zero-padded
                // pair: byte 0x0A becomes 0x10A, then "10a", then "0a".
                strb.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1, 3));
            }

            hex = strb.toString();

        } catch (NoSuchAlgorithmException ex) {

        }
        return hex;
    }

    /**
     * nextInt(2) picks 0 or 1, giving a base of 1000 or 2000, and nextInt(1000) adds 0 to 999, so
     * results fall in 1000..2999.
     */
    public static int generateRandomNumber() {
        Random myRand = new Random(System.currentTimeMillis());
        int randomNum = myRand.nextInt(2);
        randomNum = (randomNum + 1) * 1000;
        int finalRandomNumber = myRand.nextInt(1000) + randomNum;

        return finalRandomNumber;
    }

    /**
     * Needs setSupportActionBar to have run first, as onCreate does; elevation 0 removes the bar's
     * shadow.
     */
    public void setupActionBar() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.setting_actionbar_view);
        getSupportActionBar().setElevation(0);

    }


    /**
     * Each setting counts as enabled when it has never been stored.
     */
    public void loadNotificationSettings() {


        notifySetting1Enabled = prefs.getBoolean("NOTI_SETTING_1", true);
        notifySetting2Enabled = prefs.getBoolean("NOTI_SETTING_2", true);
        notifySetting3Enabled = prefs.getBoolean("NOTI_SETTING_3", true);
        inviteFriendEnabled = prefs.getBoolean("INVITE_FRIEND_SETTING", true);

    }

    public void bindNotificationSwitches() {

        // States are applied before the listeners are attached, so loading them writes nothing
        // back. A false value leaves the switch as the layout sets it.
        loadNotificationSettings();

        if (notifySetting1Enabled) {
            notifySwitch1.setChecked(true);
        }

        if (notifySetting2Enabled) {
            notifySwitch2.setChecked(true);
        }

        if (notifySetting3Enabled) {
            notifySwitch3.setChecked(true);
        }

        if (inviteFriendEnabled) {
            inviteFriendSwitch.setChecked(true);
        }

        notifySwitch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // commit writes synchronously, so the value is saved before the handler returns.
                prefs.edit().putBoolean("NOTI_SETTING_1", isChecked).commit();
            }
        });

        notifySwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefs.edit().putBoolean("NOTI_SETTING_2", isChecked).commit();
            }
        });

        notifySwitch3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefs.edit().putBoolean("NOTI_SETTING_3", isChecked).commit();
            }
        });

        inviteFriendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                prefs.edit().putBoolean("INVITE_FRIEND_SETTING", isChecked).commit();
            }
        });

    }

    public void bindSizeRadios() {

        defaultRadio = (RadioButton) findViewById(R.id.rdSizeDefault);
        smallRadio = (RadioButton) findViewById(R.id.rdSizeSmall);
        mediumRadio = (RadioButton) findViewById(R.id.rdSizeMid);
        largeRadio = (RadioButton) findViewById(R.id.rdSizeLarge);

        updateSizeSelection();

        // The default choice stores only the device mode and leaves the last manual size letter in
        // place; that letter is kept but ignored while the mode is not manual.
        defaultRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefs.edit().putInt(DeviceInfoUtil.configSettingKey,
                            DeviceInfoUtil.sizeModeDevice).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-reading preferences after each click keeps the radios in step with what was
                // actually stored, even when the writes above threw.
                updateSizeSelection();
            }
        });

        smallRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The letter is written in a separate commit before the manual mode, which is
                    // what makes updateSizeSelection read it.
                    prefs.edit().putString(Constants.screenSizeKey, valueSmall).commit();
                    prefs.edit().putInt(DeviceInfoUtil.configSettingKey,
                            DeviceInfoUtil.sizeModeManual).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateSizeSelection();
            }
        });

        mediumRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefs.edit().putString(Constants.screenSizeKey, valueMedium).commit();
                    prefs.edit().putInt(DeviceInfoUtil.configSettingKey,
                            DeviceInfoUtil.sizeModeManual).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateSizeSelection();
            }
        });

        largeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    prefs.edit().putString(Constants.screenSizeKey, valueLarge).commit();
                    prefs.edit().putInt(DeviceInfoUtil.configSettingKey,
                            DeviceInfoUtil.sizeModeManual).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateSizeSelection();
            }
        });
    }

    public void updateSizeSelection() {
        selectedSize = (prefs.getString(Constants.screenSizeKey, ""));

        // 0 is the fallback when no mode has been stored.
        int confSet = prefs.getInt(DeviceInfoUtil.configSettingKey, 0);

        // In manual mode, a letter that matches none of the three leaves all radios unchanged;
        // this includes the "" read when no letter was stored.
        if (confSet == DeviceInfoUtil.sizeModeManual) {
            if (selectedSize.equalsIgnoreCase(valueSmall)) {
                defaultRadio.setChecked(false);
                smallRadio.setChecked(true);
                mediumRadio.setChecked(false);
                largeRadio.setChecked(false);
            } else if (selectedSize.equalsIgnoreCase(valueMedium)) {
                defaultRadio.setChecked(false);
                smallRadio.setChecked(false);
                mediumRadio.setChecked(true);
                largeRadio.setChecked(false);
            } else if (selectedSize.equalsIgnoreCase(valueLarge)) {
                defaultRadio.setChecked(false);
                smallRadio.setChecked(false);
                mediumRadio.setChecked(false);
                largeRadio.setChecked(true);
            }
        } else {
            // Any mode other than sizeModeManual checks the default radio and reapplies the
            // device-based size; errors there are only printed.
            defaultRadio.setChecked(true);
            smallRadio.setChecked(false);
            mediumRadio.setChecked(false);
            largeRadio.setChecked(false);

            try {
                DeviceInfoUtil deviceInfoUtil = new DeviceInfoUtil(this);
                deviceInfoUtil.applySizeSetting();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the screen directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        this.appContext = getApplicationContext();

        prefs = getSharedPreferences("thansin", MODE_PRIVATE);

        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        titleLabel1 = (TextView) findViewById(R.id.txtTitle1);
        titleLabel2 = (TextView) findViewById(R.id.txtTitle2);
        titleLabel3 = (TextView) findViewById(R.id.txtTitle3);
        titleLabel4 = (TextView) findViewById(R.id.txtTitle4);

        notifySwitch1 = (SwitchButton) findViewById(R.id.switch1);
        notifySwitch2 = (SwitchButton) findViewById(R.id.switch2);
        notifySwitch3 = (SwitchButton) findViewById(R.id.switch3);
        inviteFriendSwitch = (SwitchButton) findViewById(R.id.invite_friend_switch);


        // The Zawgyi typeface is set on the four titles unless isEmbed is stored as false.
        if (prefs.getBoolean(Constants.isEmbed,true)) {
            titleLabel1.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            titleLabel2.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            titleLabel3.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
            titleLabel4.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
        }

        bindNotificationSwitches();
        bindSizeRadios();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * home, the toolbar's up arrow, closes the screen, just like the navigation listener set in
     * onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
