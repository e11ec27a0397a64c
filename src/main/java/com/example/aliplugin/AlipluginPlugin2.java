/*
 * Bridges Flutter calls on the "aliplugin" method channel to native Aliyun features: launching a
 * short-video recorder, uploading a list of image files one after another, and starting a
 * real-person verification flow. onMethodCall dispatches by method name. Uploads chain through
 * startImageUpload, which fetches upload credentials over HTTP for each file, and mUploadCallback,
 * which either starts the next queued file or replies with the collected URLs. The pending Result,
 * the file queue, the URL list and the mIsUpload flag are instance fields shared across these
 * steps, while token, domain and channel are static. An activity must be attached before
 * recording, uploading or verification can run, because attaching also creates the compose client
 * that uploads use.
 */
package com.example.aliplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.security.rp.RPSDK;
import com.aliyun.qupai.editor.AliyunIVodCompose;
import com.aliyun.qupai.editor.impl.AliyunVodCompose;
import com.aliyun.qupaiokhttp.HttpRequest;
import com.aliyun.qupaiokhttp.RequestParams;
import com.aliyun.qupaiokhttp.StringHttpRequestCallback;
import com.aliyun.svideo.editor.publish.AlivcSvideoRecordActivity;
import com.aliyun.svideo.editor.publish.ComposeFactory;
import com.aliyun.svideo.editor.publish.VodImageUploadAuth;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance serves both channels, but onListen and onCancel have empty bodies, so every reply
 * goes through method-channel results.
 */
public class AlipluginPlugin2 implements ActivityAware,
        FlutterPlugin,
        MethodChannel.MethodCallHandler,
        EventChannel.StreamHandler {

    private static final String TAG = "AlipluginPlugin";
    public static final int MIN_DELAY_TIME = 500;
    /**
     * Static, so the one-second throttle in isFastClicks spans every plugin instance in the
     * process. It starts at 0, so the first call is never throttled.
     */
    private static long lastClickTime;
    private static long lastNoRecordClickTime;
    /**
     * Bound to the main looper so upload callbacks can answer Flutter results on the platform
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static and overwritten by both startRecording and uploadFiles. onUploadSucceed reads token
     * and domain again to fetch credentials for each following file.
     */
    public static String token= "";
    public static String domain = "";
    public static String channel = "";
    /**
     * Result of the upload batch in flight. It is answered later from a credential or upload
     * callback, not from onMethodCall.
     */
    private MethodChannel.Result mResult;
    Activity mActivity;
    private AliyunVodCompose mComposeClient;
    /**
     * Set when a batch starts and cleared on completion or any error. While it is set, uploadFiles
     * refuses a second batch.
     */
    private boolean mIsUpload;
    /**
     * Files still waiting to upload. The first file is removed before its upload starts, so this
     * holds only the rest.
     */
    private ArrayList<String> mListFilesPath = new ArrayList<>();
    private ArrayList<String> mListUrls = new ArrayList<>();
    int count = 1;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        register(this, flutterPluginBinding.getBinaryMessenger(), flutterPluginBinding.getApplicationContext());
    }

    // Registration entry point for projects using the legacy plugin API.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        register(new AlipluginPlugin2(), registrar.messenger(), registrar.context().getApplicationContext());
    }

    /**
     * Both entry points end here, so the channel names "aliplugin" and "aliplugin/event" are the
     * same either way. The channel objects are not kept; the messenger holds the handlers.
     */
    private static void register(AlipluginPlugin2 plugin, BinaryMessenger messenger, Context context) {
        final MethodChannel channel = new MethodChannel(messenger, "aliplugin");
        channel.setMethodCallHandler(plugin);
        final EventChannel eventChannel = new EventChannel(messenger, "aliplugin/event");
        eventChannel.setStreamHandler(plugin);
    }


    /**
     * Returns true when under 1000 ms have passed since the previous call. The time is stored even
     * when the call is refused. Example: calls at 5000, 5600 and 6700 ms refuse the second (600)
     * and allow the third (1100). Calls at 5000, 5600 and 6400 refuse both later ones, since 6400
     * is measured from 5600.
     */
    public boolean isFastClicks() {
        long currentClickTime = System.currentTimeMillis();
        boolean fastClick = currentClickTime - lastClickTime < 1000;
        lastClickTime = currentClickTime;
        lastNoRecordClickTime = currentClickTime;
        return fastClick;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        try {
            Log.d(TAG, "onMethodCall " + call.method);
            switch (call.method) {
                case "getPlatformVersion":
                    result.success("Android " + Build.VERSION.RELEASE);
                    break;
                case "startRecording":
                    // The throttle runs before the activity check, so even a refused call with no
                    // activity resets the click time. startRP checks in the opposite order.
                    if (isFastClicks()) {
                        result.error("", "fast clicks", "");
                        return;
                    }
                    if (mActivity == null) {
                        result.error("", "mActivity == null", "");
                        return;
                    }
                    // Arguments must be a map with string values. A different type throws, and the
                    // outer catch answers notImplemented.
                    Map recordingArguments = (Map) call.arguments;
                    token = (String) recordingArguments.get("token");
                    domain = (String) recordingArguments.get("domain");
                    channel = (String) recordingArguments.get("channel");
                    // Fixed recorder settings: durations are in milliseconds, so clips run from 10
                    // to 60 seconds, with a GOP of 30 frames.
                    AlivcRecordInputParam recordParams = new AlivcRecordInputParam.Builder()
                            .setResolutionMode(3)
                            .setRatioMode(2)
                            .setMaxDuration(60000)
                            .setMinDuration(10000)
                            .setVideoQuality(VideoQuality.HD)
                            .setGop(30)
                            .setVideoCodec(VideoCodecs.H264_HARDWARE)
                            .setIsUseFlip(false)
                            .setVideoRenderingMode(RenderingMode.Race).build();
                    AlivcSvideoRecordActivity.startRecord(mActivity, recordParams, domain, token, channel);
                    // Reports only that the recorder activity was launched, not any recording
                    // outcome.
                    result.success(true);
                    break;
                case "uploadFiles":
                    if (mActivity == null || mIsUpload) {
                        result.error("", mIsUpload ? "uploading" : "mActivity == null", "");
                        return;
                    }
                    // Kept so the callbacks that finish the batch can reply after this method has
                    // returned.
                    mResult = result;
                    Map uploadArguments = (Map) call.arguments;
                    token = (String) uploadArguments.get("token");
                    domain = (String) uploadArguments.get("domain");
                    List<String> files = (List<String>) uploadArguments.get("files");
                    // Both lists are reset so paths and URLs from an earlier batch are not carried
                    // into this one.
                    mListFilesPath.clear();
                    mListUrls.clear();
                    // Only the first file starts now. The rest stay queued in mListFilesPath and
                    // are taken one by one in onUploadSucceed. A null or empty list is answered
                    // at once with no URLs.
                    if (files != null && files.size() > 0) {
                        mListFilesPath.addAll(files);
                        mIsUpload = true;
                        startImageUpload(token, domain, mListFilesPath.remove(0));
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        map.put("state", true);
                        map.put("files", mListUrls);
                        result.success(map);
                    }
                    break;
                case "startRP":
                    Log.d(TAG, "startRP " + mActivity);
                    if (mActivity == null) {
                        result.error("", "mActivity == null", "");
                        return;
                    }
                    if (isFastClicks()) {
                        result.error("", "fast clicks", "");
                        return;
                    }
                    // The argument is passed as a single string, not a map. The listener replies
                    // once for each audit outcome it receives.
                    RPSDK.start((String) call.arguments,
                            mActivity, new RPSDK.RPCompletedListener() {
                                @Override
                                public void onAuditResult(RPSDK.AUDIT audit, String code) {
                                    // 认证结果回调
                                    Log.e(TAG, audit + " " + code);
                                    try {
                                        // A pass is reported with state "1". Fail and not-audited
                                        // outcomes use the SDK's own audit value. Any other
                                        // outcome is answered with notImplemented.
                                        if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("state", "1");
                                            map.put("stateMessage", "" + code);
                                            result.success(map);
                                        } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("state", audit.audit);
                                            map.put("stateMessage", "" + code);
                                            result.success(map);
                                        } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("state", audit.audit);
                                            map.put("stateMessage", "" + code);
                                            result.success(map);
                                        } else {
                                            result.notImplemented();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    break;
                // Unknown method names receive no reply at all.
                default:
                    break;
            }
        } catch (Exception e) {
            result.notImplemented();
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        onDestroy();
    }

    private void onDestroy() {

    }

    @Override
    public void onListen(Object arguments, final EventChannel.EventSink emitter) {

    }

    @Override
    public void onCancel(Object arguments) {

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // The compose client comes from the factory's shared instance and is initialised with this
        // activity. startImageUpload relies on it being non-null.
        mActivity = binding.getActivity();
        this.mComposeClient = ComposeFactory.INSTANCE.getAliyunVodCompose();
        this.mComposeClient.init(mActivity);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A config-change detach keeps the compose client and mResult, so an upload in flight can
        // still reply.
        mActivity =  null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Only the activity is swapped. The compose client created in onAttachedToActivity stays
        // in use.
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        // A full detach releases the compose client. A later onAttachedToActivity obtains and
        // initialises a new one.
        mActivity = null;
        if (this.mComposeClient != null) {
            this.mComposeClient.release();
            this.mComposeClient = null;
        }
        // Cleared so callbacks that arrive after a full detach send no reply; the released client
        // reports no more.
        mResult = null;
        mIsUpload = false;
    }

    /**
     * Uploads one file in two stages: an HTTP GET for credentials, then an SDK upload whose
     * outcome arrives in mUploadCallback.
     */
    private void startImageUpload(final String token, final String domain, final String thumbnailPath) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("imageType", "default");
        // The domain is joined with no separator, so it must carry its own trailing slash. For
        // example, "api/" gives "api/Authentication/getImageUploadAuth".
        String url = domain + "Authentication/getImageUploadAuth";
        params.addFormDataPart("token", token);
        Log.e(TAG, "startImageUpload " + url);
        HttpRequest.get(url, params, new StringHttpRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                Log.d(TAG, "getImageUploadAuth response received");
                // Parses the upload address and auth from the response. A null here means the
                // response carried no usable credentials.
                VodImageUploadAuth imageTokenInfo = VodImageUploadAuth.getImageTokenInfo(response);
                // With no credentials or no compose client, the file is not uploaded and the batch
                // ends with an error.
                if (imageTokenInfo != null && mComposeClient != null) {
                    // The return value only says whether the SDK accepted the request. Success or
                    // failure of the upload itself comes later through mUploadCallback.
                    int res = mComposeClient.uploadImageWithVod(thumbnailPath,
                            imageTokenInfo.getUploadAddress(),
                            imageTokenInfo.getUploadAuth(),
                            mUploadCallback);
                    // A negative return means the SDK refused the arguments and no callback
                    // follows, so the batch ends here with an error.
                    if (res < 0) {
                        Log.d("AliYunLog", "上传参数错误  :  " + "thumbnail" + "k : " + thumbnailPath);
                        mIsUpload = false;
                        if (mResult != null) {
                            mResult.error("" + res, "upload arguments rejected", "");
                        }
                    } else {
                        // The URL comes from "data.imageURL" in the credential response, so
                        // mListUrls follows the order of the files. If "data" is absent, the null
                        // access is caught and that URL is left out.
                        mIsUpload = true;
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONObject data = json.optJSONObject("data");
                            String imageURL = data.optString("imageURL");
                            mListUrls.add(imageURL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("AliYunLog", "Get image upload auth info failed");
                    mIsUpload = false;
                    if (mResult != null) {
                        mResult.error("", "Get image upload auth info failed", "");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // An HTTP failure ends the batch. The numeric code becomes the error code string,
                // so 404 is sent as "404".
                super.onFailure(errorCode, msg);
                Log.e("AliYunLog", "Get image upload auth info failed, errorCode:"
                        + errorCode + ", msg:" + msg);
                mIsUpload = false;
                if (mResult != null) {
                    mResult.error("" + errorCode, msg, "");
                }
            }
        });

    }


    /**
     * SDK callbacks are posted to the main thread through handler because Flutter results must be
     * answered on the platform thread, attached activity or not.
     */
    private final AliyunIVodCompose.AliyunIVodUploadCallBack mUploadCallback =
            new AliyunIVodCompose.AliyunIVodUploadCallBack() {

                @Override
                public void onUploadSucceed() {
                    // Posted to the main thread, where it takes the next queued file or finishes
                    // the batch. Example with three files: uploadFiles starts the first and leaves
                    // two queued. Each success starts the next one. After the third success the
                    // queue is empty, so the map with state true and the collected URLs is sent.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If mResult was cleared by a full detach, the final reply is skipped
                            // and mIsUpload stays as it is.
                            if (mListFilesPath != null && mListFilesPath.size() > 0) {
                                String thumbPath = mListFilesPath.remove(0);
                                startImageUpload(token, domain, thumbPath);
                            } else {
                                if (mResult != null) {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("state", true);
                                    map.put("files", mListUrls);
                                    mResult.success(map);
                                    mIsUpload = false;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onUploadFailed(final String code, final String msg) {
                    // The flag is cleared at once on the callback's thread. Only the Flutter reply
                    // waits for the main thread.
                    mIsUpload = false;
                    Log.e("AliYunLog", "onUploadFailed, errorCode:" + code + ", msg:" + msg);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mResult != null) {
                                mResult.error(code, msg, "");
                            }
                        }
                    });
                }

                @Override
                public void onUploadProgress(final long totalSize, final long currentSize) {
                    // Progress is not sent to Flutter. The posted runnable only checks whether the
                    // compose client still exists.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mComposeClient == null) {
                                    return;
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUploadTokenExpired() {
                    // Token expiry ends the batch with an error whose code and message are both
                    // empty.
                    mIsUpload = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mResult != null) {
                                mResult.error("", "", "");
                            }
                        }
                    });
                }

                @Override
                public void onUploadRetry(String code, String message) {

                }

                @Override
                public void onUploadRetryResume() {

                }
            };

}
