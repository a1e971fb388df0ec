package com.android.mobo.network;

import android.os.Handler;
import android.os.Looper;

import com.android.mobo.memojis.MainApplication;
import com.vemoji.sticker.R;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The config server, at the base URL of the string resource server_url.
 */
public enum RetrofitNetwork {
    INSTANCE;

    public interface Request {
        @GET("v_emoji.json")
        Call<NetStickerPack> getStickPack();
    }

    private Request request;

    public synchronized Request getRequest() {
        if (request == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            request = new Retrofit.Builder()
                    .baseUrl(MainApplication.application.getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks reach the main thread, as the screens that enqueue calls expect.
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(Request.class);
        }
        return request;
    }
}
