// Stand-in for the Aliyun short-video SDK's video codecs (only the one used).
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE
}
