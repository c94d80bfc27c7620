package com.dradalin.app.core.helpers;

import b.ab;
import b.t;
import b.w;

import com.dradalin.app.core.interfaces.ApiService;
import com.dradalin.app.core.interfaces.DownloadListener;

import d.l;

import java.io.IOException;

/**
 * Basic implementation of Retrofit's API
 */

public class ApiClient {
    private static ApiClient instance = null;
    private ApiService api;
    l retrofit;

    /**
     * Creates the Retrofit client and the API service
     */
    private ApiClient(String baseUrl, final DownloadListener listener, final String tag) {

        // Set logging interceptor for API
        b.b.a_2 loggingInterceptor = new b.b.a_2();
        loggingInterceptor.a(b.b.a_2.a_3.BODY);

        t networkInterceptor = new t() {

            @Override
            public ab a(t.a_2 aChain) throws IOException{
                ab response = aChain.a(aChain.a());

                return response.h()
                        .a(new ProgressResponseBody(response.g(), listener, tag))
                        .a();

            }
        };

        w client = new w.a_2()
                .a(loggingInterceptor)
                .a(networkInterceptor)
                .a();

        retrofit = new l.a_2()
                .a(baseUrl)
                .a(client)
                .a();

        api = retrofit.a(ApiService.class);
    }

    public static ApiClient create(String baseUrl, final DownloadListener listener, final String tag){
        instance = new ApiClient(baseUrl, listener, tag);
        return instance;
    }

    public ApiService getApi() {
        return api;
    }
}
