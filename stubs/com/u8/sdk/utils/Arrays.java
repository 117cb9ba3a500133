// Replacement for the U8 SDK framework, which no registry serves: written from its callers here.
package com.u8.sdk.utils;

public class Arrays {
	public static <T> boolean contain(T[] values, T value) {
		return java.util.Arrays.asList(values).contains(value);
	}
}
