/*
 * Builds and hands out the Retrofit service interfaces the app uses. A single Retrofit instance,
 * created lazily over an OkHttpClient with request logging, an Authorization-adding interceptor
 * and 30-second timeouts, backs TalentZoneApi and LoginApi. GooglePlusProfileApi gets its own
 * Retrofit built without that client, so its requests carry no Authorization header and use
 * OkHttp's default timeouts. Every init or get call stores the given Context in a static field
 * that the interceptor reads when each request runs, so one of these calls must happen before the
 * first request on the shared client.
 */
package com.bit.thansin.rest;

import android.content.Context;
import android.util.Base64;

import com.bit.thansin.util.Util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;

public class ApiManager {

    /**
     * Overwritten by every init call and read by HeaderInterceptor at request time, so the most
     * recent Context passed in is the one used to build the header.
     */
    private static Context appContext;
    private static TalentZoneApi talentZoneApi;
    private static LoginApi loginApi;
    private static GooglePlusProfileApi googlePlusProfileApi;
    /**
     * volatile so the unsynchronized first null check in getRetrofit sees a fully built instance
     * once another thread has published it.
     */
    static volatile Retrofit retrofit = null;

    private ApiManager() {
    }

    /**
     * Double-checked locking: the first check avoids taking the lock on every call, and the second
     * one, under the lock, stops two threads that both saw null from building two clients.
     */
    public static Retrofit getRetrofit() {
        if (null == retrofit) {
            synchronized (ApiManager.class) {
                if (null == retrofit) {
                    OkHttpClient okHttpClient = createOkHttpClient();
                    retrofit = new Retrofit.Builder()
                            .baseUrl("https://api.service.example")
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * Calls getRetrofit while holding the same class lock; Java monitors are reentrant, so this
     * does not deadlock.
     */
    public static void initTalentZoneApi(Context context) {
        appContext = context;
        if (null == talentZoneApi) {
            synchronized (ApiManager.class) {
                if (null == talentZoneApi) {
                    Retrofit retrofit = getRetrofit();
                    talentZoneApi = retrofit.create(TalentZoneApi.class);
                }
            }
        }
    }

    /**
     * Always runs initTalentZoneApi first, so every call also replaces appContext with the Context
     * given here.
     */
    public static TalentZoneApi getTalentZoneApi(Context context) {
        initTalentZoneApi(context);
        return talentZoneApi;
    }

    /**
     * Any exception while building is rethrown unchecked, so a failure shows up from getRetrofit
     * instead of leaving retrofit null.
     */
    private static OkHttpClient createOkHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Headers are not logged, so the Authorization value stays out of the log
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            // Added before HeaderInterceptor, so in the application interceptor chain it sees each
            // request before the Authorization header is added.
            builder.addInterceptor(logging);
            builder.addInterceptor(new HeaderInterceptor());

            // The same 30-second limit applies to connecting, reading and writing, so a stalled
            // server fails a call after at most 30 seconds per phase.
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void initLoginApi(Context context) {
        appContext = context;
        if (null == loginApi) {
            synchronized (ApiManager.class) {
                if (null == loginApi) {
                    Retrofit retrofit = getRetrofit();
                    loginApi = retrofit.create(LoginApi.class);
                }
            }
        }
    }

    /**
     * Like getTalentZoneApi, this also replaces appContext on every call.
     */
    public static LoginApi getLoginApi(Context context) {
        initLoginApi(context);
        return loginApi;
    }

    /**
     * Uses a separate Retrofit with no client set, so Retrofit supplies a default OkHttpClient
     * without the logging and header interceptors.
     */
    public static void initGooglePlusProfileApi(Context context) {
        appContext = context;
        if (null == googlePlusProfileApi) {
            synchronized (ApiManager.class) {
                if (null == googlePlusProfileApi) {
                    googlePlusProfileApi = new Retrofit.Builder()
                            .baseUrl("http://api.service.example")
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(GooglePlusProfileApi.class);
                }
            }
        }
    }

    public static GooglePlusProfileApi getGooglePlusProfileApi(Context context) {
        initGooglePlusProfileApi(context);
        return googlePlusProfileApi;
    }

    /**
     * Adds an HTTP Basic Authorization header to every request made through the shared client,
     * built from the device id and signature hash that Util returns for appContext.
     */
    public static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            // For a udid of abc and a hash of xyz, the joined string is abc:xyz, which encodes to
            // YWJjOnh5eg==, so the header becomes Basic YWJjOnh5eg==.
            String basic = String.format("%s:%s", Util.getUdid(appContext), Util
                    .getSignatureHash(appContext));
            // NO_WRAP keeps the encoded value on one line; a line break would make the header
            // value invalid. header() also replaces any Authorization header the request already
            // had.
            requestBuilder.header("Authorization", "Basic " + Base64.encodeToString(basic.getBytes(), Base64.NO_WRAP));
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

}
