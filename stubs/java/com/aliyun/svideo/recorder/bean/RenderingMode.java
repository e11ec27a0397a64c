// Stand-in for the Aliyun short-video SDK's rendering modes (only the one used).
package com.aliyun.svideo.recorder.bean;

public enum RenderingMode {
    Race
}
