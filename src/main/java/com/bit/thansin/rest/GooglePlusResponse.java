/*
 * Gson keeps only the image.url value from the profile reply and ignores every other key.
 */
package com.bit.thansin.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GooglePlusResponse {


        /**
         * Null when the reply has no image key, so check it before reading url.
         */
        @Expose
        @SerializedName("image")
        public Image image;


    public class Image {

        @Expose
        @SerializedName("url")
        public String url;

    }

}
