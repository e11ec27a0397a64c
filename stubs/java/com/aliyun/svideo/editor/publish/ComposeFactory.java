// Stand-in for the Aliyun short-video UI's ComposeFactory: hands out upload clients.
package com.aliyun.svideo.editor.publish;

import com.aliyun.qupai.editor.impl.AliyunVodCompose;

public enum ComposeFactory {
    INSTANCE;

    public AliyunVodCompose getAliyunVodCompose() {
        return new AliyunVodCompose();
    }
}
