/*
 * STAND-IN for com.milavik.ecomm.ECommError of the EComm web framework, which can't be had here.
 * Written from its callers in 003_awd (tcError, tcMain and the other page objects): an error that
 * a page shows on its error screen. It is a Throwable that is not an Exception, since the pages
 * catch Exception before it.
 */
package com.milavik.ecomm;

public class ECommError extends Throwable {

	/** the text shown to the user */
	public String userText;
	/** the text written to the log */
	public String errorText;
	/** the error's code */
	public String condition;

	protected int severity;
	protected boolean fieldError;

	public ECommError(int severity, String code) {
		super(code);
		this.severity = severity;
		this.condition = code;
	}

	/** sets the texts back to blank and the error to not being a field's */
	public void clearWebError() {
		userText = "";
		errorText = "";
		fieldError = false;
	}

	/** marks the error as one about a field of the page */
	public void setFieldError() {
		fieldError = true;
	}

	public void setUserText(String text) {
		userText = text;
	}

	public int getSeverity() {
		return severity;
	}

	public boolean isFieldError() {
		return fieldError;
	}

	public String getMessage() {
		return condition + ": " + userText;
	}
}
