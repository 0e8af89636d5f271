/*
 * Builds the home screen: a horizontal category menu, an image slider and a stack of horizontally
 * scrolling content groups. Sliders and groups are first drawn from the local database. They are
 * then refreshed by network requests whose responses clear the tables, save the parsed rows and
 * redraw from the database. The SYNC_HOME and SYNC_SLIDER preferences decide whether a refresh is
 * sent, and the response and error listeners rewrite them. Taps on slides or group items either
 * open another screen or request an issue detail, which is parsed into the shared result and
 * audioEntity fields before DetailActivity starts. onCreate must run before onCreateView, whose
 * calls rely on the prefs, context and progressDialog it sets.
 */
package com.bit.thansin.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.bit.thansin.Main;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.adapter.HomeMenuItemAdapter;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.db.HomeGroupDao;
import com.bit.thansin.db.HomeGroupItemDao;
import com.bit.thansin.db.SliderDAO;
import com.bit.thansin.fragments.addon.HomeGroupItemAdapter;
import com.bit.thansin.fragments.addon.SeeAllAlbumAudio;
import com.bit.thansin.fragments.addon.SeeAllArtistAudio;
import com.bit.thansin.fragments.addon.SeeAllAudio;
import com.bit.thansin.objects.AudioEntity;
import com.bit.thansin.objects.HomeGroupItemObj;
import com.bit.thansin.objects.HomeGroupObj;
import com.bit.thansin.objects.HomeMenuData;
import com.bit.thansin.objects.HomeMenuItemObj;
import com.bit.thansin.objects.SliderObj;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HorizontalListView;
import com.bit.thansin.util.MusicCategoryType;
import com.bit.thansin.util.MusicType;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.SliderType;
import com.bit.thansin.util.Util;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment handles its own slide taps through OnSliderClickListener. The lint suppression
 * covers the inflate calls that pass a null parent, used for the root view, the menu row and every
 * group row.
 */
@SuppressLint("InflateParams")
public class FragmentHomeScreen extends Fragment implements
        BaseSliderView.OnSliderClickListener {

    private View rootView;
    private LinearLayout menuLayout;

    /**
     * Set in onCreate and set again by each build*Request method, always to the same "thansin"
     * preferences file.
     */
    private SharedPreferences prefs;
    /**
     * The application context rather than the activity, used for intents, typefaces, network
     * checks and request bodies.
     */
    private Context context;
    /**
     * Replaced on every loadSliders call by what SliderDAO returns; its order is the order in
     * which slides are added.
     */
    private ArrayList<SliderObj> sliders;
    private SliderLayout sliderLayout;
    /**
     * One dialog shared by the detail request and the home sync; each request shows it and its
     * parse code or listeners dismiss it.
     */
    private ProgressDialog progressDialog;
    private SliderDAO sliderDao;
    /**
     * Assigned in onCreateView; it supplies the database helper and request queue, so every method
     * that touches it needs onCreateView to have run first.
     */
    private ThanSinApplication app;
    private HomeGroupDao groupDao;
    private HomeGroupItemDao groupItemDao;
    private ArrayList<HomeGroupObj> groups;
    /**
     * Holds one inflated row per home group; renderHomeGroups empties it before adding rows again.
     */
    private LinearLayout groupsLayout;

    /**
     * Static, so it is shared by every instance of this fragment; sent as sub_cate_id by
     * buildHomeRequest.
     */
    static String subCateId = "1";
    static int startIndex = 1;
    private int counter = 0;
    private int loadedCount = 0;
    /**
     * Kept from onCreateView so createMenuView and renderHomeGroups can inflate rows later,
     * including from network callbacks.
     */
    private LayoutInflater inflater;

    private Main main;
    /**
     * Static reference to the most recently created fragment; each newInstance call overwrites it.
     */
    private static FragmentHomeScreen instance;

    /**
     * Creates the fragment, records it as the static instance and attaches the given Main before
     * returning it.
     */
    public static FragmentHomeScreen newInstance(Main main) {
        instance = new FragmentHomeScreen();
        instance.main = main;
        return instance;
    }

    /**
     * Rebuilds the slider from the database; called with cached rows from onCreateView and again
     * after SliderResponseListener has saved fresh rows.
     */
    public void loadSliders() {

        sliderDao = new SliderDAO(app.getDatabaseHelper());
        sliders = new ArrayList<SliderObj>();
        // The list from the DAO replaces the empty list made on the line above.
        sliders = sliderDao.getSliders();
        // Clearing first keeps a reload from appending duplicates; the catch lets the rebuild go
        // on if clearing throws.
        try {
            sliderLayout.removeAllSliders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < sliders.size(); i++) {
            // The anonymous subclass swaps the caption typeface for the one from Util whenever the
            // isEmbed preference is true, which is also its default when unset.
            TextSliderView sliderView = new TextSliderView(getActivity()) {
                @Override
                public View getView() {
                    View view = super.getView();
                    if (prefs.getBoolean(Constants.isEmbed, true)) {
                        ((TextView) view.findViewById(com.daimajia.slider.library.R.id.description)).setTypeface(Util.getZawgyiTypeface(context));
                    }
                    return view;
                }
            };
            // Each slide shows the name as its caption and the photo scaled with Fit, and sends
            // taps to this fragment's onSliderClick.
            sliderView.description(sliders.get(i).getName()).image(sliders.get(i).getPhoto())
                    .setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
            // The bundle carries the SliderObj under "SLIDER_OBJ" so onSliderClick can tell which
            // slide was tapped; both places must use the same key.
            sliderView.bundle(new Bundle());
            sliderView.getBundle().putSerializable("SLIDER_OBJ", sliders.get(i));
            sliderLayout.addSlider(sliderView);
        }
        // Transformer, indicator position, caption animation and an 8000 millisecond duration are
        // applied after all slides are added.
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.setDuration(8000);
    }

    /**
     * Dispatches on the slide type: EXTERNAL_LINK opens the URL with ACTION_VIEW and INNER_LINK
     * goes to openSliderTarget. Any other type opens nothing but is still tracked.
     */
    public void handleSliderAction(SliderObj sliderObj) {

        if (sliderObj.getType() == SliderType.EXTERNAL_LINK) {
            // The catch stops a failed launch, such as no app able to handle the URL, from
            // escaping the tap handler.
            try {
                Intent intent1 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(sliderObj.getUrl()));
                startActivity(intent1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (sliderObj.getType() == SliderType.INNER_LINK) {
            openSliderTarget(sliderObj);
        }
        // Tracking runs for every slide type, including those that open nothing.
        Util.trackScreen(getActivity(), "Main Home slider name : " + sliderObj.getName());
    }

    /**
     * Taps made while offline are ignored without feedback, so no link or detail request is
     * attempted.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

        if (NetworkListener.isOnline(context)) {
            SliderObj sliderObj = (SliderObj) slider.getBundle().getSerializable(
                    "SLIDER_OBJ");
            handleSliderAction(sliderObj);
        }
    }

    /**
     * Posts the body from buildDetailRequest to the URL stored in preferences, or to the default
     * when none is stored, with headers from Util.buildAuthHeaders. For example, a group item of
     * type "music" with audio id "42" sends type "music" and issue_id "42". The dialog is shown
     * after enqueueing and is dismissed by DetailResponseListener or DetailErrorListener.
     */
    public void requestIssueDetail(String type, String issueIdx) {
        String url = prefs.getString(Constants.issueDetail, "https://music-api.example/thansin/api/issue_detail");
        JsonObjectRequest issueDetailRequest = new JsonObjectRequest(url,
                buildDetailRequest(type, issueIdx), new DetailResponseListener(),
                new DetailErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Util.buildAuthHeaders(getActivity());
            }
        };
        // The same tag is set on the request and handed to the queue, so all detail requests share
        // one tag.
        issueDetailRequest.setTag(Constants.audioDetailRequest);
        app.addToRequestQueue(issueDetailRequest, Constants.audioDetailRequest);
        progressDialog.show();
    }

    /**
     * Saves the slides from a response; it runs before loadSliders, which reads them back.
     */
    public void parseSliders(JSONObject json) {
        sliderDao = new SliderDAO(app.getDatabaseHelper());
        // The table is cleared before the result check, so a response whose result is not 1 leaves
        // it empty.
        try {
            app.getDatabaseHelper().clearSliders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int result = json.getInt("result");
            if (result == 1) {
                JSONArray slidersJson = json.getJSONArray("slides");
                // Each slide is saved as soon as it is parsed, so if slide 3 lacks a key, slides 0
                // to 2 remain saved and the rest are skipped.
                for (int j = 0; j < slidersJson.length(); j++) {
                    JSONObject sliderJson = slidersJson.getJSONObject(j);
                    SliderObj slider = new SliderObj();
                    slider.setId(sliderJson.getInt("id"));
                    slider.setName(sliderJson.getString("name"));
                    slider.setPhoto(sliderJson.getString("photo"));
                    slider.setUrl(sliderJson.getString("url"));
                    // type picks the branch in handleSliderAction; inner_type and
                    // inner_type_parameter pick and parameterise the branch in openSliderTarget.
                    slider.setType(sliderJson.getInt("type"));
                    slider.setInnerType(sliderJson.getInt("inner_type"));
                    slider.setInnerTypeParameter(sliderJson.getString("inner_type_parameter"));
                    slider.setSubCateIdx(sliderJson.getString("sub_cate_id"));
                    slider.setActive(sliderJson.getInt("active"));
                    sliderDao.saveSlider(slider);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the category menu row, fills it from HomeMenuData and starts the matching list
     * screen on tap.
     */
    public View createMenuView() {
        View menuView = inflater.inflate(R.layout.custom_horizontal_menu_view,
                null, false);
        HorizontalListView menuList = (HorizontalListView) menuView
                .findViewById(R.id.horizontal_list_view);
        // The cast means the host activity must be Main; the row receives its ViewPager.
        menuList.setPager(((Main) getActivity()).getViewPager());
        menuList.setAdapter(new HomeMenuItemAdapter(getActivity(), HomeMenuData
                .getHomeMenuItems(getActivity())));
        // ALBUM opens SeeAllAlbumAudio, ARTIST opens SeeAllArtistAudio and every other id opens
        // SeeAllAudio; each passes the item id as MUSIC_TYPE.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = null;
                // The item list is fetched again for each check, and position indexes it, so
                // getHomeMenuItems must return items in the same order the adapter was given.
                if (HomeMenuData.getHomeMenuItems(getActivity()).get(position).getId() == MusicCategoryType.ALBUM) {
                    intent = new Intent(getActivity(), SeeAllAlbumAudio.class);
                    intent.putExtra("MUSIC_TYPE", HomeMenuData.getHomeMenuItems(getActivity()).get(position).getId());
                } else if (HomeMenuData.getHomeMenuItems(getActivity()).get(position).getId() == MusicCategoryType.ARTIST) {
                    intent = new Intent(getActivity(), SeeAllArtistAudio.class);
                    intent.putExtra("MUSIC_TYPE", HomeMenuData.getHomeMenuItems(getActivity()).get(position).getId());
                } else {
                    intent = new Intent(getActivity(), SeeAllAudio.class);
                    intent.putExtra("MUSIC_TYPE", HomeMenuData.getHomeMenuItems(getActivity()).get(position).getId());
                }
                // Every menu launch passes group id 0 and group type 7, the same type
                // openSliderTarget uses for track collections.
                intent.putExtra("AUDIO_GROUP_ID", 0);
                intent.putExtra("AUDIO_GROUP_TYPE", 7);
                startActivity(intent);
            }
        });
        return menuView;
    }

    /**
     * Collects stored account identifiers, the device udid, the requested type and issue id, login
     * type, device size and linked state. Missing preferences fall back to an empty string, 0 or
     * false, and platform is always 2.
     */
    public JSONObject buildDetailRequest(String type, String issueIdx) {
        prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("google_id", prefs.getString("GOOGLE_ID", ""));
            jsonObject.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            jsonObject.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            jsonObject.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            jsonObject.put("udid", Util.getUdid(context));
            jsonObject.put("type", type);
            jsonObject.put("issue_id", issueIdx);
            jsonObject.put("login_type",
                    prefs.getInt("LOGIN_IN_TYPE", 0));
            jsonObject.put("device_size",
                    prefs.getString(Constants.screenSizeKey, ""));
            jsonObject.put("platform", 2);
            jsonObject.put("linked", prefs.getBoolean("LINKED", false));
            // Concatenating with an empty string makes sub_id a string value in the JSON.
            jsonObject.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
            APPLog.verbose("book detail request json", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Maps the slide's inner type to an action. TRACK_DETAIL and ALBUM_DETAIL request a detail of
     * type "music" or "album"; the two collection types open a list screen. Other inner types do
     * nothing.
     */
    public void openSliderTarget(SliderObj sliderObj) {

        if (sliderObj.getInnerType() == SliderType.TRACK_DETAIL) {
            APPLog.info("Slider Action", "Track detail");
            requestIssueDetail("music", sliderObj.getInnerTypeParameter());
        } else if (sliderObj.getInnerType() == SliderType.ALBUM_DETAIL) {
            APPLog.info("Slider Action", "Album detail");
            requestIssueDetail("album", sliderObj.getInnerTypeParameter());
        } else if (sliderObj.getInnerType() == SliderType.ALBUM_COLLECTION) {
            APPLog.info("Slider Action", "Album collection");
            Intent albumlistIntent = new Intent(getActivity(),
                    SeeAllAlbumAudio.class);
            // Integer.parseInt is not caught here, so a non-numeric parameter throws from the tap
            // handler; the same holds for the track collection branch.
            albumlistIntent.putExtra("MUSIC_TYPE",
                    Integer.parseInt(sliderObj.getInnerTypeParameter()));
            albumlistIntent.putExtra("ALBUM_COLLECTION_FROM_SLIDER", true);
            startActivity(albumlistIntent);
        } else if (sliderObj.getInnerType() == SliderType.TRACK_COLLECTION) {
            APPLog.info("Slider Action", "Track collection");
            // For example, a TRACK_COLLECTION slide with parameter "15" opens SeeAllAudio with
            // AUDIO_GROUP_ID 15 and AUDIO_GROUP_TYPE 7. Fragment.startActivity goes through the
            // host activity, so the application context here needs no new-task flag.
            Intent musiclistIntent = new Intent(context, SeeAllAudio.class);
            musiclistIntent.putExtra("AUDIO_GROUP_ID",
                    Integer.parseInt(sliderObj.getInnerTypeParameter()));
            musiclistIntent.putExtra("AUDIO_GROUP_TYPE", 7);
            startActivity(musiclistIntent);
        }
    }

    /**
     * Replaces the stored home groups and their items with those in the response and dismisses the
     * dialog on every path; renderHomeGroups reads them back afterwards.
     */
    public void parseHomeGroups(JSONObject json) {
        APPLog.info("Campaign Feature Response WZHome: ", "" + json.toString());
        try {
            // These DAOs write through new DatabaseHelper instances, while the clears and
            // renderHomeGroups go through app.getDatabaseHelper().
            groupDao = new HomeGroupDao(new DatabaseHelper(getActivity()));
            groupItemDao = new HomeGroupItemDao(new DatabaseHelper(getActivity()));
            try {
                app.getDatabaseHelper().clearHomeGroups();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                app.getDatabaseHelper().clearHomeGroupItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When result is not 1 both tables stay empty and only the dialog is dismissed.
            int result = json.getInt("result");
            if (result == 1) {
                JSONArray groupsJson = json.getJSONArray("categories");
                for (int i = 0; i < groupsJson.length(); i++) {
                    JSONObject groupJson = groupsJson.getJSONObject(i);
                    HomeGroupObj group = new HomeGroupObj();
                    group.setIdx(groupJson.getInt("group_id"));
                    group.setGroupName(groupJson.getString("group_name"));
                    group.setGroupOrder(groupJson.getInt("group_order"));
                    group.setActive(groupJson.getInt("group_active"));
                    group.setHomeGroupType(groupJson.getInt("group_type"));
                    // A group's items are saved before the group itself, so a parse failure part
                    // way through leaves its earlier items stored without their group row.
                    JSONArray groupItemsJson = groupJson.getJSONArray("issues");
                    for (int j = 0; j < groupItemsJson.length(); j++) {
                        JSONObject groupItemJson = groupItemsJson.getJSONObject(j);
                        HomeGroupItemObj groupItem = new HomeGroupItemObj();
                        groupItem.setIdx(groupItemJson.getInt("item_idx"));
                        // Each item stores the group_id from its own JSON rather than the parent
                        // group's; getItemsByGroup later matches on this stored value.
                        groupItem.setGroupId(groupItemJson.getInt("group_id"));
                        groupItem.setAudioIdx(groupItemJson.getString("issue_id"));
                        groupItem.setSubCateIdx(groupItemJson.getString("sub_cate_id"));
                        groupItem.setAudioName(groupItemJson.getString("title"));
                        groupItem.setSubCateName(groupItemJson.getString("artist"));
                        groupItem.setThumb(groupItemJson.getString("thumb"));
                        groupItem.setAudioOrder(groupItemJson.getInt("order"));
                        groupItem.setLanguage(groupItemJson.getInt("language"));
                        groupItem.setPrice(groupItemJson.getString("price"));
                        groupItem.setType(groupItemJson.getString("type"));
                        groupItem.setActive(groupItemJson.getInt("active"));
                        groupItemDao.saveItem(groupItem);
                    }
                    groupDao.saveGroup(group);
                }
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Redraws the group rows from the database: one titled row per group with a see-all link and a
     * horizontal list of its items.
     */
    public void renderHomeGroups() {
        try {
            groupDao = new HomeGroupDao(app.getDatabaseHelper());
            groups = new ArrayList<HomeGroupObj>();
            groups = groupDao.getGroups();
            groupItemDao = new HomeGroupItemDao(app.getDatabaseHelper());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Old rows are removed first so a redraw after a sync does not stack rows under the
            // cached ones.
            if (groupsLayout.getChildCount() != 0) {
                groupsLayout.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<HomeGroupItemObj> groupItems = null;
            try {
                // If getItemsByGroup throws, groupItems stays the empty list made here, so the row
                // is still added with no items; a null result instead skips the row.
                groupItems = new ArrayList<HomeGroupItemObj>();
                groupItems = groupItemDao.getItemsByGroup(groups.get(i).getIdx());
            } catch (Exception e) {
                e.printStackTrace();
            }
            View homeGroup = inflater.inflate(R.layout.custom_horizontal_menu_view_home, null, false);
            final TextView title = (TextView) homeGroup.findViewById(R.id.txt_home_menu);
            final TextView seeAll = (TextView) homeGroup.findViewById(R.id.txt_home_menu_see_all);
            // The title uses the typeface from Util whenever isEmbed is true or unset.
            if (prefs.getBoolean(Constants.isEmbed, true)) {
                title.setTypeface(Util.getZawgyiTypeface(context));
            }
            title.setText(groups.get(i).getGroupName());
            // The group id is stored as seeAll's tag and the group type as title's tag, and the
            // click listener reads both back with parseInt.
            seeAll.setTag(groups.get(i).getIdx());
            title.setTag(groups.get(i).getHomeGroupType());
            seeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // MUSIC opens SeeAllAudio with the group id and type, ALBUM opens
                    // SeeAllAlbumAudio with MusicCategoryType.ALBUM and the group id, and BOOK
                    // launches another app by its package name. Any other type does nothing.
                    if (Integer.parseInt(title.getTag().toString()) == MusicType.MUSIC) {
                        Util.trackScreen(getActivity(), "Main Home see all music : " + title.getText().toString());
                        intent = new Intent(context, SeeAllAudio.class);
                        intent.putExtra("AUDIO_GROUP_ID", Integer.parseInt(seeAll.getTag().toString()));
                        intent.putExtra("AUDIO_GROUP_TYPE", Integer.parseInt(title.getTag().toString()));
                        startActivity(intent);
                    } else if (Integer.parseInt(title.getTag().toString()) == MusicType.ALBUM) {
                        Util.trackScreen(getActivity(), "Main Home see all album : " + title.getText().toString());
                        intent = new Intent(getActivity(), SeeAllAlbumAudio.class);
                        intent.putExtra("MUSIC_TYPE", MusicCategoryType.ALBUM);
                        intent.putExtra("AUDIO_GROUP_ID", Integer.parseInt(seeAll.getTag().toString()));
                        startActivity(intent);
                    } else if (Integer.parseInt(title.getTag().toString()) == MusicType.BOOK) {
                        Util.trackScreen(getActivity(), "Main Home to WunZinn : " + title.getText().toString());
                        Util.launchApp(getActivity(), "com.bit.wunzin");
                    }
                }
            });

            final HorizontalListView horizontalListView = (HorizontalListView) homeGroup
                    .findViewById(R.id.layout_home_menu);
            // As in createMenuView, the host activity must be Main.
            horizontalListView.setPager(((Main) getActivity()).getViewPager());

            // Only rows with a non-null item list are added; a row with an empty list is still
            // shown.
            if (groupItems != null) {
                final HomeGroupItemAdapter adapter = new HomeGroupItemAdapter(getActivity(), groupItems);
                horizontalListView.setAdapter(adapter);
                horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long arg3) {

                        HomeGroupItemObj item = (HomeGroupItemObj) adapter
                                .getItem(position);

                        // Items whose type is "book", in any letter case, launch the other app.
                        // All others request a detail, with the item type passed as the request
                        // type.
                        if (item.getType().equalsIgnoreCase("book")) {
                            Util.launchApp(getActivity(), "com.bit.wunzin");
                        } else {
                            requestIssueDetail(item.getType(), item.getAudioIdx());
                        }

                    }
                });
                groupsLayout.addView(homeGroup);
            }
        }
    }

    class DetailResponseListener implements Response.Listener<JSONObject> {

        /**
         * Dismisses the dialog, parses the response into the result and audioEntity fields, and
         * opens DetailActivity only when result is 1. Volley delivers this on the main thread, the
         * same thread that reads the fields.
         */
        @Override
        public void onResponse(JSONObject response) {

            APPLog.info("Audio Detail Json Response", "" + response.toString());

            progressDialog.dismiss();

            parseAudioDetail(response);

            if (result == 1) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("AUDIO_DETAIL_OBJ", audioEntity);
                startActivity(intent);
            }
        }
    }

    /**
     * A failed detail request only closes the dialog; nothing is retried or shown.
     */
    class DetailErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            progressDialog.dismiss();
        }
    }

    /**
     * Written by parseAudioDetail and read straight afterwards by DetailResponseListener; they
     * describe the most recent detail response.
     */
    private int result = 0;
    private AudioEntity audioEntity;

    /**
     * Each call makes a new AudioEntity and copies the fields of the "music" object into it. genre
     * and album_name are optional: a missing one is logged and left unset, while any other missing
     * key ends parsing at that field through the outer catch.
     */
    public void parseAudioDetail(JSONObject response) {
        try {
            audioEntity = new AudioEntity();
            result = response.getInt("result");
            if (result == 1) {
                JSONObject musicJson = response.getJSONObject("music");
                audioEntity.idx = musicJson.getString("idx");
                audioEntity.audioTitle = musicJson.getString("title");
                audioEntity.price = musicJson.getString("price");
                audioEntity.thumb = musicJson.getString("thumb");
                audioEntity.duration = musicJson.getString("duration");
                audioEntity.audioUniqIdx = musicJson.getString("music_uniq_idx");
                audioEntity.fileSize = musicJson.getString("filesize");

                try {
                    audioEntity.genre = musicJson.getString("genre");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    audioEntity.albumName = musicJson.getString("album_name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audioEntity.albumPrice = musicJson.getString("album_price");
                audioEntity.artist = musicJson.getString("artist");
                audioEntity.sampleLink = musicJson.getString("sample_link");
                audioEntity.isBuy = musicJson.getInt("is_buy");
                audioEntity.isRent = musicJson.getInt("is_rent");
                audioEntity.active = musicJson.getInt("active");
                audioEntity.type = musicJson.getString("type");
                audioEntity.summary = musicJson.getString("summary");
                audioEntity.fileName = musicJson.getString("file_name");

            }
            progressDialog.dismiss();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches home groups only while SYNC_HOME is true, which is false when unset. Offline, the
     * flag is set true so a later call fetches. For example, with the flag true and the device
     * online, a successful response sets it false, and the next onCreateView then renders only the
     * cached groups.
     */
    public void syncHome() {
        if (prefs.getBoolean("SYNC_HOME", false)) {

            if (NetworkListener.isOnline(context)) {
                String url = prefs.getString(Constants.homeItemsLink,
                        "https://music-api.example/thansin/api/app_home_items");
                JsonObjectRequest mainScreenRequest = new JsonObjectRequest(url,
                        buildHomeRequest(), new HomeResponseListener(),
                        new HomeErrorListener()) {
                    @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        return Util.buildAuthHeaders(getActivity());
                    }
                };
                mainScreenRequest.setTag(Constants.mainScreenRequest);
                // The dialog is shown after enqueueing; parseHomeGroups or HomeErrorListener
                // dismisses it.
                app.addToRequestQueue(mainScreenRequest, Constants.mainScreenRequest);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                APPLog.info("Campaign Feature URL WZHome: ", "" + url);
            } else {
                prefs.edit().putBoolean("SYNC_HOME", true).commit();
            }
        }
    }

    /**
     * Fetches sliders only while SYNC_SLIDER is true and the device is online; with the flag true
     * and the device offline, nothing happens. When the flag is false or unset it is only set
     * true. Starting from false, the first call sets it and the next online call fetches; after a
     * successful fetch it is false again, so fetches happen on every second call.
     */
    public void syncSlider() {
        if (prefs.getBoolean("SYNC_SLIDER", false)) {
            if (NetworkListener.isOnline(context)) {
                String url = prefs.getString(Constants.sliderLink,
                        "https://music-api.example/thansin/api/app_home_slider");
                JsonObjectRequest mainScreenRequest = new JsonObjectRequest(url,
                        buildSliderRequest(), new SliderResponseListener(),
                        new SliderErrorListener()) {
                    @Override
                    public Map<String, String> getHeaders()
                            throws AuthFailureError {
                        return Util.buildAuthHeaders(getActivity());
                    }
                };
                mainScreenRequest.setTag(Constants.sliderRequest);
                app.addToRequestQueue(mainScreenRequest, Constants.sliderRequest);
            }
        } else {
            prefs.edit().putBoolean("SYNC_SLIDER", true).commit();
        }
    }

    /**
     * Same identity fields as the detail request plus the app version code, without type, issue
     * id, device size or linked state.
     */
    public JSONObject buildSliderRequest() {
        prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        JSONObject json = new JSONObject();
        try {
            json.put("google_id", prefs.getString("GOOGLE_ID", ""));
            json.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            json.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            json.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            json.put("udid", Util.getUdid(context));
            json.put("login_type",
                    prefs.getInt("LOGIN_IN_TYPE", 0));
            json.put("platform", 2);
            json.put("version", Util.getVersionCode(context));
            json.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds the fixed values type "sale", campaign_id "playstore" and app "ts" plus the static
     * subCateId to the identity fields and version code.
     */
    public JSONObject buildHomeRequest() {
        prefs = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
        JSONObject json = new JSONObject();
        try {
            json.put("google_id", prefs.getString("GOOGLE_ID", ""));
            json.put("google_email", prefs.getString("GOOGLE_EMAIL", ""));
            json.put("email", prefs.getString("WUNZINN_ACC_EMAIL", ""));
            json.put("facebook_id", prefs.getString("FACEBOOK_ID", ""));
            json.put("udid", Util.getUdid(context));
            json.put("type", "sale");
            json.put("sub_cate_id", subCateId);
            json.put("login_type",
                    prefs.getInt("LOGIN_IN_TYPE", 0));
            json.put("device_size",
                    prefs.getString(Constants.screenSizeKey, ""));
            json.put("platform", 2);
            json.put("version", Util.getVersionCode(context));
            json.put("sub_id", "" + prefs.getString("MCONNECT_ID", ""));
            json.put("campaign_id", "playstore");
            json.put("app", "ts");
            APPLog.info("Campaign Feature JSON WZHome: ", "" + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // Home groups response listener
    class HomeResponseListener implements Response.Listener<JSONObject> {

        /**
         * Parsing writes the tables before rendering reads them back, and SYNC_HOME is cleared
         * only after both have run.
         */
        @Override
        public void onResponse(JSONObject response) {
            parseHomeGroups(response);
            renderHomeGroups();
            prefs.edit().putBoolean("SYNC_HOME", false).commit();
        }
    }

    class HomeErrorListener implements Response.ErrorListener {

        /**
         * A failed home request sets SYNC_HOME true, so the next syncHome call tries again.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs.edit().putBoolean("SYNC_HOME", true).commit();
        }
    }

    // Slider data response listener
    class SliderResponseListener implements Response.Listener<JSONObject> {

        /**
         * Saves the slides, rebuilds the slider, then clears SYNC_SLIDER.
         */
        @Override
        public void onResponse(JSONObject response) {
            parseSliders(response);
            loadSliders();
            prefs.edit().putBoolean("SYNC_SLIDER", false).commit();
        }
    }

    class SliderErrorListener implements Response.ErrorListener {

        /**
         * A failed slider request sets SYNC_SLIDER true, so the next online syncSlider call
         * fetches again.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            prefs.edit().putBoolean("SYNC_SLIDER", true).commit();
        }
    }

    /**
     * Uses getActivity, so it needs the fragment to be attached. The dialog is cancelable, so the
     * user can close it before a response arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.trackScreen(getActivity(), "Main home");
        context = getActivity().getApplicationContext();
        prefs = getActivity().getSharedPreferences("thansin",
                Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
    }

    /**
     * Order matters: the layouts and app must exist before the menu, sliders and groups are built.
     * Cached sliders and groups are drawn before each sync so the screen has content while
     * requests are pending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_main_home, null);
        this.inflater = inflater;
        menuLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_main_menu);
        groupsLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_main_groups);
        sliderLayout = (SliderLayout) rootView.findViewById(R.id.slider);
        app = (ThanSinApplication) getActivity().getApplicationContext();
        // The returned queue is unused; the call is made before syncSlider and syncHome enqueue
        // their requests.
        app.getRequestQueue();
        menuLayout.addView(createMenuView());
        loadSliders();
        syncSlider();
        renderHomeGroups();
        syncHome();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks for a garbage collection on every pause; the runtime treats this only as a hint.
        System.gc();
    }

    /**
     * Only calls the superclass; all loading happens in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
