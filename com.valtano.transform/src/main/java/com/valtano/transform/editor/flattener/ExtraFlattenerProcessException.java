/*
 * Abstract unchecked exception that an extra flattener process throws from run to mark the process
 * as not successfully completed; because it is abstract, each process has to supply its own
 * concrete subclass.
 */
package com.valtano.transform.editor.flattener;

public abstract class ExtraFlattenerProcessException extends RuntimeException {

	private static final long	serialVersionUID	= 1L;

	public ExtraFlattenerProcessException() {
	}

	public ExtraFlattenerProcessException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ExtraFlattenerProcessException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExtraFlattenerProcessException(String message) {
		super(message);
	}

	public ExtraFlattenerProcessException(Throwable cause) {
		super(cause);
	}

}
