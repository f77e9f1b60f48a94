/*
 * Copies a byte array and compares and hashes it by content, so arrays with equal bytes act as one
 * hash table key.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import java.util.Arrays;

class HashtableByteArray {
	private final byte[] data;

	public HashtableByteArray(byte[] input) {
		this.data = Arrays.copyOf(input, input.length);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof HashtableByteArray))
			return false;
		return Arrays.equals(data, ((HashtableByteArray) other).data);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}
}
