/*
 * Decodes Base64 text with the JDK's basic decoder and reports bad input as a checked exception.
 */
package com.telvarel.util;

/**
 * Base64 decoding of store keys and signatures, with a checked exception for bad input.
 */
public class Base64 {

	/**
	 * Decodes standard Base64; line breaks and spaces in the text are skipped.
	 */
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			// The JDK's unchecked error becomes the checked exception, and its message is kept.
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
