// Stand-in for the Aliyun short-video UI's recording screen with publish settings: the recorder
// screen stand-in, also given the app's domain, token and channel.
package com.aliyun.svideo.editor.publish;

import android.app.Activity;

import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;

public class AlivcSvideoRecordActivity extends com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity {

    public static void startRecord(Activity activity, AlivcRecordInputParam param, String domain, String token, String channel) {
        activity.startActivity(intent(activity, AlivcSvideoRecordActivity.class, param)
                .putExtra("domain", domain)
                .putExtra("token", token)
                .putExtra("channel", channel));
    }
}
