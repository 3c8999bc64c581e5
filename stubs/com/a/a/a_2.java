// Stand-in for the obfuscated JSON library, handing on to fastjson.
package com.a.a;

import com.alibaba.fastjson.JSON;

public class a_2 {
    public static String a(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T a(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static e b(String text) {
        return new e(JSON.parseObject(text));
    }
}
