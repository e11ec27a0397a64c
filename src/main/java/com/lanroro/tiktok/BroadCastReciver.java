/*
 * Handles broadcasts by their action string. One action starts a real-person verification flow
 * through RPSDK using a token taken from the intent, and the other opens the short-video recorder
 * with a fixed set of recording parameters. Both actions first consult FastClickUtil and drop the
 * broadcast when it reports a fast click. Intents that are null, have an empty action or carry any
 * other action do nothing.
 */
package com.lanroro.tiktok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.security.rp.RPSDK;
import com.aliyun.svideo.base.utils.FastClickUtil;
import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import java.util.HashMap;
import java.util.Map;

public class BroadCastReciver extends BroadcastReceiver {

    private String TAG = "BroadCastReciver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent);
        // Checking for a null intent and an empty action first ensures that the equals calls below
        // always have a non-null action to compare.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if (action.equals("com.lanroro.tiktok.startrp")) {
                // When the check reports true, the broadcast is dropped before RPSDK is called.
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                // The token is null when the extra is absent, and it is handed to RPSDK.start
                // unchanged.
                String token = intent.getStringExtra("token");
                RPSDK.start(token, context, new RPSDK.RPCompletedListener() {
                    @Override
                    public void onAuditResult(RPSDK.AUDIT audit, String code) {
                        Log.d(TAG, audit + " " + code);
                        if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("state", audit.audit);
                            map.put("stateMessage", code + "");
                        } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("state", audit.audit);
                            map.put("stateMessage", code + "");
                        } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("state", audit.audit);
                            map.put("stateMessage", code + "");
                        }
                    }
                });
            } else if (action.equals("com.lanroro.tiktok.startrecord")) {
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                // The intent supplies none of these values, so every recording started here uses
                // the same parameters.
                AlivcRecordInputParam recordParams = new AlivcRecordInputParam.Builder()
                        .setResolutionMode(3)
                        .setRatioMode(2)
                        .setMaxDuration(60000)
                        .setMinDuration(2000)
                        .setVideoQuality(VideoQuality.HD)
                        .setGop(30)
                        .setVideoCodec(VideoCodecs.H264_HARDWARE)
                        .setIsUseFlip(false)
                        .setVideoRenderingMode(RenderingMode.Race)
                        .build();
                AlivcSvideoRecordActivity.startRecord(context, recordParams);
            }

        }
    }
}
