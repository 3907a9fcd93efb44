/*
 * Serializes objects to strings and parses strings back into a given type.
 */
package com.zalvafen.echo.http;

import java.lang.reflect.Type;

/**
 * 序列化接口
 * 
 */
public interface Converter<T> {
	String convertToString(Object o);

	T convertToObject(String src, Type toValueType);
}
