/*
 * Checks the KSVanPayUtil helpers behind fixed-width messages: padding and cutting by field type,
 * hex conversion and splitting.
 */
package com.garvelia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class KSVanPayUtilTest {
	/**
	 * Writes at offset 1 of an 8-byte buffer and reads back only the returned length, so width
	 * must stay at most 7.
	 */
	static String fcpy(String val, int width, char type) throws Exception {
		byte[] hold = new byte[8];
		int len = KSVanPayUtil.fcpy(val, 'Y', hold, 1, width, type);
		return new String(hold, 1, len, StandardCharsets.US_ASCII);
	}

	@Test
	void fixedWidthFieldsArePaddedAndCutByType() throws Exception {
		assertEquals("ab  ", fcpy("ab", 4, 'X'));
		assertEquals("abc", fcpy("abcde", 3, 'X'));
		assertEquals("0007", fcpy("7", 4, '9'));
		// Type '9' zero-pads on the left and keeps the rightmost digits ("12345" in 3 gives
		// "345"); 'X' space-pads on the right and keeps the leftmost.
		assertEquals("345", fcpy("12345", 3, '9'));
		assertEquals("0496", KSVanPayUtil.fmt(496, 4, '9'));
		assertEquals("ab  ", KSVanPayUtil.fmt("ab", 4, 'X'));
		// Unlike fcpy, fmt with 'X' does not cut a longer value.
		assertEquals("abcde", KSVanPayUtil.fmt("abcde", 3, 'X'));
		// A Korean character takes two bytes of the width in the message's character set.
		assertEquals(4, KSVanPayUtil.fmt("가", 4, 'X').getBytes("ksc5601").length);
	}

	@Test
	void hexEncodesAndDecodes() {
		assertEquals("0aff00", KSVanPayUtil.hex_encode(new byte[] { 0x0a, (byte)0xff, 0 }));
		assertArrayEquals(new byte[] { 0x0a, (byte)0xff, 0 }, KSVanPayUtil.hex_decode("0AfF00"));
		// Odd-length hex decodes to null.
		assertNull(KSVanPayUtil.hex_decode("abc"));
		assertEquals("", KSVanPayUtil.hex_encode(new byte[2], 1, 2));
	}

	@Test
	void splitKeepsEmptyPieces() {
		// Empty pieces, a trailing one included, are kept; the separator may be a char or a longer
		// string.
		assertArrayEquals(new String[] { "a", "", "b", "" }, KSVanPayUtil.split("a,,b,", ','));
		assertArrayEquals(new String[] { "ab" }, KSVanPayUtil.split("ab", ","));
		assertArrayEquals(new String[] { "a", "b" }, KSVanPayUtil.split("a::b", "::"));
	}
}
