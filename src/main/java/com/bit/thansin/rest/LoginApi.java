/*
 * Retrofit interface for login calls on the shared client, so each request gets the Authorization
 * header. Every method takes its path through @Url, resolved against the base URL, and sends a
 * JSON body written by Gson.
 */
package com.bit.thansin.rest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LoginApi {

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<Object> comfirmAndVerify(@Url String url, @Body CodeComfirmRequest request);

    /**
     * fbLogin and googleLogin share both the request and the reply type; only the URL passed in
     * differs.
     */
    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<FBLoginResponse> fbLogin(@Url String url, @Body FBLoginRequest request);

    @Headers({
            "Content-Type: application/json",
            "User-Agent: Retrofit-App"
    })
    @POST
    Call<FBLoginResponse> googleLogin(@Url String url, @Body FBLoginRequest request);
}
