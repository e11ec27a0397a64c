// Stand-in for the Aliyun SDK's HTTP helper: the parameters of one request.
package com.aliyun.qupaiokhttp;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    final Map<String, String> parts = new LinkedHashMap<>();

    public void addFormDataPart(String name, String value) {
        parts.put(name, value);
    }
}
