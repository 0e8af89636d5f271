/*
 * Shows the Talent Zone screen: an image slider and rows of item groups, both drawn from local
 * database tables and refreshed from the server. onCreate must run first to set context, prefs and
 * the progress dialog. onCreateView then draws the stored slides, may request new ones, draws the
 * stored groups and may request those. Each request runs only while its preference flag,
 * SYNC_TALENT_SLIDER or SYNC_TALENT_HOME, is true. A successful response is written to the
 * database, the view is rebuilt from the database, and the flag is cleared, while an error sets
 * the flag again.
 */
package com.bit.thansin.talentzone;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.ChannelActivity;
import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.SeeAllTalentMusic;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.db.TalentGroupDao;
import com.bit.thansin.db.TalentGroupItemDao;
import com.bit.thansin.db.TalentZoneSliderDAO;
import com.bit.thansin.fragments.addon.TalentGroupItemAdapter;
import com.bit.thansin.objects.TalentGroupItemObj;
import com.bit.thansin.objects.TalentGroupObj;
import com.bit.thansin.objects.TalentZoneSliderObj;
import com.bit.thansin.talentzonedetail.TalentZoneDetailActivity;
import com.bit.thansin.ui.view.VideoSliderView;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HorizontalListView;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams") public class TalentZoneFragment extends Fragment implements
		TalentZoneContract.View, BaseSliderView.OnSliderClickListener {

	private TalentGroupItemDao itemDao;
	private ArrayList<TalentGroupObj> groups;
	private TalentZoneSliderDAO sliderDao;
	private ArrayList<TalentZoneSliderObj> sliders;
	private TalentGroupDao groupDao;
	private Context context;
	private SharedPreferences prefs;

	private int pageIndex = 0;
	private ProgressDialog progressDialog;

	private ThanSinApplication app;
	private LinearLayout groupContainer;
	private LayoutInflater inflater;
	/**
	 * newInstance overwrites this each time. A fragment the framework recreates does not pass
	 * through it, so loadGroups takes the pager from its own activity.
	 */
	private static TalentZoneFragment instance;
	private Main main;
	private SliderLayout sliderLayout;

	/**
	 * Sent as sub_cate_id in the home request body, and shared by every instance.
	 */
	static String subCateId = "1";

	private View rootView;
	
	private TalentZoneContract.Presenter presenter;
	static int defaultType = 1;
	
	private int groupCount = 0;
	private int itemCount = 0;

	/**
	 * The fragment's activity is main: loadGroups takes its view pager for every group.
	 */
	public static TalentZoneFragment newInstance(Main main) {
		instance = new TalentZoneFragment();
		instance.main = main;
		return instance;
	}

	public void loadSliders() {
		sliderDao = new TalentZoneSliderDAO(app.getDatabaseHelper());
		sliders = new ArrayList<TalentZoneSliderObj>();
		sliders = sliderDao.getAll();

		try {
			// Clears slides from an earlier load so that a reload does not add them twice. A
			// failure here is only logged.
			sliderLayout.removeAllSliders();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < sliders.size(); i++) {
		
			 VideoSliderView sliderView = new VideoSliderView(getActivity());
			 // The Zawgyi typeface is applied unless Constants.isEmbed is stored as false.
			 if (prefs.getBoolean(Constants.isEmbed, true)) {
					sliderView.setTypeface(Util.getZawgyiTypeface(context));
				}
			 sliderView.description(sliders.get(i).getName()).image(
					sliders.get(i).getPhoto())

			.setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
	    // Each slide carries its own TalentZoneSliderObj in a bundle under SLIDER_OBJ, and
	    // onSliderClick reads it back from there.
	    sliderView.bundle(new Bundle());
	    sliderView.getBundle().putSerializable("SLIDER_OBJ",
					sliders.get(i));
			sliderLayout.addSlider(sliderView);
		}
		sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
		sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		sliderLayout.setCustomAnimation(new DescriptionAnimation());
		// Each slide stays 8000 ms before the slider moves on.
		sliderLayout.setDuration(8000);
	}
	
	public void openSliderItem(TalentZoneSliderObj object) {
		// Only inner_type_parameter is used. It opens TalentZoneDetailActivity as ISSUE_ID,
		// whatever the slide's type or inner type.
		String data = object.getInnerTypeParameter();
		Intent myIntent = new Intent(getActivity(),TalentZoneDetailActivity.class);
		myIntent.putExtra("ISSUE_ID",data);
		startActivity(myIntent);
	}
	
	public void setPresenter(TalentZoneContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onSliderClick(BaseSliderView arg0) {
		// Reads back the object that loadSliders put in the slide's bundle.
		openSliderItem((TalentZoneSliderObj) arg0.getBundle()
				.getSerializable("SLIDER_OBJ"));
	}

	@Override
	public void setPresenter(Object presenter) {
		// A presenter of any other type throws ClassCastException here.
		setPresenter((TalentZoneContract.Presenter) presenter);
		
	}

	/**
	 * Any result other than 1 saves nothing. Result 1 replaces the stored slides, so a slide the
	 * server no longer lists goes. A missing field ends the loop, and the slides saved before it
	 * stay saved.
	 */
	public void parseSliders(JSONObject response) {
		
		APPLog.verbose("Slider Json ", ""
				+ response.toString());
		sliderDao = new TalentZoneSliderDAO(app.getDatabaseHelper());
		try {
			int result = response.getInt("result");
			if (result == 1) {
				// The array is read before the delete, so a response without slides leaves the
				// stored slides in place.
				JSONArray slides = response.getJSONArray("slides");
				app.getDatabaseHelper().getWritableDatabase().execSQL("DELETE FROM tbl_talent_slider");
				for (int i = 0; i < slides.length(); i++) {
					JSONObject obj = slides.getJSONObject(i);
					TalentZoneSliderObj sliderObj = new TalentZoneSliderObj();
					sliderObj.setId(obj.getInt("id"));
					sliderObj.setName(obj.getString("name"));
					sliderObj.setPhoto(obj.getString("photo"));
					sliderObj.setUrl(obj.getString("url"));
					sliderObj.setType(obj.getInt("type"));
					sliderObj.setInnerType(obj.getInt("inner_type"));
					sliderObj.setInnerTypeParameter(obj.getString("inner_type_parameter"));
					sliderObj.setSubCateIdx(obj.getString("sub_cate_id"));
					sliderObj.setActive(obj.getInt("active"));
					sliderDao.save(sliderObj);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void loadGroups() {

		try {
			
			groupDao = new TalentGroupDao(app.getDatabaseHelper());
			groups = new ArrayList<TalentGroupObj>();
			// If getAll throws, groups stays the empty list made just before, and no rows are
			// drawn.
			groups = groupDao.getAll();
			itemDao = new TalentGroupItemDao(app.getDatabaseHelper());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			// Removes rows from a previous load, since loadGroups runs again after each home
			// response.
			if (groupContainer.getChildCount() != 0) {
				groupContainer.removeAllViews();
			}
		}catch(Exception e ){
			e.printStackTrace();
		}

		for (int i = 0; i < groups.size(); i++) {
			// Final copy of i for the click listener below, which runs after the loop has ended.
			final int groupPos = i;
			ArrayList<TalentGroupItemObj> items = null;
			// If getByGroup throws, items stays the empty list from the line below, so the row is
			// still drawn, just without items.
			try {
				items = new ArrayList<TalentGroupItemObj>();

				items = itemDao.getByGroup(groups.get(i).getIdx());
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			View convertView = inflater.inflate(
					R.layout.home_page_single_item_layout, null, false);
			TextView groupTxtView = (TextView) convertView
					.findViewById(R.id.group_text);
			TextView seeAllTxt = (TextView) convertView
					.findViewById(R.id.see_all_text);
			if (prefs.getBoolean(Constants.isEmbed, true)) {
				groupTxtView.setTypeface(Util.getZawgyiTypeface(context));
			}
			groupTxtView.setText(groups.get(i).getGroupName());
			// The click listener reads the groups field at click time, so after a reload it
			// indexes the new list.
			seeAllTxt.setTag(groups.get(groupPos).getIdx());
			groupTxtView.setTag(groups.get(i).getHomeGroupType());

			seeAllTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent myIntent = new Intent(context,
							SeeAllTalentMusic.class);
					myIntent.putExtra("TALENT_GROUP_TYPE", groups.get(groupPos)
							.getHomeGroupType());
					myIntent.putExtra(Constants.talentGroupIdx,
							groups.get(groupPos).getIdx());
					startActivity(myIntent);
				}
			});
			HorizontalListView listView = (HorizontalListView) convertView
					.findViewById(R.id.hamListView);
			// Throws ClassCastException if the host activity is not Main.
			listView.setPager(((Main) getActivity()).getViewPager());

			if (items != null) {
				final TalentGroupItemAdapter adapter = new TalentGroupItemAdapter(
						getActivity(), items);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
					
						TalentGroupItemObj obj = (TalentGroupItemObj)adapter.getItem(arg2);
							
						// Types are matched without regard to case. An item whose type is neither
						// video nor channel does nothing on click, and a null type throws.
						if(obj.getType().equalsIgnoreCase("video" )){
							Intent myIntent = new Intent(getActivity(),TalentZoneDetailActivity.class);
							myIntent.putExtra("ISSUE_ID",obj.getAudioIdx());
							startActivity(myIntent);
						}else if(obj.getType().equalsIgnoreCase("channel" )){
							Intent myIntent = new Intent(getActivity(),ChannelActivity.class);
							myIntent.putExtra("ISSUE_ID",obj.getAudioIdx());
							myIntent.putExtra("CHANNEL_NAME",obj.getAudioName());
							startActivity(myIntent);
						}
			
						
					}
				}
				);

				// A row is added only when items is not null, so a group whose item list came back
				// null is left out.
				groupContainer.addView(convertView);
			}
		}

	}

	public void parseGroups(JSONObject response) {

		APPLog.info(
				"Campaign Feature Response WZHome: ",
				"" + response.toString());
		try {
			// These DAOs write through new DatabaseHelper objects, while the clears below go
			// through the application's helper.
			groupDao = new TalentGroupDao(new DatabaseHelper(getActivity()));
			itemDao = new TalentGroupItemDao(new DatabaseHelper(getActivity()));

			// Both tables are cleared before result is checked. So a response with a result other
			// than 1, or one that fails to parse, leaves no stored groups or items.
			try {
				app.getDatabaseHelper().clearTalentGroups();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				app.getDatabaseHelper().clearTalentGroupItems();
			} catch (Exception e) {
				e.printStackTrace();
			}

			int result = response.getInt("result");
			if (result == 1) {
				JSONArray categories = response.getJSONArray("categories");
				for (int i = 0; i < categories.length(); i++) {
					JSONObject obj = categories.getJSONObject(i);
					TalentGroupObj groupObj = new TalentGroupObj();
					groupObj.setIdx(obj.getInt("group_id"));
					groupObj.setGroupName(obj.getString("group_name"));
					groupObj.setGroupOrder(obj.getInt("group_order"));
					groupObj.setActive(obj.getInt("group_active"));
					groupObj.setHomeGroupType(obj.getInt("group_type"));

					// Items are saved before their group. A missing field stops the loop, which
					// can leave items of the current group saved without it, and earlier groups
					// stay saved.
					JSONArray items = obj.getJSONArray("issues");
					for (int j = 0; j < items.length(); j++) {
						JSONObject itemJson = items.getJSONObject(j);
						TalentGroupItemObj item = new TalentGroupItemObj();
						item.setIdx(itemJson.getInt("item_idx"));
						item.setGroupId(itemJson.getInt("group_id"));
						item.setAudioIdx(itemJson.getString("issue_id"));
						item.setSubCateIdx(itemJson.getString("sub_cate_id"));
						item.setAudioName(itemJson.getString("title"));
						item.setExtraText(itemJson.getString("artist"));
						item.setThumb(itemJson.getString("thumb"));
						item.setAudioOrder(itemJson.getInt("order"));
						item.setLanguage(itemJson.getInt("language"));
						item.setPrice(itemJson.getString("price"));
						item.setType(itemJson.getString("type"));
						item.setActive(itemJson.getInt("active"));
						itemDao.save(item);

					}
					groupDao.save(groupObj);
				}

			} 
			try {
				// Dismissed on success, and the catch branches below dismiss it when it is
				// showing. So the dialog from syncHome closes after a JSON or number failure too.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The request is sent only when SYNC_TALENT_HOME is true and the network is up. Success sets the flag
	 * false, and an error sets it true again.
	 */
	public void syncHome() {
		if(prefs.getBoolean("SYNC_TALENT_HOME", false)){
			if (NetworkListener.isNetworkAvailable(context)) {
			
				String juri = prefs.getString(Constants.talentZoneItemsLink, "https://media-service.example/api/talent_zone_items");
				JsonObjectRequest dataReq = new JsonObjectRequest(juri,
						buildHomeRequestBody(), new HomeResponseListener(),
						new HomeErrorListener()) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						return Util.buildAuthHeaders(getActivity());
					}
				};

				dataReq.setTag(Constants.mainScreenRequest);
				app.addToRequestQueue(dataReq, Constants.mainScreenRequest);

				try {
					// Shown after the request is queued. parseGroups or HomeErrorListener
					// dismisses it.
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				APPLog.info(
						"Campaign Feature URL WZHome: ",
						"" + juri);
				
				
			}else{
				// With no network the flag is written true again, so a later call retries.
				prefs.edit().putBoolean("SYNC_TALENT_HOME", true).commit();
			}
		}
	}
	
	/**
	 * Unlike syncHome, a false SYNC_TALENT_SLIDER is switched to true. So the next call sends the
	 * request. Without a network the flag is left as it is.
	 */
	public void syncSlider() {
		if(prefs.getBoolean("SYNC_TALENT_SLIDER", false)){
			// No progress dialog is shown for slides. A failed slide request only sets the flag
			// through SliderErrorListener.
			if (NetworkListener.isNetworkAvailable(context)) {
				String surl = prefs.getString(Constants.talentZoneSliderLink, "https://media-service.example/api/talent_zone_slider");
				JsonObjectRequest sliderReq = new JsonObjectRequest(surl,
						buildSliderRequestBody(), new SliderResponseListener(),
						new SliderErrorListener()) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						return Util.buildAuthHeaders(getActivity());
					}
				};

				sliderReq.setTag(Constants.sliderRequest);
				app.addToRequestQueue(sliderReq, Constants.sliderRequest);
			}
		}else{
			prefs.edit().putBoolean("SYNC_TALENT_SLIDER", true).commit();
		}
		
	}
	
	public JSONObject buildSliderRequestBody() {
		// Reloads prefs from context, replacing the instance that onCreate set. Both name the same
		// file.
		prefs = context.getSharedPreferences("thansin",
				Context.MODE_PRIVATE);
		JSONObject obj = new JSONObject();
		try {
			obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
			obj.put("google_email",
					prefs.getString("GOOGLE_EMAIL", ""));
			obj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
			obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
			obj.put("udid",
					Util.getUdid(context));
			obj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
			obj.put("platform", 2);
			obj.put("version", Util.getVersionCode(context));
			obj.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public JSONObject buildHomeRequestBody() {

		prefs = context.getSharedPreferences("thansin",
				Context.MODE_PRIVATE);
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("google_id", prefs.getString("GOOGLE_ID", ""));
			obj.put("google_email",
					prefs.getString("GOOGLE_EMAIL", ""));
			obj.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
			obj.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
			obj.put("udid",
					Util.getUdid(context));
			// type, campaign_id and app are fixed values, while sub_cate_id comes from the static
			// subCateId.
			obj.put("type", "sale");
			obj.put("sub_cate_id", subCateId);
			obj.put("login_type", prefs.getInt("LOGIN_IN_TYPE", 0));
			obj.put("device_size", prefs.getString(Constants.screenSizeKey, ""));
			obj.put("platform", 2);
			obj.put("version", Util.getVersionCode(context));
			obj.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
			obj.put("campaign_id", "playstore");
			obj.put("app", "ts");
			APPLog.info(
					"Campaign Feature JSON WZHome: ",
					"" + obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.trackScreen(getActivity(), "Talent Zone");
		// context and prefs must be set here, before onCreateView, whose load and sync calls read
		// them.
		context = getActivity().getApplicationContext();
		prefs = getActivity().getSharedPreferences("thansin",
				Context.MODE_PRIVATE);
		progressDialog = new ProgressDialog(getActivity());
		// Cancelable, so the user can close it before the response arrives. The request still runs
		// on.
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Loading...");
	
	}

	@Override
	public View onCreateView(LayoutInflater linflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = linflater.inflate(R.layout.talent_zone_layout, null);
		inflater = linflater;
		groupContainer = (LinearLayout) rootView
				.findViewById(R.id.tp_group_container);
		
		sliderLayout = (SliderLayout) rootView.findViewById(R.id.tz_slider);
		// app must be set before loadSliders and loadGroups, which read its database helper.
		app = (ThanSinApplication) getActivity().getApplicationContext();
		app.getRequestQueue();

		 // Stored data is drawn first, so the screen fills before any response arrives. Each
		 // response then redraws its own part.
		 loadSliders();

		syncSlider();
		
		loadGroups();

		syncHome();
		
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	class HomeResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject arg0) {
			parseGroups(arg0);
			// Redraws from the tables that parseGroups just wrote.
			loadGroups();
			
			// The flag is cleared whatever parseGroups found. A response with a result other than
			// 1 therefore stops further home syncs, and because parseGroups emptied the tables, it
			// leaves no groups on screen.
			prefs.edit().putBoolean("SYNC_TALENT_HOME", false).commit();
		}

	}

	class HomeErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sets the flag so that the next syncHome call sends the request again.
			prefs.edit().putBoolean("SYNC_TALENT_HOME", true).commit();
		}
	}
	
	class SliderResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject arg0) {
			parseSliders(arg0);
			loadSliders();
			// Cleared even when parseSliders saved nothing. The next syncSlider call then only
			// switches the flag back to true, and the call after that requests again.
			prefs.edit().putBoolean("SYNC_TALENT_SLIDER", false).commit();
		}

	}

	class SliderErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			// True makes the next syncSlider call send the request at once, instead of only
			// switching the flag.
			prefs.edit().putBoolean("SYNC_TALENT_SLIDER", true).commit();
		}
	}

	}
