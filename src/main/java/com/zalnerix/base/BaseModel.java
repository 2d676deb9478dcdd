/*
 * Holds any values in a per-instance map keyed by strings, which subclasses fill from JSON.
 */
package com.zalnerix.base;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据基类，以map存储数据，子类通过parseJson完成对应数据的解析。
 */
public class BaseModel {
    // 用于存储数据
    private Map<String, Object> context = new HashMap<>();

    // 基类的默认selected，如果不需要，则在子类中自行另定义一个同名参数
    public boolean isSelected;

    /**
     * 获取对应数据
     */
    public Object get(String key) {
        // Returns null both for a missing key and for a key stored with a null value; set()
        // replaces any earlier value under the same key.
        return context.get(key);
    }

    /**
     * 设置对应数据
     */
    public void set(String key, Object value) {
        context.put(key, value);
    }

    /**
     * 生成对应数据，请在子类继承，以方便对应命名数据
     */
    public void parseJson(JSONObject json) {

    }
}
