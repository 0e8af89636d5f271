/*
 * JSON body shared by LoginApi.fbLogin and LoginApi.googleLogin, carrying the Google and Facebook
 * identity fields, device details, version, birthday, campaign and app. Callers fill in only the
 * fields for their login path, since default Gson leaves null fields out of the JSON. The
 * @SerializedName keys set the wire names, and @Expose has no effect with the default Gson the
 * converter uses.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FBLoginRequest {


        @Expose
        @SerializedName("google_id")
        public String googleId;
        @Expose
        @SerializedName("google_email")
        public String googleEmail;
        @Expose
        @SerializedName("facebook_id")
        public String facebookId;
        @Expose
        @SerializedName("display_name")
        public String displayName;
        @Expose
        @SerializedName("facebook_email")
        public String facebookEmail;
        @Expose
        @SerializedName("udid")
        public String udid;
        @Expose
        @SerializedName("device_brand")
        public String deviceBrand;
        @Expose
        @SerializedName("device_model")
        public String deviceModel;
        @Expose
        @SerializedName("device_sdk")
        public String deviceSdk;
        /**
         * platform and version are boxed Integers, so they are left out when unset rather than
         * sent as 0.
         */
        @Expose
        @SerializedName("platform")
        public Integer platform;
        @Expose
        @SerializedName("device_name")
        public String deviceName;
        @Expose
        @SerializedName("version")
        public Integer version;
        @Expose
        @SerializedName("birthday")
        public String birthday;
        @Expose
        @SerializedName("campaign_id")
        public String campaignId;
        @Expose
        @SerializedName("app")
        public String app;


}
