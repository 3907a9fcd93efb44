package com.zalvafen.echo;

/**
 * Intent extra keys and values shared between screens.
 */
public class Constants {
	/** Names where a contact picker's list comes from. */
	public static final String EXTRA_SOURCE = "source";
	/** EXTRA_SOURCE value: the list is the ArrayList of name/mobile maps under EXTRA_FRIENDS. */
	public static final String SOURCE_FRIENDS = "friends";
	public static final String EXTRA_FRIENDS = "friendInfo";
}
