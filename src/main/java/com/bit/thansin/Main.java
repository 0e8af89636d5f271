/*
 * Runs the app's main screen: a toolbar with search, a navigation drawer whose header shows the
 * signed-in account, and a ViewPager whose adapter is swapped to show the home tabs, the playlist
 * shelf or the account pages. Login state lives in the "thansin" SharedPreferences;
 * refreshLoginState reads it into the drawer header on create and on every resume, and logout
 * clears it. Phone verification is a chain of dialogs that leads either to number entry, followed
 * by a Volley request after which an SMS code is expected, or to code entry, whose successful
 * reply stores the verified number. A local broadcast can also trigger code verification while the
 * screen is visible.
 */
package com.bit.thansin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.adapter.DrawerMenuAdapter;
import com.bit.thansin.adapter.HomeFragmentAdapter;
import com.bit.thansin.adapter.MyAccountFragmentAdapter;
import com.bit.thansin.adapter.MyBookShelfFragmentAdapter;
import com.bit.thansin.async.SyncCode;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.facebook.GoogleSignUtil;
import com.bit.thansin.fragments.addon.SeeAllAudio;
import com.bit.thansin.helper.PermissionUtil;
import com.bit.thansin.interfaces.GoogleSignInCompletedListener;
import com.bit.thansin.objects.DrawerMenuObj;
import com.bit.thansin.objects.MenuData;
import com.bit.thansin.rest.ApiManager;
import com.bit.thansin.rest.GooglePlusResponse;
import com.bit.thansin.ui.view.ScrimInsetsFrameLayout;
import com.bit.thansin.util.CarrierType;
import com.bit.thansin.util.CircleImageView;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.LoginType;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.UpdateUtil;
import com.bit.thansin.util.Util;
import com.bit.thansin.util.VerificationNumberUtil;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the Google sign-in callbacks so GoogleSignUtil, built in onCreate with this activity
 * as its listeners, can report back; connection failures are only logged.
 */
public class Main extends AppCompatActivity implements
GoogleSignInCompletedListener,
GoogleApiClient.OnConnectionFailedListener
{

	
	private Toolbar toolbar;
	
	/**
	 * Kept in a field so the check-update click listener inside the about dialog can dismiss the
	 * dialog that contains it.
	 */
	AlertDialog aboutDialog;
	
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ScrimInsetsFrameLayout drawerContainer;
	private ActionBarDrawerToggle drawerToggle;
	private CharSequence defaultTitle;
	private CharSequence currentTitle;
	private DrawerMenuAdapter drawerMenuAdapter;
	private ArrayList<DrawerMenuObj> drawerMenuItems;
	/**
	 * ListView position of the highlighted drawer entry, counting the header view as position 0;
	 * the adapter's own index is one less, so the default 3 marks adapter item 2, the entry that
	 * shows the home tabs.
	 */
	private int selectedMenuPosition=3;
	
	private TabLayout tabLayout;
    private ViewPager viewPager;
    
    private SearchView searchView;
    
    
    

	/**
	 * Each show method builds a new adapter into one of these fields; only the latest one is
	 * attached to the pager.
	 */
	private HomeFragmentAdapter homeAdapter;
	private MyBookShelfFragmentAdapter bookShelfAdapter;
	private MyAccountFragmentAdapter accountAdapter;
	
	/**
	 * Played by every show method when the pager's adapter changes.
	 */
	private Animation pageInAnimation;
	private Animation pageOutAnimation;
	
	/**
	 * Event time of the last back press that showed the exit toast; a later press whose down time
	 * is less than 2000 ms after it finishes the activity (see onKeyDown).
	 */
	private long backPressTime;
	
	private View drawerHeaderView;
	private RelativeLayout accountContainer;
	private RelativeLayout facebookContainer;
	private SharedPreferences preferences;
	
	private ProgressDialog progressDialog;
	private ThanSinApplication app;
	
	private ProfilePictureView profilePicture;
	private CircleImageView googleAvatar;
	
	private TextView primaryText;
	private TextView authActionText;
	private TextView mconnectIdText;
	private TextView referCodeText;
	
	private ImageView placeholderAvatar;
    
	/**
	 * Created in onCreate with this activity as context and listeners; confirmLogout uses it to
	 * sign out of Google.
	 */
	private GoogleSignUtil googleSignUtil;

	private boolean pendingFlag=false;

	/**
	 * Read from the OPEN_VERIFY_DIALOG_FROM_SPLASH extra in onCreate; only 0 opens the
	 * verified-number dialog at start, and the default 2 leaves it closed.
	 */
	private int splashVerifyMode=2;
	
	/**
	 * True between onResume and onPause; the verification broadcast receiver ignores messages
	 * while it is false.
	 */
	private boolean activityVisible=true;
	/**
	 * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager.
	 */
	private BroadcastReceiver verifyNumberReceiver;
	
    /**
     * References to the open verification dialogs, kept so click and response listeners can
     * dismiss them after opening the next step or on a successful reply.
     */
    private AlertDialog verifiedNumberDialog;
    private AlertDialog carrierDialog;
    private AlertDialog verificationCodeDialog;
    private AlertDialog phoneNumberDialog;

    private boolean enabledFlag=true;

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only the numeric error code is logged; no retry or user message follows.
		APPLog.info("Google Sign In",""+connectionResult.getErrorCode());
	}

	public void onGoogleSignInResult(boolean success) {
		
	}

	/**
	 * Calls logOut only when the SDK holds a current access token; otherwise it does nothing.
	 */
	public static void logOutFacebook(Context context){
		if(AccessToken.getCurrentAccessToken()!=null){
			LoginManager.getInstance().logOut();
		} 
	}
	
	/**
	 * Builds the JSON body for the code-confirmation request: every account identifier stored in
	 * preferences, with defaults of empty strings, 0 for login_type and false for linked, plus the
	 * device udid, the typed code and the stored MCONNECT_ID as sub_id. A JSONException is
	 * printed, and whatever was put before it is still returned.
	 */
	public JSONObject buildVerifyCodeParams(String code){
		JSONObject params=new JSONObject();
		try {
			params.put("google_id", preferences.getString("GOOGLE_ID", ""));
			params.put("google_email", preferences.getString("GOOGLE_EMAIL", ""));
			params.put("email",preferences.getString("WUNZINN_ACC_EMAIL", ""));
			params.put("facebook_id", preferences.getString("FACEBOOK_ID", ""));
			params.put("udid", Util.getUdid(getApplicationContext()));
			params.put("login_type", preferences.getInt("LOGIN_IN_TYPE",0));
			params.put("linked",preferences.getBoolean("LINKED",false));//boolean
			// The code goes out as a string, so a typed "0123" keeps its leading zero.
			params.put("code", ""+code);
			params.put("sub_id",""+preferences.getString("MCONNECT_ID",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Same identity fields as buildVerifyCodeParams, but carrying the phone number and operator
	 * instead of a code.
	 */
	public JSONObject buildPhoneVerifyParams(String phoneNumber, int carrierType){
		JSONObject params=new JSONObject();
		try {
			params.put("google_id", preferences.getString("GOOGLE_ID", ""));
			params.put("google_email", preferences.getString("GOOGLE_EMAIL", ""));
			params.put("email",preferences.getString("WUNZINN_ACC_EMAIL", ""));
			params.put("facebook_id", preferences.getString("FACEBOOK_ID", ""));
			params.put("udid", Util.getUdid(getApplicationContext()));
			params.put("login_type", preferences.getInt("LOGIN_IN_TYPE",0));
			params.put("linked",preferences.getBoolean("LINKED",false));//boolean
			// The typed digits are prefixed with "959", so an input of "791234567" is sent as
			// "959791234567"; the input is not otherwise checked or trimmed here.
			params.put("phone_number", "959"+phoneNumber);
			// Operator is the CarrierType flag chosen in showCarrierDialog, sent as an int.
			params.put("operator", carrierType);
			params.put("sub_id",""+preferences.getString("MCONNECT_ID",""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	@SuppressLint("InflateParams")
	public void showAboutDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(Main.this);
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView=inflater.inflate(R.layout.about_dialog, null);
		TextView versionText=(TextView)dialogView.findViewById(R.id.about_version_text);
		TextView updateText=(TextView)dialogView.findViewById(R.id.about_check_update_text);
		versionText.setText("Version : "+Util.getVersionName(getApplicationContext()));
		updateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh UpdateUtil is made per click; when it reports an update,
				// checkUpdate(false) takes over and the about dialog is closed, and otherwise a
				// message says the version is the latest.
				UpdateUtil updateUtil=new UpdateUtil(Main.this);
				boolean isUpdate=updateUtil.hasUpdate();
				if(isUpdate){
					updateUtil.checkUpdate(false);
					try {
						aboutDialog.dismiss();
					}catch (Exception ex){
						ex.printStackTrace();
					}

				}else{
					InfoUtil.showMessage(Main.this, "Latest version!");
				}

			}
		});

		builder.setView(dialogView);
		aboutDialog=builder.create();
		aboutDialog.show();
	}
	
	/**
	 * Third step of the phone-number flow, opened from showCarrierDialog with the chosen flag; it
	 * shows that carrier's logo and a fixed prefix label, and any other flag value leaves both at
	 * the layout defaults.
	 */
	public void showPhoneNumberDialog(final int carrierType){
		AlertDialog.Builder builder=new AlertDialog.Builder(Main.this);
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView=inflater.inflate(R.layout.phone_number_dialog, null);
		ImageView carrierTypeImage=(ImageView)dialogView.findViewById(R.id.phone_number_dialog_carrier_type_image);
		final TextView carrierTypeText=(TextView)dialogView.findViewById(R.id.phone_number_dialog_carrier_type_text);
		carrierTypeText.setTextColor(Color.BLACK);
		final EditText phoneNumberInput=(EditText)dialogView.findViewById(R.id.phone_number_dialog_number_input);
		LinearLayout submitLayout=(LinearLayout)dialogView.findViewById(R.id.phone_number_dialog_submit_layout);
		
		if(carrierType==CarrierType.carrierFlag1){
			carrierTypeImage.setImageResource(R.drawable.ooredoo_logo_updated_flag);
			carrierTypeText.setText("09  - ");
		}else if(carrierType==CarrierType.carrierFlag2){
			carrierTypeImage.setImageResource(R.drawable.telenor_logo_flag);
			carrierTypeText.setText("09  - 972");
		}
		
		submitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input and a missing connection each get a toast and keep the dialog open;
				// only non-empty input with network sends the request.
				// NumberVerifyResponseListener closes the dialog on result 1, so a failed attempt
				// can be retried from the same dialog.
				if(!phoneNumberInput.getText().toString().equalsIgnoreCase("")){
					boolean isNetworkAvailable=NetworkListener.isNetworkAvailable(getApplicationContext());
					if(isNetworkAvailable){
						requestPhoneVerification(phoneNumberInput.getText().toString(), carrierType);
					}else{
						Toast.makeText(getApplicationContext(), "Please, check internet connection!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "Please, enter your phone number!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		builder.setView(dialogView);
		phoneNumberDialog=builder.create();
		phoneNumberDialog.show();
		
	}

	/**
	 * Listens for the local action VERIFICATION_CODE_STATUS_MESSAGE. It acts only when the
	 * RECIEVER_MESSAGE extra equals OPEN_VERIFY_NUMBER_DIALOG (case ignored), the activity is
	 * visible, a PH_NO_VERIFICATION_CODE is stored and the network is up; it then hands that
	 * stored code to VerificationNumberUtil. If any condition fails, the message is dropped with
	 * no feedback.
	 */
	public void registerVerifyNumberReceiver(){
		try {
			verifyNumberReceiver= new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, Intent intent) {
					String message=intent.getStringExtra("RECIEVER_MESSAGE");
					if(message.equalsIgnoreCase("OPEN_VERIFY_NUMBER_DIALOG")){
						if(activityVisible){
							if(!preferences.getString("PH_NO_VERIFICATION_CODE","").equalsIgnoreCase("")){
								VerificationNumberUtil verificationNumberUtil=new VerificationNumberUtil(Main.this, app);
								if(NetworkListener.isNetworkAvailable(context)){
									verificationNumberUtil.requestVerification(preferences.getString("PH_NO_VERIFICATION_CODE",""));
								}
							}
						}
					}
				}
			};
			// Registering through LocalBroadcastManager means only broadcasts sent inside this
			// app's process reach the receiver.
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(verifyNumberReceiver,new IntentFilter("VERIFICATION_CODE_STATUS_MESSAGE"));

		}catch (Exception ex){
			ex.printStackTrace();
		}

	}
	
	/**
	 * Sends the typed code to the URL stored under Constants.verifyConfirmLink (empty if none is
	 * stored) with the auth headers from Util, then shows a progress dialog that the code
	 * listeners dismiss.
	 */
	public void requestCodeVerification(String code){
		String verifyUrl=preferences.getString(Constants.verifyConfirmLink,"");
		JsonObjectRequest request=new JsonObjectRequest(verifyUrl, buildVerifyCodeParams(code), 
				new CodeVerifyResponseListener(), new CodeVerifyErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(Main.this.getApplicationContext());
			}
		};
		// 20-second timeout with zero retries and a 1.0 backoff multiplier, so a slow server
		// yields one error callback rather than repeated submissions.
		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
		request.setTag(Constants.numberVerifyRequest);
		app.addToRequestQueue(request, Constants.codeVerifyRequest);
		// The progress dialog is created after queueing and replaces the field on each call;
		// because it is cancelable, the user can close it while the request still runs.
		progressDialog=new ProgressDialog(Main.this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Verifying, please wait...");
		progressDialog.show();
	}
	
	/**
	 * Sends the number and carrier to the stored verifyNumberLink URL, or the built-in default
	 * when none is stored; replies go to the NumberVerify listeners.
	 */
	public void requestPhoneVerification(String phoneNumber, int carrierType){
		String verifyUrl=preferences.getString(Constants.verifyNumberLink,"https://api-host.example/api/verify_number");
		JsonObjectRequest request=new JsonObjectRequest(verifyUrl, buildPhoneVerifyParams(phoneNumber, carrierType),
				new NumberVerifyResponseListener(), new NumberVerifyErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(Main.this.getApplicationContext());
			}
		};

		request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
		
		request.setTag(Constants.numberVerifyRequest);
		
		app.addToRequestQueue(request, Constants.numberVerifyRequest);
		progressDialog=new ProgressDialog(Main.this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("Verifying, please wait...");
		progressDialog.show();
		
	}
	
	/**
	 * On a network or server error, the toast is shown only if the progress dialog is still up; if
	 * the user already cancelled it, the failure is tracked but not shown.
	 */
	class NumberVerifyErrorListener implements com.android.volley.Response.ErrorListener{

		@Override
		public void onErrorResponse(VolleyError error) {
			Util.trackScreen(getApplicationContext(), "Verify Number in server : Fail");
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Can't access to sever!", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	class NumberVerifyResponseListener implements com.android.volley.Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject response) {
			// A missing or non-integer result field leaves result at 0, which is handled as a
			// failure.
			int result=0;
			try {
				result=response.getInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only result 1 closes the number dialog; any other value shows the server's message
			// and keeps the dialog for another try, and a reply without a message shows no toast.
			if(result==1){
				if(phoneNumberDialog!=null && phoneNumberDialog.isShowing()){
					phoneNumberDialog.dismiss();
				}
				
				Toast.makeText(getApplicationContext(), "Please wait, you will get \nverification code via SMS soon!", Toast.LENGTH_LONG).show();
				Util.trackScreen(getApplicationContext(), "Verify Number in server : Success");
			}else{
				try {
					Toast.makeText(getApplicationContext(), ""+response.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.trackScreen(getApplicationContext(), "Verify Number in server : Fail");
			}
			
			// Runs after both branches, so the spinner closes on any parsed reply.
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		
	}
	
	/**
	 * Mirrors NumberVerifyErrorListener under a different tracking label.
	 */
	class CodeVerifyErrorListener implements com.android.volley.Response.ErrorListener{
		@Override
		public void onErrorResponse(VolleyError error) {
			Util.trackScreen(getApplicationContext(), "Number Verify Fail");
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Can't access to sever!", Toast.LENGTH_SHORT).show();
			} 
		}
	}
		
	class CodeVerifyResponseListener implements com.android.volley.Response.Listener<JSONObject>{
		@Override
		public void onResponse(JSONObject response) {
			
			int result=0;
			try {
				result=response.getInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On result 1, the verified state is written for showVerifiedNumberDialog to read
			// later: PHONE_NO_VERIFIED=1, CARRIER_TYPE from operator and VERIFIED_NUMBER from
			// phone_number.
			if(result==1){
				if(verificationCodeDialog!=null && verificationCodeDialog.isShowing()){
					verificationCodeDialog.dismiss();
				}
				preferences.edit().putInt("PHONE_NO_VERIFIED", 1).commit();
				// Each field is read in its own try, so a reply missing operator still stores
				// phone_number, and the reverse also holds.
				try {
					preferences.edit().putInt("CARRIER_TYPE", response.getInt("operator")).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					preferences.edit().putString("VERIFIED_NUMBER", response.getString("phone_number")).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					Toast.makeText(getApplicationContext(), ""+response.getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Util.trackScreen(getApplicationContext(), "Number Verify Success");
			}else{
				try {
					Toast.makeText(getApplicationContext(), ""+response.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Util.trackScreen(getApplicationContext(), "Number Verify Fail");
			}

			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Rebuilds the drawer header from preferences. With LOGIN_COMPLETED set, LOGIN_IN_TYPE picks
	 * which container and name to show, and a non-empty REFER_CODE adds the member ID line;
	 * otherwise the header shows the placeholder avatar with the texts cleared. It also rebinds
	 * the Login/Logout action. It is called from onCreate after the header views are found and
	 * from onResume, so a login finished in ChooseLoginActivity appears on return.
	 */
	public void refreshLoginState(){
		if(preferences.getBoolean("LOGIN_COMPLETED", false)){
			if(preferences.getInt("LOGIN_IN_TYPE", 0)==LoginType.FACEBOOK){
				facebookContainer.setVisibility(View.VISIBLE);
				profilePicture.setProfileId(preferences.getString("FACEBOOK_ID", ""));
				accountContainer.setVisibility(View.GONE);
				primaryText.setTextSize(12);
				primaryText.setText(preferences.getString("DISPLAY_NAME", ""));
			}else if(preferences.getInt("LOGIN_IN_TYPE", 0)==LoginType.EMAIL){
				accountContainer.setVisibility(View.VISIBLE);
				placeholderAvatar.setVisibility(View.VISIBLE);
				facebookContainer.setVisibility(View.GONE);
				primaryText.setTextSize(12);
				primaryText.setText(preferences.getString("WUNZINN_ACC_EMAIL", ""));
			}else if(preferences.getInt("LOGIN_IN_TYPE", 0)==LoginType.MCONNECT){
				accountContainer.setVisibility(View.VISIBLE);
				placeholderAvatar.setVisibility(View.VISIBLE);
				facebookContainer.setVisibility(View.GONE);
				primaryText.setTextSize(12);
				primaryText.setText(preferences.getString("MCONNECT_USERNAME", ""));
				mconnectIdText.setTextSize(12);
				mconnectIdText.setVisibility(View.VISIBLE);
				mconnectIdText.setText(preferences.getString("MCONNECT_ID", ""));
			}else if(preferences.getInt("LOGIN_IN_TYPE", 0)==LoginType.GOOGLE){
				accountContainer.setVisibility(View.VISIBLE);
				placeholderAvatar.setVisibility(View.GONE);
				googleAvatar.setVisibility(View.VISIBLE);
				facebookContainer.setVisibility(View.GONE);
				primaryText.setTextSize(12);
				primaryText.setText(preferences.getString("GOOGLE_ACC_DISPLAY_NAME", ""));
				
				// The Google branch also fetches the profile image asynchronously; Picasso fills
				// the avatar only when a body arrives, and a failure leaves the current image.
				String requestUrl="https://www.googleapis.com/plus/v1/people/"+preferences.getString("GOOGLE_ID","")+
						"?fields=image&key=YOUR_GOOGLE_API_KEY";
				
				ApiManager.getGooglePlusProfileApi(getApplicationContext()).get(requestUrl).enqueue(new Callback<GooglePlusResponse>() {
					@Override
					public void onResponse(final Response<GooglePlusResponse> response) {
						if(response.body()!=null){
							Picasso.with(getApplicationContext()).load(response.body().image.url).placeholder(R.drawable.default_profile).into(googleAvatar);
						}
					}

					@Override
					public void onFailure(final Throwable t) {

					}
				});
			}
			
			// An empty REFER_CODE, as after logout clears it, hides the member line.
			if(!preferences.getString("REFER_CODE", "").equalsIgnoreCase("")){
				referCodeText.setText("Member ID : "+preferences.getString("REFER_CODE", ""));
				referCodeText.setVisibility(View.VISIBLE);
			}else{
				referCodeText.setVisibility(View.GONE);
			}
	    	authActionText.setText("Logout");
		}else{
			accountContainer.setVisibility(View.VISIBLE);
			googleAvatar.setVisibility(View.GONE);
			placeholderAvatar.setVisibility(View.VISIBLE);
			facebookContainer.setVisibility(View.GONE);
	    	primaryText.setText("");
	    	mconnectIdText.setVisibility(View.GONE);
	    	referCodeText.setVisibility(View.GONE);
	    	authActionText.setText("Login");
		}
        
        // The listener is set again on each refresh and reads LOGIN_COMPLETED when clicked, not
        // when set, so it follows the state at click time.
        authActionText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(preferences.getBoolean("LOGIN_COMPLETED", false)){
					confirmLogout();
				}else{
					Intent intent=new Intent(Main.this, ChooseLoginActivity.class);
					intent.putExtra("from_screen", 3);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Shared by the three show methods so the home-as-up drawer icon, the custom search_view
	 * layout and the zero-elevation bar are set whichever page set is shown.
	 */
	public void setupActionBar(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.search_view);
		getSupportActionBar().setElevation(0);
	}

	/**
	 * Replaces the pager's pages with the home tabs; the adapter receives tabLayout, and
	 * setupWithViewPager runs last so the tabs are built from the adapter just attached.
	 */
	public void showHomeFragment(){
		
		setupActionBar();
		
		homeAdapter=new HomeFragmentAdapter(getSupportFragmentManager(), this,tabLayout);
        viewPager.setAdapter(homeAdapter);

		viewPager.setAnimation(pageInAnimation);
		viewPager.startAnimation(pageInAnimation);
		tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
        tabLayout.setTabTextColors(Color.parseColor("#ccffffff"), Color.parseColor("#ffffff"));

        tabLayout.setupWithViewPager(viewPager);
	}
	
	/**
	 * Playlist view: the tab strip is hidden before the shelf adapter replaces the pages.
	 */
	public void showBookShelfFragment(){
		tabLayout.setVisibility(View.GONE);
		setupActionBar();
		
		bookShelfAdapter=new MyBookShelfFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(bookShelfAdapter);
		
		viewPager.setAnimation(pageInAnimation);
		viewPager.startAnimation(pageInAnimation);
	}
	
	/**
	 * Account view, reached from drawer position 1; the tabs are hidden as for the shelf.
	 */
	public void showAccountFragment(){
		tabLayout.setVisibility(View.GONE);
		setupActionBar();
		
		accountAdapter=new MyAccountFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(accountAdapter);
		
		viewPager.setAnimation(pageInAnimation);
		viewPager.startAnimation(pageInAnimation);
	}
	
	
	/**
	 * First dialog of the verification flow: when PHONE_NO_VERIFIED is 1 it shows the stored
	 * carrier logo and number, and otherwise only the two actions. Tapping the number row opens
	 * showCarrierDialog, and tapping the code row opens showVerificationCodeDialog; either way
	 * this dialog is dismissed after the next one is shown.
	 */
	public void showVerifiedNumberDialog(){
		
		AlertDialog.Builder builder=new AlertDialog.Builder(Main.this);
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView=inflater.inflate(R.layout.verified_number_layout1, null);
		RelativeLayout phoneNumberContainer=(RelativeLayout)dialogView.findViewById(R.id.verified_number_phone_number_container);
		ImageView carrierTypeImage=(ImageView)dialogView.findViewById(R.id.phone_number_dialog_carrier_type_image);
		LinearLayout verifiedNumberLayout=(LinearLayout)dialogView.findViewById(R.id.verified_number_layout);
		TextView verifiedNumberText=(TextView)dialogView.findViewById(R.id.verified_number_text);
		
		if (preferences.getInt("PHONE_NO_VERIFIED", 0)==1) {
			carrierTypeImage.setVisibility(View.VISIBLE);
			verifiedNumberLayout.setVisibility(View.VISIBLE);
			if (preferences.getInt("CARRIER_TYPE", 0)==CarrierType.carrierFlag1) {
				carrierTypeImage.setImageResource(R.drawable.ooredoo_logo_updated_flag);
			}else if(preferences.getInt("CARRIER_TYPE", 0)==CarrierType.carrierFlag2){
				carrierTypeImage.setImageResource(R.drawable.telenor_logo_flag);
			}
			// The "not available!" default applies only when VERIFIED_NUMBER has never been
			// written; after logout the stored value is an empty string.
			verifiedNumberText.setText("Verified Number : "+preferences.getString("VERIFIED_NUMBER", "not available!"));
		}else{
			verifiedNumberLayout.setVisibility(View.GONE);
			carrierTypeImage.setVisibility(View.GONE);
		}
		
		phoneNumberContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCarrierDialog();
				verifiedNumberDialog.dismiss();
			}
		});
		
		RelativeLayout inputVerificationCodeContainer=(RelativeLayout)dialogView.findViewById(R.id.verified_number_phone_number_code_container);
		inputVerificationCodeContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showVerificationCodeDialog();
				verifiedNumberDialog.dismiss();
			}
		});
		
		// The handler is empty; AlertDialog closes itself when a button is pressed.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.setView(dialogView);
		
		verifiedNumberDialog=builder.create();
		verifiedNumberDialog.show();
	}
	
	/**
	 * Second step: each of the two carrier rows opens showPhoneNumberDialog with its CarrierType
	 * flag and then closes this chooser.
	 */
	public void showCarrierDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(Main.this);
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView=inflater.inflate(R.layout.carrier_type_chooser_layout2, null);
		LinearLayout carrierFlag1Container=(LinearLayout)dialogView.findViewById(R.id.carrier_type_flag1_container);
		carrierFlag1Container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhoneNumberDialog(CarrierType.carrierFlag1);
				carrierDialog.dismiss();
			}
		});
		
		LinearLayout carrierFlag2Container=(LinearLayout)dialogView.findViewById(R.id.carrier_type_flag2_container);
		carrierFlag2Container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhoneNumberDialog(CarrierType.carrierFlag2);
				carrierDialog.dismiss();
			}
		});
		
		builder.setView(dialogView);
		
		carrierDialog=builder.create();
		carrierDialog.show();
	}
	
	
	
	/**
	 * Code entry step: as in the number dialog, empty input or no network gives a toast, and the
	 * dialog stays open until CodeVerifyResponseListener gets result 1.
	 */
	public void showVerificationCodeDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(Main.this);
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView=inflater.inflate(R.layout.verification_code_dialog, null);
		final EditText codeInput=(EditText)dialogView.findViewById(R.id.verification_number_input);
		LinearLayout verifyButton=(LinearLayout)dialogView.findViewById(R.id.verify_button);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!codeInput.getText().toString().equalsIgnoreCase("")){
					boolean isNetworkAvailable=NetworkListener.isNetworkAvailable(getApplicationContext());
					if(isNetworkAvailable){
						requestCodeVerification(codeInput.getText().toString());
					}else{
						Toast.makeText(getApplicationContext(), "Please, check internet connection!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "Please, enter verification code", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		builder.setView(dialogView);
		
		verificationCodeDialog=builder.create();
		verificationCodeDialog.show();
	}
	
	
	/**
	 * Resets each account and verification key listed to an empty default: strings to "", flags to
	 * false, LOGIN_IN_TYPE, PHONE_NO_VERIFIED and CARRIER_TYPE to 0, and GOOGLE_GENDER to 5. Each
	 * key is committed on its own, synchronously. Keys not listed, such as CREDIT_CODE,
	 * PH_NO_VERIFICATION_CODE, MCONNECT_USERNAME and the SYNC_ flags, keep their values.
	 */
	public void clearLoginPreferences(){
        preferences.edit().putString("GOOGLE_ID", "").commit();
		preferences.edit().putString("GOOGLE_ACC_DISPLAY_NAME", "").commit();
		preferences.edit().putString("GOOGLE_EMAIL", "").commit();
		preferences.edit().putInt("GOOGLE_GENDER", 5).commit();
		preferences.edit().putString("GOOGLE_BIRTHDAY", "").commit();
		preferences.edit().putString("GOOGLE_PROFILE_PHOTO", "").commit();
		preferences.edit().putString("FACEBOOK_ID", "").commit();
		preferences.edit().putString("DISPLAY_NAME", "").commit();
		preferences.edit().putString("FACEBOOK_EMAIL", "").commit();
		preferences.edit().putBoolean("FACEBOOK_DATA_SAVED", false).commit();
		preferences.edit().putBoolean("LOGIN_COMPLETED", false).commit();
		// With LOGIN_COMPLETED false and type 0, refreshLoginState shows the logged-out header.
		preferences.edit().putInt("LOGIN_IN_TYPE", 0).commit();
		preferences.edit().putString("WUNZINN_ACC_EMAIL", "").commit();
		preferences.edit().putString("WUNZINN_ACC_PHONE", "").commit();
		preferences.edit().putString("WUNZINN_ACC_CITY", "").commit();
		preferences.edit().putString("WUNZINN_ACC_TOWNSHIP", "").commit();
		preferences.edit().putBoolean("LINKED", false).commit();
		preferences.edit().putInt("PHONE_NO_VERIFIED", 0).commit();
		preferences.edit().putInt("CARRIER_TYPE", 0).commit();
		preferences.edit().putString("VERIFIED_NUMBER", "").commit();
		preferences.edit().putString("FACEBOOK_BIRTHDAY", "").commit();
		preferences.edit().putString("MCONNECT_ID", "").commit();
		preferences.edit().putString("REFER_CODE", "").commit();
	}
	
	/**
	 * Asks before logging out; on Ok it closes the drawer, signs out of the provider where one
	 * applies, clears the stored login and redraws the header.
	 */
	public void confirmLogout(){
		AlertDialog.Builder builder=new AlertDialog.Builder(Main.this);
		builder.setMessage("Are you sure to logout?");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The two ifs are separate. For Facebook, the first block runs; since
				// clearLoginPreferences has just set LOGIN_IN_TYPE to 0, the else of the Google
				// check then also runs, repeating the close, clear and refresh. Google signs out
				// through GoogleSignUtil, while other login types only clear local state.
				if(preferences.getInt("LOGIN_IN_TYPE", 0)==LoginType.FACEBOOK){
					drawerLayout.closeDrawer(drawerContainer);
					logOutFacebook(getApplicationContext());
					clearLoginPreferences();
					refreshLoginState();
				}
				if(preferences.getInt("LOGIN_IN_TYPE", 0)==LoginType.GOOGLE){
					drawerLayout.closeDrawer(drawerContainer);
					googleSignUtil.signOut();
					clearLoginPreferences();
					
					refreshLoginState();
				}else{
					drawerLayout.closeDrawer(drawerContainer);
					clearLoginPreferences();
					refreshLoginState();
				}
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
	
    /**
     * Exposes the pager that the show methods refill.
     */
    public ViewPager getViewPager(){
    	return viewPager;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the drawer toggle icon in step after rotation or other configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Startup order matters: preferences and the drawer header views must exist before
		// refreshLoginState, the header must be added before the list adapter, and the pager and
		// tabs must be found before a show method fills them. The intent decides the first page: a
		// playlist extra opens the shelf, and anything else opens the home tabs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		googleSignUtil=new GoogleSignUtil(this, this, this, this);
		
		APPLog.info("UI", "Main");
		try{
			// A missing extra yields the default 2.
			splashVerifyMode=getIntent().getIntExtra("OPEN_VERIFY_DIALOG_FROM_SPLASH", 2);
		}catch (Exception ex){
			ex.printStackTrace();
		}

		
		app=(ThanSinApplication)getApplicationContext();
		app.getRequestQueue();
		preferences=getSharedPreferences("thansin", Context.MODE_PRIVATE);
		// Set to true on every create so the home slider and lists are fetched again.
		preferences.edit().putBoolean("SYNC_SLIDER", true).commit();
		preferences.edit().putBoolean("SYNC_HOME", true).commit();
		// Likewise the audio-book home's lists, which AudioHome fetches while these are true.
		preferences.edit().putBoolean("SYNC_Audio_Latest", true).commit();
		preferences.edit().putBoolean("SYNC_Audio_Publisher", true).commit();
		// The same refetch flags for the talent slider and talent home.
		preferences.edit().putBoolean("SYNC_TALENT_SLIDER", true).commit();
		preferences.edit().putBoolean("SYNC_TALENT_HOME", true).commit();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
 
        tabLayout = (TabLayout) findViewById(R.id.tabs);
		
        pageInAnimation=AnimationUtils.loadAnimation(Main.this, R.anim.anim_left_to_right);
		pageOutAnimation=AnimationUtils.loadAnimation(Main.this, R.anim.anim_out_right_to_left);
		
		// Both titles start from the activity title; setTitle later updates only currentTitle.
		currentTitle = defaultTitle = getTitle();
		
		drawerLayout=(DrawerLayout)findViewById(R.id.parent_layout);
		drawerContainer=(ScrimInsetsFrameLayout)findViewById(R.id.drawer_layout);
		drawerList=(ListView)findViewById(R.id.drawer_list);
		
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it becomes the ListView's header row rather than part
		// of the layout.
		drawerHeaderView=inflater.inflate(R.layout.list_item_drawer_header1, null, false);
		
		accountContainer=(RelativeLayout)drawerHeaderView.findViewById(R.id.drawer_account_container);
		facebookContainer=(RelativeLayout)drawerHeaderView.findViewById(R.id.drawer_facebook_container);
		profilePicture=(ProfilePictureView)drawerHeaderView.findViewById(R.id.profile_pic);
		googleAvatar=(CircleImageView)drawerHeaderView.findViewById(R.id.account_avatar_google);
		placeholderAvatar=(ImageView)drawerHeaderView.findViewById(R.id.account_avatar);
		primaryText=(TextView)drawerHeaderView.findViewById(R.id.account_primary_text);
		mconnectIdText=(TextView)drawerHeaderView.findViewById(R.id.account_mconnect_id_text);
		authActionText=(TextView)drawerHeaderView.findViewById(R.id.auth_action_text);
		referCodeText=(TextView)drawerHeaderView.findViewById(R.id.account_refer_code);
		
		refreshLoginState();
			
		// With extras present, playlist=true selects drawer position 2, and extras without it keep
		// the field's 3; with no extras, 3 is set explicitly.
		if(getIntent().getExtras()!=null){
			if(getIntent().getBooleanExtra("playlist", false)){
				selectedMenuPosition=2;
			}
		}else{
			selectedMenuPosition=3;
		}
		
		drawerMenuItems=MenuData.getMenuItems(this);
		// The adapter index is the list position minus the header, so position 2 highlights
		// adapter item 1.
		drawerMenuAdapter=new DrawerMenuAdapter(this, drawerMenuItems,selectedMenuPosition-1);
		// addHeaderView runs before setAdapter, which older ListView versions require.
		drawerList.addHeaderView(drawerHeaderView);
		drawerList.setAdapter(drawerMenuAdapter);
		
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Re-tapping the current entry skips the switch and only closes the drawer;
				// position 0, the header, matches no case.
				if(position!=selectedMenuPosition){
					switch (position) {
					case 1:
						showAccountFragment();
						onGoogleSignInResult(false);
						break;
					case 2:
						Util.trackScreen(getApplicationContext(), "My Playlists");
						showBookShelfFragment();
						break;
					case 3:
						showHomeFragment();
						onGoogleSignInResult(true);
						break;
					case 4:
							Util.trackScreen(getApplicationContext(), "ThanSin Setting");
							Intent intent=new Intent(getApplicationContext(), AppSetting.class);
							startActivity(intent);
						break;
					case 5:
						Util.trackScreen(getApplicationContext(), "ThanSin About");
						showAboutDialog();
						break;
					default:
						break;
					}
				}
				
				// Settings (4) and About (5) open another screen or a dialog, so they do not move
				// the highlight, and the header (0) never does. For example, tapping 2 and then 5
				// leaves 2 highlighted.
				if(position!=0 && position!=4 && position!=5){
					selectedMenuPosition=position;
					drawerMenuAdapter.setSelectedPosition(position-1);
					drawerMenuAdapter.notifyDataSetChanged();
				}
				
				drawerLayout.closeDrawer(drawerContainer);
			}
		});
		
		// The toggle ties the toolbar's home icon to the drawer; syncState here and again in
		// onPostCreate sets the icon to the drawer's current open or closed state.
		drawerToggle=new ActionBarDrawerToggle
				(this,drawerLayout,toolbar,R.string.drawer_open, R.string.drawer_close);
		
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				searchView.clearFocus();
				searchView.setIconified(true);
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				searchView.clearFocus();
				searchView.setIconified(true);
			}
		});
		
		drawerLayout.setDrawerListener(drawerToggle);
        
		drawerToggle.syncState();
		
		// Uses the same extra check as selectedMenuPosition, so the first page and the highlighted
		// entry agree.
		if(getIntent().getExtras()!=null){
			if(getIntent().getBooleanExtra("playlist", false)){
				showBookShelfFragment();
			}else{
				showHomeFragment();
			}
		}else{
			showHomeFragment();
		}
		
		// The receiver is registered before the optional start dialog, so a broadcast that arrives
		// while it is open is still handled.
		registerVerifyNumberReceiver();
		if(splashVerifyMode==0){
			showVerifiedNumberDialog();
		}


		//suggestion
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(),
				"com.bit.thansin.util.SuggestionProvider", 3);

		//set credit code
		if(NetworkListener.isNetworkAvailable(getApplication())){
			// A stored CREDIT_CODE is resent through SyncCode on each create with network; an
			// empty one is only logged.
			String creditCode=preferences.getString("CREDIT_CODE","");
			if (!creditCode.equalsIgnoreCase("")){
				SyncCode syncCode=new SyncCode(getApplicationContext());
				syncCode.requestCodeFill(creditCode);
				APPLog.info("code fill", ""+creditCode);
			}else{
				APPLog.info("code fill", "empty");
			}

		}


		boolean isNetworkAvailable=NetworkListener.isNetworkAvailable(getApplicationContext());
		if(isNetworkAvailable){
		}

		// The application keeps a reference to this activity; onResume sets it again when the
		// screen returns.
		app.setActivity(Main.this);

		PermissionUtil.requestRequiredPermissions(Main.this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The store search: a submitted query is kept for suggestions and shown by SeeAllAudio.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The view exists only once the menu is inflated, so searchView stays null until this
		// runs.
		searchView=(SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Each submitted query is saved to the recent-suggestions provider with no second
				// line.
				new SearchRecentSuggestions(getApplicationContext(), "com.bit.thansin.util.SuggestionProvider", 3)
						.saveRecentQuery(query, null);
				// Returning false lets SearchView run its default submit, which starts the
				// searchable activity set below with the query.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		// Searchable info comes from SeeAllAudio's manifest entry, so submitted searches open that
		// activity.
		searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE))
				.getSearchableInfo(new ComponentName(this, SeeAllAudio.class)));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registered in onCreate; a destroyed screen no longer listens.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(verifyNumberReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open drawer first; otherwise a second press soon after the toast finishes
		// the activity. For example, a press at event time 50000 shows the toast and stores 50000;
		// a press down at 51200 differs by 1200 and exits, while one at 52500 warns again. The
		// menu key toggles the drawer but leaves callBack false, so it is not consumed.
		boolean callBack = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:

				if (drawerLayout.isDrawerOpen(drawerContainer)) {
					drawerLayout.closeDrawers();
				} else if ((event.getDownTime() - backPressTime) < 2000) {
					finish();
				} else {

					Toast.makeText(this, "Press Back Again To Exit!", Toast.LENGTH_SHORT).show();
					// Stored as event time; the next press is compared by its down time.
					backPressTime = event.getEventTime();
				}

				callBack = true;
				break;
			default:
				break;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (drawerLayout.isDrawerOpen(drawerContainer)) {
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.openDrawer(drawerContainer);
			}

		}
		return callBack;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Search and Clear are only logged or acted on here and still fall through; Clear wipes
		// the saved suggestion history. The drawer toggle then consumes the home icon before
		// default handling.
		if(item.getItemId()==R.id.menu_search){
			APPLog.info("Action", "Search");
		}else if(item.getItemId()==R.id.menu_clear){
			APPLog.info("Action", "Clear");

			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(),
					"com.bit.thansin.util.SuggestionProvider", 3);
			suggestions.clearHistory();


		}
		
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onPause() {
		super.onPause();
		// Stops the verification receiver from acting while the screen is hidden.
		activityVisible=false;
		System.gc();
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public void onResume() {
        super.onResume();
        // Redraws the header and drawer list on return, so a login or logout done in another
        // activity shows up.
        refreshLoginState();
		drawerMenuAdapter.notifyDataSetChanged();
		
		// Re-enables the verification receiver.
		activityVisible=true;
		System.gc();
		app.setActivity(Main.this);
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeps currentTitle and shows it on the support action bar backed by the toolbar.
		currentTitle = title;
		getSupportActionBar().setTitle(currentTitle);
	}

	@Override
	public void onGoogleSignInCompleted(boolean success) {}
}
