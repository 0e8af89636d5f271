/*
 * Builds the account menu screen and sends each menu row into its own dialog-driven flow: top-up,
 * balance check, profile, restore, phone verification, user guide and font setting. Each flow is a
 * chain of AlertDialogs kept in fields, so a later listener or network callback can close the
 * dialog that started it. Radio-group listeners write selectedAmount or selectedNumber, and the
 * dialog's action row reads them when tapped. Network work runs two ways. CheckBalance and
 * UpdateBalance tasks report back through the listener methods at the end of the class, while
 * Volley JSON posts built from the "thansin" preferences go through the application's request
 * queue and are answered by the inner listener classes. onCreate must run before any flow, because
 * every path uses activity, prefs and app.
 */
package com.bit.thansin.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bit.thansin.APPLog;
import com.bit.thansin.FillCodeActivity;
import com.bit.thansin.LanguageCheckDialogActivity;
import com.bit.thansin.R;
import com.bit.thansin.ThanSinApplication;
import com.bit.thansin.UserAccount;
import com.bit.thansin.async.CheckBalance;
import com.bit.thansin.async.UpdateBalance;
import com.bit.thansin.db.DatabaseHelper;
import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.fragments.addon.FillBalanceHelper;
import com.bit.thansin.fragments.addon.WebCall;
import com.bit.thansin.fragments.addon.WunzinnTutorial;
import com.bit.thansin.helper.DtacUtil;
import com.bit.thansin.helper.RestoreUtil;
import com.bit.thansin.interfaces.CheckBalanceListener;
import com.bit.thansin.interfaces.UpdateBalanceListener;
import com.bit.thansin.util.CarrierType;
import com.bit.thansin.util.Constants;
import com.bit.thansin.util.InfoUtil;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.SMSHelper;
import com.bit.thansin.util.Util;
import com.bit.thansin.util.mykyataddon.Addon;

import java.sql.SQLException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every menu row and as the callback target that checkBalance and
 * purchaseCredit pass to their tasks as `this`.
 */
public class FragmentMyAccount extends Fragment implements OnClickListener,CheckBalanceListener,
		UpdateBalanceListener{

	private View rootView;
	/**
	 * Overwritten by every getInstance call; no code in this class reads it back.
	 */
	private static FragmentMyAccount instance;
	private LinearLayout topUpLayout,balanceLayout,profileLayout,restoreLayout,
	verifyLayout,fontLayout,guideLayout;
	private FragmentActivity activity;
	/**
	 * Set in onCreate; stays null if DatabaseHelper.getInstance throws SQLException, because that
	 * exception is only logged.
	 */
	private DatabaseHelper dbHelper;
	private SharedPreferences prefs;
	private ProgressDialog progressDialog;
	/**
	 * Filled by onBalanceResult in the top-up flow, by parsing the task's result string, and then
	 * shown by showBalanceResult.
	 */
	private long balance=0;
	/**
	 * Set to true when the credit_card_top_up row starts a balance check and to false when the
	 * check_balance menu row does; onBalanceCheckDone and onBalanceResult both branch on it to
	 * choose their message and next dialog.
	 */
	private boolean topUpFlow=false;
	/**
	 * Kept in fields so that row listeners and network callbacks can dismiss them later;
	 * amountDialog is reused by four different pickers, so it always holds whichever picker was
	 * created last.
	 */
	private AlertDialog topUpDialog,verifiedDialog,codeDialog,carrierDialog,numberDialog,amountDialog;
	/**
	 * The loading dialog of the most recent Volley request; each response and error listener
	 * dismisses it only if it is still showing, because the user may already have cancelled it.
	 */
	private ProgressDialog requestDialog;
	private ThanSinApplication app;
	/**
	 * Dial string chosen in showCallNumberOptions and read by that dialog's call row.
	 */
	private String selectedNumber;
	/**
	 * Starts at 500, which matches the amount_1 radio; each amount picker resets it to 500 when
	 * built, so a dialog whose radio is never touched still sends 500.
	 */
	private int selectedAmount=500;
	/**
	 * Assigned only in onBalanceUpdated and only when the update result is 1; nothing here sets it
	 * back to 0.
	 */
	int lastResult=0;
	private String audioPackageId="audpkg1";

	/**
	 * Builds a new fragment on every call and stores it in instance, so no earlier instance is
	 * ever returned.
	 */
	public static FragmentMyAccount getInstance() {
		instance = new FragmentMyAccount();
		return instance;
	}
	
	
	/**
	 * Builds the body for the code-verify post: the stored login identities, the device udid, the
	 * login flags and the code. Missing preferences fall back to "", 0 or false, so every key is
	 * always present. A JSONException is only logged, and the object filled so far is returned.
	 */
	public JSONObject buildCodeParams(String code){
		JSONObject params=new JSONObject();
		try {
			params.put("google_id",prefs.getString("GOOGLE_ID", ""));
			params.put("google_email",prefs.getString("GOOGLE_EMAIL", ""));
			params.put("email",prefs.getString("WUNZINN_ACC_EMAIL", ""));
			params.put("facebook_id",prefs.getString("FACEBOOK_ID", ""));
			// Uses the activity field, so this must not be called before onCreate has run.
			params.put("udid",Util.getUdid(activity));
			params.put("login_type",prefs.getInt("LOGIN_IN_TYPE", 0));
			params.put("linked",prefs.getBoolean("LINKED", false));
			// String concatenation turns a null code into the text "null" instead of dropping the
			// key.
			params.put("code",""+code);
			
			//add m-connect id
			params.put("sub_id",""+prefs.getString("MCONNECT_ID", ""));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	/**
	 * Builds the body for the number-verify post. isBill true becomes is_cut_bill 1 and false
	 * becomes 2; showNumberEntry always passes false, so the flows here always send 2.
	 */
	public JSONObject buildNumberVerifyParams(String number,int operator,boolean isBill){
		JSONObject params=new JSONObject();
		try {
			
			if(isBill){
				params.put("is_cut_bill",1);
			}else{
				params.put("is_cut_bill",2);
			}
			params.put("google_id",prefs.getString("GOOGLE_ID", ""));
			params.put("google_email",prefs.getString("GOOGLE_EMAIL", ""));
			params.put("email",prefs.getString("WUNZINN_ACC_EMAIL", ""));
			params.put("facebook_id",prefs.getString("FACEBOOK_ID", ""));
			params.put("udid",Util.getUdid(activity));
			params.put("login_type",prefs.getInt("LOGIN_IN_TYPE", 0));
			params.put("linked",prefs.getBoolean("LINKED", false));
			
			// The typed digits get a prefix chosen by carrier. For carrierFlag1, "912345" becomes
			// "959912345"; for carrierFlag2 the prefix is "959972". Any other operator,
			// carrierFlag4 included, gets no phone_number key at all. These prefixes pair with the
			// fixed "09  - " and "09  - 972" labels in showNumberEntry, so the user types only the
			// digits after the label.
			if(operator==CarrierType.carrierFlag1){
				params.put("phone_number","959"+number);
			}else if(operator==CarrierType.carrierFlag2){
				params.put("phone_number","959972"+number);
			}
			params.put("operator",operator);
			params.put("platform",2);
			params.put("version_code",Util.getVersionCode(getActivity()));
			
			//add m-connect id
			params.put("sub_id",""+prefs.getString("MCONNECT_ID", ""));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	
	/**
	 * Posts buildMyKyatParams(amount) to the URL stored under wz_to_mykyat_tran_link, or to the
	 * built-in default. getHeaders is overridden, so the auth headers are built each time the
	 * request is sent. MyKyatResponseListener and MyKyatRespnaseErrorListener handle the outcome
	 * and close requestDialog.
	 */
	public void sendMyKyatTransfer(int amount){
		String link=prefs.getString("wz_to_mykyat_tran_link","https://api.example/api/wz_to_mykyat");
	    JsonObjectRequest jsonRequest = new JsonObjectRequest(link, 
				buildMyKyatParams(amount), new MyKyatResponseListener(), new MyKyatRespnaseErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(getActivity());
			}
			
		};
		
    	//time out
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
		//to queue
		jsonRequest.setTag(Constants.mykyatRequest);
		app.addToRequestQueue(jsonRequest,Constants.mykyatRequest);
		//loading
		requestDialog=new ProgressDialog(getActivity());
		requestDialog.setCancelable(true); 
		requestDialog.setMessage("Loading, please wait...");
		requestDialog.show(); 
	}
	
	/**
	 * Sends a top-up code by the method stored under telenorBillingMethod. With 0, SMSHelper in
	 * modeView puts the code in an SMS to the shortcode from shortcodeSendCentre, defaulting to
	 * "6655". With 1, WebCall is opened on the bill-fill link followed by "?data=" and the payload
	 * built from the code. Any other value does nothing. Example: showSmsAmountPicker passes
	 * "WZ1500".
	 */
	public void topUpByCarrier(int carrier_type,String code){
		if (carrier_type == 0) {
			SMSHelper helper = new SMSHelper(getActivity());
			helper.setBody(code);
			helper.setMode(SMSHelper.modeView);
			String sms = prefs.getString(
					Constants.shortcodeSendCentre,
					"6655");
			helper.sendSms(sms,
					"" + code);
		} else if (carrier_type == 1) {
			String telenor = prefs.getString(Constants.telenorBillFillLink,
					"https://api.example/api_mconnect/telenor_bill_fill") + "?data="+Util.buildPaymentPayload(getActivity(),""+code);
			try {
				// WebCall is opened only when online; otherwise the no-connection message is
				// shown. Any exception from starting the activity is only logged.
				if(NetworkListener.isOnline(getActivity())) {
				    Intent i=new Intent(getActivity(),WebCall.class); 
				    i.putExtra("data", telenor);
				    startActivity(i);
				}else{
					InfoUtil.showNoConnection(getActivity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Gate for the menu rows: until LOGIN_COMPLETED is true, any row only shows the select-account
	 * dialog, whose Ok opens ChooseLoginActivity with from_screen 3, and the row's own action
	 * never runs.
	 */
	@SuppressLint("InflateParams") public void handleMenuClick(View v){
		if(!prefs.getBoolean("LOGIN_COMPLETED", false)){
    		AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
    		View ph=((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_select_account,null);
    		alert.setView(ph);
    		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent i=new Intent(getActivity(),ChooseLoginActivity.class);
					i.putExtra("from_screen",3);
					getActivity().startActivity(i);
				}
			});
    		alert.setNegativeButton("Cancel", null);
    		AlertDialog dialog=alert.create();
    		dialog.show();
    	}else{
		switch(v.getId()){
		case R.id.top_up:
			showTopUpOptions();
			break;
		case R.id.check_balance:
			Util.trackEvent(getActivity(),"Check balance");
		boolean isOnline=NetworkListener.isOnline(activity);
			if(isOnline){
				// Cleared before the check so that onBalanceResult shows a plain balance message
				// instead of the purchase dialog.
				topUpFlow=false;
				checkBalance(); 
			}else{
				Toast.makeText(activity, "Please,check internet connection!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.user_profile:
			Util.trackEvent(getActivity(),"Account Profile");
			Intent i=new Intent(activity,UserAccount.class);
			startActivity(i);
			break;
		case R.id.user_restore:
			// Restore needs the network. When offline only a toast appears, and RestoreUtil is
			// never built.
			boolean isNetwork=NetworkListener.isOnline(activity);
			if(isNetwork){
				RestoreUtil util=new RestoreUtil(getActivity());
			    util.checkRestoreCount();
			}else{
				Toast.makeText(activity, "Please,check internet connection!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.verify_phone_number:
			showVerificationOptions();
			break;	
		case R.id.user_guide:
			openTutorial();
			break;	
				
		default:
			break;
		}
		}
	}
	 
	
	/**
	 * Handles the CheckBalance result. Status 500 always gives the connection-lost toast. In the
	 * top-up flow, only status 1 closes topUpDialog and opens showBalanceResult; other statuses
	 * give the same toast. Outside the top-up flow, any status other than 500 shows the result
	 * text as the balance.
	 */
	@Override
	public void onBalanceResult(String result,int status_code) {
		// progressDialog is the one made in onBalanceCheckDone, so the task has to call that
		// method before this one.
		progressDialog.dismiss();
		if(status_code!=500){
		if(topUpFlow){
			if(status_code==1){
				try {
					// topUpDialog is closed before the parse, so an unparseable result such as an
					// empty string throws NumberFormatException into the catch below. The top-up
					// dialog is then gone and no purchase dialog opens.
					if(topUpDialog.isShowing()){
						topUpDialog.dismiss();
					}
					balance=Long.parseLong(result);
					showBalanceResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
			    try {
			    Toast.makeText(getActivity(), "Connection lost,try again!", Toast.LENGTH_SHORT).show();
			    } catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			try {
				AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
				alert.setMessage("Your balance is "+result+" Kyats");
				alert.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}else{
			Toast.makeText(getActivity(), "Connection lost,try again!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Builds the body for the transfer post: the same identity fields as the other builders plus
	 * amount, platform 2, version_code and sub_id. The finished object is written to the verbose
	 * log before it is returned.
	 */
	public JSONObject buildMyKyatParams(int amount){
		JSONObject params=new JSONObject();
		try {
			params.put("google_id",prefs.getString("GOOGLE_ID", ""));
			params.put("google_email",prefs.getString("GOOGLE_EMAIL", ""));
			params.put("email",prefs.getString("WUNZINN_ACC_EMAIL", ""));
			params.put("facebook_id",prefs.getString("FACEBOOK_ID", ""));
			params.put("udid",Util.getUdid(activity));
			params.put("login_type",prefs.getInt("LOGIN_IN_TYPE", 0));
			params.put("linked",prefs.getBoolean("LINKED", false));
			params.put("amount", amount);
			params.put("platform",2);
			params.put("version_code",Util.getVersionCode(getActivity()));
			
			//add m-connect id
			params.put("sub_id",""+prefs.getString("MCONNECT_ID", ""));
			APPLog.verbose("MyKyat", "Prepare_ "+params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}
	
	public void openTutorial(){
		Intent tutorial=new Intent(getActivity(),WunzinnTutorial.class);
		startActivity(tutorial);
	}
	
	
	/**
	 * Posts buildCodeParams(code) to the URL stored under verifyConfirmLink.
	 * CodeVerifyResponseListener is the only code here that writes the verified-phone preferences.
	 */
	public void verifyCode(String code){
		//verify code with server
		String link=prefs.getString(Constants.verifyConfirmLink, "");
	    JsonObjectRequest jsonRequest = new JsonObjectRequest(link, 
				buildCodeParams(code), new CodeVerifyResponseListener(), new CodeVerifyErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(getActivity());
			}
			
		};
		//time out
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
		//to queue
		jsonRequest.setTag(Constants.numberVerifyRequest);
		// The tag passed to setTag just above and the tag given to the queue here are different
		// constants.
		app.addToRequestQueue(jsonRequest,Constants.codeVerifyRequest);
		//loading
		requestDialog=new ProgressDialog(getActivity());
		requestDialog.setCancelable(true); 
		requestDialog.setMessage("Verifying, please wait...");
		requestDialog.show(); 
	}

	
	/**
	 * Posts the typed number to verifyNumberLink, or to the built-in default. A success only
	 * closes numberDialog and shows the server message; the verified state is stored later, by the
	 * code step.
	 */
	public void verifyNumber(String number,int operator,boolean isBill) {
		//verify number with server
		String link=prefs.getString(Constants.verifyNumberLink, "https://api.example/api/verify_number");
	    JsonObjectRequest jsonRequest = new JsonObjectRequest(link, 
				buildNumberVerifyParams(number,operator,isBill), new NumberVerifyResponseListener(), new NumberVerifyErrorListener()){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return Util.buildAuthHeaders(getActivity());
			}
			
		};
		//time out
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
		//to queue
		jsonRequest.setTag(Constants.numberVerifyRequest);
		app.addToRequestQueue(jsonRequest,Constants.numberVerifyRequest);
		//loading
		requestDialog=new ProgressDialog(getActivity());
		requestDialog.setCancelable(true); 
		requestDialog.setMessage("Verifying, please wait...");
		requestDialog.show(); 
	}

	/**
	 * Builds the top-up chooser with one row per method. The row listeners refer to topUpDialog
	 * before it is assigned below, which works because they only fire after show, by which time
	 * the field is set.
	 */
	public void showTopUpOptions() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_top_up, null);
		ImageView info = (ImageView) view.findViewById(R.id.infomation);
		RelativeLayout freeLayout=(RelativeLayout) view.findViewById(R.id.free_click_top_up);
		freeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.trackEvent(getActivity(),"Telenor topup");
				// The method is read at click time. With 0 the user sees the SMS instructions
				// first and then the amount picker; with 1 the amount picker opens directly; any
				// other value only closes the chooser.
				int carrier_type = prefs.getInt(
						Constants.telenorBillingMethod, 0);
				if (carrier_type == 0) {
					showSmsInstructions();
				} else if(carrier_type == 1){
					showSmsAmountPicker();
				}
				topUpDialog.dismiss();
			}
		});

		RelativeLayout creditLayout=(RelativeLayout) view.findViewById(R.id.credit_card_top_up);
		RelativeLayout mecTelLayout=(RelativeLayout) view.findViewById(R.id.mec_tel_top_up);
			
		creditLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.trackEvent(getActivity(),"MPT/MecTel topup"); 
				// This row needs PHONE_NO_VERIFIED to be 1 and CARRIER_TYPE to equal carrierFlag1.
				// Otherwise it opens FillBalanceHelper's phone entry for carrierFlag1. In the
				// verified case the chooser stays open, and onBalanceResult closes it once the
				// balance arrives.
				if(prefs.getInt("PHONE_NO_VERIFIED",0)!=1||
						prefs.getInt("CARRIER_TYPE",0)!=CarrierType.carrierFlag1){
					FillBalanceHelper helper=new FillBalanceHelper(getActivity());
					helper.showPhoneEntryDialog(CarrierType.carrierFlag1);
				}else{
					boolean isOnline=NetworkListener.isOnline(getActivity());
					if(isOnline){
						topUpFlow=true;
						checkBalance(); 
					}else{
						Toast.makeText(activity, "Please,check internet connection!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		LinearLayout awsLayout=(LinearLayout) view.findViewById(R.id.aws_top_up_layout);
		awsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.trackEvent(getActivity(),"Visa/Master topup"); 
				// Opens a fixed payment page in the browser and closes the chooser.
				Intent browserIntent = new Intent( Intent.ACTION_VIEW , Uri.parse("https://payment.example/payment/credit_card.php"));
				startActivity(browserIntent);
				topUpDialog.dismiss();
			}
		});

		RelativeLayout aungMyay=(RelativeLayout) view.findViewById(R.id.au_top_up);
		aungMyay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.trackEvent(getActivity(),"MecTel topup");
				FillBalanceHelper helper=new FillBalanceHelper(getActivity());
				helper.showMecTelConfirm();
				topUpDialog.dismiss();
			}
		});
		
        RelativeLayout myKyatLayout=(RelativeLayout) view.findViewById(R.id.my_kyat_top_up);
		myKyatLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.trackEvent(getActivity(),"MyKyat topup");
				showMyKyatAmounts();
				topUpDialog.dismiss();	
			}
		});
		
		RelativeLayout dtacLayout=(RelativeLayout) view.findViewById(R.id.dtac_top_up);
		dtacLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline the chooser stays open and only the no-connection notice appears.
				boolean isOnline=NetworkListener.isOnline(activity);
				if(isOnline){
					Util.trackEvent(getActivity(),"DTAC topup");
					DtacUtil util=new DtacUtil(getActivity());
					util.requestCheck3G();
					util.setVerifyProcess(false);
					topUpDialog.dismiss();
				}else{
				  InfoUtil.showNoConnection(activity);
				}
			}
		});

		RelativeLayout truMoveLayout=(RelativeLayout) view.findViewById(R.id.tru_move_top_up);
		truMoveLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.trackEvent(getActivity(),"True Move topup");
				showCallNumberOptions();
				topUpDialog.dismiss();
			}
		});

		// Despite its field name, the mec_tel_top_up row opens FillCodeActivity.
		mecTelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.trackEvent(getActivity(),"Scratch topup");
				startActivity(new Intent(getActivity(),FillCodeActivity.class));
				if(topUpDialog.isShowing()){
					topUpDialog.dismiss();
				}
			}
		});

		alert.setView(view);
		topUpDialog = alert.create();
		topUpDialog.show();
	}
	
	/**
	 * Asks the user to confirm before purchaseCredit runs. This is checked for the network first,
	 * so offline it shows only a toast and no dialog appears.
	 */
	public void confirmCreditPurchase(final int amount){
		if(NetworkListener.isOnline(getActivity())){
		AlertDialog.Builder alert=new AlertDialog.Builder(getActivity());
		alert.setMessage("Are you want to buy\n"+amount+" credit to your account?");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      @Override
			public void onClick(DialogInterface dialog, int which) {
	    	 purchaseCredit(amount);
	    	 // amountDialog here is the showBalanceResult picker, since that is the only caller of
	    	 // this method.
	    	 if(amountDialog.isShowing()){
	    		 amountDialog.dismiss();
	    	 }
	      }
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	      @Override
			public void onClick(DialogInterface dialog, int which) {
	      }
		});
		alert.create().show();
		}else{
			Toast.makeText(getActivity(), "Please, check internet connection!", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Handles the UpdateBalance reply, which should be JSON with "result" and "message". Both
	 * result branches show the server message in layout_buy_credit. Text that cannot be parsed
	 * shows "Try again!" instead. The dialog is not cancelable, so only OK closes it.
	 */
	@Override
	public void onBalanceUpdated(String message) {
		APPLog.verbose("Balance", ""+message.toString());
		// This dismisses the dialog from onBalanceUpdateDone, so the task must call that method
		// first.
		progressDialog.dismiss();
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_buy_credit, null);
		TextView detail=(TextView) view.findViewById(R.id.buy_credit_message);
		detail.setTextColor(Color.parseColor("#000000"));
		detail.setTypeface(Util.getZawgyiTypeface(getActivity()));
		alert.setView(view);
		try {
			JSONObject jsonBj = new JSONObject(message);
			int result = jsonBj.getInt("result");
			String credit;
			if (result == 1) {
				lastResult=jsonBj.getInt("result");
				credit=jsonBj.getString("message");
				detail.setText(credit);
				if (prefs.getBoolean(Constants.isEmbed, true)) {
					detail.setTypeface(Util.getZawgyiTypeface(getActivity()));
				}
			} else {
				credit = jsonBj.getString("message");
				detail.setText(credit);
				if (prefs.getBoolean(Constants.isEmbed, true)) {
					detail.setTypeface(Util.getZawgyiTypeface(getActivity()));
				}
			}
		} catch (JSONException err) {
			err.printStackTrace();
			String credit = "Try again!";
			detail.setText(credit);
			if (prefs.getBoolean(Constants.isEmbed, true)) {
				detail.setTypeface(Util.getZawgyiTypeface(getActivity()));
			}
		}
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
			public void onClick(DialogInterface dialog, int which) {
				if(lastResult==1){
				}
			}
        });
		alert.setCancelable(false);
		alert.create().show();
		progressDialog.dismiss();
	}
	
	/**
	 * Amount picker for the transfer: amount_1, amount_2 and amount_3 map to 500, 1500 and 3000.
	 * The call_layout row starts sendMyKyatTransfer and leaves this dialog open;
	 * MyKyatResponseListener closes it only on success.
	 */
	public void showMyKyatAmounts() {
		selectedAmount=500;
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.number_selection_dialog, null);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.number_group);
		
		
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.amount_1:
                    	selectedAmount=500;
                         break;
                    case R.id.amount_2:
                    	selectedAmount=1500;
                        break;
                    case R.id.amount_3:
                    	selectedAmount=3000;
                        break;
                }
            }
        });

		RelativeLayout callLayout=(RelativeLayout) view.findViewById(R.id.call_layout);
		callLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                sendMyKyatTransfer(selectedAmount);
			}
		});
		
		alert.setView(view);
		amountDialog = alert.create();
		amountDialog.show();
	}
	
	/**
	 * Runs UpdateBalance with three arguments: the balanceFill URL, the amount as text (for
	 * example "1500") and an empty string. The task reports back through onBalanceUpdateDone and
	 * onBalanceUpdated.
	 */
	public void purchaseCredit(int amount){
		UpdateBalance updateBalance = new UpdateBalance(activity, this);
		updateBalance.execute(new String[] { prefs.getString(
				Constants.balanceFill, ""), "" + amount, "" });
	}

	/**
	 * Reuses number_selection_dialog but relabels its three radios with fixed prices, shows a note
	 * under each radio and the information note, and renames the action row "Call". Each radio
	 * maps to one dial string.
	 */
	public void showCallNumberOptions() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.number_selection_dialog, null);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.number_group);
		
		RadioButton r1 = (RadioButton) group.findViewById(R.id.amount_1);
		r1.setText("26.75 Bahts ( 800 Ks )");
		TextView t1=(TextView)  group.findViewById(R.id.note_1);
		t1.setText("*47190256 \u101e\u102d\u102f\u102f\u1094\u1016\u102f\u102f\u1014\u1039\u1038\u1031\u1001\u105a\u1006\u102d\u102f\u102f\u1015\u102b\u104b");
		t1.setVisibility(View.VISIBLE);
		
		RadioButton r2 = (RadioButton) group.findViewById(R.id.amount_2);
		r2.setText("80.25 Bahts ( 2500 Ks )");
		TextView t2=(TextView) group.findViewById(R.id.note_2);
		t2.setText("*47190756 \u101e\u102d\u102f\u102f\u1094\u1016\u102f\u102f\u1014\u1039\u1038\u1031\u1001\u105a\u1006\u102d\u102f\u102f\u1015\u102b\u104b");
		t2.setVisibility(View.VISIBLE);
		
		RadioButton r3 = (RadioButton) group.findViewById(R.id.amount_3);
		r3.setText("101.65 Bahts ( 3400 Ks )");
		TextView t3=(TextView) group.findViewById(R.id.note_3);
		t3.setText("*47190956 \u101e\u102d\u102f\u102f\u1094\u1016\u102f\u102f\u1014\u1039\u1038\u1031\u1001\u105a\u1006\u102d\u102f\u102f\u1015\u102b\u104b\u104b");
		t3.setVisibility(View.VISIBLE);
		
		TextView note=(TextView) view.findViewById(R.id.information_note);
		note.setVisibility(View.VISIBLE);
		// isEmbed defaults to true, so the special typeface is applied unless the preference has
		// been set to false.
		if (prefs.getBoolean(Constants.isEmbed, true)) {
			note.setTypeface(Util.getZawgyiTypeface(getActivity()));
			t1.setTypeface(Util.getZawgyiTypeface(getActivity()));
			t2.setTypeface(Util.getZawgyiTypeface(getActivity()));
			t3.setTypeface(Util.getZawgyiTypeface(getActivity()));
		}
		note.setText(getActivity().getApplicationContext().getResources().getString(
						R.string.call_message));
		
		
        // Set before the listener is attached because amount_1 is the radio that starts checked,
        // and then no change event fires.
        selectedNumber="*47190256";
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.amount_1:
                         selectedNumber="*47190256";
                         break;
                    case R.id.amount_2:
                    	selectedNumber="*47190756";
                        break;
                    case R.id.amount_3:
                    	selectedNumber="*47190956";
                        break;
                }
            }
        });

		RelativeLayout callLayout=(RelativeLayout) view.findViewById(R.id.call_layout);
		TextView title=(TextView) view.findViewById(R.id.call_text);
		title.setText("Call");
		callLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A failure to start the dialer is only logged. The picker is closed in every
					// case, in its own try so that a dismiss error cannot escape.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+selectedNumber));
	                startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				try {
					if(amountDialog.isShowing()){
						amountDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		});
		
		alert.setView(view);
		amountDialog = alert.create();
		amountDialog.show();
	}

	/**
	 * Phone entry for one carrier. The icon and the fixed "09  - " or "09  - 972" label depend on
	 * the carrier. Submit needs a non-empty field and a network, then calls verifyNumber with
	 * isBill false. The dialog stays open until NumberVerifyResponseListener closes numberDialog
	 * on success.
	 */
	public void showNumberEntry(final int carrier) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_add_carrier, null);
		ImageView icon=(ImageView) view.findViewById(R.id.imageView1);
		TextView defaultNumber = (TextView) view.findViewById(R.id.default_digit);
		defaultNumber.setTextColor(Color.BLACK);
		final EditText phoneInput = (EditText) view
				.findViewById(R.id.add_phone_number);
		LinearLayout submitLayout = (LinearLayout) view
				.findViewById(R.id.am_ph_submit);
		
		if (carrier == CarrierType.carrierFlag1) {
			icon.setImageResource(R.drawable.telenor_icon);
			defaultNumber.setText("09  - ");
		} else if (carrier == CarrierType.carrierFlag2) {
			icon.setImageResource(R.drawable.mpt_icon);
			defaultNumber.setText("09  - 972");
		} else if(carrier == CarrierType.carrierFlag4){
			icon.setImageResource(R.drawable.mecktel_icon);
			defaultNumber.setText("09  - ");
		}
		
		submitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; input made only of spaces is still
				// sent.
				if(!phoneInput.getText().toString().equalsIgnoreCase("")){
				    Util.hideKeyboard(phoneInput);
					boolean isNetwork=NetworkListener.isOnline(activity);
					if(isNetwork){
						verifyNumber(phoneInput.getText().toString(),carrier,false);
					}else{
						Toast.makeText(activity, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, "Please, enter your phone number!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert.setView(view);
		numberDialog = alert.create();
		numberDialog.show();
	}

	/**
	 * Second step of the top-up flow. It shows the carrier icon and VERIFIED_NUMBER from the
	 * preferences along with the balance just parsed, then offers 500, 1500 or 3000. The action
	 * row goes through confirmCreditPurchase, not straight to purchaseCredit.
	 */
	public void showBalanceResult() {
		selectedAmount=500;
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_result_balance, null);
		ImageView icon=(ImageView) view.findViewById(R.id.imageView1);
		if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag1) {
			icon.setImageResource(R.drawable.telenor_icon);
		} else if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag2) {
			icon.setImageResource(R.drawable.mpt_icon);
		} else if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag4) {
			icon.setImageResource(R.drawable.mecktel_icon);
		}
		
		String number=prefs.getString("VERIFIED_NUMBER", "not available");
		TextView ph=(TextView) view.findViewById(R.id.tx_ph);
		TextView balance_result=(TextView) view.findViewById(R.id.result_balance);
		ph.setText("Verified Number : "+number);
		balance_result.setText("Your balance : "+balance+" Kyats");
		balance_result.setTextColor(Color.parseColor("#000000"));

		RadioGroup group = (RadioGroup) view.findViewById(R.id.number_group);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.amount_1:
                    	selectedAmount=500;
                         break;
                    case R.id.amount_2:
                    	selectedAmount=1500;
                        break;
                    case R.id.amount_3:
                    	selectedAmount=3000;
                        break;
                }
            }
        });
		
		RelativeLayout purchaseBtn=(RelativeLayout) view.findViewById(R.id.call_layout);
		purchaseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmCreditPurchase(selectedAmount);
			}
		});
		
		alert.setView(view);
		amountDialog = alert.create();
		amountDialog.show();
	}

	/**
	 * The balance comes back through onBalanceCheckDone and then onBalanceResult. The mode they
	 * use was set in topUpFlow before this call.
	 */
	public void checkBalance()  {
		CheckBalance checkBalance = new CheckBalance(activity, this);
		checkBalance.execute(new String[] { prefs.getString(Constants.balanceCheck, "") });
	}

	/**
	 * Once a number is verified, this also shows the carrier icon, the stored number and the
	 * change-number layout. The zg_recrad row leads to showCarrierPicker, then showNumberEntry and
	 * verifyNumber. The zg_promo_record row leads to showCodeEntry and verifyCode.
	 */
	public void showVerificationOptions() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		View view = ((LayoutInflater) getActivity().getSystemService(
												Context.LAYOUT_INFLATER_SERVICE)).inflate(
												R.layout.layout_zg_credit_verified, null);
		RelativeLayout zgCredit=(RelativeLayout) view.findViewById(R.id.zg_recrad);
		RelativeLayout promoCode=(RelativeLayout) view.findViewById(R.id.zg_promo_record);
		
		ImageView verifiedCarrierIcon=(ImageView) view.findViewById(R.id.imageView1);
		LinearLayout changeLayout=(LinearLayout) view.findViewById(R.id.change_number_verify_layout);
		TextView ph=(TextView) view.findViewById(R.id.tx_ph);
		if(prefs.getInt("PHONE_NO_VERIFIED",0)==1){
			verifiedCarrierIcon.setVisibility(View.VISIBLE);
			changeLayout.setVisibility(View.VISIBLE);
			if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag1) {
				verifiedCarrierIcon.setImageResource(R.drawable.telenor_icon);
			} else if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag2) {
				verifiedCarrierIcon.setImageResource(R.drawable.mpt_icon);
			} else if (prefs.getInt("CARRIER_TYPE", 0) == CarrierType.carrierFlag4) {
				verifiedCarrierIcon.setImageResource(R.drawable.mecktel_icon);
			}
			ph.setText("Verified Number : "+prefs.getString("VERIFIED_NUMBER","not available!"));
		}else{
			changeLayout.setVisibility(View.GONE);
			verifiedCarrierIcon.setVisibility(View.GONE);
		}
		
		zgCredit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCarrierPicker();
				verifiedDialog.dismiss();
			}
		});
		
		promoCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCodeEntry();
				verifiedDialog.dismiss();
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            }
        });
		
		alert.setView(view);
		verifiedDialog = alert.create();
		verifiedDialog.show();
	}

	/**
	 * Offers only carrierFlag1 and carrierFlag2, so carrierFlag4 never reaches showNumberEntry
	 * from this picker.
	 */
	public void showCarrierPicker() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		View view = ((LayoutInflater) getActivity().getSystemService(
												Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.carrier_picker, null);

		LinearLayout zgTelenor=(LinearLayout) view.findViewById(R.id.telenor_zg);
		LinearLayout zgMPT=(LinearLayout) view.findViewById(R.id.mpt_zg);
		
		zgTelenor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNumberEntry(CarrierType.carrierFlag1);
				carrierDialog.dismiss();
			}
		});
		
		zgMPT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNumberEntry(CarrierType.carrierFlag2);
				carrierDialog.dismiss();
			}
		});
		
		alert.setView(view);
		carrierDialog = alert.create();
		carrierDialog.show();
	}

	public void showCodeEntry() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_enter_code, null);
		final EditText codeInput=(EditText) view.findViewById(R.id.enter_code);
		LinearLayout codeSubmit=(LinearLayout) view.findViewById(R.id.code_submit_layout);
		codeSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code only gives a toast; a non-empty one needs the network before
				// verifyCode runs. codeDialog stays open until CodeVerifyResponseListener closes
				// it on success.
				if(!codeInput.getText().toString().equalsIgnoreCase("")){
					boolean isNetwork=NetworkListener.isOnline(getActivity().getApplicationContext());
					if(isNetwork){
						verifyCode(codeInput.getText().toString());
					}else{
						Toast.makeText(activity, "Please, check internet connection!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, "Please, enter verification code", Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert.setView(view);
		codeDialog = alert.create();
		codeDialog.show();
	}
	
	/**
	 * Builds the SMS or bill code as "WZ" plus the amount; picking amount_3, for example, sends
	 * "WZ3000". The billing method is read again when the user taps, so a change made after the
	 * chooser opened still takes effect.
	 */
	public void showSmsAmountPicker() {
		selectedAmount=500;
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.number_selection_dialog, null);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.number_group);

        group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.amount_1:
                    	selectedAmount=500;
                         break;
                    case R.id.amount_2:
                    	selectedAmount=1500;
                        break;
                    case R.id.amount_3:
                    	selectedAmount=3000;
                        break;
                }
            }
        });

		RelativeLayout buyLayout=(RelativeLayout) view.findViewById(R.id.call_layout);
		buyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String amounts = "WZ" + selectedAmount;
				int carrier_type = prefs.getInt(Constants.telenorBillingMethod,0);
				topUpByCarrier(carrier_type,amounts);
				amountDialog.dismiss();
			}
		});
		
		alert.setView(view);
		amountDialog = alert.create();
		amountDialog.show();
	}
	
	/**
	 * The instruction image must be acknowledged: only Ok goes on to the amount picker, and Cancel
	 * ends the flow.
	 */
	public void showSmsInstructions() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		View view = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				com.bit.thansin.R.layout.layout_sms_instructions, null);
		ImageView sms_img = (ImageView) view
				.findViewById(com.bit.thansin.R.id.sms_instruction_img);
		sms_img.setImageResource(com.bit.thansin.R.drawable.sms_instruction_y);
		alert.setView(view);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showSmsAmountPicker();
					}
				});
		alert.setNegativeButton("Cancel", null);
		alert.create().show();
	}
	

	/**
	 * user_guide and font_setting are handled here, before the login gate, so they work while
	 * logged out. Every other row goes through handleMenuClick and its LOGIN_COMPLETED check.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.user_guide){
		  Util.trackEvent(getActivity(),"User Guide");
		  openTutorial();
		}else if(v.getId()==R.id.font_setting){
		  Util.trackEvent(getActivity(),"Font Setting");
		  Intent i=new Intent(getActivity().getApplicationContext(),LanguageCheckDialogActivity.class);
		  i.putExtra("FROM_SIDE_MENU",true);
		  startActivity(i);
		}else{
			handleMenuClick(v);
		}
	}
	
	/**
	 * On result 1, closes codeDialog and stores the verified state that the top-up and
	 * verification dialogs read later. A missing or unreadable "result" leaves response_code at 0,
	 * which takes the failure branch.
	 */
	class CodeVerifyResponseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			int response_code = 0;
			try {
				response_code = response.getInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (response_code == 1) {
				//turn off dialog
				if(codeDialog!=null){
					if(codeDialog.isShowing()){
						codeDialog.dismiss();
					}
				}
				//save to prefs
				prefs.edit().putInt("PHONE_NO_VERIFIED",1).commit();
				try {
					prefs.edit().putInt("CARRIER_TYPE",response.getInt("operator")).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					prefs.edit().putString("VERIFIED_NUMBER",response.getString("phone_number")).commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					Toast.makeText(activity, ""+response.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.trackEvent(activity,"Number Verify Success");
                
			} else {
				try {
					Toast.makeText(activity, ""+response.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.trackEvent(activity,"Number Verify Fail");
				
			}
			
			//dismiss loading dialog
			if(requestDialog!=null){
				if(requestDialog.isShowing()){
					requestDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * The toast shows only when the loading dialog was still open. If the user cancelled it, a
	 * network error passes without any message.
	 */
	class CodeVerifyErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Util.trackEvent(activity,"Number Verify Fail");
			if(requestDialog!=null){
				if(requestDialog.isShowing()){
					requestDialog.dismiss();
					Toast.makeText(activity, "Can't access to sever!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	class NumberVerifyResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			int response_code = 0;
			try {
				response_code = response.getInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				response.getString("code");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Defaults to "" when the key is missing, so the success path can always pass a string
			// to InfoUtil.showMessage.
			String msg=null;
			try {
				msg=response.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
				msg="";
			}
			if (response_code == 1) {
				// The success message is shown only when numberDialog exists, and that is only
				// after showNumberEntry has run.
				if(numberDialog!=null){
					if(numberDialog.isShowing()){
						numberDialog.dismiss();
					}
					InfoUtil.showMessage(FragmentMyAccount.this.getContext(),msg);
					Util.trackEvent(getActivity(),"Verify Number in server : Success");
				}
			} else {
				try {
					Toast.makeText(activity, ""+response.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Util.trackEvent(getActivity(),"Verify Number in server : Fail");
			}
			if(requestDialog!=null){
				if(requestDialog.isShowing()){
					requestDialog.dismiss();
				}
			}
		}
	}
	
	
	/**
	 * Like the code-verify error path, it stays silent when the loading dialog has already been
	 * cancelled.
	 */
	class NumberVerifyErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Util.trackEvent(getActivity(),"Verify Number in server : Fail");
			if(requestDialog!=null){
				if(requestDialog.isShowing()){
					requestDialog.dismiss();
					Toast.makeText(activity, "Can't access to sever!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	/**
	 * Missing fields fall back to 0 for result and amount and to "" for t_id and message. On
	 * result 1, the amount and t_id from the server, not selectedAmount, go to
	 * Addon.buildSignedUrl, both dialogs close, and WebCall opens on that link. Any other result
	 * shows the server message.
	 */
	class MyKyatResponseListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(org.json.JSONObject response) {
			APPLog.verbose("MyKyat Response",""+response.toString());
			int result = 0;
			try {
				result = response.getInt("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String token=null;
			try {
				token=response.getString("t_id");
			} catch (Exception e) {
				e.printStackTrace();
				token="";
			}
			int amount=0;
			try {
				amount=response.getInt("amount");
			} catch (Exception e) {
				e.printStackTrace();
				amount=0;
			}
			
			String msg=null;
			try {
				msg=response.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
				msg="";
			}
			
			if (result == 1) {
				String link = Addon.buildSignedUrl(getActivity().getApplicationContext(),
						  amount, token);
				if(requestDialog!=null){
					if(requestDialog.isShowing()){
						requestDialog.dismiss();
					}
				}
				try {
					if(amountDialog.isShowing()){
						amountDialog.dismiss();
					}
				} catch (Exception e) {
				}
				try {
					Intent i=new Intent(getActivity(),WebCall.class); 
				    i.putExtra("data", link);
				    startActivity(i);
				} catch (Exception e1) {
					e1.printStackTrace();
				}		
			} else {
				Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_SHORT).show();
			    if(requestDialog!=null){
					if(requestDialog.isShowing()){
						requestDialog.dismiss();
					}
				 }
			}
		}
	}
	
	/**
	 * Shows "Try again!" only when the loading dialog was still open; amountDialog stays open so
	 * the user can retry.
	 */
	class MyKyatRespnaseErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			
			if(requestDialog!=null){
				if(requestDialog.isShowing()){
					requestDialog.dismiss();
					Toast.makeText(activity,"Try again!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Sets the fields every flow needs: the host activity, the private "thansin" preferences and
	 * the application, which owns the request queue. A SQLException from the database helper is
	 * logged and leaves dbHelper null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		prefs = activity.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		app = (ThanSinApplication) getActivity().getApplicationContext();
		app.getRequestQueue();
		try {
			dbHelper = DatabaseHelper.getInstance(getActivity());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Util.trackEvent(getActivity(),"MyAccount");
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied to the
		// root. All seven rows share this fragment as their listener and are told apart by id in
		// onClick.
		rootView = inflater.inflate(R.layout.fragment_my_account, null);
		topUpLayout = (LinearLayout) rootView.findViewById(R.id.top_up);
		topUpLayout.setOnClickListener(this);
		balanceLayout = (LinearLayout) rootView.findViewById(R.id.check_balance);
		balanceLayout.setOnClickListener(this);
		profileLayout = (LinearLayout) rootView.findViewById(R.id.user_profile);
		profileLayout.setOnClickListener(this);
		restoreLayout = (LinearLayout) rootView.findViewById(R.id.user_restore);
		restoreLayout.setOnClickListener(this);
		verifyLayout = (LinearLayout) rootView.findViewById(R.id.verify_phone_number);
		verifyLayout.setOnClickListener(this);
		guideLayout = (LinearLayout) rootView.findViewById(R.id.user_guide);
		guideLayout.setOnClickListener(this);
		fontLayout = (LinearLayout) rootView.findViewById(R.id.font_setting); 
		fontLayout.setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Asks the runtime for a collection on every pause; the call is only a hint.
		System.gc();
	}

	/**
	 * Opens the cancelable wait dialog that onBalanceResult later dismisses. Its text is "Please
	 * wait..." in the top-up flow and "Checking balance..." otherwise.
	 */
	@Override
	public void onBalanceCheckDone() {
		if(topUpFlow){
			progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
			progressDialog.setCancelable(true);
		}else{
		progressDialog = ProgressDialog.show(getActivity(), "", "Checking balance...");
		progressDialog.setCancelable(true);
		}
	}

	@Override
	public void onBalanceUpdateDone() {
		// Replaces progressDialog with the dialog that onBalanceUpdated dismisses once the
		// purchase reply arrives.
		progressDialog = ProgressDialog.show(getActivity(), "", "Updating balance...");
		progressDialog.setCancelable(true);
	}
}
