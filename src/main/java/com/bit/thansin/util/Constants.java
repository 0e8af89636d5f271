/*
 * Holds the string keys, upper-case tags, int codes and storage paths that the app shares as
 * public static fields. None of them is final, so none is a compile-time constant. They are read
 * at run time, cannot serve as switch case labels, and any code can reassign one for every reader.
 * Lookups by these strings are exact and case-sensitive. Changing a value changes what every
 * lookup matches, while renaming a field changes nothing at run time. The three path helpers build
 * locations from a fixed string, the external storage directory and the application's data
 * directory.
 */
package com.bit.thansin.util;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Silences lint's warning about hard-coded /data and /sdcard paths, which getInternalPath returns.
 */
@SuppressLint("SdCardPath")
public class Constants {

    public static long delayMillis = 3500;
    /**
     * Lower-case snake_case values, one per field; most end in _link, and the suffix is part of
     * the string.
     */
    public static String configLink = "config_link";
    public static String talentZoneSeeAll = "talent_zone_see_all";
    public static String messageLink = "message_link";
    public static String pushMessageInterval = "push_message_interval";
    public static String currentPushMessageInterval = "current_push_message_interval";
    public static String referCodeInsertLink = "refer_code_insert_link";
    public static String invitedFriendListLink = "invited_friend_list_link";
    public static String fbInviteRecordLink = "fb_invite_record_link";

    public static String googleSurveyLink = "google_survey_link";
    public static String searchLink = "search_link";
    public static String audioLatest = "audio_latest";
    public static String audioAll = "audio_all";
    public static String audioPublisher = "audio_publisher";
    public static String audioByPublisher = "audio_by_publisher";
    public static String audioSubscription = "audio_subscription";
    public static String checkAudioSubscription = "check_audio_subscription";
    public static String audioFree = "audio_free";
    public static String audioPremium = "audio_premium";
    public static String audioPromotionSubscription = "audio_promotion_subscription";
    public static String redirectLink = "redirect_link";
    public static String relatedIssueLink = "related_issue_link";
    public static String mykyatsApiLink = "mykyats_api_link";

    public static String showSearchGuideCount = "show_search_guide_count";

    public static String bookLink = "book_link";
    public static String megazineLink = "megazine_link";
    /**
     * Version keys come in pairs, a plain X_version and an X_current_version, as with megazine,
     * category and character; newspaper follows the same pattern further down.
     */
    public static String megazineVersion = "megazine_version";
    public static String megazineCurrentVersion = "megazine_current_version";

    public static String newspaperCurrentVersion = "newspaper_current_version";

    public static String deviceStatus = "device_status";

    public static String restoreLink = "restore_link";
    public static String transactionLink = "transaction_link";
    public static String sampleDownloadLink = "sample_download_link";
    public static String registerationLink = "registeration_link";
    public static String newRegisterationLink = "new_registeration_link";
    public static String forgetPasswordLink = "forget_password_link";
    public static String updatePasswordLink = "update_password_link";
    public static String purchasePassword = "purchase_password";
    public static String nameCheck = "name_check";
    public static String newsLink = "news_link";
    public static String balanceFill = "balance_fill";
    public static String balanceCheck = "balance_check";
    public static String codeFill = "code_fill";

    /**
     * check3gLink holds check_3g, without the _link suffix its name carries, and syncAction below
     * holds just sync.
     */
    public static String check3gLink = "check_3g";
    public static String requestOtp = "request_otp";
    public static String submitOtp = "submit_otp";
    public static String checkBalanceDtac = "check_balance_dtac";
    public static String cartoonCharacterList = "cartoon_character_list";
    public static String cartoonListByCharacter = "cartoon_list_by_character";
    public static String cartoonList = "cartoon_list";
    public static String cartoonSlider = "cartoon_slider";

    public static String restoreBySection = "restore_by_section";
    public static String restoreCount = "restore_count";
    public static String categoryVersion = "category_version";
    public static String categoryCurrentVersion = "category_current_version";

    public static String characterVersion = "character_version";
    public static String characterCurrentVersion = "character_current_version";

    public static String categoryLink = "category_link";

    public static String shareBookLink = "share_book_link";
    public static String loginLink = "login_link";
    public static String newLoginLink = "new_login_link";
    public static String fbLoginLink = "fb_login_link";
    public static String linkAccountLink = "link_account_link";
    public static String syncAction = "sync";
    public static String megazineDetailLink = "megazine_detail_link";
    public static String bookDetailLink = "book_detail_link";
    public static String analyticsTrackingId = "UA-XXXXXXXX-X";
    /**
     * The value carries a _2 suffix; no field here holds push_message_link without it.
     */
    public static String pushMessageLink2 = "push_message_link_2";

    public static String inviteText = "invite_text";
    public static String inviteInterval = "invite_interval";
    public static String storyBookLink = "story_book_link";
    public static String sliderLink = "slider_link";
    public static String talentZoneSliderLink = "talent_zone_slider_link";
    public static String talentZoneLikeLink = "talent_zone_like_link";
    public static String talentZoneCommentLink = "talent_zone_comment_link";
    public static String homeItemsLink = "home_items_link";
    public static String talentZoneItemsLink = "talent_zone_items_link";
    public static String issueDetailLink = "issue_detail_link";
    public static String issueCollectionLink = "issue_collection_link";
    public static String newBookLink = "new_book_link";
    public static String newMagazineLink = "new_magazine_link";
    public static String shopListLink = "shop_list_link";
    public static String newspaperLink = "newspaper_link";
    /**
     * Holds the same string as issueDetailLink, so both fields address one and the same key.
     */
    public static String issueDetailAltLink = "issue_detail_link";
    public static String newspaperVersion = "newspaper_version";

    public static String appVersion = "app_version";
    /**
     * appVersion2 and appDownloadLink2 hold _2 variants, which are keys distinct from app_version
     * and app_download_link.
     */
    public static String appVersion2 = "app_version_2";
    public static String updateDialog = "update_dialog";
    public static String appDownloadLink = "app_download_link";
    public static String appDownloadLink2 = "app_download_link_2";
    public static String isEmbed = "is_embed";
    public static String showInviteInSession = "show_invite_in_session";
    public static String showSampleDownloadInvite = "show_sample_download_invite";
    /**
     * These two values mix case (ConsentMsg); because matching is case-sensitive they must stay
     * exactly as written.
     */
    public static String showConsentMsgInBill = "show_ConsentMsg_in_bill";
    public static String showConsentMsgInVerify = "show_ConsentMsg_in_verify";
    public static String confirmCutBillLink = "confirm_cut_bill_link";

    /**
     * Unlike the lower-case keys around them, these three values are upper case, and the case is
     * part of each key.
     */
    public static String inviteLastInterval = "INVITE_LAST_INTERVAL";
    public static String inviteCurrentInterval = "INVITE_CURRENT_INTERVAL";
    public static String inviteTimeInterval = "INVITE_TIME_INTERVAL";

    public static String inviteAppLink = "invite_app_link";
    public static String invitePreviewLink = "invite_preview_link";

    public static String deauthorizedDeviceLink = "deauthorized_device_link";

    public static String digestCountLink = "digest_count_link";
    public static String quoteLink = "quote_link";
    public static String shortStoryLink = "short_story_link";
    public static String shortStoryDetailLink = "short_story_detail_link";
    public static String digestShareLink = "digest_share_link";

    public static String subscriptionDate = "subscription_date";

    public static String telenorBillFillLink = "telenor_bill_fill_link";
    public static String telenorBillingMethod = "telenor_billing_method";
    public static String shortcodeSendCentre = "shortcode_send_centre";
    public static String shortcodeReturnCentre = "shortcode_return_centre";

    public static String digestLikeLink = "digest_like_link";
    public static String digestShareCountLink = "digest_share_count_link";

    public static String mcDiscoveryLink = "mc_discovery_link";
    public static String mcRedirectLink = "mc_redirect_link";

    public static String getSubLink = "get_sub_link";
    public static String mconnectLoginLink = "mconnect_login_link";
    public static String inviteShow = "invite_show";
    public static String versionUpgradeMessage = "version_upgrade_message";

    public static String directDownloadStatus = "direct_download_status";

    public static int zeroCode = 0;
    /**
     * restoreTypeKey and the values below use upper case with underscores, a style distinct from
     * the lower-case keys, so an upper-case tag can never equal one of those keys.
     */
    public static String restoreTypeKey = "RESTORE_TYPE";

    public static String audioPublisherRequest = "AUDIO_PUBLISHER_REQUEST";
    public static String audioLatestRequest = "AUDIO_LATEST_REQUEST";
    public static String sliderRequest = "SLIDER_REQUEST";
    public static String mainScreenRequest = "MAIN_SCREEN_REQUEST";
    public static String bookDetailRequest = "BOOK_DETAIL_REQUEST";
    public static String audioDetailRequest = "AUDIO_DETAIL_REQUEST";
    public static String audioRelatedRequest = "AUDIO_RELATED_REQUEST";
    public static String transactionRequest = "TRANSACTION_REQUEST";

    public static String newspaperDetailRequest = "NEWSPAPER_DETAIL_REQUEST";

    /**
     * The value is the short BOOK_REQ, while its neighbours spell out _REQUEST; any match on it
     * must use the short form.
     */
    public static String bookRequest = "BOOK_REQ";
    public static String byAuthorRequest = "BY_AUTHOR_REQUEST";
    public static String byMagazineRequest = "BY_MAGAZINE_REQUEST";
    public static String byMagazineCategoryRequest = "BY_MAGAZINE_CATEGORY_REQUEST";
    public static String byMagazineSubCategoryRequest = "BY_MAGAZINE_SUB_CATEGORY_REQUEST";
    public static String numberVerifyRequest = "NUMBER_VERIFY_REQUEST";
    public static String codeVerifyRequest = "CODE_VERIFY_REQUEST";

    /**
     * The value is SEEALL_REQUEST, written as one word.
     */
    public static String seeAllRequest = "SEEALL_REQUEST";
    public static String newspaperRequest = "NEWSPAPER_REQUEST";
    public static String byNewspaperCategoryRequest = "BY_NEWSPAPER_CATEGORY_REQUEST";

    public static String pushMessageRequest = "PUSH_MESSAGE_REQUEST";
    public static String checkingVerifyStatusRequest = "CHECKING_VERIFY_STATUS_REQUEST";
    public static String relatedRequest = "RELATED_REQUEST";

    public static String quoteRequest = "QUOTE_REQUEST";
    public static String shortStoryRequest = "SHORT_STORY_REQUEST";
    public static String digestCountRequest = "DIGEST_COUNT_REQUEST";
    public static String shortStoryDetailRequest = "SHORT_STORY_DETAIL_REQUEST";
    /**
     * These two are upper case like the request tags but do not end in _REQUEST.
     */
    public static String shortStoryDetailObj = "SHORT_STORY_DETAIL_OBJ";
    public static String fromSavedShortStory = "FROM_SAVED_SHORT_STORY";
    public static String likeRequest = "LIKE_REQUEST";
    public static String mykyatRequest = "MYKYAT_REQUEST";
    public static String mecRequest = "MEC_REQUEST";
    public static String sizeSettingRequest = "SIZE_SETTING_REQUEST";
    public static String fillCodeRequest = "FILL_CODE_REQUEST";
    public static String likeCommentRequest = "LIKE_COMMENT_REQUEST";

    public static String replyCommentRequest = "REPLY_COMMENT_REQUEST";
    public static String commentRequest = "COMMENT_REQUEST";
    /**
     * COMMENT_BOOK_ID, COMMENT_ID and COMMENT_ISSUE_ID are distinct strings, so values stored
     * under them never collide.
     */
    public static String commentBookId = "COMMENT_BOOK_ID";
    public static String commentId = "COMMENT_ID";
    public static String commentIssueId = "COMMENT_ISSUE_ID";
    public static String photoUploadRequest = "PHOTO_UPLOAD_REQUEST";
    public static String commentReplyRequest = "COMMENT_REPLY_REQUEST";

    public static String categoryRequest = "CATEGROY_REQUEST";
    public static String fbLoginRequest = "FB_LOGIN_REQUEST";

    public static String check3gRequest = "CHECK_3G_REQUEST";
    public static String otpRequest = "OTP_REQUEST";
    public static String dtacNumberRequest = "DTAC_NUMBER_REQUEST";
    public static String checkDtacBalanceRequest = "CHECK_DTAC_BALANCE_REQUEST";
    public static String cartoonCharacterListRequest = "CARTOON_CHARACTER_LIST_REQUEST";
    public static String checkBookCountRequest = "CHECK_BOOK_COUNT_REQUEST";

    /**
     * A short lower-case value, txid, unlike the upper-case tags around it.
     */
    public static String transactionId = "txid";
    public static String storyBookDetailRequest = "STORY_BOOK_DETAIL_REQUEST";
    public static String storyBookRequest = "STORY_BOOK_REQUEST";
    public static String commentRefresh = "COMMENT_REFRESH";
    /**
     * DeviceInfoUtil writes its size letter (s, m, l or empty) under this SCREEN_SIZE key in the
     * thansin preferences.
     */
    public static String screenSizeKey = "SCREEN_SIZE";

    /**
     * Keys ending in _OBJ, which keeps them apart from the request tags.
     */
    public static String bookObj = "BOOK_OBJ";
    public static String magazineObj = "MAGAZINE_OBJ";
    public static String cartoonObj = "CARTOON_OBJ";


    public static String shelfType = "SHELF_TYPE";
    /**
     * The six codes are the consecutive ints 1 to 6, so any other value matches none of them.
     */
    public static int typeCode1 = 1;
    public static int typeCode2 = 2;
    public static int typeCode3 = 3;
    public static int typeCode4 = 4;
    public static int typeCode5 = 5;
    public static int typeCode6 = 6;

    public static String feedbackLink = "feedback_link";

    public static String verifyNumberLink = "verify_number_link";
    public static String verifyConfirmLink = "verify_confirm_link";
    public static String magazineCategoryLink = "magazine_category_link";
    public static String homeScreenCategory = "home_screen_category";
    public static String relatedAlbum = "related_album";
    public static String issueDetail = "issue_detail";
    public static String seeAllLink = "see_all_link";
    public static String transactionAlbum = "transaction_album";
    public static String checkEmailLink = "check_email_link";
    /**
     * Upper case TALENT_GROUP_IDX, unlike the lower-case values in this block.
     */
    public static String talentGroupIdx = "TALENT_GROUP_IDX";
    public static String talentZoneDetailLink = "talent_zone_detail_link";

    // Keys only the shelf adapter reads.
    public static String PREF_KEY_USER_ID = "REFER_CODE";
    /**
     * The field above holds the literal REFER_CODE and this one holds ACCOUNT_STATUS; lookups
     * match those strings, whatever the field names say.
     */
    public static String PREF_KEY_ACCOUNT_STATUS = "ACCOUNT_STATUS";


    /**
     * Returns a fixed absolute path that ends in a slash, so a file name can be appended directly:
     * the path plus a.db gives /data/data/com.bit.thansin/a.db.
     */
    public static String getInternalPath(Context mContext) {
        String filePath = "/data/data/com.bit.thansin/";
        return filePath;
    }

    /**
     * The external storage root plus /thansin, with no trailing slash, so callers must add the
     * separator before a file name.
     */
    public static String getSdcardPath(Context mContext) {
        String filePath = android.os.Environment.getExternalStorageDirectory() + "/thansin";
        return filePath;
    }

    public static String getMessageCachePath(Context mContext) {
        // the app's data dir (/data/data/com.bit.thansin on the device), wherever the host puts it
        String filePath = mContext.getApplicationInfo().dataDir + "/msgcache";
        return filePath;
    }
}
