package com.zalvafen.echo.util;

/** The spellings for systems before API 14; PinyinHelper's work on every version here. */
public class LegacyPinyin extends PinyinHelper {
}
