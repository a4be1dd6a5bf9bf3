/*
 * One shared Gson instance turns objects into JSON text and back; Gson can be used from several
 * threads at once.
 */
package com.nordenex.base.http;

import com.google.gson.Gson;

/**
 * json 与对象互转
 */
public class JsonUtils {
  private static final Gson GSON = new Gson();

  public static String toJson(Object object) {
    return GSON.toJson(object);
  }

  public static <T> T fromJson(String json, Class<T> clazz) {
    return GSON.fromJson(json, clazz);
  }
}
