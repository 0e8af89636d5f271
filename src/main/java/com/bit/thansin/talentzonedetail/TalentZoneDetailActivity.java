/*
 * Wires a fragment and a presenter together with no layout file. The fragment sits directly in the
 * content frame, and each onCreate builds a fresh presenter that registers itself on it. When the
 * configuration changes, the activity switches the window's full-screen flag and the action bar
 * before asking the fragment to resize.
 */
package com.bit.thansin.talentzonedetail;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Shows one talent video. Reads the String extra ISSUE_ID, hosts TalentZoneDetailFragment and
 * gives it its presenter. Turning the device to landscape shows the video full screen
 * (isFullScreen, read by the fragment's updateLayoutSize); portrait shows the details again.
 */
public class TalentZoneDetailActivity extends AppCompatActivity
{
    /**
     * Static, so it outlives this activity; it is reset in onCreate so an earlier landscape
     * session does not carry over.
     */
    public static boolean isFullScreen = false;

    private TalentZoneDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isFullScreen = false;

        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only when none is found; this avoids a duplicate.
        fragment = (TalentZoneDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null)
        {
            // Receives null; the video id reaches the screen only through the presenter built
            // below.
            fragment = TalentZoneDetailFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // Set before the fragment's view is made, since onCreateView starts the presenter.
        new TalentZoneDetailPresenter(getApplicationContext(), getIntent().getStringExtra("ISSUE_ID"), fragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Example: turning to landscape sets this to true, adds FLAG_FULLSCREEN and hides the
        // action bar; turning back to portrait reverses all three.
        isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isFullScreen)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().hide();
            }
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (getSupportActionBar() != null)
            {
                getSupportActionBar().show();
            }
        }
        // Called last because the fragment reads isFullScreen, which must already hold the new
        // value.
        fragment.updateLayoutSize();
    }
}
