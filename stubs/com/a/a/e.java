// Stand-in for the obfuscated JSON library: a JSON object, on fastjson's.
package com.a.a;

import com.alibaba.fastjson.JSONObject;

public class e extends JSONObject {
    public e(JSONObject object) {
        super(object);
    }

    public e c(String key) {
        JSONObject child = getJSONObject(key);
        return null == child ? null : new e(child);
    }

    public String a() {
        return toJSONString();
    }
}
