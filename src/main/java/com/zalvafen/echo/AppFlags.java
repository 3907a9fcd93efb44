package com.zalvafen.echo;

public final class AppFlags {

	/**
	 * Compile-time constant that is inlined into callers, so rebuild them after changing it.
	 */
	public static final boolean DEBUG = true;
}
