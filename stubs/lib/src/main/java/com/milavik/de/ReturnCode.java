/*
 * Stand-in for the Decision Engine (package com.milavik.de), the outside job engine that
 * deJobManager runs every job through and that can't be had here (see README.md, "Stand-ins").
 */
package com.milavik.de;

/**
 * The result of a task or a job: its code, the process (task or job) it comes from,
 * a description and the exception that stopped it, if any.
 */
public class ReturnCode {
	private int code;
	private String object;
	private String method;
	private String description;
	private Exception exception;

	public ReturnCode(String object) {
		this(0, object, "", "");
	}

	public ReturnCode(int code, String object, String method, String description) {
		this.code = code;
		this.object = object;
		this.method = method;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getObject() {
		return object;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
