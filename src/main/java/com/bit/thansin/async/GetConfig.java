package com.bit.thansin.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bit.thansin.util.Constants;
import com.bit.thansin.util.HTTPPost;
import com.bit.thansin.util.JSONParser;
import com.bit.thansin.util.NetworkListener;
import com.bit.thansin.util.Util;
import com.bit.thansin.util.XMLParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.Arrays;

/**
 * Downloads the app's remote configuration, stores it in the "thansin" preferences, then starts a
 * message sync. In the background, runFetch checks connectivity and creates the HTTPPost.
 * fetchConfig then posts the login JSON to the stored config link. The XML reply goes to
 * saveConfig, which copies each field of every config element into preferences under the same key.
 * Back on the UI thread, onPostExecute always calls SyncMessage.requestMessages, whatever the
 * fetch produced, and each successful save also replaces the stored config link itself.
 */
public class GetConfig extends AsyncTask {

	private Context context;
	private JSONParser jsonParser;
	private HTTPPost poster;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Set true when the device reports no network or when fetching or saving throws; nothing in
	 * this class reads it afterwards.
	 */
	boolean networkFailed = false;
	String serverUrl = "";

	public GetConfig(Context context) {
		this.context = context;
		jsonParser = new JSONParser();
		preferences = context.getSharedPreferences("thansin", Context.MODE_PRIVATE);
		// One editor is kept for the task's lifetime, so all saveConfig writes go through it and
		// become visible only when it commits.
		editor = preferences.edit();
	}

	/**
	 * Requires poster to have been created by runFetch first. The URL is the stored config link,
	 * or the built-in default when that key was never saved. A post that throws yields null, so
	 * nothing is saved.
	 */
	private String fetchConfig() {

		String xml = null;
		if (preferences.getString(Constants.configLink,
				"https://config-server.example/thansin/central") != null) {
			try {
				// The body is the login JSON from Util.buildLoginJson, and the reply is treated as
				// XML despite the postJson name.
				xml = poster.postJson(Util.buildLoginJson(context),
						preferences.getString(Constants.configLink,
								"https://config-server.example/thansin/central"),
						context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return xml;
	}

	/**
	 * Expects XML with one or more config elements. Each child value is copied under a preference
	 * key equal to its element name, so element names and keys must match exactly.
	 */
	private void saveConfig(String xml) {
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(xml);

		// getElementsByTagName searches the whole document, so config elements at any depth are
		// included.
		NodeList nodeList = doc.getElementsByTagName("config");

		// With several config elements, each is committed in turn and later ones overwrite earlier
		// values.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element e = (Element) nodeList.item(i);
			editor.putString("google_login_link",
					parser.getValue(e, "google_login_link"));
			editor.putString("mec_sender_number",
					parser.getValue(e, "mec_sender_number"));
			editor.putString(Constants.searchLink,
					parser.getValue(e, Constants.searchLink));
			editor.putString(Constants.checkEmailLink,
					parser.getValue(e, Constants.checkEmailLink));
			editor.putString(Constants.sliderLink,
					parser.getValue(e, Constants.sliderLink));
			editor.putString(Constants.homeItemsLink,
					parser.getValue(e, Constants.homeItemsLink));
			editor.putString(Constants.versionUpgradeMessage,
					parser.getValue(e, Constants.versionUpgradeMessage));
			// Numeric fields like this one go through Integer.parseInt. A missing or non-numeric
			// value throws NumberFormatException and aborts before commit, so none of that
			// element's values are saved and runFetch sets networkFailed.
			editor.putInt(Constants.directDownloadStatus,
					Integer.parseInt(parser.getValue(e,
							Constants.directDownloadStatus)));
			editor.putString(Constants.restoreBySection,
					parser.getValue(e, Constants.restoreBySection));
			editor.putString(Constants.restoreCount,
					parser.getValue(e, Constants.restoreCount));
			editor.putString(Constants.check3gLink,
					parser.getValue(e, Constants.check3gLink));
			editor.putString(Constants.requestOtp,
					parser.getValue(e, Constants.requestOtp));
			editor.putString(Constants.submitOtp,
					parser.getValue(e, Constants.submitOtp));
			editor.putString(Constants.checkBalanceDtac,
					parser.getValue(e, Constants.checkBalanceDtac));
			editor.putInt(Constants.updateDialog, Integer.parseInt(parser.getValue(e,
					Constants.updateDialog)));
			editor.putString(Constants.referCodeInsertLink,
					parser.getValue(e, Constants.referCodeInsertLink));
			editor.putString(Constants.invitedFriendListLink,
					parser.getValue(e, Constants.invitedFriendListLink));
			editor.putString(Constants.fbInviteRecordLink,
					parser.getValue(e, Constants.fbInviteRecordLink));
			editor.putString(Constants.inviteText,
					parser.getValue(e, Constants.inviteText));
			// Parsed as a long rather than an int, so this key has to be read back with getLong.
			editor.putLong(Constants.inviteInterval,
					Long.parseLong(parser.getValue(e, Constants.inviteInterval)));
			editor.putString(Constants.inviteAppLink,
					parser.getValue(e, Constants.inviteAppLink));
			editor.putString(Constants.invitePreviewLink,
					parser.getValue(e, Constants.invitePreviewLink));
			editor.putInt(Constants.inviteShow,
					Integer.parseInt(parser.getValue(e, Constants.inviteShow)));
			editor.putInt(Constants.showSampleDownloadInvite, Integer.parseInt(parser.getValue(e, Constants.showSampleDownloadInvite)));
			editor.putString(Constants.mcDiscoveryLink,
					parser.getValue(e, Constants.mcDiscoveryLink));
			editor.putString(Constants.mcRedirectLink,
					parser.getValue(e, Constants.mcRedirectLink));
			editor.putString(Constants.getSubLink,
					parser.getValue(e, Constants.getSubLink));
			editor.putString(Constants.mconnectLoginLink,
					parser.getValue(e, Constants.mconnectLoginLink));
			editor.putString(Constants.telenorBillFillLink,
					parser.getValue(e, Constants.telenorBillFillLink));
			editor.putInt(Constants.telenorBillingMethod,
					Integer.parseInt(parser.getValue(e, Constants.telenorBillingMethod)));
			editor.putString(Constants.shortcodeSendCentre,
					parser.getValue(e, Constants.shortcodeSendCentre));
			editor.putString(Constants.shortcodeReturnCentre,
					parser.getValue(e, Constants.shortcodeReturnCentre));
			// Some keys are literal strings rather than Constants entries; code reading them must
			// use the same literals.
			editor.putString("search_link",
					parser.getValue(e, "search_link"));
			editor.putString("wz_to_mykyat_tran_link",
					parser.getValue(e, "wz_to_mykyat_tran_link"));
			editor.putString(Constants.redirectLink,
					parser.getValue(e, Constants.redirectLink));
			editor.putString(Constants.mykyatsApiLink,
					parser.getValue(e, Constants.mykyatsApiLink));
			editor.putString(Constants.relatedIssueLink,
					parser.getValue(e, Constants.relatedIssueLink));
			// Overwrites the address fetchConfig posts to, so the next run uses whatever link the
			// server sent.
			editor.putString(Constants.configLink,
					parser.getValue(e, Constants.configLink));
			editor.putInt(Constants.pushMessageInterval,
					Integer.parseInt(parser.getValue(e,
							Constants.pushMessageInterval)));
			editor.putString(Constants.shopListLink,
					parser.getValue(e, Constants.shopListLink));
			editor.putString(Constants.messageLink,
					parser.getValue(e, Constants.messageLink));
			editor.putInt(Constants.deviceStatus, Integer.parseInt(parser.getValue(e,
					Constants.deviceStatus)));
			editor.putString(Constants.restoreLink,
					parser.getValue(e, Constants.restoreLink));
			editor.putString(Constants.transactionLink,
					parser.getValue(e, Constants.transactionLink));
			editor.putString(Constants.registerationLink,
					parser.getValue(e, Constants.registerationLink));
			editor.putString(Constants.newRegisterationLink,
					parser.getValue(e, Constants.newRegisterationLink));
			editor.putString(Constants.balanceFill,
					parser.getValue(e, Constants.balanceFill));
			editor.putString(Constants.codeFill, parser.getValue(e, Constants.codeFill));
			editor.putString(Constants.balanceCheck,
					parser.getValue(e, Constants.balanceCheck));
			editor.putString(Constants.loginLink,
					parser.getValue(e, Constants.loginLink));
			editor.putString(Constants.newLoginLink,
					parser.getValue(e, Constants.newLoginLink));
			editor.putString(Constants.fbLoginLink,
					parser.getValue(e, Constants.fbLoginLink));
			editor.putString(Constants.linkAccountLink,
					parser.getValue(e, Constants.linkAccountLink));
			editor.putString(Constants.syncAction,
					parser.getValue(e, Constants.syncAction));
			editor.putString(Constants.deauthorizedDeviceLink,
					parser.getValue(e, Constants.deauthorizedDeviceLink));
			editor.putString(Constants.forgetPasswordLink,
					parser.getValue(e, Constants.forgetPasswordLink));
			editor.putString(Constants.updatePasswordLink,
					parser.getValue(e, Constants.updatePasswordLink));
			editor.putString(Constants.pushMessageLink2,
					parser.getValue(e, Constants.pushMessageLink2));
			editor.putString(Constants.appDownloadLink,
					parser.getValue(e, Constants.appDownloadLink));
			editor.putString(Constants.appVersion,
					parser.getValue(e, Constants.appVersion));
			// appVersion is stored as text and appVersion2 as an int; they are separate keys.
			editor.putInt(Constants.appVersion2,
					Integer.parseInt(parser.getValue(e, Constants.appVersion2)));
			editor.putString(Constants.feedbackLink,
					parser.getValue(e, Constants.feedbackLink));
			editor.putString(Constants.verifyNumberLink,
					parser.getValue(e, Constants.verifyNumberLink));
			editor.putString(Constants.verifyConfirmLink,
					parser.getValue(e, Constants.verifyConfirmLink));
			editor.putString(Constants.homeScreenCategory,
					parser.getValue(e, Constants.homeScreenCategory));
			editor.putString(Constants.relatedAlbum,
					parser.getValue(e, Constants.relatedAlbum));
			editor.putString(Constants.issueDetail,
					parser.getValue(e, Constants.issueDetail));
			editor.putString(Constants.seeAllLink,
					parser.getValue(e, Constants.seeAllLink));
			editor.putString(Constants.appDownloadLink2,
					parser.getValue(e, Constants.appDownloadLink2));
			editor.putString(Constants.transactionAlbum,
					parser.getValue(e, Constants.transactionAlbum));
			editor.putString(Constants.talentZoneSliderLink,
					parser.getValue(e, Constants.talentZoneSliderLink));
			editor.putString(Constants.talentZoneItemsLink,
					parser.getValue(e, Constants.talentZoneItemsLink));
			editor.putString(Constants.talentZoneLikeLink,
					parser.getValue(e, Constants.talentZoneLikeLink));
			editor.putString(Constants.talentZoneCommentLink,
					parser.getValue(e, Constants.talentZoneCommentLink));
			editor.putString(Constants.talentZoneSeeAll,
					parser.getValue(e, Constants.talentZoneSeeAll));
			editor.putString(Constants.talentZoneDetailLink,
					parser.getValue(e, Constants.talentZoneDetailLink));
			editor.putString(Constants.googleSurveyLink, parser.getValue(e, Constants.googleSurveyLink));
			editor.putString(Constants.audioLatest, parser.getValue(e, Constants.audioLatest));
			editor.putString(Constants.audioPublisher, parser.getValue(e, Constants.audioPublisher));
			editor.putString(Constants.audioFree, parser.getValue(e, Constants.audioFree));
			editor.putString(Constants.audioPremium, parser.getValue(e, Constants.audioPremium));
			editor.putString(Constants.audioByPublisher, parser.getValue(e, Constants.audioByPublisher));
			editor.putString(Constants.audioSubscription, parser.getValue(e, Constants.audioSubscription));
			editor.putString(Constants.audioPromotionSubscription, parser.getValue(e, Constants.audioPromotionSubscription));
			editor.putString("check_verify_link", parser.getValue(e, "check_verify_link"));
			editor.putString("comment_section_link", parser.getValue(e, "comment_section_link"));
			editor.putString("comment_post_link", parser.getValue(e, "comment_post_link"));
			editor.putString("reply_comments_link", parser.getValue(e, "reply_comments_link"));
			editor.putString(Constants.shareBookLink, parser.getValue(e, Constants.shareBookLink));

			// Commit writes synchronously on this background thread and, for each element, happens
			// only after every field has parsed.
			editor.commit();
		}
	}

	/**
	 * Runs on the worker thread and returns the raw XML, or null when offline or when the post
	 * fails. A reply that throws during saving is still returned.
	 */
	protected String runFetch(String... params) {
		String xml = null;
		try {
			if (NetworkListener.isNetworkAvailable(context)) {
				// poster must exist before fetchConfig runs, since it uses the field directly.
				poster = new HTTPPost();
				xml = fetchConfig();
				// A null reply skips saving and leaves the previously stored values in place.
				if (xml != null) {
					saveConfig(xml);
				}
			} else {
				networkFailed = true;
			}
		} catch (Exception e) {
			// Any exception from fetching or saving lands here and is flagged the same way as
			// having no network.
			e.printStackTrace();
			networkFailed = true;
		}

		return xml;
	}

	/**
	 * Runs on the UI thread after every fetch, successful or not. The xml argument is not used,
	 * and any exception from starting the sync is printed and swallowed.
	 */
	protected void startSync(String xml) {
		try {				
			new SyncMessage(context).requestMessages();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nothing needs to happen on the UI thread before the fetch.
	 */
	@Override
	protected void onPreExecute() {
	}
	/**
	 * The execute arguments are copied into a String[], so each must be a String, even though
	 * runFetch ignores them.
	 */
	@Override
	protected Object doInBackground(Object[] arg0) {
		return runFetch(Arrays.copyOf(arg0, arg0.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		startSync((String) result);
	}
}
