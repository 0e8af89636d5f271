/*
 * Lists the audio items that the local database marks as purchased or downloaded. loadAudio
 * queries AudioDao and puts a new AudioShelfListAdapter on the list. It runs when the view is
 * created, on every resume, and whenever one of two local broadcasts registered in onCreateView
 * reports a finished download or a purchase change. Both receivers are unregistered in
 * onDestroyView, matching their registration with the view.
 */
package com.bit.thansin.fragments.addon;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.AudioShelfListAdapter;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.util.Util;

import java.util.List;

@SuppressLint("InflateParams")
public class FragmentBoughtAudio extends Fragment {

	/**
	 * Each newInstance call overwrites this with the fragment it creates.
	 */
	private static FragmentBoughtAudio instance;
	private View rootView;
	private ListView audioListView;
	private ThanSinApplication app;
	private List<AudioEntity> audioList;
	private AudioDao audioDao;
	private AudioShelfListAdapter shelfAdapter;
	private Context context;
	private BroadcastReceiver downloadReceiver;
	private BroadcastReceiver changeReceiver;

	public static FragmentBoughtAudio newInstance() {
		instance = new FragmentBoughtAudio();
		return instance;
	}

	/**
	 * If the query throws, audioList keeps its previous value and the current adapter stays in
	 * place. On the first load it stays null, so only the empty view can show.
	 */
	private void loadAudio() {
		try {
			audioDao = new AudioDao(app.getDatabaseHelper());
			audioList = audioDao.getPurchasedOrDownloaded();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		audioListView.setEmptyView(rootView
				.findViewById(R.id.frag_audio_cate_empty));
		if (audioList != null) {
			shelfAdapter = new AudioShelfListAdapter(getActivity(), context,
					audioList);
			audioListView.setAdapter(shelfAdapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept because loadAudio needs its database helper.
		app = (ThanSinApplication) getActivity().getApplicationContext();
		try {
			Util.trackScreen(getActivity(), "Audio Bookshelf");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getApplicationContext();
		rootView = inflater.inflate(R.layout.frag_ebook_cate, null);
		audioListView = (ListView) rootView
				.findViewById(R.id.frag_ebook_cate_list);

		loadAudio();
		// download receiver
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only when the message extra equals the finish value, ignoring case.
				if (intent.getStringExtra("RECIEVER_MESSAGE")
						.equalsIgnoreCase("RECIEVER_MESSAGE_FINISH")) {
					loadAudio();
				}
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(
				downloadReceiver,
				new IntentFilter("RECIEVER_FILTER_AUDIO_DOWNLOADED"));

		// book changes receiver
		changeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only when the message extra is change, ignoring case.
				if (intent.getStringExtra("message").equalsIgnoreCase("change")) {
					loadAudio();
				}
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(
				changeReceiver, new IntentFilter("book_buy"));
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(changeReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume makes changes made while the fragment was hidden appear.
		loadAudio();
	}
}
