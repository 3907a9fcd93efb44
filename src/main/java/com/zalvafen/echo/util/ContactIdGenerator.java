package com.zalvafen.echo.util;

import java.util.UUID;

/** The app-wide id of a contact (its "cotactids" column), kept through backup and restore. */
public class ContactIdGenerator {

	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
