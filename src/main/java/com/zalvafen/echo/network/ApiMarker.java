/*
 * Empty public class with no fields or methods; it only declares a type.
 */
package com.zalvafen.echo.network;

public class ApiMarker {
}
