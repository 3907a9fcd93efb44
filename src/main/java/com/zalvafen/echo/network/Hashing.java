package com.zalvafen.echo.network;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class Hashing {

	private static final String SHA1_ALGORITHM = "SHA-1";

	private static final String MD5_ALGORITHM = "MD5";

	private static SecureRandom RANDOM = new SecureRandom();

	/** Compute sha1 hash of input bytes */
	public static byte[] sha1(byte[] input) {
		return hash(input, SHA1_ALGORITHM, null, 1);
	}

	/** Compute sha1 hash of input bytes with salt */
	public static byte[] sha1(byte[] input, byte[] salt) {
		return hash(input, SHA1_ALGORITHM, salt, 1);
	}

	/** Compute iterated sha1 hash of input bytes with salt */
	public static byte[] sha1(byte[] input, byte[] salt, int iterations) {
		return hash(input, SHA1_ALGORITHM, salt, iterations);
	}

	/** Compute the hash of the fixed byte array */
	private static byte[] hash(byte[] input, String algorithm, byte[] salt,
			int iterations) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			if (salt != null) {
				digest.update(salt);
			}
			byte[] result = digest.digest(input);
			for (int i = 1; i < iterations; i++) {
				digest.reset();
				result = digest.digest(result);
			}
			return result;
		} catch (GeneralSecurityException e) {
			throw new RuntimeException();
		}
	}

	/*
	 * create a byte array with random number into a array. You can use it as
	 * salt
	 */
	public static byte[] randomBytes(int byteNum) {
		byte[] bytes = new byte[byteNum];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** Compute md5 hash of input stream */
	public static byte[] md5(InputStream input) throws IOException {
		return hashStream(input, MD5_ALGORITHM);
	}

	/** Compute sha1 hash of input stream */
	public static byte[] sha1Stream(InputStream input) throws IOException {
		return hashStream(input, SHA1_ALGORITHM);
	}

	/** Compute the hash of the given input stream */
	private static byte[] hashStream(InputStream input, String algorithm)
			throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] buffer = new byte[8192];
			for (int read = input.read(buffer, 0, buffer.length); read > -1; read = input
					.read(buffer, 0, buffer.length)) {
				digest.update(buffer, 0, read);
			}
			return digest.digest();
		} catch (GeneralSecurityException e) {
			throw new RuntimeException();
		}
	}
}
