// Stand-in for the Aliyun SDK's HTTP helper: sends requests through OkHttp and calls back on the main thread.
package com.aliyun.qupaiokhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    /** The error code when the server can't be reached. */
    public static final int NO_RESPONSE = -1;

    private static final OkHttpClient client = new OkHttpClient();

    /** GETs url with the params as its query string: onSuccess(body) on a 2xx, else onFailure. */
    public static void get(String url, RequestParams params, StringHttpRequestCallback callback) {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        params.parts.forEach(query::addQueryParameter);
        Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(query.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFailure(NO_RESPONSE, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (response) {
                    String body = response.body().string();
                    main.post(() -> {
                        if (response.isSuccessful()) {
                            callback.onSuccess(body);
                        } else {
                            callback.onFailure(response.code(), response.message());
                        }
                    });
                }
            }
        });
    }
}
