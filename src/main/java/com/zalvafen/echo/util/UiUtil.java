package com.zalvafen.echo.util;

/** DialogUtil under the name some screens use. */
public class UiUtil extends DialogUtil {
}
