/*
 * Reply to both fbLogin and googleLogin, holding the result code, link state, contact and location
 * details, refer code, verify status, operator and message. Gson leaves any field null when its
 * key is missing from the reply.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FBLoginResponse {


        @Expose
        @SerializedName("result")
        public Integer result;
        @Expose
        @SerializedName("linked")
        public Integer linked;
        @Expose
        @SerializedName("email")
        public String email;
        /**
         * phone_no and phone_number are separate keys, each filled only when the reply contains
         * that exact name.
         */
        @Expose
        @SerializedName("phone_no")
        public String phoneNo;
        @Expose
        @SerializedName("township")
        public String township;
        @Expose
        @SerializedName("city")
        public String city;
        @Expose
        @SerializedName("refer_code")
        public String referCode;
        /**
         * Boxed Integer, so a missing key reads as null rather than 0; check for null before
         * unboxing.
         */
        @Expose
        @SerializedName("verify_status")
        public Integer verifyStatus;
        @Expose
        @SerializedName("phone_number")
        public String phoneNumber;
        @Expose
        @SerializedName("operator")
        public String operator;
        @Expose
        @SerializedName("message")
        public String message;


}
