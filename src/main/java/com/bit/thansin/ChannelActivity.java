/*
 * Shows one channel, whose id and name come from the "ISSUE_ID" and "CHANNEL_NAME" extras. A
 * GeneralRequest of type "channel" is posted asynchronously to the talent zone detail URL. The
 * response fills the header image and appends videos to the list the adapter shows. Tapping a
 * video opens TalentZoneDetailActivity with that video's musicUniqIdx as its "ISSUE_ID".
 */
package com.bit.thansin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bit.thansin.adapter.ChannelVideoAdapter;
import com.bit.thansin.rest.ApiManager;
import com.bit.thansin.rest.GeneralRequest;
import com.bit.thansin.rest.TalentZoneChannelResponse;
import com.bit.thansin.talentzonedetail.TalentZoneDetailActivity;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Response;

public class ChannelActivity extends AppCompatActivity {

    private ImageView headerImage;
    private ChannelVideoAdapter adapter;
    private ArrayList<TalentZoneChannelResponse.Video> videos = new ArrayList<>();
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = getApplicationContext().getSharedPreferences("thansin", Context.MODE_PRIVATE);
        Context mContext = getApplicationContext();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.channel_recycler);
        headerImage = (ImageView) findViewById(R.id.header_image);

        // The URL comes from preferences under Constants.talentZoneDetailLink, with a built-in
        // default when nothing is stored.
        String connectUrl = prefs.getString(Constants.talentZoneDetailLink, "https://api.example/thansin/api/talent_zone_detail");
        String channelId = getIntent().getStringExtra("ISSUE_ID");
        String channelTitle = getIntent().getStringExtra("CHANNEL_NAME");

        getSupportActionBar().setTitle("");

        GeneralRequest request = new GeneralRequest();
        // The channel id travels in issueId, alongside the device udid.
        request.issueId = channelId;
        request.udid = Util.getUdid(getApplicationContext());
        request.type = "channel";

        // Retrofit runs this callback on the main thread on Android, so it cannot run before
        // onCreate returns and the adapter below is assigned.
        ApiManager.getTalentZoneApi(getApplicationContext()).getChannel(connectUrl, request)
                .enqueue(new retrofit2.Callback<TalentZoneChannelResponse>() {
                    @Override
                    public void onResponse(Response<TalentZoneChannelResponse> response) {
                        // error responses carry no body
                        if (response.body() == null) {
                            return;
                        }
                        // The placeholder drawable shows while the thumbnail loads.
                        Picasso.with(ChannelActivity.this.getApplicationContext())
                                .load(response.body().channelThumb).placeholder(R.drawable.thanshin_icon_2).into(
                                headerImage);

                        // Each video is appended to videos and the adapter is told to redraw, so
                        // the list grows only from this response.
                        for (TalentZoneChannelResponse.Video v : response.body().video) {
                            videos.add(v);
                            adapter.notifyDataSetChanged();
                        }

                    }


                    // A failed request leaves the list empty.
                    @Override
                    public void onFailure(Throwable t) {
                    }
                });

        // The adapter is given the videos list, which the callback above fills and the click
        // handler indexes by position.
        adapter = new ChannelVideoAdapter(mContext, videos);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(mContext));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChannelVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {



                Intent i = new Intent(getApplicationContext(),
                        TalentZoneDetailActivity.class);
                // position is looked up in videos, the list passed to the adapter, to pick the
                // tapped video's id.
                i.putExtra("ISSUE_ID", videos.get(position).musicUniqIdx);
                startActivity(i);

            }
        });


        TextView channelTitleText = (TextView) findViewById(R.id.title_text);
        TextView channelSubTitle = (TextView) findViewById(R.id.sub_title_text);

        // Both titles always use the Zawgyi typeface here, with no isEmbed check.
        channelTitleText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
        channelSubTitle.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));

        // The intent's channel name follows a ": " prefix; the subtitle shows only the prefix.
        channelTitleText.setText(": "+channelTitle);
        channelSubTitle.setText(": ");


    }



    /**
     * Up/home closes the screen.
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
