/*
 * Builds a Retrofit-backed ApiService whose HTTP responses report download progress. The private
 * constructor gives OkHttp a body-level logging interceptor and an interceptor that wraps every
 * response body in a ProgressResponseBody bound to the given listener and tag. create() builds a
 * fresh client on every call and stores it in the static instance, so each caller can attach its
 * own listener and tag, then fetches the service through getApi().
 */
package com.dradalin.app.core.helpers;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.dradalin.app.core.interfaces.ApiService;
import com.dradalin.app.core.listeners.DownloadListener;

import retrofit2.Retrofit;

import java.io.IOException;

/**
 * Basic implementation of Retrofit's API
 */

public class ApiClient {
    private static ApiClient instance = null;
    private ApiService api;
    Retrofit retrofit;

    /**
     * Creates the Retrofit client and the API service
     */
    private ApiClient(String baseUrl, final DownloadListener listener, final String tag) {

        // Set logging interceptor for API
        okhttp3.logging.HttpLoggingInterceptor loggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        loggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        // Wraps the body after proceed() returns, so progress is reported only as the caller reads
        // the body, tagged with this client's tag.
        Interceptor networkInterceptor = new Interceptor() {

            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException{
                Response response = chain.proceed(chain.request());

                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), listener, tag))
                        .build();

            }
        };

        // Interceptors run in the order added, so the logging interceptor is outermost and sees
        // the response already wrapped by the progress interceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(networkInterceptor)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .build();

        api = retrofit.create(ApiService.class);
    }

    public static ApiClient create(String baseUrl, final DownloadListener listener, final String tag){
        // Overwrites the static instance on every call; nothing here reuses an earlier client.
        instance = new ApiClient(baseUrl, listener, tag);
        return instance;
    }

    public ApiService getApi() {
        return api;
    }
}
