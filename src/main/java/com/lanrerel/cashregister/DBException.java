package com.lanrerel.cashregister;

import java.io.IOException;

/**
 * A failure of a register database or of the register configuration. It is an IOException, so
 * callers that handle I/O problems handle it too.
 */
public class DBException extends IOException {
	static final long serialVersionUID = 4410359846218733512L;

	/**
	 * No cause is set, so callers may still attach one with initCause.
	 */
	public DBException(String msg) {
		super(msg);
	}

	public DBException(Throwable cause) {
		super(cause);
	}
}
