/*
 * Converts big-endian with shifts, so each method is the exact inverse of the other.
 */
package com.example.xender.utils;

/**
 * Converts between a long and its 8 bytes, high byte first. Both ends of a socket use these, so
 * the order must stay the same in the two methods.
 */
public class NumbleUtil {

	public static byte[] longToByte(long number) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			// For 258 the bytes are 0,0,0,0,0,0,1,2.
			b[i] = (byte) (number >>> (56 - i * 8));
		}
		return b;
	}

	public static long byteToLong(byte[] b) {
		long number = 0;
		for (int i = 0; i < 8; i++) {
			// The mask stops negative bytes from sign-extending; b needs at least 8 entries, and
			// only the first 8 are read.
			number = (number << 8) | (b[i] & 0xff);
		}
		return number;
	}
}
