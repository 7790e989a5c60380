package com.fenrenix.tde.debug.core.comm;

/**
 * Words of host memory as the host dumps them, 5 bytes per 36-bit word (the word right-aligned).
 */
public class MemoryDumpModule {
	private final byte[] bytes;

	MemoryDumpModule(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getThemInBytes() {
		return bytes;
	}

	/** Length in bytes. */
	public long getLength() {
		// e.g. 4 words dump as 20 bytes.
		return bytes.length;
	}
}
