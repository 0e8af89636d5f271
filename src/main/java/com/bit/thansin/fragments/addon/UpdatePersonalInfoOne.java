/*
 * First profile step screen, with a name field, a birthday chosen through a date picker, and save
 * and skip buttons. ButterKnife.bind in onCreate fills the @Bind fields and attaches the @OnClick
 * methods, so it must run after setContentView and before any of those views is used. Skip, back
 * and the toolbar's up arrow each finish the activity. Choosing a date writes it into
 * birthday_date_tv in long date format.
 */
package com.bit.thansin.fragments.addon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bit.thansin.R;
import com.bit.thansin.util.Time;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class UpdatePersonalInfoOne extends ActionBarActivity implements
        DatePickerDialog.OnDateSetListener {
    private Context context;
    private Toolbar toolbar;


    /**
     * These fields are package-private so the generated binder can assign them.
     */
    @Bind(R.id.btn_skip)
    TextView btn_skip;

    @Bind(R.id.btn_save_profile)
    TextView btn_save_profile;


    @Bind(R.id.birthday_date_tv)
    TextView birthday_date_tv;

    @Bind(R.id.user_name)
    EditText user_name;

    @OnClick(R.id.btn_skip)
    void SkipStep() {
        finish();
    }

    @OnClick(R.id.btn_save_profile)
    void SaveProfile() {


    }


    @OnClick(R.id.birthday_date_tv)
    void ChooseDate() {

        showDatePicker();

    }


    public void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_home);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#EBC02E")));
        getSupportActionBar().setElevation(0);
    }

    /**
     * Arguments are year, zero-based month and day. The calendar starts at now, so the time of day
     * is kept. For example, (1990, 0, 15) becomes 15 January 1990, formatted by
     * Time.longDateFormat.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int i, int i1,
                          int i2) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(i, i1, i2);

        birthday_date_tv.setText("" + Time.longDateFormat().format(calendar.getTime()));

    }


    /**
     * The picker opens on today's date and offers years from 1960 through the current year;
     * tapping a day does not close the dialog.
     */
    public void showDatePicker() {

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day, false);
        datePickerDialog.setYearRange(1960, calendar
                .get(Calendar.YEAR));
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getSupportFragmentManager(), "datepicker");
    }

    /**
     * Finishes directly instead of calling super.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_one);
        // Must follow setContentView so the bound IDs exist in the inflated layout.
        ButterKnife.bind(this);
        context = getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity and still falls through to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
