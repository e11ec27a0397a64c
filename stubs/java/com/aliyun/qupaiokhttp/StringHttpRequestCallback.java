// Stand-in for the Aliyun SDK's HTTP helper: what a request reports, on the main thread.
package com.aliyun.qupaiokhttp;

public class StringHttpRequestCallback {

    protected void onSuccess(String response) {
    }

    public void onFailure(int errorCode, String msg) {
    }
}
