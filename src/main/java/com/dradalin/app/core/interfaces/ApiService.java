/*
 * Declares the Retrofit call that fetches a lesson's MP3, with @Streaming so the body is read as
 * it arrives.
 */
package com.dradalin.app.core.interfaces;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface ApiService {
    /**
     * Streams <id>.mp3 from under the base url.
     */
    @Streaming
    @GET("{id}.mp3")
    Call<ResponseBody> getMp3(@Path("id") String id);
}
