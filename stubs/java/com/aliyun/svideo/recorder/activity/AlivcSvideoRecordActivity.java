// Stand-in for the Aliyun short-video SDK's recording screen. Recording from a camera is a
// device's work: this screen only receives its settings.
package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;

public class AlivcSvideoRecordActivity extends Activity {

    public static final String PARAM = "param";

    public static void startRecord(Context context, AlivcRecordInputParam param) {
        context.startActivity(intent(context, AlivcSvideoRecordActivity.class, param));
    }

    protected static Intent intent(Context context, Class<? extends Activity> screen, AlivcRecordInputParam param) {
        Intent intent = new Intent(context, screen).putExtra(PARAM, param);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
