/*
 * Base for Gson-mapped beans: toString renders every field as indented JSON, and toObject parses
 * JSON into the given subclass, returning null for null input.
 */
package cn.cylatro.foolishframework.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * BaseBean 类，所有 Bean 类应继承于 FFBaseBean 类
 */
public class FFBaseBean implements Serializable {

    @Override
    public String toString() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    /**
     * 将 json 字符串转成 Object
     */
    public static <T extends FFBaseBean> T toObject(Class<T> clazz, String json) {
        if (clazz.getSimpleName() == null) {
            return null;
        }

        if (json == null) {
            return null;
        }

        return new Gson().fromJson(json, clazz);
    }
}
