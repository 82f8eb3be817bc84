/*
 * Wraps any throwable as an IOException, copying its message and recording it as the cause.
 */
package com.lanrerel.timeregister;

import java.io.IOException;

public class PunchDBException extends IOException {
	static final long serialVersionUID = -3318744862217779014L;

	public PunchDBException(Throwable cause) {
		super(cause.getMessage());
		this.initCause(cause);
	}
}
