// Stand-in for the Aliyun short-video UI's image upload credentials, read from the app server's answer.
package com.aliyun.svideo.editor.publish;

import org.json.JSONException;
import org.json.JSONObject;

public class VodImageUploadAuth {

    private String uploadAddress;
    private String uploadAuth;

    /** Reads data.uploadAddress and data.uploadAuth; null when they are missing or json is not JSON. */
    public static VodImageUploadAuth getImageTokenInfo(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            VodImageUploadAuth auth = new VodImageUploadAuth();
            auth.uploadAddress = data.getString("uploadAddress");
            auth.uploadAuth = data.getString("uploadAuth");
            return auth;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUploadAddress() {
        return uploadAddress;
    }

    public String getUploadAuth() {
        return uploadAuth;
    }
}
