// Stand-in for the Aliyun short-video SDK's VOD upload client interface.
package com.aliyun.qupai.editor;

import android.content.Context;

public interface AliyunIVodCompose {

    void init(Context context);

    void release();

    int uploadImageWithVod(String path, String uploadAddress, String uploadAuth, AliyunIVodUploadCallBack callback);

    interface AliyunIVodUploadCallBack {
        void onUploadSucceed();

        void onUploadFailed(String code, String msg);

        void onUploadProgress(long totalSize, long currentSize);

        void onUploadTokenExpired();

        void onUploadRetry(String code, String message);

        void onUploadRetryResume();
    }
}
