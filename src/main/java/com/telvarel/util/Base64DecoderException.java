/*
 * Checked exception that Base64.decode throws, carrying the JDK decoder's message.
 */
package com.telvarel.util;

/**
 * Text that is not valid Base64.
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
