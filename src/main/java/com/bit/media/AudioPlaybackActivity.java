/*
 * Shows the player screen: a playlist, the current track's title, artist and album art, a seek bar
 * and transport buttons. State is shared through static fields in PlayerConstants: the activity
 * writes currentIndex and songPaused, then either starts SongService or sends its serviceHandler a
 * message, and in onResume it installs playerHandler to receive time updates. The views and
 * adapter are static so the static refresh methods can update the screen without an activity
 * reference. Leaving by back, the up button or the toolbar's navigation saves a listening
 * timestamp for the book passed in the launch intent.
 */
package com.bit.media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bit.media.adapter.PlayListAdapter;
import com.bit.media.controls.Controls;
import com.bit.media.service.SongService;
import com.bit.media.util.MediaItem;
import com.bit.media.util.PlayerConstants;
import com.bit.media.util.UtilFunctions;
import com.bit.thansin.R;
import com.bit.thansin.db.AudioDao;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.Time;
import com.bit.thansin.util.Util;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * AudioPlaybackActivity
 * Audio player activity. Displays player screen.
 */
public class AudioPlaybackActivity extends AppCompatActivity {

	// Context, System
	static Context appContext;
	// Views
	ListView playListView;
	/**
	 * Static so the static update methods can reach them; they hold the views of whichever screen
	 * last ran findViews.
	 */
	static TextView songInfoView;
	TextView currentTimeView,totalTimeView;
	static ImageView albumArtView;
	static RelativeLayout playLayout,pauseLayout,nextLayout,previousLayout;
	SeekBar seekBar;
	// Adapter for custom listview
	static PlayListAdapter playListAdapter = null;

    private Toolbar toolbar;
    private SharedPreferences preferences;

	/**
	 * seeking is true from the first touch on the seek bar until one second after release.
	 * seekProgress keeps the last dragged position, and duration keeps the last total time from
	 * playerHandler, which onProgressChanged uses to show the dragged time.
	 */
	boolean seeking = false;
	int seekProgress = 0;
	long duration = 0;
    // from library
    private boolean fromLibrary = false;
    private int startPosition = 0;
    private String bookId = "";

	/**
	 * onCreate(Bundle savedInstanceState)
	 * Called by system when the activity first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_playback);

		appContext = getApplicationContext();
        preferences = appContext.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        // app bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListeningRecord();
                finish();
            }
        });
        // Each extra is read in its own try so one failure keeps the others' defaults; a missing
        // AUDIO_BOOK_ID makes bookId null rather than empty.
        try {
            fromLibrary = getIntent().getBooleanExtra("AUDIO_FROM_LIBARAY",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            startPosition = getIntent().getIntExtra("AUDIO_POSITION",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bookId = getIntent().getStringExtra("AUDIO_BOOK_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Playback starts only after initialize, since playTrack updates the views and list that
		// initialize sets up.
		initialize();
        if (fromLibrary) {
            playTrack(startPosition);
        }
	}

	/**
	 * onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		try {
			// Now-playing text is refreshed only when the service is running, while the buttons
			// always follow songPaused.
			if (UtilFunctions.isServiceRunning(SongService.class.getName(),getApplicationContext())) {
				updateNowPlaying();
			}
			updatePlayPauseButtons();
			// A new handler replaces the previous one on every resume. obj carries current time,
			// total time and seek progress in that order. While the user drags, only the total is
			// updated, so the thumb and the shown time are not pulled back.
			PlayerConstants.playerHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Integer[] obj = (Integer[]) msg.obj;
					if (!seeking)
						currentTimeView.setText(UtilFunctions.formatTime(obj[0]));
					totalTimeView.setText(UtilFunctions.formatTime(obj[1]));
					duration = obj[1];
					if (!seeking)
						seekBar.setProgress(obj[2]);
				}
			};
		} catch (Exception e) {
		}
	}

	/**
	 * initialize()
	 * Initialize the activity
	 */
	private void initialize() {
		// findViews must run first, because setupListeners and the setSelected call use the views
		// it assigns.
		findViews();
		setupListeners();
		songInfoView.setSelected(true);
		// load audio items
		if (PlayerConstants.playlist.size() <= 0) {
			// Items are loaded here only when the shared list is empty; setupPlayList below
			// reloads it regardless.
			PlayerConstants.playlist = UtilFunctions.loadMediaItems(getApplicationContext());
		}
		setupPlayList();
	}

	/**
	 * setupPlayList
	 * Initialize the listview
	 */
	private void setupPlayList() {
		PlayerConstants.playlist = UtilFunctions.loadMediaItems(getApplicationContext());
		// The adapter wraps the same list object stored in PlayerConstants.playlist, and the
		// highlight starts at the shared currentIndex.
		playListAdapter = new PlayListAdapter(this,R.layout.playlist_item,PlayerConstants.playlist);
		playListView.setAdapter(playListAdapter);
		playListView.setFastScrollEnabled(true);
		updateListSelection(PlayerConstants.currentIndex);
	}

	/**
	 * findViews()
	 * Initialize the views
	 */
	private void findViews() {
		songInfoView = (TextView) findViewById(R.id.songInfoView);
		playListView = (ListView) findViewById(R.id.playListView);
		currentTimeView = (TextView) findViewById(R.id.currentTimeView);
		totalTimeView = (TextView) findViewById(R.id.totalTimeView);
		albumArtView = (ImageView) findViewById(R.id.albumArtView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		playLayout = (RelativeLayout) findViewById(R.id.playLayout);
		pauseLayout = (RelativeLayout) findViewById(R.id.pauseLayout);
		nextLayout = (RelativeLayout) findViewById(R.id.nextLayout);
		previousLayout = (RelativeLayout) findViewById(R.id.previousLayout);
        // The Zawgyi typeface is applied unless the isEmbed preference is stored as false; a
        // missing preference counts as true.
        if (preferences.getBoolean(Constants.isEmbed, true)) {
            songInfoView.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
        }
	}

	/**
	 * setupListeners()
	 */
	private void setupListeners() {
		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * onItemClick(AdapterView parent, View v, int position, long id)
			 * Called when the user clicks an item in the listview.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// State is written before the service is started or signalled. The message sent
				// carries no data, so the new track is known only through currentIndex and
				// songPaused.
				PlayerConstants.songPaused = false;
				PlayerConstants.currentIndex = position;
				if (!UtilFunctions.isServiceRunning(SongService.class, getApplicationContext())) {
					Intent playIntent = new Intent(AudioPlaybackActivity.this,SongService.class);
					startService(playIntent);
				} else {
					PlayerConstants.serviceHandler.sendMessage(PlayerConstants.serviceHandler.obtainMessage());
				}
				updateNowPlaying();
				updatePlayPauseButtons();
			}
		});
		playLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Controls.play(getApplicationContext());
			}
		});
		pauseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Controls.pause(getApplicationContext());
			}
		});
		nextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Controls.next(getApplicationContext());
			}
		});
		previousLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Controls.previous(getApplicationContext());
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags change the shown time. Progress set by playerHandler arrives
				// while seeking is false and is ignored here.
				if (seeking) {
					seekProgress = progress;
					currentTimeView.setText(UtilFunctions
							.formatTime(UtilFunctions.percentOfDuration(duration,progress)));
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				seeking = true;
			}
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// seekProgress changes only in onProgressChanged, so a touch without movement
				// sends the previously stored value, which is 0 before any drag.
				Controls.seek(getApplicationContext(),seekProgress);
				clearSeekingFlag();
			}
		});
	}

    /**
     * setupActionBar()
     */
    public void setupActionBar() {
        // A custom view replaces the title, and elevation 0 removes the bar's shadow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Actionbar title
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.layout_bar_player);
        getSupportActionBar().setElevation(0);
    }

	/**
	 * Update the views with the current media item
	 */
    public static void updateNowPlaying() {
		try {
			// Throws on an empty list or an index out of range, and the empty catch then leaves
			// the screen unchanged. Album art is loaded from the item's genre value. OFFLINE keeps
			// Picasso off the network, so a remote image appears only if it is already cached;
			// otherwise the placeholder remains.
			MediaItem item = PlayerConstants.playlist.get(PlayerConstants.currentIndex);
			// update song info
			songInfoView.setText(item.getTitle() + " (" + item.getArtist() + ")");
			// update album art
			Picasso
			.with(appContext)
			.load(item.getGenre())
			.networkPolicy(NetworkPolicy.OFFLINE)
			.placeholder(R.drawable.bg_placeholder)
			.into(albumArtView);
			// update listview
			updateListSelection(PlayerConstants.currentIndex);
		} catch (Exception e) {
		}
	}

	/**
	 * Update the list selection
	 * @param position : selected position
	 */
	public static void updateListSelection(int position) {
		// The adapter is null until setupPlayList runs, so calls that arrive earlier do nothing.
		if (playListAdapter != null) {
            try {
                playListAdapter.setSelectedPosition(position);
                playListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

    /**
     * updatePlayPauseButtons()
     */
    public static void updatePlayPauseButtons() {
        // Exactly one of the two buttons is visible at a time.
        if (PlayerConstants.songPaused) {
            pauseLayout.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
        } else {
            pauseLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * Updates activity views
	 */
	public static void refreshPlayerViews() {
		// Both steps read only shared PlayerConstants state and the static views.
		updateNowPlaying();
		updatePlayPauseButtons();
	}

	/**
	 * start the playback
	 */
	public void playTrack(int index) {
		// Same sequence as a list tap: mark playing, choose the index, then start the service or
		// send it an empty message, and refresh the screen. The index is not checked against the
		// list size here.
		PlayerConstants.songPaused = false;
		PlayerConstants.currentIndex = index;
		if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
			// Start the service
			Intent intent = new Intent(getApplicationContext(),SongService.class);
			startService(intent);
		} else {
			PlayerConstants.serviceHandler.sendMessage(PlayerConstants.serviceHandler.obtainMessage());
		}
		updateNowPlaying();
		updatePlayPauseButtons();
	}

	/**
	 * clearSeekingFlag()
	 * clear the seeking flag
	 */
	public void clearSeekingFlag() {
		// The one-second delay keeps playerHandler from overwriting the time and thumb with
		// positions reported just after release.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				seeking = false;
			}
		}, 1000);
	}

    /**
     * saveListeningRecord()
     * Save the listening record of the current audio book
     */
    public void saveListeningRecord() {
        try {
            // An empty id skips the write. A null id, from a launch without AUDIO_BOOK_ID, throws
            // and is absorbed by the outer catch, so nothing is saved in either case.
            if (!bookId.equalsIgnoreCase("")) {
                try {
                    AudioDao audioDao = new AudioDao(new DatabaseHelper(getApplicationContext()));
                    // Writes the current timestamp against bookId.
                    audioDao.updateDate(bookId, Time.currentTimestamp());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
	 * stopSongService()
	 * stop the song service
	 */
    public void stopSongService() {
        // Stops the service through the application context stored in onCreate.
        Intent service = new Intent(appContext,SongService.class);
        appContext.stopService(service);
    }
	
	/**
	 * onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low memory ends playback entirely by stopping the service.
		stopSongService();
	}

    /**
     * onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveListeningRecord();
        finish();
    }

    /**
     * onOptionsItemSelected(MenuItem menuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Routing home through onBackPressed means the up button also saves the listening
                // record.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
