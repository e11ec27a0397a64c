// Stand-in for the Aliyun short-video SDK's video qualities (only the one used).
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    HD
}
