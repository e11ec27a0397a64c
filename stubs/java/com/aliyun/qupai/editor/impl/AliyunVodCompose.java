// Stand-in for the Aliyun short-video SDK's VOD upload client: PUTs an image to the address that
// the app server gave, with its auth, through OkHttp, and reports on a background thread.
package com.aliyun.qupai.editor.impl;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.qupai.editor.AliyunIVodCompose;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AliyunVodCompose implements AliyunIVodCompose {

    private static final OkHttpClient client = new OkHttpClient();

    private volatile boolean released;

    @Override
    public void init(Context context) {
        released = false;
    }

    @Override
    public void release() {
        released = true;
    }

    /** Returns a negative number when the file can't be read or the address or auth is empty, else 0. */
    @Override
    public int uploadImageWithVod(String path, String uploadAddress, String uploadAuth, AliyunIVodUploadCallBack callback) {
        File file = new File(path);
        if (!file.canRead() || TextUtils.isEmpty(uploadAddress) || TextUtils.isEmpty(uploadAuth)) {
            return -1;
        }
        new Thread(() -> {
            Request request = new Request.Builder().url(uploadAddress).header("Authorization", uploadAuth)
                    .put(RequestBody.create(file, null)).build();
            try (Response response = client.newCall(request).execute()) {
                if (released) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onUploadProgress(file.length(), file.length());
                    callback.onUploadSucceed();
                } else if (response.code() == 403) {
                    callback.onUploadTokenExpired();
                } else {
                    callback.onUploadFailed(String.valueOf(response.code()), response.message());
                }
            } catch (Exception e) {
                if (!released) {
                    callback.onUploadFailed(e.getClass().getSimpleName(), e.getMessage());
                }
            }
        }).start();
        return 0;
    }
}
