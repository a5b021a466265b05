/*
 * Reverses a string; StringBuilder.reverse keeps surrogate pairs together, and a null text throws.
 */
package com.weltera.text;

public class TextConverter {

	/**
	 * The text reversed, last character first.
	 */
	public static String convert(String text) {
		return new StringBuilder(text).reverse().toString();
	}
}
