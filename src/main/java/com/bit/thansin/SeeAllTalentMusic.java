/*
 * Paged list of talent-zone entries for one group, fetched with Retrofit through
 * TalentZoneApi.seeAll. onCreate resets the page counter, reads the group id and type from the
 * intent, binds the shared items list to the adapter and loads page 1. Each pull up at the bottom
 * of the SwipyRefreshLayout calls loadPage again. A response appends its entries to items and
 * moves the counter on, then notifies the adapter. Tapping a row opens a screen chosen by the
 * group type, passing the row's issueId.
 */
package com.bit.thansin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bit.thansin.rest.ApiManager;
import com.bit.thansin.rest.TalentZoneApi;
import com.bit.thansin.rest.TalentZoneSeeAllReponse;
import com.bit.thansin.rest.TalentZoneSeeAllRequest;
import com.bit.thansin.talentzonedetail.TalentZoneDetailActivity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeeAllTalentMusic extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener {
    private ProgressDialog progressDialog;
    private SeeAllTalentAdpater adapter;
    /**
     * The same list object is handed to the adapter. Entries are only ever appended, so a
     * notifyDataSetChanged after each page is all the adapter needs.
     */
    ArrayList<TalentZoneSeeAllReponse.List> items = new ArrayList<>();
    private int talentId;
    /**
     * Static, so its value outlives one screen instance; onCreate sets it back to 1 each time the
     * screen opens.
     */
    private static int page = 1;
    private int groupType;
    private SwipyRefreshLayout refreshLayout;
    private Context context;
    private SharedPreferences prefs;
    private Toolbar toolbar;

    private void loadPage() {
        // The stored base URL (or a built-in default when none is saved) plus "/" and the page
        // number. For example, page 3 gives base + "/3".
        String url = prefs.getString(Constants.talentZoneSeeAll, "https://service.example/api/see_all")
                + "/" + page;

        TalentZoneApi api = ApiManager.getTalentZoneApi(getApplicationContext());
        TalentZoneSeeAllRequest talentZoneSeeAllRequest = new TalentZoneSeeAllRequest();
        talentZoneSeeAllRequest.googleEmail = prefs.getString("GOOGLE_EMAIL", "");
        talentZoneSeeAllRequest.facebookId = prefs.getString("FACEBOOK_ID", "");
        // The group id and type are sent as strings by appending an empty string; the ids default
        // to 0 when the intent had none.
        talentZoneSeeAllRequest.groupId = talentId + "";
        talentZoneSeeAllRequest.type = groupType + "";
        // The login type and the Google or Facebook id come from values saved at login; missing
        // values are sent as 0 or empty.
        talentZoneSeeAllRequest.loginType = prefs.getInt("LOGIN_IN_TYPE", 0);
        talentZoneSeeAllRequest.platform = 2;
        talentZoneSeeAllRequest.udid = Util.getUdid(getApplicationContext());
        talentZoneSeeAllRequest.version = Util.getVersionCode(getApplicationContext());

        Call<TalentZoneSeeAllReponse> call = api.seeAll(url, talentZoneSeeAllRequest);
        // The request is enqueued only when a network is available; otherwise nothing is sent and
        // page stays the same.
        if (NetworkListener.isNetworkAvailable(getApplicationContext())) {
            call.enqueue(new Callback<TalentZoneSeeAllReponse>() {
                @Override
                public void onResponse(Response<TalentZoneSeeAllReponse> response) {
                    progressDialog.dismiss();
                    // Moves on after every response, including ones with no body; only onFailure
                    // leaves page unchanged, so the next pull retries the same page.
                    page++;
                    refreshLayout.setRefreshing(false);

                    // error responses carry no body
                    if (response.body() != null && response.body().lists != null) {
                        for (TalentZoneSeeAllReponse.List result : response.body().lists) {
                            items.add(result);
                        }
                    }

                    // Called even when nothing was added; the adapter reads the shared list, so
                    // this just redraws.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Throwable t) {
                    progressDialog.dismiss();

                    // Stopping the spinner lets the user pull again to retry the same page.
                    refreshLayout.setRefreshing(false);
                }
            });
        }


    }

    public void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.thansin_action_bar);
        getSupportActionBar().setElevation(0f);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset here because page is static and would otherwise continue from an earlier visit.
        page = 1;

        setContentView(R.layout.see_all_layout);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbar();

        context = getApplicationContext();
        prefs = getSharedPreferences("thansin", Context.MODE_PRIVATE);

        try {
            // getIntExtra falls back to 0 when the extra is absent, so a missing group id is sent
            // as "0".
            this.talentId = getIntent().getIntExtra(Constants.talentGroupIdx, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.groupType = getIntent().getIntExtra("TALENT_GROUP_TYPE", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        progressDialog = new ProgressDialog(SeeAllTalentMusic.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        // Shown before the first request; loadPage's callbacks dismiss it on either outcome.
        progressDialog.show();

        ListView listView = (ListView) findViewById(R.id.see_all_list);

        adapter = new SeeAllTalentAdpater(getApplicationContext(),items);
        listView.setAdapter(adapter);


        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Only a pull at the bottom end triggers onRefresh, which loads the next page.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2,
                R.color.swipe_color3, R.color.swipe_color4);

        // Runs after the adapter and refresh layout exist, because the callbacks use both.
        loadPage();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Group type 7 opens TalentZoneDetailActivity. Type 8 opens ChannelActivity and
                // also passes the row title as the channel name. Any other type ignores the tap.
                if (groupType == 7) {
                    Intent intent = new Intent(getApplicationContext(), TalentZoneDetailActivity.class);
                    intent.putExtra("ISSUE_ID", items.get(position).issueId);
                    startActivity(intent);
                } else if (groupType == 8) {
                    Intent intent = new Intent(getApplicationContext(), ChannelActivity.class);
                    intent.putExtra("ISSUE_ID", items.get(position).issueId);
                    intent.putExtra("CHANNEL_NAME", items.get(position).title);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow set in setupToolbar only finishes this screen.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
