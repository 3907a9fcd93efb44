package com.zalvafen.echo.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 序列化（gson）
 */
public class JacksonConverter<T> implements Converter<T> {
	private static final Gson gson = new Gson();

	@Override
	public String convertToString(Object o) {
		return gson.toJson(o);
	}

	@Override
	public T convertToObject(String src, Type toValueType) {
		return gson.fromJson(src, toValueType);
	}
}
