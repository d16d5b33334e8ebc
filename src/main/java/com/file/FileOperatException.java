package com.file;

/**
 * Checked exception carrying a message and a type code; the type is 0 unless given, 1 when the
 * file to download exists already.
 */
public final class FileOperatException extends Throwable {
	private byte code = 0;

	public FileOperatException(String message) {
		super(message);
	}

	public FileOperatException(String message, byte code) {
		super(message);
		this.code = code;
	}

	public final byte getType() {
		return code;
	}
}
