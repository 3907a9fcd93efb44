package com.zalvafen.echo.util;

/** The same log as Logger2, under the name some callers use. */
public class LogUtil extends Logger2 {
}
