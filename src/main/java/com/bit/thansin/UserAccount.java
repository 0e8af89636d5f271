/*
 * Shows the signed-in user's profile from the "thansin" preferences and lets the user link an
 * account, log out, change the password, deauthorize the device or sign in and out with Google.
 * refreshProfileViews reads the stored values and shows or hides rows and buttons by
 * LOGIN_IN_TYPE. It runs in onCreate, again in onResume and after a successful link. Linking and
 * deauthorizing each post JSON on an AsyncTask to a URL also kept in preferences, then update
 * preferences from the reply. Login state is cleared when Google sign-out is chosen, when the
 * Facebook access token becomes null, or on a successful deauthorization.
 */
package com.bit.thansin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.bit.thansin.facebook.GoogleSignUtil;
import com.bit.thansin.interfaces.GoogleSignInCompletedListener;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.LoginType;
import com.bit.thansin.util.Util;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SdCardPath" })
public class UserAccount extends ActionBarActivity implements View.OnClickListener,
		GoogleSignInCompletedListener, GoogleApiClient.OnConnectionFailedListener {
	private TextView googleSignInText;
	private TextView emailText;
	private TextView emailLabel;
	private TextView nameLabel;
	private TextView nameText;
	private TextView townshipText;
	private TextView cityText;
	private TextView phoneText;
	private TextView changePasswordText;
	private TextView deauthorizeText;
	private TextView mconnectLabel;
	private Toolbar toolbar;
	private ProgressDialog progressDialog;
	private LinearLayout nameLayout;
	private LinearLayout emailLayout;
	private LinearLayout townshipLayout;
	private LinearLayout cityLayout;
	private LinearLayout phoneLayout;
	private LinearLayout googleSignInLayout;
	private RelativeLayout changePasswordLayout;
	private RelativeLayout deauthorizeLayout;
	private RelativeLayout linkAccountLayout;
	private RelativeLayout logoutLayout;
	private RelativeLayout submitLayout;
	private CallbackManager callbackManager;
	private AccessTokenTracker accessTokenTracker;
	private TextView verifiedNumberText;
	private LoginButton facebookLoginButton;
	private GoogleSignUtil googleSignUtil;
	private SharedPreferences preferences;
	private AlertDialog linkDialog;
	private String email;
	private String password;
	private TextView dialogEmailStatus;
	private FormEditText emailInput;
	private FormEditText passwordInput;
	private boolean emailValid=false;

	// Calls the Facebook LoginManager only when a current access token exists; the context
	// argument is not read.
	public static void logoutFacebook(final Context context) {
		if (AccessToken.getCurrentAccessToken() != null)
			LoginManager.getInstance().logOut();
	}
	
	// The pattern is compiled on each call and ignores case. It needs a local part of word
	// characters, dots or hyphens, an "@", one or more domain labels each followed by a dot, and a
	// final run of at least two letters. A domain with no dot, or one whose last label has digits,
	// fails.
	public static boolean isValidEmail(String target) {
		Pattern EMAIL_ADDRESS_PATTERN = Pattern
				.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
						Pattern.CASE_INSENSITIVE);
		return EMAIL_ADDRESS_PATTERN.matcher(target).matches();
	}


	
	// Depends on the support action bar, so it must run after setSupportActionBar, as onCreate
	// does.
	public void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.action_bar_view);
		getSupportActionBar().setElevation(0);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		APPLog.error("Google Sign In", result.getErrorCode() + "");
	}

	// Looks up every view again on each call and sets a base state from preferences. A later block
	// then adjusts visibility for the stored login type. It reads preferences and googleSignUtil,
	// so both must be assigned first, as onCreate does.
	public void refreshProfileViews() {
		facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
		facebookLoginButton.setReadPermissions(Arrays.asList("public_profile",
				"email", "user_birthday"));
        googleSignInLayout=(LinearLayout) findViewById(R.id.google_sign_in_layout);
		googleSignInLayout.setOnClickListener(this);
		googleSignInText=(TextView) findViewById(R.id.switch_sign_in);
		nameLayout = (LinearLayout) findViewById(R.id.name_layout);
		emailLayout = (LinearLayout) findViewById(R.id.email_layout);
		phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		cityLayout = (LinearLayout) findViewById(R.id.city_layout);
		townshipLayout = (LinearLayout) findViewById(R.id.township_layout);
		mconnectLabel = (TextView) findViewById(R.id.mconnect_textView);
		emailText = (TextView) findViewById(R.id.email_text);
		emailLabel = (TextView) findViewById(R.id.email_title);
		nameLabel = (TextView) findViewById(R.id.name_title);
		nameText = (TextView) findViewById(R.id.name_txt);
		phoneText = (TextView) findViewById(R.id.phone_no_text);
		cityText = (TextView) findViewById(R.id.city_text);
		townshipText = (TextView) findViewById(R.id.township_text);
		verifiedNumberText = (TextView) findViewById(R.id.verified_number_info);

		// The name row is hidden when no display name is stored. The email, phone, city and
		// township rows below are always shown, even when their values are empty.
		String nameString = preferences.getString("DISPLAY_NAME", "");
		if (!nameString.equalsIgnoreCase("")) {
			nameLabel.setVisibility(View.VISIBLE);
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(nameString);
		} else {
			nameLabel.setVisibility(View.GONE);
			nameText.setVisibility(View.GONE);
		}

		String emailString = preferences.getString(
				"WUNZINN_ACC_EMAIL", "");
		emailText.setVisibility(View.VISIBLE);
		emailLabel.setVisibility(View.VISIBLE);
		emailText.setText(emailString);

		String phoneString = preferences.getString(
				"WUNZINN_ACC_PHONE", "");
		phoneText.setVisibility(View.VISIBLE);
		phoneText.setText(phoneString);

		String cityString = preferences
				.getString("WUNZINN_ACC_CITY", "");
		cityText.setVisibility(View.VISIBLE);
		cityText.setText(cityString);

		String townshipString = preferences.getString(
				"WUNZINN_ACC_TOWNSHIP", "");
		townshipText.setVisibility(View.VISIBLE);
		townshipText.setText(townshipString);
		String verifyNumber = preferences.getString("VERIFIED_NUMBER", "");
		// A stored verified number is shown in green with a prefix; otherwise the row is removed.
		if (!verifyNumber.equalsIgnoreCase("")) {
			verifiedNumberText.setText("Verified Number : "+ verifyNumber);
			verifiedNumberText.setTextColor(getApplicationContext().getResources().getColor(R.color.green));
			verifiedNumberText.setVisibility(View.VISIBLE);
		} else {
			verifiedNumberText.setVisibility(View.GONE);
		}

		// buttons
		logoutLayout = (RelativeLayout) findViewById(R.id.logout_layout);
		logoutLayout.setOnClickListener(this);

		changePasswordLayout = (RelativeLayout) findViewById(R.id.change_password_layout);
		changePasswordLayout.setOnClickListener(this);
		changePasswordText = (TextView) findViewById(R.id.change_pw);

		deauthorizeLayout = (RelativeLayout) findViewById(R.id.deauthorize_layout);
		deauthorizeLayout.setOnClickListener(this);
		deauthorizeText = (TextView) findViewById(R.id.deauthorize_device);
		// Defaults to true, so the Zawgyi typeface from Util is applied to the two button labels
		// unless the flag is stored as false.
		if (preferences.getBoolean(Constants.isEmbed, true)) {
			changePasswordText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
			deauthorizeText.setTypeface(Util.getZawgyiTypeface(getApplicationContext()));
		}

		linkAccountLayout = (RelativeLayout) findViewById(R.id.link_account_layout);
		linkAccountLayout.setOnClickListener(this);
		// Without LOGIN_COMPLETED no button visibility is changed here, and the buttons keep the
		// state from the layout or from an earlier call.
		if (preferences.getBoolean("LOGIN_COMPLETED", false)) {
			// Facebook users log out through the Facebook button. The link option is offered only
			// while LINKED is false.
			if (preferences.getInt("LOGIN_IN_TYPE", 0) == LoginType.FACEBOOK) {
				facebookLoginButton.setVisibility(View.VISIBLE);
				logoutLayout.setVisibility(View.GONE);
				changePasswordLayout.setVisibility(View.GONE);
				if (preferences.getBoolean("LINKED", false)) {
					linkAccountLayout.setVisibility(View.GONE);
				} else {
					linkAccountLayout.setVisibility(View.VISIBLE);
				}
			} else if (preferences.getInt("LOGIN_IN_TYPE", 0) == LoginType.EMAIL) {
				facebookLoginButton.setVisibility(View.GONE);
				logoutLayout.setVisibility(View.VISIBLE);
				changePasswordLayout.setVisibility(View.VISIBLE);
				linkAccountLayout.setVisibility(View.GONE);
			} else if (preferences.getInt("LOGIN_IN_TYPE", 0) == LoginType.MCONNECT) {
				mconnectLabel.setVisibility(View.GONE);
				emailLabel.setVisibility(View.GONE);
				emailText.setText(preferences.getString("MCONNECT_USERNAME", ""));
				phoneText.setText(preferences.getString("MCONNECT_ID", ""));
				cityLayout.setVisibility(View.INVISIBLE);
				townshipLayout.setVisibility(View.INVISIBLE);
				facebookLoginButton.setVisibility(View.GONE);
				logoutLayout.setVisibility(View.VISIBLE);
				changePasswordLayout.setVisibility(View.GONE);
				linkAccountLayout.setVisibility(View.GONE);
				deauthorizeLayout.setVisibility(View.GONE);
			} else if (preferences.getInt("LOGIN_IN_TYPE", 0) == LoginType.GOOGLE) {
				facebookLoginButton.setVisibility(View.GONE);
				logoutLayout.setVisibility(View.GONE);
				changePasswordLayout.setVisibility(View.GONE);
				googleSignInLayout.setVisibility(View.VISIBLE);
				// The label follows googleSignUtil.isSignedIn(), the same check onClick uses to
				// choose between signing out and signing in.
				if(googleSignUtil.isSignedIn()){
					googleSignInText.setText("Sign Out");
				}else{
					googleSignInText.setText("Sign in with Google");
				}
				emailText.setText(preferences.getString("GOOGLE_EMAIL", ""));
			}
		}
	}

	@Override
	public void onGoogleSignInCompleted(boolean isSuccess) {


	}

	// Copies the dialog's inputs into the fields that buildLinkParams sends. It works only after
	// showLinkDialog has assigned emailInput and passwordInput.
	public void readInputFields() {
		email = emailInput.getText()
				.toString();
		password = passwordInput.getText()
				.toString();
	}

	// Sends the stored Google and Facebook identifiers with the entered email and password, the
	// device udid and platform 2. Missing identifiers go as empty strings.
	public JSONObject buildLinkParams() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("google_id",
				preferences.getString("GOOGLE_ID", ""));
		json.put("google_email",
				preferences.getString("GOOGLE_EMAIL", ""));
		json.put("facebook_id",
				preferences.getString("FACEBOOK_ID", ""));
		json.put("email", email);
		json.put("password", password);
		json.put("udid", "" + Util.getUdid(getApplicationContext()));
		json.put("platform", 2);
		return json;
	}

	// Resets Google, Facebook, account, link, verification and referral keys, committing each key
	// separately. GOOGLE_GENDER is set to 5 rather than cleared. MCONNECT_USERNAME is not touched.
	public void clearStoredLoginData() {
		preferences.edit().putString("GOOGLE_ID", "").commit();
		preferences.edit().putString("GOOGLE_ACC_DISPLAY_NAME", "").commit();
		preferences.edit().putString("GOOGLE_EMAIL", "").commit();
		preferences.edit().putInt("GOOGLE_GENDER", 5).commit();
		preferences.edit().putString("GOOGLE_BIRTHDAY", "").commit();
		preferences.edit().putString("GOOGLE_PROFILE_PHOTO", "").commit();

		preferences.edit().putString("FACEBOOK_ID", "").commit();
		preferences.edit().putString("DISPLAY_NAME", "").commit();
		preferences.edit().putString("FACEBOOK_EMAIL", "").commit();
		preferences.edit().putBoolean("FACEBOOK_DATA_SAVED", false)
				.commit();
		preferences.edit().putBoolean("LOGIN_COMPLETED", false).commit();
		preferences.edit().putInt("LOGIN_IN_TYPE", 0).commit();

		preferences.edit().putString("WUNZINN_ACC_EMAIL", "")
				.commit();
		preferences.edit().putString("WUNZINN_ACC_PHONE", "")
				.commit();
		preferences.edit().putString("WUNZINN_ACC_CITY", "").commit();
		preferences.edit().putString("WUNZINN_ACC_TOWNSHIP", "")
				.commit();
		preferences.edit().putBoolean("LINKED", false).commit();
		preferences.edit().putInt("PHONE_NO_VERIFIED", 0).commit();
		preferences.edit().putInt("CARRIER_TYPE", 0).commit();
		preferences.edit().putString("VERIFIED_NUMBER", "").commit();
		preferences.edit().putString("FACEBOOK_BIRTHDAY", "").commit();
		preferences.edit().putString("MCONNECT_ID", "").commit();
		preferences.edit().putString("REFER_CODE", "").commit();
	}

	// Builds a new dialog on each call and attaches emailWatcher, so emailValid tracks the text
	// typed into this dialog's email field.
	public void showLinkDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.link_account, null);
		dialogEmailStatus=(TextView) view.findViewById(R.id.valid_email);
		emailInput=(FormEditText) view.findViewById(R.id.link_email_input);
		emailInput.addTextChangedListener(emailWatcher);
		passwordInput=(FormEditText) view.findViewById(R.id.link_password);
		submitLayout=(RelativeLayout) view.findViewById(R.id.link_submit_button);
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// An empty email shows a toast. A non-empty but invalid email does nothing
				// further, since the watcher already shows the red status. An empty password shows
				// a toast. Only when all three checks pass does LinkAccountToServer start.
				readInputFields();
				if(!email.equalsIgnoreCase("")){
					if(emailValid){
						if(!password.equalsIgnoreCase("")){
							try {
								new LinkAccountToServer().execute(new String[0]); 
							} catch (Exception e) {

								e.printStackTrace();
							}
						}else{
							Toast.makeText(getApplicationContext(), "Enter password!", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(getApplicationContext(), "Enter email!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setView(view);
		linkDialog = builder.create();
		linkDialog.show();

	}

	public void showSuccessDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		LayoutInflater inflater= (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.link_successful_dialog, null);
		
		builder.setView(view);
		// The OK button has an empty handler, so pressing it only closes the dialog.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	// Only afterTextChanged acts. It rewrites the status text and sets emailValid, which the
	// submit button checks.
	private TextWatcher emailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable text) {
			
			if(isValidEmail(text.toString())){
				dialogEmailStatus.setTextColor(Color.parseColor("#5d7820"));
				dialogEmailStatus.setText("Valid email address");
				emailValid=true;
			}else{
				dialogEmailStatus.setTextColor(Color.RED);
				dialogEmailStatus.setText("Invalid email address");
				emailValid=false;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the Facebook callback manager and the Google helper, so either
		// sign-in flow can complete on this screen.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		googleSignUtil.handleActivityResult(requestCode, data);
	}

	@Override
	public void onBackPressed() {
        finish();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.link_account_layout:
				showLinkDialog();
				break;
			case R.id.google_sign_in_layout:
				// Signing out of Google also clears all stored login data and closes the screen.
				// Otherwise a sign-in is started.
				if (googleSignUtil.isSignedIn()) {
					googleSignUtil.signOut();
					clearStoredLoginData();
					finish();
				} else {
					googleSignUtil.signIn();
				}
				break;
			case R.id.logout_layout:
				AlertDialog.Builder builder = new AlertDialog.Builder(UserAccount.this);
				builder.setMessage("Are you sure to logout?");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This logout clears only the account fields and the login flags; Google
						// and Facebook identifiers and LINKED stay stored.
						preferences.edit().putString("WUNZINN_ACC_EMAIL", "").commit();
						preferences.edit().putString("WUNZINN_ACC_PHONE", "").commit();
						preferences.edit().putString("WUNZINN_ACC_TOWNSHIP", "").commit();
						preferences.edit().putString("WUNZINN_ACC_CITY", "").commit();
						preferences.edit().putBoolean("LOGIN_COMPLETED", false).commit();
						preferences.edit().putInt("LOGIN_IN_TYPE", 0).commit();
						finish();
					}
				});
				builder.setNegativeButton("Cancel",null);
				builder.show();
				break;
			case R.id.change_password_layout:
				startActivity(new Intent(getApplicationContext(), ActivityUpdatePassword.class));
				break;
			case R.id.deauthorize_layout:
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserAccount.this);
				alertDialog.setMessage("Are you sure to deauthorize");
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts deauthorization only after the user confirms; Cancel just closes
						// the dialog.
						new DeauthorAsync().execute(new String[]{""});
					}
				});
				alertDialog.setNegativeButton("Cancel",null);
				alertDialog.show();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback manager, googleSignUtil and preferences are created before setContentView
		// and refreshProfileViews, which rely on them.
		callbackManager = CallbackManager.Factory.create();
		googleSignUtil=new GoogleSignUtil(UserAccount.this, UserAccount.this, this, UserAccount.this);
		preferences = getSharedPreferences("thansin", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_profile);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshProfileViews();

		// When the Facebook token becomes null, for example after logging out with the Facebook
		// button, stored login data is cleared and the screen closes. Tracking is stopped in
		// onDestroy.
		accessTokenTracker = new AccessTokenTracker() {

			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken) {
				if (currentAccessToken == null) {
					clearStoredLoginData();
					finish();
				}
			}
		};
		accessTokenTracker.startTracking();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(accessTokenTracker.isTracking()){
			accessTokenTracker.stopTracking();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with activateApp in onResume.
		AppEventsLogger.deactivateApp(UserAccount.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(UserAccount.this);
		// Redraws the profile so values written to preferences while this screen was paused show
		// up.
		refreshProfileViews();
	}

	@Override
	public void onSaveInstanceState(Bundle save) {
		super.onSaveInstanceState(save);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	// Raw AsyncTask: onPreExecute shows the activity's progressDialog. doInBackground posts
	// buildLinkParams() to the URL stored under Constants.linkAccountLink. onPostExecute parses
	// the reply.
	class LinkAccountToServer extends AsyncTask {
		private String response;
	
		protected String postLinkRequest(String... params) {
			HTTPPost httpPost = new HTTPPost();
			try {
				response = httpPost.postJson(buildLinkParams(),
						preferences.getString(Constants.linkAccountLink, ""),
						getApplicationContext());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If building the JSON throws, response stays null and that null is returned.
			return response;
		}
	
		protected void handleLinkResponse(String result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject json = new JSONObject(result);
				// A result of 1 closes the link dialog, shows the success dialog, stores the
				// returned account fields, sets LINKED and redraws the profile. Any other result
				// shows the server's message and sets LINKED to false.
				if (json.getInt("result") == 1) {
					if (linkDialog.isShowing()) {
						linkDialog.dismiss();
					}
					showSuccessDialog();
					// Kept in its own try, so a missing field in the reply still lets LINKED be
					// set to true below.
					try {
						preferences.edit()
						.putString("WUNZINN_ACC_EMAIL",
								json.getString("email")).commit();
						preferences.edit()
						.putString("WUNZINN_ACC_PHONE",
								json.getString("phone_no")).commit();
						preferences.edit()
						.putString("WUNZINN_ACC_CITY",
								json.getString("city")).commit();
						preferences
						.edit()
						.putString("WUNZINN_ACC_TOWNSHIP",
								json.getString("township")).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					preferences.edit().putBoolean("LINKED", true)
							.commit();
					refreshProfileViews();
				} else {
					Toast.makeText(getApplicationContext(),
							json.getString("message"), Toast.LENGTH_LONG).show();
					preferences.edit().putBoolean("LINKED", false)
							.commit();
				}
			} catch (JSONException e) {

				e.printStackTrace();
				// An unparseable reply also leaves the account marked as not linked.
				preferences.edit().putBoolean("LINKED", false)
						.commit();

			}
		}
	
		@Override
		protected Object doInBackground(Object... args) {
			return postLinkRequest((String[]) args);
		}
	
		@Override
		protected void onPostExecute(Object result) {
			handleLinkResponse((String) result);
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = ProgressDialog.show(UserAccount.this, "",
						"Verifying...");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	// Keeps its own progressDialog, separate from the activity's field that LinkAccountToServer
	// uses.
	class DeauthorAsync extends AsyncTask {
		private String response;
		private ProgressDialog progressDialog;
	
		/**
		 * Posts the stored identifiers, account email, device udid, login type, LINKED flag,
		 * platform 2 and MCONNECT_ID as sub_id to the URL under Constants.deauthorizedDeviceLink.
		 */
		protected String postDeauthRequest(String... params) {
			HTTPPost httpPost = new HTTPPost();
			JSONObject json = new JSONObject();
			try {
				json.put("google_id",
						preferences.getString("GOOGLE_ID", ""));
				json.put("google_email",
						preferences.getString("GOOGLE_EMAIL", ""));
				json.put("facebook_id",
						preferences.getString("FACEBOOK_ID", ""));
				json.put("email",
						preferences.getString("WUNZINN_ACC_EMAIL", ""));
				json.put("udid", Util.getUdid(getApplicationContext()));
				json.put("login_type",
						preferences.getInt("LOGIN_IN_TYPE", 0));
				json.put("linked",
						preferences.getBoolean("LINKED", false));
				json.put("platform", 2);
				json.put("sub_id", ""+preferences.getString("MCONNECT_ID", ""));
				response = httpPost.postJson(json,
						preferences.getString(Constants.deauthorizedDeviceLink,
								""), getApplicationContext());
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}
	
		/**
		 * Facebook logins are also cleared key by key and logged out of Facebook. For every login
		 * type, clear() then removes every key in the "thansin" file, including the URLs this
		 * screen reads from it, before the screen closes.
		 */
		public void onDeauthSuccess() {
			if (preferences.getInt("LOGIN_IN_TYPE", 0) == LoginType.FACEBOOK) {
				clearStoredLoginData();
				logoutFacebook(getApplicationContext());
			}
			preferences.edit().clear().commit();
			finish();
		}
	
		/**
		 * A result of 1 runs onDeauthSuccess. Any other result shows the server's message. A parse
		 * failure or any other exception shows "Not successful".
		 */
		protected void handleDeauthResponse(String result) {
			progressDialog.dismiss();
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("result") == 1) {
					onDeauthSuccess();
				} else {
					Toast.makeText(getApplicationContext(),
							json.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Not successful",
						Toast.LENGTH_SHORT).show();
	        } catch (Exception e) {
	           
	            Toast.makeText(getApplicationContext(), "Not successful",
			            Toast.LENGTH_SHORT).show();
            }
		}
	
		@Override
		protected Object doInBackground(Object... args) {
			return postDeauthRequest((String[]) args);
		}
	
		@Override
		protected void onPostExecute(Object result) {
			handleDeauthResponse((String) result);
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts, and dismissed first thing in
			// handleDeauthResponse.
			progressDialog = ProgressDialog.show(UserAccount.this, "Loading", "");
	
		}
	}

	


}
