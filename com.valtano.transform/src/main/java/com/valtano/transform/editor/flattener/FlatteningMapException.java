/*
 * Unchecked exception raised by the flattening map utilities, either wrapping a CoreException from
 * creating, writing or refreshing resources, or reporting a map that the runtime cannot find.
 */
package com.valtano.transform.editor.flattener;

public class FlatteningMapException extends RuntimeException {

	private static final long	serialVersionUID	= 1L;

	public FlatteningMapException() {
	}

	public FlatteningMapException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public FlatteningMapException(String message, Throwable cause) {
		super(message, cause);
	}

	public FlatteningMapException(String message) {
		super(message);
	}

	public FlatteningMapException(Throwable cause) {
		super(cause);
	}

}
