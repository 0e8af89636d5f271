/*
 * Fetches a profile document by full URL, with the reply mapped by Gson into GooglePlusResponse.
 */
package com.bit.thansin.rest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

public interface GooglePlusProfileApi {

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @GET
    Call<GooglePlusResponse> get(@Url String url);
}
