/*
 * Serializes any object to a JSON string using fastjson's JSON.toJSONString.
 */
package com.drabetro.mobile.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON格式转化工具类
 */
public class JsonUtil {
    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
