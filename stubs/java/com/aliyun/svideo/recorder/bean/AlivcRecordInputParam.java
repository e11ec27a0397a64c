// Stand-in for the Aliyun short-video SDK's recorder settings; it travels to the recorder screen in its Intent.
package com.aliyun.svideo.recorder.bean;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import java.io.Serializable;

public class AlivcRecordInputParam implements Serializable {

    private int resolutionMode;
    private int ratioMode;
    private int maxDuration;
    private int minDuration;
    private VideoQuality videoQuality;
    private int gop;
    private VideoCodecs videoCodec;
    private boolean isUseFlip;
    private RenderingMode videoRenderingMode;

    public int getMinDuration() {
        return minDuration;
    }

    @Override
    public String toString() {
        return "resolution " + resolutionMode + ", ratio " + ratioMode + ", max " + maxDuration
                + " ms, min " + minDuration + " ms, " + videoQuality + ", gop " + gop + ", "
                + videoCodec + ", flip " + isUseFlip + ", " + videoRenderingMode;
    }

    public static class Builder {
        private final AlivcRecordInputParam param = new AlivcRecordInputParam();

        public Builder setResolutionMode(int resolutionMode) {
            param.resolutionMode = resolutionMode;
            return this;
        }

        public Builder setRatioMode(int ratioMode) {
            param.ratioMode = ratioMode;
            return this;
        }

        public Builder setMaxDuration(int maxDuration) {
            param.maxDuration = maxDuration;
            return this;
        }

        public Builder setMinDuration(int minDuration) {
            param.minDuration = minDuration;
            return this;
        }

        public Builder setVideoQuality(VideoQuality videoQuality) {
            param.videoQuality = videoQuality;
            return this;
        }

        public Builder setGop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder setVideoCodec(VideoCodecs videoCodec) {
            param.videoCodec = videoCodec;
            return this;
        }

        public Builder setIsUseFlip(boolean isUseFlip) {
            param.isUseFlip = isUseFlip;
            return this;
        }

        public Builder setVideoRenderingMode(RenderingMode videoRenderingMode) {
            param.videoRenderingMode = videoRenderingMode;
            return this;
        }

        public AlivcRecordInputParam build() {
            return param;
        }
    }
}
